/*
 * Checks the UDP handshake of server. Bound to a free port, it stays in standby until a peer sends
 * "start". It then takes the peer's port as its send port and delivers each string with a NUL byte
 * appended.
 */
import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import org.junit.Test;

public class ServerTest {
    @Test
    public void startLeavesStandbyAndAnswersThePeer() throws Exception {
        int port;
        // Opening and closing a socket on port 0 yields a port that was free a moment ago, which
        // the server then binds.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        server s = new server();
        s.setBindPort(port);
        s.init();
        assertTrue(s.isStandby());
        try (DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            peer.setSoTimeout(5000);
            byte[] start = "start".getBytes();
            peer.send(new DatagramPacket(start, start.length, InetAddress.getLoopbackAddress(), port));
            s.Wait();
            assertFalse(s.isStandby());
            assertEquals(peer.getLocalPort(), s.getSendPort());
            s.setString("hello");
            DatagramPacket in = new DatagramPacket(new byte[100], 100);
            peer.receive(in);
            assertEquals("hello\0", new String(in.getData(), 0, in.getLength()));
        }
    }
}
