/*
 * Runs an HTTPS client built on HttpsURLStreamHandler against three SSL 3.0 servers on loopback:
 * one with a trusted certificate, one whose certificate is not in the CA ring, and one with an
 * expired certificate. setUp must run first: it lifts the JDK's protocol limits, makes the
 * keystores with keytool, exports a CA ring into Ring.data and starts the servers. Each Server
 * thread records the raw request and the session id with its cipher suite, so tests check what
 * went over the wire by reading the last entries of those lists. browse repeats a fetch through
 * the text-mode browser in a child process that reads the ring from a file.
 */
package com.ibm.speech.net.www.protocol.https;

import static org.junit.Assert.*;

import com.ibm.sslight.SSLCert;
import com.ibm.sslight.SSLContext;
import com.ibm.sslight.SSLightKeyRing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fetches https: documents through HttpsURLStreamHandler and com.ibm.sslight from a JSSE
 * server on loopback that speaks SSL 3.0.
 */
public class HttpsTest {
    /**
     * Serves as both the keystore password and the key ring export password; Server uses it to
     * open the private key.
     */
    static final String PASSWORD = "test-ring";
    static final String DOC = "<?xml version=\"1.0\"?>\n<vxml version=\"1.0\"><form><block>"
            + "Hello over SSL.</block></form></vxml>\n";

    static File dir;
    static KeyStore trusted, untrusted, expired;
    static Server good, bad, old;

