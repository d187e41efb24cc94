// Stand-in for the voice-response host's bean (DirectTalk beans): bridges the caller and the
// consulted party.
package com.ibm.telephony.beans;

public class ConferenceCall extends TransferCall {
}
