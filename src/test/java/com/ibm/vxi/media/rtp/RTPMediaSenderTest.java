/*
 * Starts an RTP sender over loopback with 400 bytes of audio in 160-byte packets, queues DTMF
 * digit 5 before starting, then receives four datagrams and checks each RTP header and payload.
 * The first is the 4-byte DTMF event and the rest carry the audio in order under the same SSRC.
 */
package com.ibm.vxi.media.rtp;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Test;

public class RTPMediaSenderTest {
    @Test
    public void sendsDtmfEventThenAudioPackets() throws Exception {
        byte[] audio = new byte[400];
        for (int i = 0; i < audio.length; i++) {
            audio[i] = (byte) i;
        }
        // Port 0 takes any free loopback port. The 5 s timeout makes a missing packet fail the
        // test instead of blocking it.
        try (DatagramSocket rx = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            rx.setSoTimeout(5000);
            RTPMediaModel model = new RTPMediaModel(InetAddress.getLoopbackAddress().getHostAddress(),
                    rx.getLocalPort(), 0, 160, new ByteArrayInputStream(audio));
            RTPMediaSender sender = new RTPMediaSender(model);
            sender.processReinvite();
            // The digit is queued before start, so its event packet is expected first, with
            // sequence number 0.
            sender.sendDTMF(5);
            sender.start();
            assertTrue(sender.isActive());
            int ssrc = 0;
            // The 4-byte DTMF event comes first. The 400 audio bytes then split as 160 + 160 + 80.
            int[] sizes = {4, 160, 160, 80};
            for (int seq = 0; seq < sizes.length; seq++) {
                // 200 bytes holds the largest datagram, 12 + 160 = 172.
                DatagramPacket p = new DatagramPacket(new byte[200], 200);
                rx.receive(p);
                ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
                assertEquals(12 + sizes[seq], p.getLength());
                // 0x80 is RTP version 2 with no padding, extension or CSRC entries.
                assertEquals(0x80, b.get(0) & 0xff);
                assertEquals(seq == 0 ? 101 : 0, b.get(1) & 0xff);
                assertEquals(seq, b.getShort(2));
                if (seq == 0) {
                    ssrc = b.getInt(8);
                    // Event 5, then a second byte of 0x80 with the remaining bytes zero.
                    assertArrayEquals(new byte[] {5, (byte) 0x80, 0, 0}, Arrays.copyOfRange(p.getData(), 12, 16));
                } else {
                    assertEquals(ssrc, b.getInt(8));
                    // For seq 3 this gives from = 320, so the packet must hold audio[320..400),
                    // the final 80 bytes.
                    int from = (seq - 1) * 160;
                    assertArrayEquals(Arrays.copyOfRange(audio, from, from + sizes[seq]),
                            Arrays.copyOfRange(p.getData(), 12, p.getLength()));
                }
            }
            sender.stop();
            assertFalse(sender.isActive());
        }
    }
}
