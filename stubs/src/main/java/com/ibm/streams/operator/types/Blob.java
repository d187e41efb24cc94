// Stand-in for the stream runtime's blob value (com.ibm.streams.operator.types.Blob): bytes whose
// text form is their hex pairs.
package com.ibm.streams.operator.types;

public final class Blob {
    private final byte[] data;

    Blob(byte[] data) {
        this.data = data.clone();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
