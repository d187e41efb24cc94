/*
 * Stand-in for the Java Telephony API (JTAPI), which no registry serves: only the members that
 * TelePlatform calls. The working provider is com.ibm.telephony.mm.MM_JtapiPeer.
 */
package javax.telephony;

public class PrivilegeViolationException extends Exception {
    private final int type;

    public PrivilegeViolationException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
