// Stand-in for the stream runtime's trace levels (com.ibm.streams.operator.log4j.TraceLevel): the
// log4j levels the operators log at.
package com.ibm.streams.operator.log4j;

import org.apache.log4j.Level;

public final class TraceLevel {
    public static final Level INFO = Level.INFO;
    public static final Level DEBUG = Level.DEBUG;
    public static final Level TRACE = Level.TRACE;

    private TraceLevel() {
    }
}
