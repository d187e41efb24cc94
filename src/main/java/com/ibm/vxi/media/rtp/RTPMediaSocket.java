package com.ibm.vxi.media.rtp;

import java.io.UncheckedIOException;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Opens the UDP socket that outgoing RTP media is sent from.
 */
public class RTPMediaSocket
{
    public static DatagramSocket openSocket()
    {
        try
        {
            return new DatagramSocket();
        } catch (SocketException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
