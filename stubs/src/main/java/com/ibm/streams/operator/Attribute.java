// Stand-in for the stream runtime's schema attribute (com.ibm.streams.operator.Attribute).
package com.ibm.streams.operator;

public final class Attribute {
    private final String name;

    Attribute(String name) {
        this.name = name;
    }
}
