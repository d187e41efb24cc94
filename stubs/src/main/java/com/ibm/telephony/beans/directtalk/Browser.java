// Stand-in for the voice-response host's bean type (DirectTalk beans): a browser the node hands a
// call to, one interpret per call.
package com.ibm.telephony.beans.directtalk;

import com.ibm.telephony.directtalk.ReturnData;

public interface Browser {
    ReturnData interpret(DTConnectionItem item, ApplicationProperties props);
}
