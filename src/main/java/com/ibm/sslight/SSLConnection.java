package com.ibm.sslight;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Vector;

/**
 * The SSL 3.0 connection engine over an SSLGenSock: handshake state, the handshake
 * messages sent and received with their hashes, key derivation, ChangeCipherSpec,
 * Finished and alerts. The client and server roles extend it.
 */
abstract class SSLConnection
{
  /**
   * Cipher suite properties indexed by the low byte of the suite: bits 0-3 the bulk
   * cipher (0 none, 1 RC4 128, 2 RC4 40, 3 RC2 40, 4 DES 40, 5 DES, 6 3DES), bits 4-7 the
   * MAC (1 MD5, 2 SHA), 0xF00 the key exchange (0x100 RSA), 0xF000 export, and from bit 16
   * the certificate types the suite accepts (1 RSA), one per byte.
   */
  static final int[] cipherSuite = new int[256];
  static {
    int rsa = 0x01010100, exp = 0x1000;
    cipherSuite[1]  = rsa | 0x10;
    cipherSuite[2]  = rsa | 0x20;
    cipherSuite[3]  = rsa | exp | 0x12;
    cipherSuite[4]  = rsa | 0x11;
    cipherSuite[5]  = rsa | 0x21;
    cipherSuite[6]  = rsa | exp | 0x13;
    cipherSuite[8]  = rsa | exp | 0x24;
    cipherSuite[9]  = rsa | 0x25;
    cipherSuite[10] = rsa | 0x26;
  }
  // key material, final (export) key and IV lengths per bulk cipher
  private static final int[][] keySizes =
      {{0, 0, 0}, {16, 16, 0}, {5, 16, 0}, {5, 16, 8}, {5, 8, 8}, {8, 8, 8}, {24, 24, 8}};

  private static final byte[] CLNT = {0x43, 0x4c, 0x4e, 0x54};
  private static final byte[] SRVR = {0x53, 0x52, 0x56, 0x52};
  static final int HELLO_REQ = 0x0040;

  int            handshake_state;
  boolean        step_up_handshake;
  SSLSession     session;
  SSLContext     context;
  SSLGenSock     sock;
  SSLException   ssl_e;
  BigInteger[]   key_exchange;
  SSLCert[]      conn_cert;
  BigInteger[]   conn_key;
  Object         correlator;
  byte[][]       random = new byte[2][32];   // own hello random, peer's
  byte[]         handshake = new byte[4096]; // handshake messages of this handshake
  private int    handshake_len;
  SSLRecordLayer in, out;
  boolean        closed;

  private boolean keep, client, finished_sent, established;
  private byte[] pending_msg = new byte[0];
  private SSLInputStream  istream;
  private SSLOutputStream ostream;

  abstract int install(boolean reopen);
  abstract boolean uninstall(boolean resumable);
  abstract int alert(byte level, byte desc);
  abstract int handshake(byte[] msg, byte type, int off, int len, int version);

  /**
   * Starts the connection over the raw socket of sock and, when sync is set, runs the
   * handshake to its end.
   *
   * @param mode 0 for the client role, 1 for the server role.
   */
  void install(SSLGenSock sock, boolean keep, int mode, SSLContext context, boolean sync,
               Object correlator) throws IOException, SSLException
  {
    this.sock = sock;
    this.keep = keep;
    this.client = mode == 0;
    this.context = context;
    this.correlator = correlator;
    in = new SSLRecordLayer(this, sock.getRawInputStream(), null);
    out = new SSLRecordLayer(this, null, new BufferedOutputStream(sock.getRawOutputStream()));
    istream = new SSLInputStream(in);
    ostream = new SSLOutputStream(out);
    if (install(false) == -1)
      fail();
    if (sync)
      complete();
  }

  InputStream getInputStream()
  {
    return istream;
  }

  OutputStream getOutputStream()
  {
    return ostream;
  }

  /**
   * Reads records until the running handshake is done.
   */
  void complete() throws IOException
  {
    synchronized (in) {
      int t = context.timeout[SSLContext.CONNECT];
      in.deadline = t == 0 ? 0 : System.currentTimeMillis() + t;
      try {
        while (handshake_state != HELLO_REQ) {
          if (closed || in.eof)
            throw new SSLException(SSLException.PEERCONNECTIONTERMINATION, 0);
          next();
        }
      } finally {
        in.deadline = 0;
      }
    }
  }

