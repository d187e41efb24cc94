/*
 * Reads one telephone connection's inbound messages on its own thread. It accepts a socket on the
 * TestTele's incoming port and hands the socket's writer to that TestTele. It then reads opcodes
 * in a loop, storing caller data or passing events and audio to the TestTele, until running goes
 * false or the stream fails. However the loop ends, the socket is closed, running is cleared and
 * dropped() is called.
 */
package com.ibm.speech.vxml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class TeleReader
    extends Thread {
    public void run() {
        Socket s = null;
        try {
            s = TestTele.accept(tele.incomingPort);
            InputStream is = s.getInputStream();
            DataInputStream dis = new DataInputStream(is);
            OutputStream os = s.getOutputStream();
            // Stored on the shared TestTele so that the same socket carries both directions.
            tele.dos = new DataOutputStream(os);
            while (tele.running) {
                // Each message starts with one opcode byte: 1 and 2 carry a UTF string, 3 carries
                // nothing, 4 a char, and 5 an int length followed by that many bytes; any other
                // opcode reads no payload.
                byte opcode = dis.readByte();
                byte[] audio = null;
                if (opcode == 1) {
                    /* ANI */
                    Util.sleep(500);
                    tele.ani = dis.readUTF();
                }
                else if (opcode == 2) {
                    /* DNIS */
                    tele.dnis = dis.readUTF();
                }
                else if (opcode == 3) {
                    /* GO */
                    tele.connected();
                    // GO also delivers an empty audio chunk: null, offset 0, length 0.
                    tele.recvAudio(null, 0, 0);
                }
                else if (opcode == 4) {
                    /* DTMF */
                    char ch = dis.readChar();
                    tele.dtmf(ch);
                }
                else if (opcode == 5) {
                    /* AUDIO */
                    int len = dis.readInt();
                    audio = readAudio(dis, len);
                    tele.recvAudio(audio, 0, len);
                }
            }
        }
        catch (EOFException ex) {
            // An EOF once connected ends the loop silently; only an EOF before GO is reported.
            if (!tele.connected) {
                System.err.println("EOF before GO");
                ex.printStackTrace();
            }
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        finally {
            if (s != null) try {
                s.close();
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            tele.running = false;
            tele.dropped();
        }
    }

    private static byte[] readAudio(DataInputStream dis, int len)
        throws IOException {
        if (len < 0) throw new IOException("invalid audio length " + len);
        // Starts with at most 8192 bytes and doubles, capped at len, each time it fills, so a
        // large length is not allocated all at once; len 20000 grows 8192, 16384, 20000, and len 0
        // returns an empty array; the result's length is always exactly len.
        byte[] buf = new byte[Math.min(len, 8192)];
        int n = 0;
        while (n < len) {
            if (n == buf.length) {
                byte[] bigger = new byte[(int)Math.min((long)len, 2L * buf.length)];
                System.arraycopy(buf, 0, bigger, 0, n);
                buf = bigger;
            }
            int r = dis.read(buf, n, buf.length - n);
            if (r < 0) throw new EOFException();
            n += r;
        }
        return buf;
    }

    private final TestTele tele;

    public TeleReader(TestTele tele) {
        this.tele = tele;
    }
}
