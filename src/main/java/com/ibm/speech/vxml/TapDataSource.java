/*
 * Exposes a BaseMedia's tap stream as a JMF push data source, so a consumer connected to it reads
 * audio through the tap. start and stop are passed on to the media's input data source when one is
 * set, and the remaining methods are empty stubs.
 */
package com.ibm.speech.vxml;

import java.io.IOException;

import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.media.protocol.PushBufferDataSource;
import javax.media.protocol.PushBufferStream;

class TapDataSource extends PushBufferDataSource {
    private final BaseMedia media;

    TapDataSource(BaseMedia media) {
	this.media = media;
    }
    
    public PushBufferStream[] getStreams() {
	// Each call returns a new one-element array holding the same tap stream.
	return new PushBufferStream[] {media.tapInputStream};
    }
    public void start() throws IOException {
	if (media.inputDataSource != null) {
	    ((DataSource) media.inputDataSource).start();
	}
    }
    public void stop() throws IOException {
	if (media.inputDataSource != null) {
	    ((DataSource) media.inputDataSource).stop();
	}
    }
    public String getContentType() { return null; }
    public void connect() { }
    public void disconnect() { }
    public Object[] getControls() { return null; }
    public Object getControl(String name) { return null; }
    public Time getDuration() { return null; }
}
