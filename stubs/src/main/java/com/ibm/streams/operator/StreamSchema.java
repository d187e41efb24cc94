// Stand-in for the stream runtime's tuple schema (com.ibm.streams.operator.StreamSchema): the
// attribute names of a port, in order.
package com.ibm.streams.operator;

import java.util.Arrays;
import java.util.List;

public final class StreamSchema {
    private final List<String> names;

    public StreamSchema(String... names) {
        this.names = Arrays.asList(names);
    }

    public Attribute getAttribute(String name) {
        return names.contains(name) ? new Attribute(name) : null;
    }

    public List<String> getAttributeNames() {
        return names;
    }
}
