package com.ibm.sslight;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;

/**
 * One direction of the SSL 3.0 record layer of a connection: framing, MAC, bulk cipher
 * and compression. The reading layer keeps the plaintext of the last record received;
 * the writing layer holds application data back while a handshake runs.
 */
class SSLRecordLayer
{
  static final int MAX = 16384;

  SSLConnection conn;
  private InputStream  rin;
  private OutputStream rout;

  // cipher state: current and pending (activated by ChangeCipherSpec)
  private State cur = new State(), pend;

  // plaintext of the last record read
  private byte[] data = new byte[MAX + 2048];
  private int    doff, dlen, dtype;
  boolean eof;
  long deadline;       // while a handshake runs, the time it must end by; else 0

  private boolean enabled = true;

  private static final class State {
    int     cipher;      // SSLConnection cipher codes, 0 for none
    int     mac;         // 1 MD5, 2 SHA, 0 none
    byte[]  secret;
    byte[]  rc4;
    Cipher  block;
    int     bs;          // block size, 0 for stream ciphers
    long    seq;
    byte    cm;          // compression method
    Deflater deflater;
    Inflater inflater;
  }

  SSLRecordLayer(SSLConnection conn, InputStream rin, OutputStream rout)
  {
    this.conn = conn;
    this.rin = rin;
    this.rout = rout;
  }

  /**
   * Lets application data pass (true) or holds it until the handshake is done (false).
   */
  void enable(boolean on)
  {
    enabled = on;
  }

  /**
   * Sets up the pending state: cipher and MAC codes, MAC secret, key, IV and compression.
   */
  void pending(int cipher, int mac, byte[] secret, byte[] key, byte[] iv, byte cm)
  {
    State s = new State();
    boolean enc = rout != null;
    s.cipher = cipher;
    s.mac = mac;
    s.secret = secret;
    s.cm = cm;
    switch (cipher) {
      case 1: case 2: s.rc4 = Util.rc4Key(key, 0, key.length); break;
      case 3: s.block = Util.rc2Cipher(enc, key, 0, key.length, iv); s.bs = 8; break;
      case 4: case 5: case 6: s.block = Util.desCipher(enc, key, 0, key.length, iv); s.bs = 8; break;
    }
    if (cm != 0) {
      if (enc) s.deflater = new Deflater(cm == (byte)0xF1 ? Deflater.BEST_SPEED : Deflater.BEST_COMPRESSION);
      else s.inflater = new Inflater();
    }
    pend = s;
  }

  /**
   * Makes the pending state current.
   */
  void activate()
  {
    State old = cur;
    cur = pend;
    pend = null;
    if (old != null && old != cur) {
      if (old.deflater != null) old.deflater.end();
      if (old.inflater != null) old.inflater.end();
    }
  }

  /**
   * Writes data as records of the given content type.
   */
  void write(byte type, byte[] b, int off, int len, boolean flush) throws IOException
  {
    if (type == 23 && !enabled)
      conn.complete();
    synchronized (this) {
      if (conn.closed)
        throw new SSLException(SSLException.PEERCONNECTIONTERMINATION, 0);
      while (len > 0) {
        int n = Math.min(len, MAX);
        record(type, b, off, n);
        off += n;
        len -= n;
      }
      if (flush)
        rout.flush();
    }
  }

  private void record(byte type, byte[] b, int off, int len) throws IOException
  {
    State s = cur;
    if (s.deflater != null) {
      s.deflater.setInput(b, off, len);
      byte[] z = new byte[len + 1024];
      int n = 0;
      do {
        if (n == z.length)
          z = java.util.Arrays.copyOf(z, n * 2);
        n += s.deflater.deflate(z, n, z.length - n, Deflater.SYNC_FLUSH);
      } while (n == z.length);
      b = z; off = 0; len = n;
    }
    int hs = s.mac == 1 ? 16 : s.mac == 2 ? 20 : 0;
    int l = len + hs;
    int pad = s.bs == 0 ? 0 : s.bs - (l % s.bs);
    byte[] r = new byte[5 + l + pad];
    r[0] = type; r[1] = 3; r[2] = 0;
    Util.msbf(l + pad, r, 3, 2);
    System.arraycopy(b, off, r, 5, len);
    if (hs != 0)
      mac(s, type, r, 5, len, r, 5 + len);
    if (pad != 0)
      r[r.length - 1] = (byte)(pad - 1);
    crypt(s, r, 5, l + pad);
    s.seq++;
    rout.write(r);
  }

