package com.ibm.vxi.media.rtp;

import java.io.IOException;
import java.io.InputStream;

/**
 * The media session an RTPMediaSender sends for: the remote RTP endpoint, the packet layout and
 * codec, and the audio source, whose bytes are already in the send codec.
 */
public class RTPMediaModel
{
    private static final int RTP_HEADER_SIZE = 12;
    private static final long CAPTURE_WAIT = 20;   // milliseconds to wait when no audio is left

    private final String remoteHost;
    private final int remotePort;
    private final int rtpSendCodec;
    private final int rtpPacketSize;
    private final InputStream audio;

    /**
     * @param payloadSize audio bytes per packet, 160 for 20 ms of 8 kHz PCMU (codec 0)
     */
    public RTPMediaModel(String remoteHost, int remotePort, int rtpSendCodec, int payloadSize, InputStream audio)
    {
        this.remoteHost = remoteHost;
        this.remotePort = remotePort;
        this.rtpSendCodec = rtpSendCodec;
        this.rtpPacketSize = RTP_HEADER_SIZE + payloadSize;
        this.audio = audio;
    }

    public int getRtpPacketHeaderSize()
    {
        return RTP_HEADER_SIZE;
    }

    public int getRtpPacketSize()
    {
        return rtpPacketSize;
    }

    public int getRtpSendCodec()
    {
        return rtpSendCodec;
    }

    public String getRemoteHost()
    {
        return remoteHost;
    }

    public int getRemotePort()
    {
        return remotePort;
    }

    public void setPromptMessage(String message)
    {
        System.out.println(message);
    }

    /**
     * Reads up to len bytes of audio into buffer at off. Once the audio is used up it waits one
     * packet interval and returns 0, so a sender polling for audio does not spin.
     */
    public int captureAudio(byte[] buffer, int off, int len, int codec)
    {
        int n = 0;
        try
        {
            n = audio.readNBytes(buffer, off, len);
        } catch (IOException e)
        {
            System.out.println("Warning! audio capture failed, reason = " + e.getMessage());
        }
        if (n <= 0)
        {
            try
            {
                Thread.sleep(CAPTURE_WAIT);
            } catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
        return n;
    }
}
