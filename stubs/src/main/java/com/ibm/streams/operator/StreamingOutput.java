// Stand-in for the stream runtime's output port (com.ibm.streams.operator.StreamingOutput).
package com.ibm.streams.operator;

public interface StreamingOutput<T> extends StreamingData {
    T newTuple();

    boolean submit(Tuple tuple) throws Exception;
}