  /**
   * Reads one record. Application data stays in the reading layer; other records are
   * handled here.
   */
  void next() throws IOException
  {
    int t;
    try {
      t = in.readRecord();
    } catch (SSLException e) {
      ssl_e = e;
      fail();
      return;
    }
    if (t == -1) {
      in.eof = true;
      return;
    }
    if (t == 23) {
      if (!established) {
        ssl_e = new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.PROTOCOLVIOLATION);
        sendAlert((byte)2, (byte)SSLException.UNEXPECTEDMESSAGE);
        fail();
      }
      return;
    }
    byte[] b = in.take();
    switch (t) {
      case 20:
        if (b.length == 1 && b[0] == 1 && (handshake_state & 1) != 0) {
          in.activate();
          handshake_state = 0x10;
          return;
        }
        break;
      case 21:
        for (int i = 0; i + 1 < b.length; i += 2) {
          if (b[i + 1] == 0) {
            in.eof = true;
            return;
          }
          ssl_e = new SSLException(SSLException.PEERCONNECTIONTERMINATION, b[i + 1] & 0xff);
          if (alert(b[i], b[i + 1]) == -1)
            fail();
        }
        return;
      case 22:
        byte[] m = new byte[pending_msg.length + b.length];
        System.arraycopy(pending_msg, 0, m, 0, pending_msg.length);
        System.arraycopy(b, 0, m, pending_msg.length, b.length);
        int o = 0;
        while (m.length - o >= 4 && m.length - o >= 4 + Util.msbf(m, o + 1, 3)) {
          int l = 4 + Util.msbf(m, o + 1, 3);
          if (handshake(m, m[o], o, l, 0x0300) == -1)
            fail();
          o += l;
        }
        pending_msg = java.util.Arrays.copyOfRange(m, o, m.length);
        return;
    }
    ssl_e = new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.UNEXPECTEDMESSAGE, b, 0, b.length);
    sendAlert((byte)2, (byte)SSLException.UNEXPECTEDMESSAGE);
    fail();
  }

  // Ends a connection that failed: the session may not be resumed, the socket is closed
  // and the error thrown.
  private void fail() throws IOException
  {
    SSLException e = ssl_e != null ? ssl_e : new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.PROTOCOLVIOLATION);
    if (!closed) {
      closed = true;
      uninstall(false);
      sock.uninstall(keep);
    }
    throw e;
  }

  /**
   * Sends close_notify and ends the connection; its session may be resumed.
   */
  synchronized void close() throws IOException
  {
    if (closed)
      return;
    sendAlert((byte)1, (byte)0);
    closed = true;
    uninstall(true);
    sock.uninstall(keep);
  }

  int sendAlert(byte level, byte desc)
  {
    try {
      out.write((byte)21, new byte[] {level, desc}, 0, 2, true);
      return 0;
    } catch (IOException e) {
      return -1;
    }
  }

  /**
   * Starts a new handshake on the connection.
   */
  int reopen()
  {
    return install(true);
  }

  /**
   * Ends a handshake: forgets its messages and lets application data pass.
   */
  void reset()
  {
    handshake_len = 0;
    finished_sent = false;
    established = true;
    out.enable(true);
    context.handleConnection(correlator, session.master_secret);
  }

  /**
   * Adds a handshake message to those of this handshake. With msg null, reserves len bytes
   * for a message to be built in <code>handshake</code>.
   *
   * @return the offset of the message in <code>handshake</code>.
   */
  int register(byte[] msg, int off, int len)
  {
    if (handshake_len + len > handshake.length)
      handshake = java.util.Arrays.copyOf(handshake, Math.max(handshake.length * 2, handshake_len + len));
    if (msg != null)
      System.arraycopy(msg, off, handshake, handshake_len, len);
    int at = handshake_len;
    handshake_len += len;
    return at;
  }

  /**
   * Sends the handshake message of body length len that starts at b[off], filling in its
   * type and length.
   */
  int sendHandshake(byte type, byte[] b, int off, int len, boolean flush)
  {
    b[off] = type;
    Util.msbf(len, b, off + 1, 3);
    try {
      out.write((byte)22, b, off, len + 4, flush);
      return 0;
    } catch (IOException e) {
      ssl_e = new SSLException(SSLException.INTERNALPROCESSINGERROR, SSLException.EXCEPTIONOCCURRED, e);
      return -1;
    }
  }

  /**
   * Reads the peer's Certificate message into the session and lets the context decide
   * whether the chain is trusted.
   */
  int certificate(byte[] msg, int off, int len)
  {
    try {
      int o = off + 4, end = off + len;
      if (len < 7 || Util.msbf(msg, o, 3) != len - 7)
        throw new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOSHORT, msg, off, len);
      Vector v = new Vector();
      for (o += 3; o < end; ) {
        int l = Util.msbf(msg, o, 3);
        o += 3;
        if (o + l > end)
          throw new SSLException(SSLException.MESSAGEFORMAT, SSLException.LENGTHTOOLONG, msg, off, len);
        v.addElement(new SSLCert(java.util.Arrays.copyOfRange(msg, o, o + l)));
        o += l;
      }
      if (v.size() == 0) {
        ssl_e = new SSLException(SSLException.PEERCERTIFICATE, SSLException.NOCERTIFCATE);
        sendAlert((byte)2, (byte)SSLException.NOCERTIFCATE);
        return -1;
      }
      SSLCert[] chain = new SSLCert[v.size()];
      v.copyInto(chain);
      session.peer_cert = chain;
      session.step_up_cryptography = shouldUseStepup(chain);
      if (context.verify(chain, session, context.allow_step_up_cryptography, correlator) != -1)
        return 0;
      ssl_e = new SSLException(SSLException.PEERCERTIFICATE, SSLException.PEERCERTIFICATECHAINNOTTRUSTED);
    } catch (SSLException e) {
      ssl_e = e;
    }
    sendAlert((byte)2, (byte)(ssl_e.getError() == SSLException.AFTERCERTIFICATEVALIDITYPERIOD ? SSLException.CERTIFICATEEXPIRED : SSLException.BADCERTIFICATE));
    return -1;
  }

  boolean shouldUseStepup(SSLCert[] chain)
  {
    return false;
  }

  /**
   * Tells whether a certificate is the root the peer's chain was verified with.
   */
  boolean isStepUpRoot(SSLCert cert)
  {
    return cert.equals(session.peer_root_cert);
  }

  /**
   * Sends the own certificate chain.
   */
  int sendCertificate()
  {
    int total = 0;
    for (int i = 0; i < conn_cert.length; i++)
      total += 3 + conn_cert[i].x509.length;
    int off = register(null, 0, 7 + total), o = off + 4;
    Util.msbf(total, handshake, o, 3);
    o += 3;
    for (int i = 0; i < conn_cert.length; i++) {
      byte[] c = conn_cert[i].x509;
      Util.msbf(c.length, handshake, o, 3);
      System.arraycopy(c, 0, handshake, o + 3, c.length);
      o += 3 + c.length;
    }
    return sendHandshake((byte)11, handshake, off, 3 + total, false);
  }

  /**
   * Checks the peer's Finished message and, unless done already, sends ChangeCipherSpec
   * and the own Finished.
   */
  int finished(byte[] msg, int off, int len)
  {
    byte[] f = new byte[36];
    handshakeHash(client ? SRVR : CLNT, f, 0, 1);
    if (len != 40 || !Util.cmp(msg, off + 4, f, 0, 36)) {
      ssl_e = new SSLException(SSLException.CONNECTIONESTABLISHMENT, SSLException.VERIFICATIONOFNEGOTIATEDCIPHERALGORITHMSFAILED);
      sendAlert((byte)2, (byte)SSLException.HANDSHAKEFAILURE);
      return -1;
    }
    register(msg, off, len);
    return finished_sent ? 0 : sendFinished(true);
  }

  /**
   * Sends ChangeCipherSpec, switches to the new keys and sends Finished.
   */
  int sendFinished(boolean flush)
  {
    try {
      out.write((byte)20, new byte[] {1}, 0, 1, false);
    } catch (IOException e) {
      ssl_e = new SSLException(SSLException.INTERNALPROCESSINGERROR, SSLException.EXCEPTIONOCCURRED, e);
      return -1;
    }
    out.activate();
    byte[] f = new byte[36];
    handshakeHash(client ? CLNT : SRVR, f, 0, 1);
    int off = register(null, 0, 40);
    System.arraycopy(f, 0, handshake, off + 4, 36);
    finished_sent = true;
    return sendHandshake((byte)20, handshake, off, 36, flush);
  }

  /**
   * Derives the keys of the negotiated cipher suite from the master secret and makes them
   * pending in both directions.
   */
  void update()
  {
    int cs = cipherSuite[session.cipher_suite & 0x00FF];
    int ci = cs & 0xF, mac = (cs >> 4) & 0xF, hs = mac == 1 ? 16 : 20;
    int[] k = keySizes[ci];
    boolean exp = (cs & 0xF000) != 0;
    byte[] cr = client ? random[0] : random[1], sr = client ? random[1] : random[0];
    int n = 2 * hs + 2 * k[0] + (exp ? 0 : 2 * k[2]);
    byte[] kb = keyBlock(session.master_secret, sr, cr, n);
    int o = 0;
    byte[] cmac = java.util.Arrays.copyOfRange(kb, o, o += hs);
    byte[] smac = java.util.Arrays.copyOfRange(kb, o, o += hs);
    byte[] ckey = java.util.Arrays.copyOfRange(kb, o, o += k[0]);
    byte[] skey = java.util.Arrays.copyOfRange(kb, o, o += k[0]);
    byte[] civ, siv;
    if (exp) {
      ckey = java.util.Arrays.copyOf(hash(false, ckey, cr, sr), k[1]);
      skey = java.util.Arrays.copyOf(hash(false, skey, sr, cr), k[1]);
      civ = java.util.Arrays.copyOf(hash(false, cr, sr), k[2]);
      siv = java.util.Arrays.copyOf(hash(false, sr, cr), k[2]);
    } else {
      civ = java.util.Arrays.copyOfRange(kb, o, o += k[2]);
      siv = java.util.Arrays.copyOfRange(kb, o, o += k[2]);
    }
    if (k[2] == 0)
      civ = siv = null;
    byte cm = session.compression_method;
    out.pending(ci, mac, client ? cmac : smac, client ? ckey : skey, client ? civ : siv, cm);
    in.pending(ci, mac, client ? smac : cmac, client ? skey : ckey, client ? siv : civ, cm);
  }

  /**
   * Makes the own hello random: the time in seconds and 28 random bytes.
   */
  void helloRandom()
  {
    Util.msbf((int)(System.currentTimeMillis() / 1000), random[0], 0, 4);
    Util.random(random[0], 4, 28);
  }

  void peerRandom(byte[] msg, int off, int len)
  {
    System.arraycopy(msg, off, random[1], 0, len);
  }

  /**
   * Hashes key exchange parameters with both hello randoms: MD5 and SHA (which 1) or SHA
   * alone (which 0).
   */
  void paramHash(byte[] msg, int off, int len, byte[] to, int pos, int which)
  {
    byte[] cr = client ? random[0] : random[1], sr = client ? random[1] : random[0];
    byte[] p = java.util.Arrays.copyOfRange(msg, off, off + len);
    if (which == 1) {
      System.arraycopy(hash(false, cr, sr, p), 0, to, pos, 16);
      pos += 16;
    }
    System.arraycopy(hash(true, cr, sr, p), 0, to, pos, 20);
  }

  /**
   * The SSL 3.0 hash of the handshake messages so far, for Finished (with the sender) and
   * CertificateVerify (sender null): MD5 and SHA (which 1) or SHA alone (which 0).
   */
  void handshakeHash(byte[] sender, byte[] to, int pos, int which)
  {
    byte[] msgs = java.util.Arrays.copyOf(handshake, handshake_len);
    byte[] s = sender == null ? new byte[0] : sender;
    byte[] ms = session.master_secret;
    if (which == 1) {
      byte[] inner = hash(false, msgs, s, ms, pad(0x36, 48));
      System.arraycopy(hash(false, ms, pad(0x5c, 48), inner), 0, to, pos, 16);
      pos += 16;
    }
    byte[] inner = hash(true, msgs, s, ms, pad(0x36, 40));
    System.arraycopy(hash(true, ms, pad(0x5c, 40), inner), 0, to, pos, 20);
  }

  /**
   * Derives the 48 byte master secret from the pre-master secret.
   */
  void blockHash(byte[] secret, byte[] to, int pos)
  {
    byte[] cr = client ? random[0] : random[1], sr = client ? random[1] : random[0];
    System.arraycopy(keyBlock(secret, cr, sr, 48), 0, to, pos, 48);
  }

  // MD5(secret + SHA("A" + secret + r1 + r2)) + MD5(secret + SHA("BB" + ...)) + ...
  private static byte[] keyBlock(byte[] secret, byte[] r1, byte[] r2, int n)
  {
    byte[] b = new byte[(n + 15) / 16 * 16];
    for (int i = 0; i * 16 < n; i++)
      System.arraycopy(hash(false, secret, hash(true, pad('A' + i, i + 1), secret, r1, r2)),
                       0, b, i * 16, 16);
    return java.util.Arrays.copyOf(b, n);
  }

  private static byte[] pad(int v, int n)
  {
    byte[] p = new byte[n];
    java.util.Arrays.fill(p, (byte)v);
    return p;
  }

  /**
   * SHA-1 (sha) or MD5 of the parts one after the other.
   */
  static byte[] hash(boolean sha, byte[]... parts)
  {
    int n = 0;
    for (int i = 0; i < parts.length; i++)
      n += parts[i].length;
    byte[] b = new byte[n];
    n = 0;
    for (int i = 0; i < parts.length; i++) {
      System.arraycopy(parts[i], 0, b, n, parts[i].length);
      n += parts[i].length;
    }
    byte[] h = new byte[sha ? 20 : 16];
    if (sha)
      Util.sha1(null, b, 0, b.length, h, 0);
    else
      Util.md5(null, b, 0, b.length, h, 0);
    return h;
  }
}
