// Stand-in for the stream runtime's processing element (com.ibm.streams.operator.ProcessingElement).
package com.ibm.streams.operator;

import java.math.BigInteger;

public interface ProcessingElement {
    BigInteger getPEId();

    BigInteger getJobId();
}
