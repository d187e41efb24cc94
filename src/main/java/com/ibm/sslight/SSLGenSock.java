package com.ibm.sslight;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * This base class for SSLSocket and SSLServerSocket extends the functionality
 * of a Socket by running an SSL connection over a raw socket.  The raw socket
 * is either this socket itself or a separate Socket member.
 * <p>
 * Streams, closing and option handling are delegated to the SSL connection,
 * while address and port queries go to the raw socket.
 *
 *@see SSLSocket
 *@see SSLServerSocket
 */

public class SSLGenSock extends java.net.Socket
{
  static final String JSKREL   = new String("src/com/ibm/sslight/src/SSLGenSock.java, Java_SSL.SSLight, jsk4c, jsk4c000615");
  static final String FILEVER  = new String("1.4");
  static final String BUILDDATE= new String("00/07/10 07:23:13");

  //Static constants for private member role
  static final boolean CLIENT = false;
  static final boolean SERVER = true ;

  protected Socket           sock;          //socket passed in or created
  protected SSLContext       cont;          //client-server connection info
  protected SSLConnection    conn;          //SSL connection over sock
  protected boolean          role;          //client(false) or server(true)
  protected boolean          async;         //asynchronous connections enabled?

	//Original timeout of a kept raw socket, restored by uninstall.
  private   int              sock_timeout;
	//Original linger of a kept raw socket, restored by uninstall.
  private   int              sock_linger; 
  /**
   * This value is only stored and read back through setSoTimeout and getSoTimeout; it never
   * reaches the raw socket.
   */
  int  timeout; //To mimic Socket.getSoTimeout


  /* ======================= CONSTRUCTORS ======================= */

  protected SSLGenSock()
  {
    super();
  }

  protected SSLGenSock(String hostname, int port) 
    throws IOException, UnknownHostException
  {
    super(hostname, port);
  }

  protected SSLGenSock(InetAddress ia, int port) throws IOException
  {
    super(ia, port);
  }


  //Installs the SSL connection over the raw socket sock.
  //keep is true if sock is to be kept open after the SSL connection ends.
  protected void install(Socket sock, boolean keep, SSLContext cont, 
                         boolean role, int port, Object correlator)
    throws IOException, SSLException
  {
    this.cont = cont;

    if( cont==null ) throw new SSLException(
          SSLException.INTERFACEERROR,
          SSLException.INVALIDPARAMETER,
          3); //cont
    this.sock   = sock;  //client or server socket under the SSL
    this.role   = role;

    // This must follow the assignment of sock, because getPort and getLocalPort read it.
    if(cont.debug)
        System.out.println("SSLGenSock: using raw socket <port="+
                           getPort()+",localport="+getLocalPort()+">");

    async = cont.asyncConnections;

    //Retrieve and store the initial timeout for the raw socket since it is 
    //changed by SSL so SSLReadRecord is not permanently blocking or so 
    //SSLight can timeout on unresponsive SSL connections.
    if(keep) {
      // The super calls are needed when the raw socket is this object, since this class overrides
      // getSoTimeout and getSoLinger to return its own values. Settings are saved only when keep
      // is set, because otherwise uninstall closes the socket.
      sock_timeout = (sock == this)? super.getSoTimeout() : sock.getSoTimeout();
      try {
        // If reading linger fails, sock_linger keeps its previous value. A value of -1 means
        // linger was off.
        sock_linger = (sock == this)? super.getSoLinger() : sock.getSoLinger();
      } catch(Throwable e) {
        if(cont.debug)System.out.println("SSLGenSock: "+e);
      }
    }

    //Set initial timeout for the raw socket so SSLReadRecord is not
    //permanently blocking or so SSLight can time out on unresponsive
    //SSL connections.
    if(sock == this) { super.setSoTimeout(100); }
    else sock.setSoTimeout(100);

    //Attempt to set the linger option so the last record sent
    //(i.e. closeAlert) can still be delivered on close.
    try {
      // Java gives the linger time in seconds. A failure here is only reported in debug mode.
      if(sock == this) super.setSoLinger(true,100);
      else sock.setSoLinger(true,100);
    } catch(Throwable e) {
      if(cont.debug)System.out.println("SSLGenSock: "+e);
    }

    // The connection is built last, so the raw socket options are already in place. Both
    // connection types receive !async.
    // Only the client role is built; there is no SSLServer.
    if(role!=CLIENT) throw new SSLException(
          SSLException.INTERFACEERROR,
          SSLException.INVALIDPARAMETER,
          4); //role
    conn = new SSLClient(this, keep, cont, port, !async, correlator);
  }


