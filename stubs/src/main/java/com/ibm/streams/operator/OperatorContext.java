// Stand-in for the stream runtime's operator context (com.ibm.streams.operator.OperatorContext);
// streamshost.OperatorHost implements it.
package com.ibm.streams.operator;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public interface OperatorContext {
    String getName();

    ProcessingElement getPE();

    ScheduledExecutorService getScheduledExecutorService();

    List<StreamingOutput<OutputTuple>> getStreamingOutputs();
}
