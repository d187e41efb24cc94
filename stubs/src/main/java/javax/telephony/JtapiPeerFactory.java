/*
 * Stand-in for the Java Telephony API (JTAPI), which no registry serves: only the members that
 * TelePlatform calls. The working provider is com.ibm.telephony.mm.MM_JtapiPeer.
 */
package javax.telephony;

public class JtapiPeerFactory {
    /** Loads and creates the peer class of the given name. */
    public static JtapiPeer getJtapiPeer(String name) {
        try {
            return (JtapiPeer) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("no JTAPI peer " + name + ": " + e);
        }
    }
}
