// Stand-in for a voice-response node (DirectTalk) and its application manager, run inside this JVM.
// The node has one console phone line: calls are bound to it, prompts are printed on System.out and
// the caller's turns are read from System.in (see DTConnectionItem). When an application first
// describes itself to the node (ApplicationProperties) or asks it for a call, the node starts an
// RMI registry at its RMI port (every RMI object of the JVM listens on loopback only), binds
// itself as //:port/DT_AM_<host><node>, keeps the voice segments imported into it as files
// <category>.<name> in vxml.cache.dir (beside the clip cache's index, so a later run finds them),
// and loads its text-to-speech plug-ins (initTechnology); it closes them when the JVM ends. Once the
// console's input has ended, the node has no more calls. Settings (system
// properties): directtalk.node (Node1), directtalk.host (host1), directtalk.rmiport (26924),
// directtalk.ani, directtalk.dnis, and directtalk.ttsplugins, a list of locale=class
// (vo_IC_eXML=com.ibm.speech.vxml.DTPlayURLPlugIn).
package com.ibm.telephony.directtalk;

import com.ibm.telephony.beans.directtalk.ApplicationProperties;
import com.ibm.telephony.beans.directtalk.DTConnectionItem;
import com.ibm.telephony.beans.media.VoiceSegment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMISocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ApplicationManagerImpl extends UnicastRemoteObject implements ApplicationManager {
    private static final Hashtable plugIns = new Hashtable();
    private static final BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
    private static DTConnectionItem line;
    private static ApplicationManagerImpl node;

    /** Every RMI object of this JVM (registry, node, clip cache) listens on loopback only. */
    private static final RMISocketFactory LOOPBACK = new RMISocketFactory() {
        public ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        }
        public Socket createSocket(String host, int port) throws IOException {
            return new Socket(host, port);
        }
    };

    private ApplicationManagerImpl() throws RemoteException {
    }

    public static String getNodeName() { return System.getProperty("directtalk.node", "Node1"); }

    public static String getHostName() { return System.getProperty("directtalk.host", "host1"); }

    public static String getRmiPort() { return System.getProperty("directtalk.rmiport", "26924"); }

    /** Starts the node once: registry, application manager, plug-ins. */
    public static synchronized void start() {
        if (node != null) return;
        try {
            if (System.getProperty("java.rmi.server.hostname") == null)
                System.setProperty("java.rmi.server.hostname", "localhost");
            if (RMISocketFactory.getSocketFactory() == null) RMISocketFactory.setSocketFactory(LOOPBACK);
            node = new ApplicationManagerImpl();
            int port = Integer.parseInt(getRmiPort());
            try {
                LocateRegistry.createRegistry(port);
            } catch (RemoteException e) {
                // a registry already runs on this port
            }
            Naming.rebind("//:" + port + "/DT_AM_" + getHostName() + getNodeName(), node);
            StringTokenizer st = new StringTokenizer(System.getProperty("directtalk.ttsplugins",
                "vo_IC_eXML=com.ibm.speech.vxml.DTPlayURLPlugIn"), ", ");
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                int eq = s.indexOf('=');
                TTSPlayPlugIn p = (TTSPlayPlugIn) Class.forName(s.substring(eq + 1)).newInstance();
                p.initTechnology("");
                plugIns.put(s.substring(0, eq), p);
            }
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    for (java.util.Enumeration e = plugIns.elements(); e.hasMoreElements(); )
                        ((TTSPlayPlugIn) e.nextElement()).closeTechnology();
                }
            });
        } catch (Exception e) {
            System.out.println("voice response node: can't start: " + e);
            e.printStackTrace();
        }
    }

    /** The text-to-speech plug-in the node runs for a locale, or null. */
    public static TTSPlayPlugIn ttsPlugIn(java.util.Locale locale) {
        start();
        return locale == null ? null : (TTSPlayPlugIn) plugIns.get(locale.toString());
    }

    public static Object getCallToken(ApplicationProperties props) throws GetCallTokenException {
        start();
        if (props.getApplicationName() == null)
            throw new GetCallTokenException("no application name");
        return props.getApplicationName();
    }

    /** Binds the next call on the console line; when the console has ended, the node is closing. */
    public static synchronized DTConnectionItem bind(Object token, ApplicationProperties props, int timeout)
        throws BindException {
        if (line != null && (line.isEndOfInput() || consoleEnded()))
            throw new BindException(2, "voice response node shut down: no more calls");
        line = new DTConnectionItem(console, System.out, System.getProperty("directtalk.ani"),
                                    System.getProperty("directtalk.dnis"), "console");
        return line;
    }

    /** Waits for the console's next character without taking it; true at the end of its input. */
    private static boolean consoleEnded() {
        try {
            console.mark(1);
            boolean end = console.read() < 0;
            console.reset();
            return end;
        } catch (IOException e) {
            return true;
        }
    }

    /** Gives a plug-in the session it plays into. */
    public static void support(PlugIn p, Session s) { p.support = s; }

    private static File file(VoiceSegment vs) {
        return new File(System.getProperty("vxml.cache.dir", "cache"), vs.getCategory() + "." + vs.getName());
    }

    static AudioData segment(VoiceSegment vs) {
        try {
            return new AudioData(Files.readAllBytes(file(vs).toPath()));
        } catch (IOException e) {
            return null;
        }
    }

    /** Keeps audio imported or recorded into a segment. */
    public static void store(VoiceSegment vs, AudioData ad) {
        try {
            file(vs).getParentFile().mkdirs();
            Files.write(file(vs).toPath(), ad.getData());
        } catch (IOException e) {
            System.out.println("voice response node: can't keep " + vs + ": " + e);
        }
    }

    public SMStatus importVoice(VoiceImportExportEntry vie, Remote plexManager) {
        store(vie.getVoiceSegment(), vie.getAudioData());
        return new SMStatus(0, 0, "imported");
    }

    public AudioData exportVoice(VoiceImportExportEntry vie, Remote plexManager) {
        return segment(vie.getVoiceSegment());
    }

    public SMStatus deleteVoiceSegment(VoiceSegment vs) {
        if (!file(vs).delete())
            return new SMStatus(1, 11, "voice segment " + vs + " not found");
        return new SMStatus(0, 0, "deleted");
    }
}
