package com.ibm.speech.recognition;

import javax.media.protocol.DataSource;
import javax.speech.recognition.Recognizer;

/**
 * A recognizer that takes its audio from a JMF data source.
 */
public interface IBMRecognizerExt extends Recognizer {
    void useDataSource(DataSource dataSource) throws Exception;
}