	//Reverse of install() for when the connection is to be shutdown.
  final void uninstall(boolean keep) throws IOException
  {
    if(keep) {
      //Restore the timeout for the raw socket because it is to be kept.
      boolean sl;
      // A saved -1 means linger was off and becomes (false, 0); a saved 5 becomes (true, 5).
      sl = (sock_linger != -1);
      sock_linger = (sl)? sock_linger : 0;
      if(sock == this) {
        try {
          super.setSoLinger(sl, sock_linger);
        } catch(Throwable e) {
          if(cont.debug)System.out.println("SSLGenSock: "+e);
        }
        super.setSoTimeout(sock_timeout); //saved in install
      } else {
        try {
          sock.setSoLinger(sl, sock_linger);
        } catch(Throwable e) {
          if(cont.debug)System.out.println("SSLGenSock: "+e);
        }
        sock.setSoTimeout(sock_timeout);
      }
    } else {
      //The raw socket is not kept, so close it.
      if(cont.debug)System.out.println("SSLGenSock: closing raw socket <port="+
                         getPort()+",localport="+getLocalPort()+">");
      // super.close is needed because close() is overridden to close the SSL connection, which
      // would not close this raw socket.
      if(this==sock) super.close();
      else sock.close();
    }
  }

  final OutputStream getRawOutputStream() throws IOException
  {
    // super is used because getOutputStream and getInputStream here return the SSL streams, not
    // the raw ones.
    return (this == sock)? super.getOutputStream() : sock.getOutputStream();
  }

  final InputStream getRawInputStream() throws IOException
  {
    return (this == sock)? super.getInputStream() : sock.getInputStream();
  }

  public void close() throws IOException
  {
    // install must have run first; before that conn is null.
    conn.close();
  }

  public OutputStream getOutputStream() throws IOException
  {
    return conn.getOutputStream();
  }

  public InputStream getInputStream() throws IOException
  {
    return conn.getInputStream(); 
  }

  public InetAddress getInetAddress()
  {
    return (sock == this)? super.getInetAddress(): sock.getInetAddress();
  }

  public InetAddress getLocalAddress()
  {
    return (sock == this)? super.getLocalAddress(): sock.getLocalAddress();
  }

  public int getPort()
  {
    return (sock == this)? super.getPort(): sock.getPort();
  }

  public int getLocalPort()
  {
    return (sock == this)? super.getLocalPort(): sock.getLocalPort();
  }

  public synchronized void setSoTimeout( int timeout )
    throws SocketException
  {
    // When asyncConnections is off, the value is ignored and getSoTimeout keeps returning the old
    // one, 0 at first.
    if(cont.asyncConnections) this.timeout = timeout;
  }

  public synchronized int getSoTimeout() throws SocketException
  {
		//Avoid setSoTimeout adjusting raw socket, i.e. it has no effect.
    return timeout;
  }

  /**
   * Linger and TCP_NODELAY calls through this object are ignored, and the getters report linger as
   * off (-1) and no-delay as false.
   */
  public void setSoLinger( boolean on, int val )
    throws SocketException { }

  public int getSoLinger() throws SocketException
  {
    return -1;
  }

  public void setTcpNoDelay( boolean on )
    throws SocketException { }

  public boolean getTcpNoDelay() throws SocketException
  {
    return false;
  }

  public String toString()
  {
    // The raw socket's description is wrapped, so this never shows SSL state.
    return "SSLGenSock["+(sock==this? super.toString():sock.toString())+"]";
  }
}
