// Stand-in for the stream runtime's port base type (com.ibm.streams.operator.StreamingData).
package com.ibm.streams.operator;

public interface StreamingData {
    enum Punctuation { WINDOW_MARKER, FINAL_MARKER }
}