    /** The key ring: the CA ring holds the certificate of the trusted server. */
    public static class Ring implements SSLightKeyRing {
        /**
         * Set by setUp in this JVM; it stays null in a child process started by browse, which then
         * reads the file named by test.keyring.
         */
        static String data;
        public String getKeyRingData() {
            try {
                // a browser started as a child process reads it from the file
                return data != null ? data : new String(Files.readAllBytes(new File(
                        System.getProperty("test.keyring")).toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A JSSE server speaking SSL 3.0 that answers every request with DOC. */
    static class Server extends Thread {
        /**
         * Bound to a free port on loopback; closing it in tearDown ends the accept loop in run.
         */
        final SSLServerSocket ss;
        /**
         * Synchronized because the server thread appends while test threads read; one entry per
         * connection that gets past the handshake, holding the header and body as received.
         */
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Holds the session id in hex followed by the cipher suite, kept in step with requests, so
         * two equal entries mean the second handshake resumed the first session.
         */
        final List<String> sessions = Collections.synchronizedList(new ArrayList<String>());

        Server(KeyStore ks) throws Exception {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, PASSWORD.toCharArray());
            javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            // Port 0 lets the system pick a free port, and the backlog is 5.
            ss = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5,
                    InetAddress.getLoopbackAddress());
            ss.setEnabledProtocols(new String[] {"SSLv3"});
            List<String> suites = new ArrayList<>(Arrays.asList(ss.getSupportedCipherSuites()));
            // Only SSLv3 is enabled, and the supported suites are cut down to the four RSA suites
            // named here; retainAll keeps the JDK's order.
            suites.retainAll(Arrays.asList("SSL_RSA_WITH_RC4_128_MD5", "SSL_RSA_WITH_RC4_128_SHA",
                    "SSL_RSA_WITH_3DES_EDE_CBC_SHA", "SSL_RSA_WITH_DES_CBC_SHA"));
            ss.setEnabledCipherSuites(suites.toArray(new String[0]));
            // Daemon, so a server still blocked in accept does not keep the JVM alive after the
            // tests.
            setDaemon(true);
            start();
        }

        int port() {
            return ss.getLocalPort();
        }

        public void run() {
            while (!ss.isClosed()) {
                // One request per connection: the socket is closed after the reply, as HTTP/1.0
                // expects.
                try (SSLSocket s = (SSLSocket) ss.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder req = new StringBuilder();
                    // Reads one byte at a time until the blank line that ends the header; a closed
                    // stream ends the loop early, and the partial or empty header is still
                    // recorded.
                    while (!req.toString().endsWith("\r\n\r\n")) {
                        int c = in.read();
                        if (c < 0)
                            break;
                        req.append((char) c);
                    }
                    String head = req.toString();
                    int i = head.toLowerCase().indexOf("content-length: ");
                    if (i >= 0) {
                        // 16 is the length of "content-length: ", so the number runs from there to
                        // the next carriage return; for "Content-Length: 9\r\n", n is 9 and nine
                        // body bytes are appended.
                        int n = Integer.parseInt(head.substring(i + 16, head.indexOf('\r', i)));
                        for (int k = 0; k < n; k++)
                            req.append((char) in.read());
                    }
                    requests.add(req.toString());
                    // The id bytes are read as a positive number, so leading zero bytes do not
                    // show in the hex.
                    sessions.add(new java.math.BigInteger(1, s.getSession().getId()).toString(16)
                            + " " + s.getSession().getCipherSuite());
                    OutputStream out = s.getOutputStream();
                    // No Content-Length is sent, so the body ends when the socket closes.
                    out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/voicexml+xml\r\n"
                            + "Set-Cookie: visit=1\r\n\r\n" + DOC).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException e) {
                    // a refused handshake; the client's side is checked by the tests
                }
            }
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        // SSL 3.0 and its RSA suites are disabled in the JDK by default.
        Security.setProperty("jdk.tls.disabledAlgorithms", "");
        // SSL 3.0 has no extended master secret; without it the JDK resumes no session.
        System.setProperty("jdk.tls.useExtendedMasterSecret", "false");
        // Keystores, the ring file, the browser's document and the ssl.llog trace all go under
        // this temp directory.
        dir = Files.createTempDirectory("https").toFile();
        System.setProperty("vxml.trace.dir", dir.getPath() + File.separator); // for ssl.llog
        trusted = keyStore("trusted", "-validity", "2");
        untrusted = keyStore("untrusted", "-validity", "2");
        // This one starts three days back and is valid for one day, so it expired two days before
        // the run; the other two are valid for two days from now.
        expired = keyStore("expired", "-startdate", "-3d", "-validity", "1");

        SSLContext ring = new SSLContext();
        Vector<SSLCert> ca = new Vector<>();
        // The CA ring gets the trusted and the expired certificate but not the untrusted one, so
        // only its dates set old apart from good.
        ca.add(new SSLCert(trusted.getCertificate("k").getEncoded()));
        ca.add(new SSLCert(expired.getCertificate("k").getEncoded()));
        ring.setKeyRing(SSLContext.CA, ca);
        // The exported bytes go through sevenBit before Ring hands them out as a string.
        Ring.data = sevenBit(ring.exportKeyRings(PASSWORD));
        // The client finds the ring by this class name and opens it with the password.
        System.setProperty("ssl.keyringDatabase", Ring.class.getName());
        System.setProperty("ssl.keyringDatabasePassword", PASSWORD);

        good = new Server(trusted);
        bad = new Server(untrusted);
        old = new Server(expired);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Closing the sockets makes each pending accept throw and each run loop's test fail, which
        // stops the threads.
        good.ss.close();
        bad.ss.close();
        old.ss.close();
        System.clearProperty("ssl.keyringDatabase");
        System.clearProperty("ssl.keyringDatabasePassword");
    }

    // A self-signed RSA certificate for localhost made by keytool.
    static KeyStore keyStore(String name, String... validity) throws Exception {
        File f = new File(dir, name + ".p12");
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home")
                + "/bin/keytool", "-genkeypair", "-alias", "k", "-keyalg", "RSA", "-keysize",
                "2048", "-dname", "CN=localhost, O=" + name, "-storetype", "PKCS12",
                "-keystore", f.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD));
        cmd.addAll(Arrays.asList(validity));
        // keytool runs in a child process; its merged output is drained before waitFor so a full
        // pipe cannot block it, and a non-zero exit fails setup.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
        // The entry with alias k holds both the key the Server uses and the certificate that goes
        // into the ring.
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(f)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        return ks;
    }

    // The key ring's text form: the bits of the data, seven to a character.
    static String sevenBit(byte[] data) {
        StringBuilder s = new StringBuilder();
        // acc collects bits, and bits counts those not yet written; after each byte at most six
        // remain, so only the low 14 bits of acc are read, and bits shifted past the top of the
        // int do not change the output.
        int bits = 0, acc = 0;
        for (byte b : data) {
            acc = acc << 8 | (b & 0xff);
            // Example: the single byte 0xFF gives acc 0xFF and bits 8, writes 0x7F and leaves one
            // bit; the tail step then pads that bit with six zeros and writes 0x40.
            for (bits += 8; bits >= 7; bits -= 7)
                s.append((char) ((acc >>> (bits - 7)) & 0x7f));
        }
        // The last partial group is padded on the right with zeros; empty input gives an empty
        // string.
        if (bits > 0)
            s.append((char) ((acc << (7 - bits)) & 0x7f));
        return s.toString();
    }

    static HttpURLConnection open(Server server) throws IOException {
        return open("localhost:" + server.port() + "/doc.vxml");
    }

