package com.ibm.vxi.media.rtp;

import com.ibm.vxi.utils.BlockingQueue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

/**
 * This class is responsible for sending media packets to an RTP client.<p>
 * Audio data is captured from the <code>RTPMediaModel</code>.
 * This class will spawn a thread named rtpSenderThread that will continuously watch for
 * audio data through its queue, and then transmit it to an RTP client at periodic intervals specified
 * by RTP_SEND_RATE.
 */

public class RTPMediaSender
{
    /**
     * Bytes 1 to 7 are rewritten by addRTPHeader for every packet. The random SSRC in bytes 8 to
     * 11 stays fixed for this sender's life.
     */
    private byte[] RTPHEADER;                   // RTP packet header - same header will be sent for all packets of same media
    private short sSequenceNumber = 0;          // next sequence number to send
    private BlockingQueue queue;               // outgoing RTP packet queue
    private DatagramPacket dpRTPPacket = null;
    private DatagramSocket dgSock = null;
    private RTPSenderThread thread = null;
    private RTPMediaModel model = null;
    private Object  mutex = new Object();
    
    private static int RTP_SEND_RATE = 20;      // packet transmission interval in milliseconds
    private static int DTMF_PAYLOAD = 101;
    
    // static initializers
    static Random random = new Random();

    /**
     * Constructor
     */
    public RTPMediaSender(RTPMediaModel model)
    {
        this.queue = new BlockingQueue();
        this.model = model;
        // setupRTPHeader writes indices 0 to 11, so the model's header size must be at least 12.
        this.RTPHEADER = new byte[model.getRtpPacketHeaderSize()];

        setupRTPHeader();
    }
    
    /**
     * this method updates the underlying RTP data packet and resets 
     * socket connection parameters for outgoing media.  
     */
    public void processReinvite()
    {
		synchronized (this.mutex)
		{
			model.setPromptMessage("Reinvite from " + model.getRemoteHost() + " port " + model.getRemotePort());
	
			try
			{
				// The destination is fixed when the packet is built, so a reinvite redirects all
				// later sends. setData replaces this buffer on each send.
				if (this.dpRTPPacket == null)
				{
					dpRTPPacket = new DatagramPacket(new byte[getRTPDataSize()], getRTPDataSize(), InetAddress.getByName(model.getRemoteHost()), model.getRemotePort());
				}
				else
				{
					this.dpRTPPacket = new DatagramPacket(new byte[getRTPDataSize()], getRTPDataSize(), InetAddress.getByName(model.getRemoteHost()), model.getRemotePort());
				}
			}
			catch (Exception e)
			{
				System.out.println("Fatal error! failure in updating RTP sink address to: ");
				System.out.println(model.getRemoteHost() +"/"+model.getRemotePort()+" . Reason = "+e.getMessage());
				e.printStackTrace();
			}
			mutex.notifyAll();
		}
    }

    /**
     * Implementation of a method to be used with RTP DTMF payload
     * Per RFC 2833, DTMF digit is 4 bytes long
     */
    public void sendDTMF(int digit)
    {
        int headerSize = model.getRtpPacketHeaderSize();
        byte[] outbuf = new byte[headerSize + 4];
        addRTPHeader(outbuf, 4, DTMF_PAYLOAD);
        outbuf[headerSize] = new Integer(digit).byteValue();
        // Byte 1 is 0x80: the end bit is set and volume is 0. Duration bytes 2 and 3 stay zero.
        outbuf[headerSize+1] = new Integer(0x80).byteValue();
        queue.addElement((Object)outbuf);
    }

    /**
     * This method starts the media sender thread
     */
    public void start()
    {
        boolean start = false;

        if (thread != null)
        {
            // A thread that is terminating is replaced by a new one. One that is still running is
            // left alone.
            if (thread.isTerminating())
            {
                thread.terminate();
                start = true;
            }
        }
        if (thread == null || start == true)
        {
            thread = new RTPSenderThread(this, "rtpSenderThread");
            thread.start();
        }
    }
    
