package com.ibm.sslight;

import java.io.IOException;

/**
 * A client socket that runs an SSL connection to a host and port; the handshake is done
 * when the constructor returns, unless the context allows asynchronous connections.
 *
 * @see com.ibm.sslight.SSLContext
 */
public class SSLSocket extends SSLGenSock
{
  /**
   * Connects to host and port and runs the SSL handshake.
   *
   * @param keep       whether the TCP connection stays open after the SSL connection ends.
   * @param correlator handed to the context's callbacks for this connection.
   */
  public SSLSocket(String host, int port, SSLContext context, boolean keep, Object correlator)
    throws IOException
  {
    super(host, port);
    install(this, keep, context, CLIENT, port, correlator);
  }

  /**
   * Returns the name of the cipher suite in use.
   */
  public String getCipherSuite()
  {
    return SSLContext.getCipherSuite(conn.session.cipher_suite);
  }

  /**
   * Returns the name of the compression method in use.
   */
  public String getCompressionMethod()
  {
    return SSLContext.getCompressionMethod(conn.session.compression_method);
  }

  /**
   * Returns the peer's certificate chain, its own certificate first, or null.
   */
  public SSLCert[] getPeerCertificateChain()
  {
    SSLCert[] c = conn.session.peer_cert;
    return c == null ? null : c.clone();
  }
}
