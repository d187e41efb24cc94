// Stand-in for the voice-response host's media bean type (DirectTalk beans): an item a line can play.
package com.ibm.telephony.beans.media;

public interface MediaType extends java.io.Serializable {
}