    /**
     * This method terminates the media sender thread
     */
    public void stop()
    {
        if (thread != null)
        {
        	synchronized (thread)
        	{
        		// The flag ends the loop, and the interrupt cuts short a pacing sleep. join waits
        		// at most 5 seconds.
        		thread.terminate();
        		thread.interrupt();
        		try
				{
					thread.join(5000);
				} catch (InterruptedException e2)
				{
					e2.printStackTrace();
				}
        	}          
        }
    }

    public boolean isActive()
    {
        boolean active = false;
        if (thread != null && thread.isTerminating() == false)
        {
            active = true;
        }
        return active;
    }


    // ------------------------------------------------
    // private methods
    // ------------------------------------------------
    
    /**
	 * Captures the next block of audio data and queues it as RTP packets.
	 */
	private void fetchData()
	{
	    try
		{
			byte[] audioBuffer = new byte[getRTPDataSize()];
			int iRTPSendCodec = model.getRtpSendCodec();
			int iLength = model.captureAudio(audioBuffer, 0,  audioBuffer.length, iRTPSendCodec);
			packData(audioBuffer, iLength, iRTPSendCodec);
		}
		catch (NegativeArraySizeException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Put the data into RTP packets and add them to the outgoing queue.
	 * @see setupRTPHeader
	 */
	private void packData(byte[] audioBuffer, int isize, int codec)
	{
			while (isize > 0)
			{
				try
				{
					int iPayloadLength = 0;
					// Payload is the smaller of the captured length and the data size. With a
					// packet size of 172 and a header of 12, up to 160 bytes go in each packet. A
					// length of zero or less queues nothing.
					int payloadLen = (isize - 0) < getRTPDataSize() ? (isize - 0) : getRTPDataSize();
					iPayloadLength = payloadLen;
					byte[] outbuf = new byte[iPayloadLength + model.getRtpPacketHeaderSize()];
					addRTPHeader(outbuf, iPayloadLength, codec);
					System.arraycopy(audioBuffer, 0, outbuf, model.getRtpPacketHeaderSize(), iPayloadLength);
					queue.addElement((Object) outbuf);

					isize = isize - payloadLen;
				} catch (Exception e)
				{
					System.out.println("Warning! RTPSender encountered error processing outgoing data, reason = " + e.getMessage());
					e.printStackTrace();
				}
			}
	}

    /**
	 * Constructs the constant portion of the packet header:
	 * version, initial payload type, initial sequence number and a random SSRC.
	 */
	private final void setupRTPHeader()
	{
	    // note these format descriptions are based on RFC 3550 where bits (not bytes) are enumerated from right to left, starting with 0
	    // since each byte is handled here individually the result is different, hence the apparently forced bit-shifting
	
	    int iSsrc = random.nextInt();
	    
	    // byte 0
	    // V=2, P=0, X=0, CC=0
	    RTPHEADER[0] = (byte)0x80;
	    // byte 1
	    // payload type is 0 (PCMU) by default, addRTPHeader sets the actual payload type per packet
	    RTPHEADER[1] = (byte)0x00;
	    // bytes 2,3
	    short v = sSequenceNumber;
	    RTPHEADER[2] = (byte) (0xff & (v >> 8));  // MSByte
	    RTPHEADER[3] = (byte) (0xff & v);
	    // bytes 4-7
	    // rtp timestamps will be set in method addRTPHeader
	    // bytes 8-11   
	    RTPHEADER[8] = (byte)((iSsrc>>24)&0xff);
	    RTPHEADER[9] = (byte)((iSsrc>>16)&0xff);
	    RTPHEADER[10] = (byte)((iSsrc>>8)&0xff);
	    RTPHEADER[11] = (byte)(iSsrc&0xff);
	}


	/**
	 * Add RTP Header to the media packet being sent
	 * @param buffer buffer to which packed header is added
	 */
	private final synchronized void addRTPHeader(byte[] buffer, int iLength, int iPayload)
	{
	    // the timestamp is taken from the current system time in milliseconds
	    long aDummyTime =  System.currentTimeMillis();
	    // This overwrites the whole second byte, so the marker bit stays clear only while the
	    // payload type is below 128.
	    RTPHEADER[1] = (byte) iPayload;
	    short s = sSequenceNumber;
	    RTPHEADER[2] = (byte) (0xff & (s >> 8));  // MSByte
	    RTPHEADER[3] = (byte) (0xff & s);
	    // The counter is a short, so after 32767 it wraps to -32768, whose bytes 0x80 0x00
	    // continue the 16-bit RTP sequence without a gap.
	    sSequenceNumber++;
	    // Only the low 32 bits of the millisecond clock are sent, so the timestamp advances by
	    // wall-clock milliseconds rather than by samples.
	    RTPHEADER[4] = (byte) ((aDummyTime >> 24) & 0xFF);
	    RTPHEADER[5] = (byte) ((aDummyTime >> 16) & 0xFF);
	    RTPHEADER[6] = (byte) ((aDummyTime >>  8) & 0xFF);
	    RTPHEADER[7] = (byte) (aDummyTime & 0xFF);
	    // The target buffer must hold at least the header size. The payload starts right after it.
	    System.arraycopy(RTPHEADER, 0, buffer, 0, model.getRtpPacketHeaderSize());
	}

	private int getRTPDataSize() {
	    return model.getRtpPacketSize() - model.getRtpPacketHeaderSize();
	}
	
	/**
     * This thread is responsible for transmitting audio data to the RTP endpoint.
     */
    static class RTPSenderThread extends Thread
    {
        final RTPMediaSender sender;
        private boolean doTerminate;
        private boolean terminated;

        public RTPSenderThread(RTPMediaSender mediaSender, String name)
        {
	        super(name);
	        this.sender = mediaSender;
            this.doTerminate = false;
            this.terminated = false;
        }

        public void run()
        {
            byte[] outbuf = null;               // next packet to send
            // Starting one interval in the past lets the first packet go out without sleeping.
            long lastSendTime = System.currentTimeMillis() - RTP_SEND_RATE;       // when last packet was sent
            long sendTime;                    // time elapsed since the last packet was sent
            
            // attach to the correct RTP socket
            DatagramSocket sock = RTPMediaSocket.openSocket();
            sender.dgSock = sock;

            while (!doTerminate)
            {
            	try
				{
					if (sender.queue.getSize() > 0)		// queue has outgoing data, so transmit immediately
					{
						// Until processReinvite creates the packet, queued data waits and the loop
						// keeps polling.
						if (sender.dpRTPPacket != null) // ensure that packet is initialized
						{
							outbuf = (byte[]) sender.queue.firstElement();
							int buflen = outbuf.length;
							sendTime = System.currentTimeMillis() - lastSendTime;
							// This paces packets at least RTP_SEND_RATE ms apart. If 5 ms have
							// passed, the thread sleeps 15 ms.
							if (sendTime < RTP_SEND_RATE)
							{
								sleep(RTP_SEND_RATE - sendTime);
							}
							lastSendTime = System.currentTimeMillis();
							// Holding mutex stops processReinvite from swapping dpRTPPacket while
							// its data and length are being set and sent.
							synchronized (sender.mutex)
							{
								sender.dpRTPPacket.setData(outbuf);
								sender.dpRTPPacket.setLength(buflen);
								sock.send(sender.dpRTPPacket);
								sender.mutex.notifyAll();
							}
						}
					}
					else								// queue is empty, need to fetch next batch of data into queue
					{
						// When the queue is empty, the sender thread itself captures audio, so
						// capture and send run one after the other.
						sender.fetchData();
					}
				} catch (Exception e)
				{
					System.out.println("Warning! RTPSender encountered error processing outgoing data, reason = " + e.getMessage());
					e.printStackTrace();
				}
            }
            // On exit, unsent packets are dropped unless a newer thread has taken over, and this
            // thread's socket is closed.
            if (sender.thread == this)
            {
                sender.queue.clear();
            }
            this.terminated = true;
            sock.close();
        }
        
        public void terminate()
        {
            doTerminate = true;
        }

        /**
         * Returns true if this thread is in the process of terminating or has terminated
         * @returns boolean
         */
        public synchronized boolean isTerminating()
        {
            // This stays true from the terminate request until the thread ends.
            if (doTerminate || terminated)
            {
                return true;
            }
           	return false;
        }
        
        public synchronized void waitFor()
        {
        	if (!terminated)
        	{
        		try
				{
					join();
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
        	}
        }
    }
}
