// Stand-in for the stream runtime's operator base class (com.ibm.streams.operator.AbstractOperator):
// keeps the context the host hands in and gives the operator its output ports.
package com.ibm.streams.operator;

public abstract class AbstractOperator {
    private OperatorContext context;

    public void initialize(OperatorContext context) throws Exception {
        this.context = context;
    }

    public void allPortsReady() throws Exception {
    }

    public void process(StreamingInput<Tuple> port, Tuple tuple) throws Exception {
    }

    public void processPunctuation(StreamingInput<Tuple> port, StreamingData.Punctuation mark) throws Exception {
    }

    public void shutdown() throws Exception {
    }

    public OperatorContext getOperatorContext() {
        return context;
    }

    public StreamingOutput<OutputTuple> getOutput(int port) {
        return context.getStreamingOutputs().get(port);
    }
}