    static HttpURLConnection open(String hostPortPath) throws IOException {
        // Passing the handler to the URL constructor uses HttpsURLStreamHandler for this URL
        // alone, with no global handler factory.
        URL url = new URL(null, "https://" + hostPortPath, new HttpsURLStreamHandler());
        return (HttpURLConnection) url.openConnection();
    }

    static String read(HttpURLConnection c) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Reads the body to the end of the stream and decodes it as UTF-8, the encoding the server
        // uses for DOC.
        try (InputStream in = c.getInputStream()) {
            in.transferTo(b);
        }
        return b.toString("UTF-8");
    }

    @Test
    public void fetchesADocumentAndResumesTheSession() throws Exception {
        HttpURLConnection c = open(good);
        c.setRequestProperty("Accept", "application/voicexml+xml");
        assertEquals(DOC, read(c));
        assertEquals(200, c.getResponseCode());
        assertEquals("application/voicexml+xml", c.getContentType());
        // Index 0 is the status line, 1 is Content-Type and 2 is Set-Cookie, the order in which
        // the server writes them.
        assertEquals("Set-Cookie", c.getHeaderFieldKey(2));
        String request = good.requests.get(good.requests.size() - 1);
        assertTrue(request, request.startsWith("GET /doc.vxml HTTP/1.0\r\n"));
        assertTrue(request, request.contains("\r\nAccept: application/voicexml+xml\r\n"));

        // A second connection to the same server; the last two session entries match only if this
        // handshake resumed the first session.
        assertEquals(DOC, read(open(good)));
        int n = good.sessions.size();
        assertEquals("the second fetch resumes the first session",
                good.sessions.get(n - 2), good.sessions.get(n - 1));
    }

