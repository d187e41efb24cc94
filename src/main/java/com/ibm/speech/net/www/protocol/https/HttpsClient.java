/*
 * Runs one HTTPS request over the SSLight library. connect() chooses the port, then
 * connect(String, int) clones the shared session context, loads key ring data from a class,
 * applies cipher, compression and timeout settings, handshakes, matches the peer certificate to
 * the host, sends an HTTP/1.0 request and reads the response header. The setters only store
 * values, so they must be called before connect(), and several are replaced by system properties
 * read during connect. Once connected, getHTTPHeader() returns the header and getInputStream() a
 * stream positioned at the body.
 */
package com.ibm.speech.net.www.protocol.https;

import com.ibm.sslight.SSLCert;
import com.ibm.sslight.SSLContext;
import com.ibm.sslight.SSLSocket;
import com.ibm.sslight.SSLightKeyRing;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.util.Date;

/**
 * The class extends SSLContext, but each connection is made with a clone of sessionContext, not
 * with this instance's own settings.
 */
public class HttpsClient extends SSLContext
{

    /**
     * Gives the host, port and path; set by the constructors and read on every connect.
     */
    private URL url = null;
    private SSLSocket ssl_sock = null;
    private PrintWriter out = null;
    /**
     * After connect the header bytes have already been read from this stream, so callers start
     * reading at the response body.
     */
    private BufferedInputStream istr = null;
    private OutputStream ostr = null;
    /**
     * Holds the raw response header, CRLFs included; cleared before each header read.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Starts at NOT_CONNECTED and becomes CONNECTED only after the request is sent and the header
     * is read; disconnect() leaves it unchanged.
     */
    private int connectionState;
    private boolean dbgMode = false;

    /**
     * Compared case-insensitively when the request line is built.
     */
    private String method = "GET";
    /**
     * Each element is written exactly as given, with nothing added between elements.
     */
    private String requestProperties[] = null;
    private byte[] requestBody = null;

    /**
     * Each ...Set flag records that a value was supplied by a setter or a system property;
     * settings left unset keep whatever the cloned context already has.
     */
    private boolean keyRingDatabaseSet = false;
    private String keyRingDatabase;

    private boolean keyRingDatabasePasswordSet = false;
    private String keyRingDatabasePassword;

    private boolean timeoutSet = false;
    private int timeout;

    /**
     * Holds the value itself, not just a flag, and is copied onto every context.
     */
    private boolean asyncConnectionsSet = false;
    private boolean compressionSet = false;
    private String enabledCompressionMethods;

    private boolean cipherSuitesSet = false;
    private String enabledCipherSuites;

    /**
     * These statics are overwritten after each accepted handshake by any instance, so they
     * describe the most recent connection in the process.
     */
    public static int sslPort;
    public static InetAddress sslInetAddress;
    public static String sslCompressMethod;
    public static String sslCipherSuite;
    public static String sslCertOrgName;
    public static String sslCertIssuerName;

    //constants
    public static final int NOT_CONNECTED = 0;
    public static final int CONNECTED = 1;
    /**
     * Used when the URL names no port.
     */
    public static final int defaultPort = 443;
    /**
     * Name of a class loaded by reflection, not a file path.
     */
    public static final String defaultKeyRingDatabase = "keyring";
    /**
     * Import password used when neither ssl.keyringDatabasePassword nor setKeyRingDatabasePassword
     * supplied one.
     */
    public static final String defaultKeyRingDatabasePassword = "KEYRING_PASSWORD_PLACEHOLDER";

    // Each connection works on a copy of this context; the copies share its sessions.
    private static final SSLContext sessionContext = new SSLContext();


    public HttpsClient(URL url)
    {
        this.url = url;
    }

    public HttpsClient(URL url, boolean dbgMode)
    {
        this.url = url;
        this.dbgMode = dbgMode;
    }

    /**
     * Returns false for every chain; since it is protected, a subclass can override it.
     */
    protected boolean handleCertificateChain(final SSLCert[] certChain)
    {
        return false;
    }

    public InputStream getInputStream() throws IOException
    {
        if ((connectionState == CONNECTED))
            return (InputStream) istr;
        else
            return null;
    }

    public OutputStream  getOutputStream() throws IOException
    {
        if ((connectionState == CONNECTED))
            return ostr;
        else
            return null;
    }

