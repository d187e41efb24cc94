// Stand-in for the voice-response host's plug-in framework (DirectTalk): the base of every plug-in.
// The node sets the shared trace listener and, for each play, the support object (a Session).
package com.ibm.telephony.directtalk;

public abstract class PlugIn {
    public static TraceListener tl;
    protected Object support;

    public boolean isTracing() { return tl != null && tl.enabled; }

    public void traceEntry(int level, String method) { TraceSupport.e(level == 1 ? 4 : 2, this, method, tl); }

    public void traceExit(int level, String method) { TraceSupport.x(level == 1 ? 4 : 2, this, method, tl); }

    public void traceInfo(int level, String text) { TraceSupport.t(level == 1 ? 5 : 3, this, text, tl); }
}
