package com.ibm.vxi.media.rtp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * Example caller of RTPMediaSender: sends a DTMF digit and the audio of a file (raw bytes in the
 * send codec, PCMU) to a UDP receiver on this machine, and prints each packet the receiver gets.
 * <p>Usage: RTPFileCaller audiofile [digit]
 */
public class RTPFileCaller
{
    public static void main(String[] args) throws Exception
    {
        int digit = args.length > 1 ? Integer.parseInt(args[1]) : 1;
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket receiver = new DatagramSocket(0, loopback); InputStream audio = new FileInputStream(args[0]))
        {
            receiver.setSoTimeout(1000);
            RTPMediaSender sender = new RTPMediaSender(new RTPMediaModel(loopback.getHostAddress(), receiver.getLocalPort(), 0, 160, audio));
            sender.processReinvite();
            sender.sendDTMF(digit);
            sender.start();
            DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
            try
            {
                while (true)
                {
                    receiver.receive(packet);
                    ByteBuffer b = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
                    System.out.println("seq " + (b.getShort(2) & 0xffff) + " pt " + (b.get(1) & 0x7f) + " ts " + (b.getInt(4) & 0xffffffffL)
                            + " ssrc " + Integer.toHexString(b.getInt(8)) + " payload " + (packet.getLength() - 12) + " bytes");
                }
            } catch (SocketTimeoutException e)
            {
                // nothing more within a second: the file has been sent
            }
            sender.stop();
        }
    }
}