    /**
     * Returns false rather than throwing on any failure.
     */
    public boolean connect()
    {
        boolean isconnect = false;
        try
        {
            if (url.getPort() == -1)
            {
                isconnect = connect(url.getHost(), defaultPort);
                if (!isconnect) return false;
            }
            else
            {
                isconnect = connect(url.getHost(), url.getPort());
                if(isconnect == false) return false;
            }

        }
        catch (Exception e)
        {
            // This includes a NumberFormatException from a non-numeric ssl.connectionTimeout,
            // which connect(String, int) parses before its own try block.
            Trace.message(Trace.ERROR, "HttpsClient:: Exception caught in connecting");
            Trace.message(Trace.ERROR, "HttpsClient:: Exception in connect() = " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns true once a request has been sent and the header read; any failure leaves the state
     * NOT_CONNECTED and returns false.
     */
    protected    boolean connect(String addr, int port) throws IOException
    {
        SSLContext ss_ctx = null;
        boolean headerEnd = false;
        boolean streamEnd = false;
        int c = 0;
        int index=0, pos = -1, lastpos = -1;

        //BEGIN: connection timeout checking
        int connectionTimeout = 60;  //default timeout for SSL connections, in seconds
        long timeoutTime;

        //Test for system time out setting.
        if (System.getProperty("ssl.connectionTimeout") != null)
        {
            // For example, ssl.connectionTimeout=30 gives a deadline 30000 ms after this point.
            connectionTimeout = Integer.parseInt(System.getProperty("ssl.connectionTimeout"));
        }
        timeoutTime = System.currentTimeMillis() + (connectionTimeout * 1000);

        //END: connection timeout checking

        Trace.message(Trace.DEBUG, "HttpsClient:: Protocol = " + url.getProtocol());
        Trace.message(Trace.DEBUG, "HttpsClient:: Host = " + url.getHost());
        Trace.message(Trace.DEBUG, "HttpsClient:: Port = " + url.getPort());
        Trace.message(Trace.DEBUG, "HttpsClient:: File = " + url.getFile());
        Trace.message(Trace.DEBUG, "HttpsClient:: URL = " + url.toString() );
        streamEnd = false;
        headerEnd = false;
        c = 0;
        index=0;
        pos = -1;
        lastpos = -1;
        // Reset before each attempt so a failed reconnect does not keep reporting an earlier
        // CONNECTED.
        connectionState = NOT_CONNECTED;

        try
        {
            // Key rings, cipher suites and the other settings below go onto this clone only.
            ss_ctx = (SSLContext) sessionContext.clone();
            Trace.message(Trace.DEBUG, "HttpsClient:: SSLContext created.");

            //Set key ring data base and key ring data base password

            if (System.getProperty("ssl.keyringDatabase") == null )
            {
                 Trace.message(Trace.DEBUG, "HttpsClient:: System property not set for keyringDatabase");
            }
            else
            {
                 Trace.message(Trace.DEBUG, "HttpsClient:: System property set for keyringDatabase");
                 // A system property replaces any value given earlier through setKeyRingDatabase;
                 // the same happens below for the password and cipher suites.
                 keyRingDatabaseSet = true;
                 keyRingDatabase = System.getProperty("ssl.keyringDatabase");
                 Trace.message(Trace.DEBUG, "HttpsClient:: keyringDatabase = " + keyRingDatabase);
            }

            if (System.getProperty("ssl.keyringDatabasePassword") == null )
            {
                 Trace.message(Trace.DEBUG, "HttpsClient:: System property not set for keyringDatabasePassword");
            }
            else
            {
                 Trace.message(Trace.DEBUG, "HttpsClient:: System property set for keyringDatabasePassword");
                 keyRingDatabasePasswordSet = true;
                 keyRingDatabasePassword = System.getProperty("ssl.keyringDatabasePassword");
            }

            if (keyRingDatabaseSet)
            {
                Trace.message(Trace.DEBUG, "HttpsClient:: keyRingDatabaseSet = " + keyRingDatabase);
                // The configured name must be a class with a no-argument constructor that
                // implements SSLightKeyRing; a failed load or cast lands in the outer catch and
                // returns false.
                SSLightKeyRing keyring = (SSLightKeyRing) Class.forName(keyRingDatabase).newInstance();
                String keyringdata = keyring.getKeyRingData();
                if (keyRingDatabasePasswordSet)
                {
                    if (ss_ctx.importKeyRings(keyringdata, keyRingDatabasePassword)) Trace.message(Trace.DEBUG, "HttpsClient:: importKeyRings() successful");
                    else  Trace.message(Trace.DEBUG, "HttpsClient:: importKeyRings() not successful");
                }
                else
                {
                    if (ss_ctx.importKeyRings(keyringdata, defaultKeyRingDatabasePassword)) Trace.message(Trace.DEBUG, "HttpsClient:: importKeyRings() successful");
                    else  Trace.message(Trace.DEBUG, "HttpsClient:: importKeyRings() not successful");
                }
            }
            else
            {
                SSLightKeyRing keyring = (SSLightKeyRing) Class.forName(defaultKeyRingDatabase).newInstance();
                String keyringdata = keyring.getKeyRingData();

                if (keyRingDatabasePasswordSet)
                {
                    if (ss_ctx.importKeyRings(keyringdata, keyRingDatabasePassword)) Trace.message(Trace.DEBUG, "HttpsClient:: importKeyRings() successful");
                    else  Trace.message(Trace.DEBUG, "HttpsClient:: importKeyRings() not successful");
                }
                else
                {
                    if (ss_ctx.importKeyRings(keyringdata, defaultKeyRingDatabasePassword)) Trace.message(Trace.DEBUG, "HttpsClient:: importKeyRings() successful");
                    else  Trace.message(Trace.DEBUG, "HttpsClient:: importKeyRings() not successful");
                }

            }

            //enable debug msgs for sslight

            if (System.getProperty("ssl.debug") != null)
                dbgMode = Boolean.valueOf(System.getProperty("ssl.debug")).booleanValue();
            // A non-null ssl.debug replaces the constructor's debug flag; any value other than
            // "true", ignoring case, turns it off.
            ss_ctx.debug = dbgMode;

            if (timeoutSet) ss_ctx.setTimeout(0, timeout);
            ss_ctx.asyncConnections = asyncConnectionsSet;
            if (compressionSet) ss_ctx.setEnabledCompressionMethods(enabledCompressionMethods);

            //set cipher suites
            if (System.getProperty("ssl.cipherSuites") == null )
            {
                 Trace.message(Trace.DEBUG, "HttpsClient:: System property not set for cipherSuites");
            }
            else
            {
                 Trace.message(Trace.DEBUG, "HttpsClient:: System property set for cipherSuites");
                 cipherSuitesSet = true;
                 enabledCipherSuites = System.getProperty("ssl.cipherSuites");
                 Trace.message(Trace.DEBUG, "HttpsClient:: enabledCipherSuites = " + enabledCipherSuites);
            }
            if (cipherSuitesSet) ss_ctx.setEnabledCipherSuites(enabledCipherSuites);

            // Read back after any change so the log shows the suites the context actually offers.
            String[] enabledcipherSuites = ss_ctx.getEnabledCipherSuites();
            Trace.message(Trace.DEBUG, "HttpsClient:: enabled cipher suites:");
            for(int j = 0; j < enabledcipherSuites.length; j++)
            {
                Trace.message(Trace.DEBUG, "              " + enabledcipherSuites[j]);
            }

            //Connect once, offering all enabled cipher suites: a failed handshake falls back to no weaker suite.
            {
                int count = 0;
                int mycount = 1;
                // With mycount at 1 the body runs exactly once.
                while (count < mycount)
                {
                    try
                    {
                        // The handshake happens in this constructor; any IOException it throws
                        // goes to the catch below.
                        ssl_sock = new SSLSocket(addr, port, ss_ctx, false, null);
                        Trace.message(Trace.DEBUG, "HttpsClient:: SSL connection established.");
                        Trace.message(Trace.DEBUG, "              cipher suite:       "+ssl_sock.getCipherSuite());
                        Trace.message(Trace.DEBUG, "              compression method: "+ssl_sock.getCompressionMethod());
                        //Get the SSLCert that we have just received.
                        SSLCert[] cert = ssl_sock.getPeerCertificateChain();
                        // With no chain, only the logging is skipped here; the host check that
                        // follows then rejects the connection.
                        if(cert != null)
                        {
                            Trace.message(Trace.DEBUG, "HttpsClient:: Peer Certificate:");
                            Trace.message(Trace.DEBUG, "              " + cert[0].getKeyInfo()+" bits");
                            Trace.message(Trace.DEBUG, "              " + cert[0].getNameComponent(1, 3));
                            Trace.message(Trace.DEBUG, "              " + cert[0].getNameComponent(1, 11));
                            Trace.message(Trace.DEBUG, "              " + cert[0].getNameComponent(1, 10));
                            Trace.message(Trace.DEBUG, "              " + cert[0].getNameComponent(1, 6));
                            Trace.message(Trace.DEBUG, "              " + cert[0].getNameComponent(1, 7));

                            Date[] dates;
                            dates = cert[0].getValidity();
                            if(dates != null)
                            {
                                  Trace.message(Trace.DEBUG, "              Valid From: "+dates[0]);
                                  Trace.message(Trace.DEBUG, "                      To: "+dates[1]);
                            }
                        }
                        //The certificate must be issued for the host that was asked for.
                        if (cert == null || !addr.equalsIgnoreCase(cert[0].getNameComponent(1, 3)))
                            throw new IOException("https: certificate not issued for host " + addr);

                          // Set only after the certificate check passes.
                          sslCertOrgName = (cert != null) ? cert[0].getNameComponent(1, 10) : null;
                          sslCertIssuerName = (cert != null) ? cert[0].getNameComponent(0, 10) : null;
                          sslInetAddress = ssl_sock.getInetAddress();
                          sslPort = ssl_sock.getPort();
                          sslCompressMethod = ssl_sock.getCompressionMethod();
                          sslCipherSuite = ssl_sock.getCipherSuite();

                          istr = new BufferedInputStream(ssl_sock.getInputStream());
                          ostr = ssl_sock.getOutputStream();
                          // Autoflush on this writer applies only to println, so the print calls
                          // below stay buffered until the explicit flush.
                          out = new PrintWriter(new OutputStreamWriter(ostr), true);

                          //send the request to the Server; a URL without a path asks for the root
                          String file = url.getFile().startsWith("/") ? url.getFile() : "/" + url.getFile();
                          // A method outside the listed names writes no request line, but the
                          // properties and the blank line are still sent.
                          if (method.equalsIgnoreCase("GET"))
                          {
                              String request = "GET " + file + " HTTP/1.0\r\n";
                              out.print(request);
                              Trace.message(Trace.DEBUG, "HttpsClient::connect request=\n"+request);
                          }
                          else if (method.equalsIgnoreCase("POST"))
                          {
                              String request = "POST " + file + " HTTP/1.0\r\n";
                              out.print(request);
                              Trace.message(Trace.DEBUG, "HttpsClient::connect request="+request);
                          }
                          else if (method.equalsIgnoreCase("HEAD") ||  method.equalsIgnoreCase("OPTIONS") ||
                                   method.equalsIgnoreCase("PUT") || method.equalsIgnoreCase("DELETE") ||
                                   method.equalsIgnoreCase("TRACE"))
                          {
                              String request = method.toUpperCase() + " " + file + " HTTP/1.0\r\n";
                              out.print(request);
                              Trace.message(Trace.DEBUG, "HttpsClient::connect request="+request);
                          }

                          //send the request properties to the Server
                          if (requestProperties != null)
                          {
                              // Callers must end each property with "\r\n", since none is added
                              // here.
                              for(int j = 0; j < requestProperties.length; j++)
                              {
                                  out.print(requestProperties[j]);
                                  Trace.message(Trace.DEBUG, "                             "+ requestProperties[j]);
                              }
                          }
                          out.print("\r\n");
                          // Flushing the writer first makes the header reach the socket before the
                          // body, which is written straight to ostr.
                          out.flush();
                          if (requestBody != null)
                          {
                              // No Content-Length is added; any header the server needs must come
                              // from requestProperties.
                              ostr.write(requestBody);
                              ostr.flush();
                          }

                          // read the response header up to the empty CRLF line or end of stream
                          buffer.setLength(0);
                          streamEnd = false;
                          headerEnd = false;
                          index = 0;
                          pos = -1;
                          lastpos = -1;
                          // Marks the header end when a CRLF comes two characters after the
                          // previous one. For "HTTP/1.0 200 OK\r\n\r\n", the first \n is at index
                          // 16, so lastpos becomes 16, and the next \n at 18 equals 16 + 2.
                          // Because lastpos starts at -1, a response that begins with "\r\n" ends
                          // the header at index 1.
                          while((streamEnd == false) && (headerEnd == false))
                          {
                              c = istr.read();
                              if (c == -1)
                              {
                                  streamEnd = true;
                                  break;
                              }

                              buffer.append((char)c);
                              if(c == '\n' && pos == '\r')
                              {
                                  if(index == lastpos + 2) headerEnd = true;
                                  lastpos = index;
                              }
                              pos = c;
                              index++;
                          }

                          // Also reached when the stream ends before a blank line, so CONNECTED
                          // does not prove that a complete header arrived.
                          connectionState = CONNECTED;
                          return true;

                      }
                      catch(IOException ioe)
                      {
                            // Closes a socket that completed the handshake but failed the host
                            // check or the request exchange, so it is not left open.
                            if (ssl_sock != null)
                            {
                                try { ssl_sock.close(); } catch (Exception ce) { }
                                ssl_sock = null;
                            }
                            Trace.message(Trace.ERROR, "HttpsClient:: Exception caught, can't connect using the cipher suites: " +
                                                        String.join(" ", enabledcipherSuites) + ": " + ioe.getMessage());
                            // Both branches end with false: past the deadline the method returns
                            // here, otherwise the loop ends and the check below returns false. The
                            // deadline only decides which messages are logged.
                            if (System.currentTimeMillis() >= timeoutTime)
                            {
                                 Trace.message(Trace.ERROR, "HttpsClient:: Current system time = "+ System.currentTimeMillis());
                                 Trace.message(Trace.ERROR, "HttpsClient:: Connection timeout  = " + timeoutTime);
                                 Trace.message(Trace.ERROR, "HttpsClient:: Connection timed out, connectionTimeout = " + connectionTimeout);
                                 return false;
                            }
                      }
                      count++;
                } //end while loop
            }

            // Reached only after a failed attempt, since success returns from inside the loop.
            if(connectionState ==  CONNECTED)
            {
                Trace.message(Trace.DEBUG, "HttpsClient:: Connected to host.");
                return true;
            }
            else
            {
                Trace.message(Trace.DEBUG, "HttpsClient:: Can't connect to host.");
                return false;
            }
        }
        catch(Exception e)
        {
            Trace.message(Trace.ERROR, "HttpsClient:: Exception caught, can't connect to host.");
            Trace.message(Trace.ERROR, "HttpsClient:: Exception in connect(String host, int port) = " + e.getMessage());
            return false;
        }
    }

    public void disconnect()
    {

        try
        {
           // Only a CONNECTED client closes its socket; the state and the streams are kept as they
           // were.
           if (connectionState == CONNECTED) ssl_sock.close();
           Trace.message(Trace.DEBUG, "HttpsClient:: Disconnected");
        }
        catch (Exception e)
        {
           Trace.message(Trace.ERROR, "HttpsClient:: Exception caught disconnecting");
           Trace.message(Trace.DEBUG, "HttpsClient:: Exception in disconnect() = " + e.getMessage());
        }

     }

     public int getState()
     {
           return connectionState;
     }

     /**
      * Trimming removes the trailing blank CRLF lines; returns null unless connected.
      */
     public String getHTTPHeader()
     {
           if ((connectionState == CONNECTED))
                 return buffer.toString().trim();
           else
                 return null;
     }

     public void setRequestMethod(String method)
     {
         this.method = method;
     }

     public void setRequestProperties(String[] requestProperties)
     {
         this.requestProperties = requestProperties;
     }

     public void setRequestBody(byte[] requestBody)
     {
         this.requestBody = requestBody;
     }

     /**
      * The value is a class name and is used by the next connect() unless ssl.keyringDatabase is
      * set.
      */
     public void setKeyRingDatabase(String keyRingDatabase)
     {
         this.keyRingDatabaseSet = true;
         this.keyRingDatabase = keyRingDatabase;
     }

     /**
      * Used by the next connect() unless ssl.keyringDatabasePassword is set.
      */
     public void setKeyRingDatabasePassword(String keyRingDatabasePassword)
     {
         this.keyRingDatabasePasswordSet = true;
         this.keyRingDatabasePassword = keyRingDatabasePassword;
     }

     /**
      * Passed as setTimeout(0, timeout) on the next connect(); it is separate from the
      * ssl.connectionTimeout deadline.
      */
     public void setTimeout(int timeout)
     {
         this.timeoutSet = true;
         this.timeout = timeout;
     }

     public void setAsynConnections(boolean asynConnections)
     {
         this.asyncConnectionsSet = asynConnections;
     }

     public void setEnabledCompressionMethods(String enabledCompressionMethods)
     {
         this.compressionSet = true;
         this.enabledCompressionMethods = enabledCompressionMethods;
     }

     /**
      * Used by the next connect() unless ssl.cipherSuites is set.
      */
     public void setEnableCipherSuites(String enabledCipherSuites)
     {
         this.cipherSuitesSet = true;
         this.enabledCipherSuites = enabledCipherSuites;
     }

}
