// Stand-in for the stream runtime's tuple (com.ibm.streams.operator.Tuple).
package com.ibm.streams.operator;

import com.ibm.streams.operator.types.Blob;

public interface Tuple {
    String getString(String attributeName);

    Blob getBlob(String attributeName);

    StreamSchema getStreamSchema();
}
