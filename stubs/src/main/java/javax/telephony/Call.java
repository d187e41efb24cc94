/*
 * Stand-in for the Java Telephony API (JTAPI), which no registry serves: only the members that
 * TelePlatform calls. The working provider is com.ibm.telephony.mm.MM_JtapiPeer.
 */
package javax.telephony;

public interface Call {
    Connection[] connect(Terminal origterm, Address origaddr, String dialedDigits);
    Connection[] getConnections();
    void addObserver(CallObserver observer);
}