  // SSL 3.0 MAC: hash(secret + pad2 + hash(secret + pad1 + seq + type + length + data))
  private static void mac(State s, byte type, byte[] b, int off, int len, byte[] to, int pos)
  {
    boolean sha = s.mac == 2;
    int np = sha ? 40 : 48;
    byte[] h = new byte[11];
    Util.msbf(s.seq, h, 0, 8);
    h[8] = type;
    Util.msbf(len, h, 9, 2);
    byte[] inner = SSLConnection.hash(sha, s.secret, pad(0x36, np), h,
                                      java.util.Arrays.copyOfRange(b, off, off + len));
    byte[] m = SSLConnection.hash(sha, s.secret, pad(0x5c, np), inner);
    System.arraycopy(m, 0, to, pos, m.length);
  }

  private static byte[] pad(int v, int n)
  {
    byte[] p = new byte[n];
    java.util.Arrays.fill(p, (byte)v);
    return p;
  }

  private static void crypt(State s, byte[] b, int off, int len)
  {
    if (s.rc4 != null)
      Util.rc4(s.rc4, b, off, len, b, off);
    else if (s.block != null)
      Util.blockCrypt(s.block, b, off, len, b, off);
  }

  /**
   * Reads one record into the plaintext buffer.
   *
   * @return the content type, or -1 at the end of the stream.
   */
  int readRecord() throws IOException
  {
    byte[] h = new byte[5];
    if (!readFully(h, 0, 5, true))
      return -1;
    int len = Util.msbf(h, 3, 2);
    if (h[1] != 3)
      throw new SSLException(SSLException.MESSAGEFORMAT, SSLException.UNSUPPORTEDVERSION, h, 0, 5);
    if (len > MAX + 2048)
      throw new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOLONG, h, 0, 5);
    byte[] r = new byte[len];
    readFully(r, 0, len, false);
    State s = cur;
    crypt(s, r, 0, len);
    int hs = s.mac == 1 ? 16 : s.mac == 2 ? 20 : 0;
    if (s.bs != 0) {
      int pad = len == 0 ? s.bs + 1 : (r[len - 1] & 0xff) + 1;
      if (len % s.bs != 0 || pad > s.bs || pad + hs > len)
        return badMac();
      len -= pad;
    }
    len -= hs;
    if (len < 0)
      return badMac();
    if (hs != 0) {
      byte[] m = new byte[hs];
      mac(s, h[0], r, 0, len, m, 0);
      if (!Util.cmp(m, 0, r, len, hs))
        return badMac();
    }
    s.seq++;
    if (s.inflater != null) {
      s.inflater.setInput(r, 0, len);
      try {
        len = s.inflater.inflate(data, 0, data.length);
      } catch (DataFormatException e) {
        conn.sendAlert((byte)2, (byte)SSLException.DECOMPRESSIONFAILURE);
        throw new SSLException(SSLException.MESSAGEFORMAT, SSLException.DECOMPRESSIONFAILURE, e);
      }
    } else {
      System.arraycopy(r, 0, data, 0, len);
    }
    doff = 0;
    dlen = len;
    dtype = h[0];
    return dtype;
  }

  private int badMac() throws IOException
  {
    conn.sendAlert((byte)2, (byte)SSLException.BADRECORDMAC);
    throw new SSLException(SSLException.MESSAGEFORMAT, SSLException.BADRECORDMAC);
  }

  // Reads len bytes; the raw socket times out every 100 ms, so reads are retried until the
  // deadline. Returns false at the end of the stream before the first byte when atStart.
  private boolean readFully(byte[] b, int off, int len, boolean atStart) throws IOException
  {
    int got = 0;
    while (got < len) {
      int n;
      try {
        n = rin.read(b, off + got, len - got);
      } catch (SocketTimeoutException e) {
        if (deadline != 0 && System.currentTimeMillis() > deadline)
          throw new SSLException(SSLException.TIMEREXPIRED, SSLException.CONNECTTIMER);
        continue;
      }
      if (n < 0) {
        if (got == 0 && atStart)
          return false;
        throw new EOFException();
      }
      got += n;
    }
    return true;
  }

  /**
   * Takes the plaintext of the last record for the connection's own use.
   */
  byte[] take()
  {
    byte[] b = new byte[dlen];
    System.arraycopy(data, doff, b, 0, dlen);
    dlen = 0;
    return b;
  }

  int type()
  {
    return dtype;
  }

  /**
   * Reads application data, running the records of other types through the connection.
   */
  int read(byte[] b, int off, int len) throws IOException
  {
    synchronized (this) {
      while (dlen == 0 || dtype != 23) {
        if (eof || conn.closed)
          return -1;
        conn.next();
      }
      int n = Math.min(len, dlen);
      System.arraycopy(data, doff, b, off, n);
      doff += n;
      dlen -= n;
      return n;
    }
  }

  int available()
  {
    return dtype == 23 ? dlen : 0;
  }
}
