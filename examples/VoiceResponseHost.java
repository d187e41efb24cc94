import com.ibm.speech.vxml.DTVoiceXMLBrowser;
import com.ibm.telephony.beans.directtalk.ApplicationProperties;
import com.ibm.telephony.beans.directtalk.DTConnectionItem;
import com.ibm.telephony.directtalk.ApplicationManagerImpl;
import com.ibm.telephony.directtalk.BindException;

import java.util.Hashtable;

/**
 * The voice-response host's part for the Browser bean: it starts the node (the stand-in in stubs/),
 * puts each call on the node's console line and hands it to DTVoiceXMLBrowser.interpret, with
 * ApplicationProperties whose parameter URI names the document given; the caller types on the
 * console. The host takes calls until the line's input ends.
 *
 *     printf 'tea\n/2#\nyes\n' | xvfb-run -a java -cp "$CP" examples/VoiceResponseHost.java examples/coffee.vxml
 */
public class VoiceResponseHost {

    public static void main(String[] args) throws Exception {
	ApplicationProperties props = new ApplicationProperties();
	Hashtable<String, String> parms = new Hashtable<>();
	parms.put("URI", args[0]);
	props.setParameters(parms);
	DTVoiceXMLBrowser browser = new DTVoiceXMLBrowser();
	try {
	    for (;;) {
		DTConnectionItem call = ApplicationManagerImpl.bind(ApplicationManagerImpl.getCallToken(props), props, 0);
		System.out.println("host: interpret returned " + browser.interpret(call, props).getCompletionCode());
		call.returnCall();
	    }
	} catch (BindException e) {
	    System.out.println("host: " + e.getMessage());
	}
	System.exit(0);
    }
}
