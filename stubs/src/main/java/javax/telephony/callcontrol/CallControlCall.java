/*
 * Stand-in for the Java Telephony API (JTAPI), which no registry serves: only the members that
 * TelePlatform calls. The working provider is com.ibm.telephony.mm.MM_JtapiPeer.
 */
package javax.telephony.callcontrol;

import javax.telephony.Call;
import javax.telephony.Connection;

public interface CallControlCall extends Call {
    Connection transfer(String address);
}
