import com.ibm.speech.vxml.Cobrowser;
import com.ibm.speech.vxml.Main;

import java.io.File;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

/**
 * The host's part of the embedded browser: an HTML co-browser, here one that prints the pages it is
 * asked to show. It makes the voice browser in text mode (mini when vxml.mini is given) on a first
 * document, joins it, and has it visit a second one, as a click in the host's page would; the
 * dialogue runs on the console. The host ends when the dialogue shows its last page, bye.html.
 *
 *     java -cp "$CP" examples/CobrowserHost.java file:examples/welcome.vxml examples/cakes.vxml
 */
public class CobrowserHost implements Cobrowser {

    private final CountDownLatch bye = new CountDownLatch(1);

    public void setCobrowser(Cobrowser voice) {
    }

    public void visit(URL page) {
	System.out.println("host shows " + page);
	if (page.getPath().endsWith("/bye.html")) bye.countDown();
    }

    public static void main(String[] args) throws Exception {
	if (System.getProperty("vxml.mini") == null) System.setProperty("vxml.text", "true");
	Cobrowser voice = Main.make(args[0]);
	CobrowserHost host = new CobrowserHost();
	voice.setCobrowser(host);
	voice.visit(new File(args[1]).toURI().toURL());
	host.bye.await();
	System.exit(0);
    }
}
