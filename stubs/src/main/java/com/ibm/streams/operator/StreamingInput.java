// Stand-in for the stream runtime's input port (com.ibm.streams.operator.StreamingInput).
package com.ibm.streams.operator;

public interface StreamingInput<T> extends StreamingData {
}
