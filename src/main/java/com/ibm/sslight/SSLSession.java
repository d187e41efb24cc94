package com.ibm.sslight;

import java.util.Vector;

/**
 * An SSL session: the identifier, cipher suite, compression method, master secret and
 * peer certificates agreed by a full handshake. Sessions of finished handshakes are kept
 * in a cache per context, peer address and port, so that later connections resume them
 * until their timeout runs out.
 */
class SSLSession
{
  private static final Vector cache = new Vector();

  byte[]    session_id;
  short     cipher_suite;
  byte      compression_method;
  SSLCert[] peer_cert;
  SSLCert   peer_root_cert;
  byte[]    master_secret;
  boolean   step_up_cryptography;
  boolean   allow_temp_strong;

  private int    context_id;
  private byte[] address;
  private int    port;
  private int    timeout;   // milliseconds
  private long   created;

  SSLSession(int context_id, byte[] address, int port, int timeout)
  {
    this.context_id = context_id;
    this.address = address;
    this.port = port;
    this.timeout = timeout;
    created = System.currentTimeMillis();
  }

  boolean compare(byte[] id)
  {
    return session_id != null && id.length == session_id.length &&
           Util.cmp(id, 0, session_id, 0, id.length);
  }

  private boolean expired()
  {
    return System.currentTimeMillis() - created > timeout;
  }

  /**
   * Returns a cached session for this context and peer whose cipher suite and
   * compression method are among those given, or <code>null</code>.
   */
  static synchronized SSLSession find(int context_id, byte[] cm, short[] cs,
                                      byte[] address, int port, int timeout)
  {
    for (int i = cache.size() - 1; i >= 0; i--) {
      SSLSession s = (SSLSession)cache.elementAt(i);
      if (s.expired()) {
        cache.removeElementAt(i);
        continue;
      }
      if (s.context_id != context_id || s.port != port ||
          !java.util.Arrays.equals(s.address, address))
        continue;
      int j, k;
      for (j = 0; j < cs.length && cs[j] != s.cipher_suite; j++);
      for (k = 0; k < cm.length && cm[k] != s.compression_method; k++);
      if (j < cs.length && k < cm.length)
        return s;
    }
    return null;
  }

  /**
   * Like find, but returns a new session when none is cached.
   */
  static synchronized SSLSession allocate(int context_id, byte[] cm, short[] cs,
                                          byte[] address, int port, int timeout)
  {
    SSLSession s = find(context_id, cm, cs, address, port, timeout);
    return s != null ? s : new SSLSession(context_id, address, port, timeout);
  }

  /**
   * Caches the session of a finished handshake.
   */
  static synchronized void install(SSLSession s, SSLConnection conn)
  {
    if (s.session_id != null && s.session_id.length > 0 && s.timeout > 0 &&
        !cache.contains(s))
      cache.addElement(s);
  }

  /**
   * Called when a connection stops using the session; a session that may not be resumed
   * leaves the cache.
   *
   * @return true if the session stays cached.
   */
  static synchronized boolean uninstall(SSLSession s, SSLConnection conn, boolean resumable)
  {
    if (s == null)
      return false;
    if (!resumable)
      cache.removeElement(s);
    return cache.contains(s);
  }

  /**
   * Keeps the session for a new handshake on the same connection, if it is still cached.
   */
  static synchronized boolean reinstall(SSLSession s, SSLConnection conn)
  {
    return s != null && cache.contains(s) && !s.expired();
  }
}