    // Runs Main -text on the document in a child process; returns its exit code and output.
    static String browse(String url) throws Exception {
        // The child JVM does not get Ring.data, so the ring is written to a file and named by
        // test.keyring.
        File ring = new File(dir, "ring.txt");
        Files.write(ring.toPath(), Ring.data.getBytes(StandardCharsets.ISO_8859_1));
        // The child gets this class path and the same extended-master-secret setting that setUp
        // makes here, and it runs with the temp directory as its working directory.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Djdk.tls.useExtendedMasterSecret=false",
                "-Dssl.keyringDatabase=" + Ring.class.getName(),
                "-Dssl.keyringDatabasePassword=" + PASSWORD,
                "-Dtest.keyring=" + ring.getPath(),
                "com.ibm.speech.vxml.Main", "-text", url)
                .directory(dir).redirectErrorStream(true).start();
        // Closing stdin gives the browser end of input at once.
        p.getOutputStream().close();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code comes first on its own line, so checking for a leading "0\n" tests for a
        // clean exit.
        return p.waitFor() + "\n" + out;
    }

    @Test
    public void textModeBrowserRunsAnHttpsDocument() throws Exception {
        int before = good.requests.size();
        String out = browse("https://localhost:" + good.port() + "/doc.vxml");
        assertTrue(out, out.contains("Hello over SSL."));
        // The first request recorded after the snapshot is the child's, because no other fetch
        // runs in between.
        assertTrue(out, good.requests.get(before).startsWith("GET /doc.vxml HTTP/1.0\r\n"));
    }

    @Test
    public void postsTheBodyAfterTheHeader() throws Exception {
        HttpURLConnection c = open(good);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.setDoOutput(true);
        // Connects before the body is written, so the header with Content-Length goes out first;
        // "answer=42" is 9 bytes, and the server reads exactly that many after the blank line.
        c.connect();
        c.getOutputStream().write("answer=42".getBytes());
        assertEquals(DOC, read(c));
        String request = good.requests.get(good.requests.size() - 1);
        assertTrue(request, request.startsWith("POST /doc.vxml HTTP/1.0\r\n"));
        assertTrue(request, request.endsWith("Content-Length: 9\r\n\r\nanswer=42"));
    }

    @Test
    public void aBodyWithoutAMethodIsPosted() throws Exception {
        HttpURLConnection c = open(good);
        c.setDoOutput(true);
        // There is no setRequestMethod call: setDoOutput and a written body must be enough to make
        // it a POST.
        c.getOutputStream().write("answer=42".getBytes());
        assertEquals(DOC, read(c));
        String request = good.requests.get(good.requests.size() - 1);
        assertTrue(request, request.startsWith("POST /doc.vxml HTTP/1.0\r\n"));
    }

    @Test
    public void headSendsItsRequestLine() throws Exception {
        HttpURLConnection c = open(good);
        c.setRequestMethod("HEAD");
        c.setRequestProperty("Accept", "application/voicexml+xml");
        // No body is read, so getResponseCode alone has to send the request.
        assertEquals(200, c.getResponseCode());
        String request = good.requests.get(good.requests.size() - 1);
        assertTrue(request, request.startsWith("HEAD /doc.vxml HTTP/1.0\r\n"));
    }

    @Test
    public void blockCipherSuite() throws Exception {
        // Limits the client to one block cipher suite; the property is cleared in finally so later
        // tests offer their default suites.
        System.setProperty("ssl.cipherSuites", "SSL_RSA_WITH_3DES_EDE_CBC_SHA");
        try {
            assertEquals(DOC, read(open(good)));
            String s = good.sessions.get(good.sessions.size() - 1);
            assertTrue(s, s.endsWith("SSL_RSA_WITH_3DES_EDE_CBC_SHA"));
        } finally {
            System.clearProperty("ssl.cipherSuites");
        }
    }

    @Test
    public void aUrlWithoutAPathAsksForTheRoot() throws Exception {
        // With no path after the port, the request line asks for "/".
        assertEquals(DOC, read(open("localhost:" + good.port())));
        String request = good.requests.get(good.requests.size() - 1);
        assertTrue(request, request.startsWith("GET / HTTP/1.0\r\n"));
    }

    @Test
    public void refusesATrustedCertificateIssuedForAnotherHost() throws Exception {
        // the certificate names localhost; the URL names the same server by its address
        int before = good.requests.size();
        try {
            open("127.0.0.1:" + good.port() + "/doc.vxml").connect();
            fail("a certificate for another host was accepted");
        } catch (IOException e) {
            // the server may see the connection close, but no request
            List<String> requests = new ArrayList<>(good.requests);
            // A copy is checked so the server thread cannot change the list meanwhile; run records
            // whatever it read, so a connection closed before any header leaves an empty string.
            assertTrue(requests.subList(before, requests.size()).stream().allMatch(String::isEmpty));
        }
    }

    @Test
    public void aHandshakeCutOffIsNotTriedAgainWithAnotherSuite() throws Exception {
        // a server that closes each connection at once
        try (ServerSocket drop = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Counts accepted connections; exactly one means the client did not reconnect to try
            // another suite after the peer closed.
            AtomicInteger connections = new AtomicInteger();
            // The loop ends when try-with-resources closes drop and accept throws.
            Thread t = new Thread(() -> {
                try {
                    for (;;) {
                        Socket s = drop.accept();
                        connections.incrementAndGet();
                        s.close();
                    }
                } catch (IOException e) {
                    // closed at the end of the test
                }
            });
            t.setDaemon(true);
            t.start();
            try {
                open("localhost:" + drop.getLocalPort() + "/doc.vxml").connect();
                fail("a server that closed the connection was accepted");
            } catch (IOException e) {
                assertEquals(1, connections.get());
            }
        }
    }

    @Test
    public void refusesCertificatesTheContextDoesNotTrust() throws Exception {
        for (Server s : new Server[] {bad, old}) {
            HttpURLConnection c = open(s);
            try {
                c.connect();
                fail("an untrusted server was accepted");
            } catch (IOException e) {
                // The handshake fails on the server side too, so nothing is recorded for bad or
                // old.
                assertTrue(s.requests.isEmpty());
                // Fetch asks for the response code after a failed connect
                try {
                    c.getResponseCode();
                    fail("a call after the failed connect went on");
                } catch (IOException again) {
                    // The later call must throw the very exception from connect rather than try to
                    // connect again.
                    assertSame(e, again);
                }
            }
        }
        // the document catches the refusal as error.badfetch and ends as after any bad fetch
        File doc = new File(dir, "refused.vxml");
        // The document jumps to the untrusted server; an exit code of 0 and the catch handler's
        // text in the output show the refusal surfacing as error.badfetch.
        Files.write(doc.toPath(), ("<?xml version=\"1.0\"?>\n<vxml version=\"1.0\">"
                + "<catch event=\"error.badfetch\">Caught the refusal.<exit/></catch>"
                + "<form><block><goto next=\"https://localhost:" + bad.port() + "/doc.vxml\"/>"
                + "</block></form></vxml>\n").getBytes(StandardCharsets.UTF_8));
        String out = browse(doc.toURI().toString());
        assertTrue(out, out.startsWith("0\n") && out.contains("C: Caught the refusal."));
    }
}
