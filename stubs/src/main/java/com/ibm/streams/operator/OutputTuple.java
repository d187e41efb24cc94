// Stand-in for the stream runtime's output tuple (com.ibm.streams.operator.OutputTuple).
package com.ibm.streams.operator;

import com.ibm.streams.operator.types.Blob;

public interface OutputTuple extends Tuple {
    void setString(String attributeName, String value);

    void setBlob(String attributeName, Blob value);

    void assign(Tuple tuple);
}
