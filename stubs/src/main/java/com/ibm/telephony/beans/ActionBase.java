// Stand-in for the voice-response host's call-control bean base (DirectTalk beans). action() runs
// the subclass's operation on the connection and tells the done or failed listeners.
package com.ibm.telephony.beans;

import java.util.Vector;

public abstract class ActionBase {
    protected ConnectionItem connection;
    protected String destination;
    protected ConnectionItem resulting;
    private int completionCode = -1;
    private final Vector done = new Vector(), failed = new Vector();

    public void setConnectionToUse(ConnectionItem c) { connection = c; }

    public void setDestination(String d) { destination = d; }

    public void addDoneListener(DoneListener l) { done.addElement(l); }

    public void addFailedListener(FailedListener l) { failed.addElement(l); }

    public int getCompletionCode() { return completionCode; }

    public ConnectionItem getResultingConnectionItem() { return resulting; }

    /** Does the operation and returns its completion code, 0 on success. */
    protected abstract int perform();

    public void action() {
        completionCode = perform();
        ActionStatusEvent e = new ActionStatusEvent(this, completionCode,
            completionCode == 0 ? "done" : "completion code " + completionCode);
        Vector v = completionCode == 0 ? done : failed;
        for (int i = 0; i < v.size(); i++) {
            if (completionCode == 0) ((DoneListener) v.elementAt(i)).done(e);
            else ((FailedListener) v.elementAt(i)).failed(e);
        }
    }
}
