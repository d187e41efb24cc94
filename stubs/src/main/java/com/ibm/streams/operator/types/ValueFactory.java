// Stand-in for the stream runtime's value factory (com.ibm.streams.operator.types.ValueFactory).
package com.ibm.streams.operator.types;

public final class ValueFactory {
    private ValueFactory() {
    }

    public static Blob newBlob(byte[] data) {
        return new Blob(data);
    }
}
