// Stand-in for the voice-response host's bean type (DirectTalk beans): one call on a line.
package com.ibm.telephony.beans;

public interface ConnectionItem {
}
