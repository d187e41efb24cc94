package com.ibm.sslight;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A set of environment conditions for SSL connections.
 * Contains the set of enabled cipher suites, the set of enabled
 * compression methods, the set of trusted Certification Authority
 * certificates, the set of trusted site certificates, the set of private
 * keys with the corresponding certificates, the switch for the client
 * authentication request mechanism, the "allow cryptography step-up" switch,
 * the switch for the asynchronous connection mechanism, the switch
 * for the optional debugging messages and the timeout values.
 * 
 * @see         com.ibm.sslight.SSLSocket
 *
 */
public class SSLContext implements Cloneable {
    
  static final String JSKREL = new String("src/com/ibm/sslight/src/SSLContext.java, Java_SSL.SSLight, jsk4c, jsk4c000710");
  static final String FILEVER = new String("1.29");
  static final String BUILDDATE = new String("00/07/10 07:23:24");
    /**
     * Set when a subclass overrides confirmKeySelection, so that
     * the method has to be called on key selection.
     */
    private boolean confirmKey;
    
    /**
     * Flag to notice certificate ring types.
     * CA means authorized third-party certification authority.
     */
    public static final int CA = 0;
    /**
     * Flag to notice certificate ring types.
     * SITE means own local site.
     */
    public static final int SITE = 1;
    /**
     * Flag to notice certificate ring types.
     * PRIVATE means private keys with the
     * corresponding site certificates.
     */
    private static final int PRIVATE = 2;
    /**
     * Flag to notice certificate ring types.
     * CERT_REQUEST means certificate requests.
     */
    private static final int CERT_REQUEST = 5;
    
    /**
     * Flag for noticing timeout values.
     * CONNECTION means all connection related data.
     */
    public static final int CONNECTION = 0;
    /**
     * Flag for noticing timeout values.
     * SESSION means all session related data.
     */
    public static final int SESSION = 1;
    /**
     * Flag for noticing timeout values.
     * CONNECT means connect timeout.
     */
    public static final int CONNECT = 2;
    
    private static final byte CERTIFICATE_TRUSTED = 0;
    private static final byte CERTIFICATE_TRUSTED_BUT_NO_ROOT = 1;
    private static final byte CERTIFICATE_NOT_TRUSTED = -1;
    
    /**
     * Flag to notice whether client authentication is supported.
     */
    public boolean clientAuthentication;
    /**
     * Flag to notice whether asynchronous connections are supported.
     */
    public boolean asyncConnections;
    /**
     * Flag to notice whether optional debugger messages are supported.
     */
    public boolean debug;
    /**
     * Certificate chain constraints information.
     * <OL>
     * <LI>type is the partitioning criterion.
     * <LI>cipherSuite is the cipher suite to be used.
     * <LI>certAuthorities contains certificate authorities.
     * <LI>offset contains an offset into {@link #certAuthorities}.
     * <LI>length contains length from {@link #certAuthorities}.
     * </OL>
     */
    public static class KeyConstraints {
        int type;
        int cipherSuite;
        byte[] certAuthorities;
        int offset;
        int length;
        KeyConstraints(int type, int cipherSuite,
                       byte[] certAuthorities, int offset, int length) {
            this.type = type;
            this.cipherSuite = cipherSuite;
            this.certAuthorities = certAuthorities;
            this.offset = offset;
            this.length = length;
        }
    }

     static final byte[][] bug_null = null;
    /**
     * array of compression methods.
     */
    static final byte[] cmEnabled = {0, -15, -7};
    static String[] cmName;

    /**
     * cipher suites to be used only in step-up mode.
     */
     static final short[] csStepup = {4, 5};

    /**
     * Enumeration of ID/name pairs for step-up cipher suites.
     */
    static final String[] csStepupName = {  "SSL_RSA_WITH_RC4_128_MD5 "  // 4
                                           ,"SSL_RSA_WITH_RC4_128_SHA "             // 5
                                         };
    boolean allow_step_up_cryptography = false;
    /**
     * array of cipher suites, in the order of csName.
     */
    static final short[] csEnabled = {   4                       // RC4_128_MD5
                                        ,5                         // RC4_128_SHA
                                        ,10        // 3DES_EDE_CBC_SHA
                                        ,3  // EXPORT RC4_40_MD5
                                        ,9         // DES_CBC_SHA
                                        ,8  // EXPORT DES40_CBC_SHA
                                        ,6  // EXPORT RC2_CBC_40_MD5
                                        ,1         // NULL_MD5
                                        ,2         // NULL_SHA
                                     };

    
    /**
     * array of cipher suites' names.
     */
    static String[] csName;
    


    private static synchronized int newContextId() {
        return contextCounter++;
    }

    /** 
     * The static initializer fills the name arrays.
     */
    static {
        String cmNames = "NULL IBM_ZIP_SPEED IBM_ZIP_SIZE";
        cmName = (String[])getTokens(cmNames, null);
        
        String csNames = "SSL_RSA_WITH_RC4_128_MD5 SSL_RSA_WITH_RC4_128_SHA "+
                         "SSL_RSA_WITH_3DES_EDE_CBC_SHA "+
                         "SSL_RSA_EXPORT_WITH_RC4_40_MD5 SSL_RSA_WITH_DES_CBC_SHA "+
                         "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA "+
                         "SSL_RSA_EXPORT_WITH_RC2_CBC_40_MD5 "+
                         "SSL_RSA_WITH_NULL_MD5 SSL_RSA_WITH_NULL_SHA ";
        csName = (String[])getTokens(csNames, null);
    }

    /**
     * Tells whether this is an export build.
     */    
    static final boolean isExportBuild() { 
        return false;
    }

    /**
     * Returns string entries for cipher ID's.
     */
    static final String getCipherSuite(short cs) {
        if (cs == csStepup[0]) return "SSL_RSA_WITH_RC4_128_MD5";
        if (cs == csStepup[1]) return "SSL_RSA_WITH_RC4_128_SHA";
        for (int j=0; j<csEnabled.length; j++)
            if (cs == csEnabled[j])
                return csName[j];
        return "<UNKNOWN CIPHER SUITE>";
    }
    
    /**
     * Returns string entries for compression IDs.
     */
    static final String getCompressionMethod(byte cm) {
        for (int j=0; j<cmEnabled.length; j++)
            if (cm == cmEnabled[j])
                return cmName[j];
        return "<UNKNOWN COMPRESSION METHOD>";
    }

    /**
     * Returns selected certificate according to ciphersuite.
     */
    final synchronized Object getCert(int cs, byte[] ca,
                                      int off, int len, Object correlator)
        throws SSLException
    {
        Object result=null;
        String label=null;
        int result_i=getCert( cs, ca, off, len );
          if(confirmKey) {
              
              if ( result_i > -1 ) {
                  label=(String)privateAliases.elementAt(result_i);
              }
              
              KeyConstraints kc=new KeyConstraints(PRIVATE,cs,ca,off,len);
              label=confirmKeySelection(correlator, label, kc);
              if (label!=null) {
                  result_i=privateAliases.indexOf(label);
              }
              else result_i=-1;
          }
          
          if (result_i>-1)
              result = ring[PRIVATE].elementAt(result_i);
        
        /* 
         * If no certificate was selected, let handleNoSiteCertificate decide.
         */
        if ( result == null ) {
            result=new Boolean(handleNoSiteCertificate(correlator));
        }
        return result;
    }

    /**
     * Checks every signer to find a match with get cipher suite.
     */
    private final boolean signerInChain(SSLCert[] chain, byte[] signers,
                                        int off, int len)
        throws SSLException
    {
        SSLCert cert = null;
        for (int i=0; i<chain.length; i++) {
            cert = chain[i]; 
            for (int consumed=0, j;;) {
                j=Util.msbf(signers, off+consumed, 2);
                consumed+=2;
                if ((j<3)||(len-consumed<j))
                    throw new SSLException();
                if (j==cert.issL)
                    if (Util.cmp(cert.x509, cert.iss, signers, off+consumed, j))
                       return true;
                if ((consumed+=j)+5 >= len)
                   break;
            }
        }
        return false;
    }
    
    /**
     * Returns the index of the selected certificate depending on ciphersuite.
     */
    private final int getCert( int cs, byte[] ca, int off, int len )
        throws SSLException
    {
        Vector privateRing = ring[PRIVATE];
        int count = 0;
        if ( privateRing!=null )
            count = privateRing.size();
        if ( count!=0 ) {
            Object entry;
            int alg, sigAlg, trustIdx=-1;
            boolean exp=false, flag=false;
            SSLCert[] chain;
            SSLCert cert;
            
            if ( ca==null ) {
                exp = (cs&0x00001000)!=0 && (cs&0x00000F00)==0x00000100;
                cs >>>= 16;
            }
            for ( int i,purpose;; ) {
                if ( (purpose=cs&0x0000007F)!=0 ) {
                    i = 0;
                    do {
                        entry = privateRing.elementAt(i);
                        chain = (SSLCert[])((Object[]) entry)[0];
                        if ( ca==null || flag || signerInChain(chain, ca, off, len) ) {
                            cert = chain[0];
                            sigAlg = cert.sigAlg;
                            alg = cert.alg;
                            
                            // RSA key for an RSA purpose; a key length
                            // matching the export state is preferred
                            if ( alg==1 && purpose==1 && (flag^(sigAlg<=5)) ) {
                                if ( exp^(cert.keyL > 64) )
                                    return i;
                                if ( i==0 )
                                    return i;
                                if ( trustIdx==-1 )
                                    trustIdx=i;
                            }
                        }
                    } while(++i<count);
                    
                    if ( trustIdx!=-1 )
                        return trustIdx;
                    
                    if ( !flag )
                        cs>>>=8;
                }
                else
                    return -1;
            }
        }
        else
            return -1;
    }

    /**
     * Returns condensed authority distinguished names for handshake.
     */
    final synchronized byte[] getAuth( final int cs ) {
        if ( authorities==null ) {
            byte[] temp;
            int size=5, certCount, name, nameL, nl, j;
            byte[] x509, buf = new byte[256];
            SSLCert cert;
            Vector certs;
            for (int i=0; i<2; i++) {
                if ( (certs=ring[i])==null || (certCount=certs.size())==0 )
                    continue;
                for (int o=0; o<certCount; o++) {
                    cert = (SSLCert)certs.elementAt(o);
                    name  = i==0 ? cert.sub  : cert.iss;
                    nameL = i==0 ? cert.subL : cert.issL;
                    for (j=5; j<size; j+=2+nl) {
                        nl = Util.msbf(buf, j, 2);
                        if ( nl==nameL && Util.cmp(buf, j+2, cert.x509, name, nameL) )
                            break;
                    }
                    if ( j==size ) {// if not found add current entry
                        if ( (buf.length-size) < (nameL+2) ) {
                            temp = new byte[size+256+2+nameL];
                            System.arraycopy(buf, 0, temp, 0, size );
                            buf=temp;
                        }
                        Util.msbf(nameL, buf, size, 2);
                        x509 = cert.x509;
                        System.arraycopy(x509, name, buf, size+=2, nameL);
                        size+=nameL;
                    }
                }
            }
            if ( size!=2 ) {// fill in the header and the length of the name list
                buf[0] = 2;
                buf[1] = 1;
                buf[2] = 2;
                Util.msbf(size-5, buf, 3, 2);
                authorities = buf;// authorities computed -> hand out condensed list
            }
        }
        return authorities;
    }

    /**
     * Verification of the certificate chain.
     * Verifies every certificate from the cert chain.
     * BEWARE: this method DOES NOT INVOKE <CODE>handleCertificateChain</CODE>
     *
     * @param x509chain the cert chain to verify
     */
    final synchronized void checkChainValidity( SSLCert[] x509chain )
            throws SSLException {
        int code;
        for ( int i=0; i<x509chain.length; i++ ) {
            if ( (code=x509chain[i].verify(null)) != 0 )
                throw new SSLException( SSLException.PEERCERTIFICATE, code,
                                        x509chain[i].x509, x509chain[i].ser, x509chain[i].serL );
            if ( i>0 && (code=x509chain[i-1].verify(x509chain[i])) != 0 ) {
                switch( code ) {
                    case SSLException.ISSUERSUBJECTNOTEQUALTOSUBJECTISSUER:
                    case SSLException.SUBJECTNOTSIGNEDBYISSUER:
                        throw new SSLException( SSLException.TRUSTPOLICY, code,
                                                x509chain[i-1].x509, x509chain[i-1].ser, x509chain[i-1].serL,
                                                x509chain[i].x509, x509chain[i].ser, x509chain[i].serL );
                    case SSLException.SIGNATUREFORMATINCORRECT:
                    case SSLException.SIGNATURELENGTHINCORRECT:
                    case SSLException.UNSUPPORTEDPUBLICKEYALG:
                        throw new SSLException( SSLException.PEERCERTIFICATE, code,
                                                x509chain[i].x509, x509chain[i].ser, x509chain[i].serL );
                    default:
                        throw new SSLException( SSLException.PEERCERTIFICATE, code,
                                                x509chain[i-1].x509, x509chain[i-1].ser, x509chain[i-1].serL );
                }
            }
        }
    }

    /**
     * Check for root certificate in certificate chain.
     *
     * If the last certificate chain entry is a root certificate
     * it is returned, <code>null</code> else.
     *
     * @param x509chain the certificate chain to verify.
     * @return the found root certificate or <code>null</code>.
     */
    final SSLCert getRootFromChain( SSLCert[] x509chain )
            throws SSLException {
        SSLCert root = null;
        SSLCert lastCert = x509chain[x509chain.length-1];
        
        if ( lastCert.verify(lastCert)==0 )
            root = lastCert;
        return root;
    }

    /**
     * Check for root certificate in the CA database.
     *
     * Checks whether the last chain entry can be verified with a
     * self-signed certificate already in the CA database. The found
     * root certificate is returned, <code>null</code> else.
     *
     * @param x509chain the certificate chain to verify.
     * @return the found root certificate or <code>null</code>.
     */
    final SSLCert getRootFromDatabase( SSLCert[] x509chain )
            throws SSLException {
        SSLCert cert;
        SSLCert root = null;
        SSLCert lastCert = x509chain[x509chain.length-1];
        Vector rootRing = ring[CA];
        int n = rootRing!=null ? rootRing.size() : 0;
        
        for ( int k=0; k<n; k++ ) {
            cert = (SSLCert)rootRing.elementAt( k );
            // check if a CA certificate can verify the certificate chain
            if (cert.verify(null)==0 && lastCert.verify(cert)==0 && cert.verify(cert)==0 ) {
                root = cert;
                break;
            }
        }
        return root;
    }

    /**
     * Check whether a certificate is contained in a key ring.
     *
     * @param cert certificate to be checked.
     * @param ring_type ring type to be searched.
     * @return true if the certificate is found
     */
    final synchronized boolean isTrusted( SSLCert cert, int ring_type )
            throws SSLException {
        SSLCert trustCert = null;
        Vector certs = ring[ring_type];
        boolean trusted = false;
        int n = certs!=null ? certs.size() : 0;
        
        for ( int k=0; k<n; k++ ) {
            trustCert = (SSLCert)certs.elementAt( k );
            if ( trustCert.equals( cert ) ) {
                trusted = true;
                break;
            }
        }
        return trusted;
    }

    /**
     * Check whether a certificate chain is trusted.
     *
     * @param x509chain certificate chain to be checked.
     * @return true if the chain is trusted
     */
    final synchronized boolean isTrusted( SSLCert[] x509chain )
            throws SSLException {
        boolean trusted = false;
        SSLCert lastCert = null;
        SSLCert trustCert = null;
        Vector ringCerts = ring[CA];
        
        // check if the lowest certificate in the chain is a trusted site certificate
        if ( isTrusted( x509chain[0], SITE ) ) {
            trusted = true;
        }
        else {
            // check if any certificate in the chain is trusted
            for ( int i=0; i<x509chain.length; i++ )
                if ( isTrusted( x509chain[i], CA) ) {
                    trusted = true;
                    break;
                }
        }
        // check if a CA can verify the certificate chain
        if ( !trusted && ringCerts!=null ) {
            lastCert = x509chain[x509chain.length-1];
            for ( int i=ringCerts.size()-1; i>=0; i-- ) {
                trustCert = (SSLCert)ringCerts.elementAt( i );
                if ( trustCert.verify(null)==0 && lastCert.verify(trustCert)==0 ) {
                    trusted = true;
                    break;
                }
            }
        }
        return trusted;
    }

    /**
     * Verifies a peer certificate chain.
     *
     * For a trusted chain <code>confirmCertificateChain</code>, else
     * <code>handleCertificateChain</code> will be called.
     * @param x509chain the certificate chain to be checked.
     * @param sess the SSLSession to be modified (root certificate).
     * @param check_stepup whether a client is using cryptography step-up.
     * @param correlator user data used to correlate a socket connection.
     * @return returncode -1 cert not trusted.
     *                     0 cert ok.
     *                     1 cert ok but no root.
     */
    final synchronized byte verify( SSLCert[] x509chain, SSLSession sess, boolean check_stepup, Object correlator )
            throws SSLException {
        SSLCert root = null;
        boolean trusted = false;
        byte result = CERTIFICATE_NOT_TRUSTED;
        checkChainValidity( x509chain );
        if ( check_stepup ) {
            root = getRootFromChain( x509chain );
            if ( root==null ) {
                root = getRootFromDatabase( x509chain );
                trusted = root != null;
            }
            sess.peer_root_cert = root;
        }
        if ( !trusted )
            trusted = isTrusted( x509chain );
        if ( trusted ) {
            // ask the user for choice
            trusted = confirmCertificateChain( correlator, x509chain );
        }
        else {
            trusted = handleCertificateChain( correlator, x509chain );
        }
        if ( trusted )
            if ( root==null )
                result = CERTIFICATE_TRUSTED_BUT_NO_ROOT;
            else
                result = CERTIFICATE_TRUSTED;
        else
            result = CERTIFICATE_NOT_TRUSTED;
        return result;        
    }

    /**
    * Determines which certificate and key combination should be used
    *
    * <code>SSLAdapter</code> subclasses should override this method to offer the user
    * a certificate selection and the correct private key.
    *
    * @param correlator     An Object that correlates this call with the
    *                       SSLSocket that called invoked this method.
    * @param proposedLabel  Label for the key as selected by the context
    * @param keyConstraints Structure of constraints on usage
    * @return the label to use
    *
    * @see  com.ibm.sslight.SSLAdapter
    */
     protected synchronized String confirmKeySelection (Object correlator, String proposedLabel, KeyConstraints keyConstraints) {
         if ( debug )
             System.out.println("SSLContext: confirmKeySelection.");
         return proposedLabel;
     }

    /**
    * Notifies the user of a (successfully completed) connection.
    *
    * <code>SSLAdapter</code> subclasses should override this method to notify the user
    * of the connection. Do not use <code>masterSecret</code> without checking for
    * <code>null</code>.
    *
    * @param masterSecret normal 48 byte connection master secret
    * @param correlator   an Object that correlates this call with the
    *                     SSLSocket that called invoked this method.
    *
    * @see  com.ibm.sslight.SSLAdapter
    */
    protected synchronized void handleConnection( Object correlator, byte[] masterSecret ) {
        if ( debug )
            System.out.println("SSLContext: handleConnection.");
    }

    /**
    * Handles the case when encountering an unknown <code>X.509</code> certificate.
    *
    * This method is called when a certificate chain can not be
    * verified with certificates from the CA database. The user may
    * now decide if he trusts the certificate.
    * <p>
    * <code>SSLAdapter</code> subclasses should override this method to offer the user
    * a certificate verification and confirmation.
    * A certificate chain is an array of <code>X.509</code> certificates, ordered
    * upwards.
    *
    * @param   correlator an Object that correlates this call with the
    *          <code>SSLSocket</code> that called invoked this method.
    * @param   x509chain  array of <code>X.509</code> certificates.
    * @return  <code>false</code>: the certificate can not be verified.
    *          <code>true</code>:  the certificate is accepted.
    *
    * @see     com.ibm.sslight.SSLAdapter
    * @see     com.ibm.sslight.SSLCert
    */
    protected synchronized boolean handleCertificateChain( Object correlator, SSLCert[] x509chain ) {
        if ( debug )
            System.out.println("SSLContext: handleCertificateChain.");
        return false;
    }

    /**
    * Handles the case when encountering a verified certificate.
    *
    * <code>SSLAdapter</code> subclasses should override this method to offer the
    * user a certificate verification and confirmation.
    * A certificate chain is an array of <code>X.509</code> certificates, ordered
    * upwards.
    *
    * @param correlator an Object that correlates this call with the
    *                   <code>SSLSocket</code> that called invoked this method.
    * @param x509chain  array of <code>X.509</code> certificates.
    * @return           <code>false</code>: the certificate is rejected.
    *                   <code>true</code>: the certificate is accepted.
    *
    * @see              com.ibm.sslight.SSLAdapter
    */
    protected synchronized boolean confirmCertificateChain( Object correlator, SSLCert[] x509chain ) {
        if ( debug )
            System.out.println("SSLContext: confirmCertificateChain.");
        return true;
    }

    /**
    * Handles the case when no site certificate is found (client authentication).
    *
    * <code>SSLAdapter</code> subclasses should override this method to offer the
    * user the insertion of a private key.
    *
    * @param   correlator an Object that correlates this call with the
    *          <code>SSLSocket</code> that called invoked this method.
    * @return  <code>false</code>: no supporting site certificate available.
    *          <code>true</code>: retry to get a supporting site certificate.
    *
    * @see     com.ibm.sslight.SSLAdapter
    */
    protected synchronized boolean handleNoSiteCertificate( Object correlator ) {
        if ( debug )
            System.out.println("SSLContext: handleNoSiteCertificate.");
        return true;
    }
    
    /**
    * Handles the case when no peer certificate is found (server).
    *
    * <code>SSLAdapter</code> subclasses should override this method.
    *
    * @param   correlator      an Object that correlates this call with the
    *                          <code>SSLSocket</code> that called invoked this method.
    * @return  true - if client certificate should be processed
    */
    protected synchronized boolean handleNoPeerCertificate( Object correlator ) {
        if ( debug )
            System.out.println("SSLContext: handleNoPeerCertificate.");
        return false;
    }

    /**
     * Returns a list of aliases for all acceptable keys according
     * to the provided restrictions.
     * The keys are partitioned by the cipher suite.
     */
    public synchronized String[] queryAcceptableKeys( KeyConstraints keyConstraints ) {
        final boolean ALLOW_MIXED = false;
        final int RSA_SIGN=1;
        final int RSA_KEY=1;
        final int DSA_KEY=12;
        final int SHA1withRSA_ID = 5;
        final int SHA1withDSA_ID = 27;
        boolean allowRSAwithRSA = false;
        boolean allowRSAwithDSA = false;
        boolean allowDSAwithDSA = false;
        boolean allowDSAwithRSA = false;
        boolean allowMixedCerts = false;
        SSLCert[] chain;
        SSLCert cert;
        int cipher = keyConstraints.cipherSuite;
        Vector privateRing = ring[PRIVATE];
        Vector acceptableLabels = new Vector();
        String[] result = null;
        if ( privateRing != null ) {
            // without authorities the cipher suite is in the upper 16 bits
            if ( keyConstraints.certAuthorities==null )
                cipher >>= 16;
            // check for mixed certificates
            allowMixedCerts = ALLOW_MIXED && (cipher&0x8000)!=0;
            // allow certificates depending on key exchange algorithm
            if ( ((cipher&0x7F00)>>8) == RSA_SIGN) {
                allowRSAwithRSA = true;
                allowRSAwithDSA = allowMixedCerts;
            }
            else {
                allowDSAwithDSA = true;
                allowDSAwithRSA = allowMixedCerts;
            }
            // allow certificates depending on signature algorithm
            allowMixedCerts = ALLOW_MIXED && (cipher&0x0080)!=0;
            if ( (cipher&0x007F)== RSA_SIGN ) {
                allowRSAwithRSA = true;
                allowRSAwithDSA = allowMixedCerts;
            }
            else {
                allowDSAwithDSA = true;
                allowDSAwithRSA = allowMixedCerts;
            }

            for ( int i=0; i<privateRing.size(); i++ ) {
                chain = (SSLCert[]) ((Object[]) privateRing.elementAt( i ))[0];
                cert = chain[0];
                try {
                    // select only certificates with allowed sign and key algorithm
                    if (   ( cert.alg==RSA_KEY && cert.sigAlg<=SHA1withRSA_ID && allowRSAwithRSA )
                        || ( cert.alg==RSA_KEY && cert.sigAlg==SHA1withDSA_ID && allowRSAwithDSA )
                        || ( cert.alg==DSA_KEY && cert.sigAlg<=SHA1withRSA_ID && allowDSAwithRSA )
                        || ( cert.alg==DSA_KEY && cert.sigAlg==SHA1withDSA_ID && allowDSAwithDSA ) ) {
                        // select only those cert's signed by the requested CA
                        if ( keyConstraints.certAuthorities==null ||
                             signerInChain( chain, keyConstraints.certAuthorities,
                                            keyConstraints.offset, keyConstraints.length ) ) {
                               acceptableLabels.addElement( privateAliases.elementAt( i ) );
                        }
                    }
                } // try
                catch ( Exception e ) {
                    if ( debug )
                        e.printStackTrace();
                }
            }
    }
    result = new String[acceptableLabels.size()];
    acceptableLabels.copyInto( result );

    return result;
    }
    

    /**
     * Constructs a new SSLContext.
     * <br>
     * Default settings are: <br>
     * Cipher suites: RC4 128bit MD5 <br>
     *                RC4 128bit SHA <br>
     *                Triple DES EDE <br>
     *                RC4 exportable <br>
     *                DES <br>
     *                DES exportable <br>
     *                RC2 exportable <br>
     *                NULL MD5 <br>
     *                NULL SHA <br>
     * Compression methods: NULL, IBM_ZIP_SPEED, IBM_ZIP_SIZE <br>
     * Authorized third-party certification authority certificates: none <br>
     * Own local site certificates: none <br>
     * Private-keys with corresponding certificates: none <br>
     * Client authentication request mechanism: off <br>
     * Allow cryptography step-up: off <br>
     * Asynchronous connection mechanism: off <br>
     * Debug mode: off <br>
     * Timeouts: <br>
     * connections:     0 <br>
     * sessions:        60min <br>
     * connect timeout: 120s <br>
     */
    public SSLContext() {
        timeout[CONNECTION] = 0;
        timeout[SESSION   ] = 3600000;
        timeout[CONNECT   ] = 120000;
        this.context_id = newContextId();
        
        this.allow_step_up_cryptography = isExportBuild();
        int i;
        
        for (i=0; i<ring.length; i++)
            ring[i]=new Vector();
        requests=new Vector();
        
        Object tempObject=new Object();
        String tempString=new String("");
        KeyConstraints tempConstraints=new KeyConstraints(0,0,new byte[0],0,0);
        Class[] confirmKeySelectionParams={tempObject.getClass(),tempString.getClass(),
                                         tempConstraints.getClass()};
        Vector classObjects=new Vector();
        Class curClass=getClass();
        while (curClass!=null) {
            classObjects.addElement(curClass);
            curClass=curClass.getSuperclass();
        }
        // look for an override of confirmKeySelection in the subclasses
        i=classObjects.size()-3;
        while (i>=0) {
            curClass=(Class)classObjects.elementAt(i);
            try {
                curClass.getDeclaredMethod("confirmKeySelection",confirmKeySelectionParams);
                confirmKey=true;
                break;
                
            }
            catch (NoSuchMethodException e1) { i--; }
            catch (Exception e) { e.printStackTrace(); confirmKey=true; break;}
        }
        

    }

    /**
     * Returns array of strings describing the names of each supported cipher suite.
     * The order (preference) of the cipher suites is returned correctly.
     *
     * @return an array of the names of the supported cipher suites
     * @see #setEnabledCipherSuites(String)
     */
    public synchronized String[] getEnabledCipherSuites() {
        String[] s = new String[cs_list.length];
        for (int i=0; i<cs_list.length; i++)
            s[i]=getCipherSuite(cs_list[i]);
        return s;
    }


    /**
     * Returns array of strings describing the names of each supported compression method.
     *
     * @return an array of the names of the supported compression methods
     * @see #setEnabledCompressionMethods(String)
     */
    public synchronized String[] getEnabledCompressionMethods() {
        String[] s = new String[cm_list.length];
        for (int i=0; i<cm_list.length; i++)
            s[i]=getCompressionMethod(cm_list[i]);
        return s;
    }

    /**
     * Sets the supported cipher suites for this context.
     * <p>
     * Names of the enabled cipher suites have to be in the string array returned by
     * <code>SSLContext.getEnabledCipherSuites()</code>.
     * It is the client (in client application mode)
     * or the server (in server application mode) side that decides which cipher suite is
     * used when two SSLengines (SSLContexts) are set to different cipher suites, based
     * on the common parts and on the preference for algorithms.
     *
     * @param s the names of the cipher suites to support, separated by white space.
     * @throws a SSLException when the client provides a cipher suite which is not available
     * @see #getEnabledCipherSuites()
     */
    public synchronized void setEnabledCipherSuites(String s) throws SSLException {
        short[] indexes;
        if ((indexes =(short[])getTokens(s, csName))!=null) {
            for (int i=0; i<indexes.length; i++)
              indexes[i]=csEnabled[indexes[i]];
            cs_list=indexes;
            return;
        }
        throw new SSLException( SSLException.INTERFACEERROR, SSLException.INVALIDPARAMETER, 1);
    }

    /**
     * Sets the supported compression methods for this context.
     *
     * @param s the names of the compression methods to support, separated by white space.
     * @throws a SSLException when the client provides a compression method which is not available
     * @see #getEnabledCompressionMethods()
     */
    public synchronized void setEnabledCompressionMethods(String s) throws SSLException {
        short[] indexes;
        if ((indexes = (short[])getTokens(s, cmName)) != null) {
            byte[] bytes = new byte[indexes.length];
            for (int i=0; i<indexes.length; i++)
              bytes[i]=cmEnabled[indexes[i]];
            cm_list = bytes;
            return;
        }
        throw new SSLException( SSLException.INTERFACEERROR, SSLException.INVALIDPARAMETER, 1);
    }


    /**
     * Sets timeout value for the caching of connections and sessions.
     *
     * @param   what    which value should be changed (CONNECTION, SESSION or CONNECT),
     * @param   val     the timeout, in seconds,
     * @throws  SSLException If the value if out of range. The interval of
     *          possible timeout values is 0 to 3600 for CONNECTION,
     *          0 to 86400 for SESSION and 0 to 600 for CONNECT (in seconds).
     * @see     #getTimeout(int)
     */
    public synchronized void setTimeout(int what, int val) throws SSLException {
        if (val < timeoutLimit[what][0] || val > timeoutLimit[what][1] )
            throw new SSLException( SSLException.INTERFACEERROR, SSLException.INVALIDPARAMETER, 2 );
        timeout[what]=val*1000;
    }

    /**
     * Return the timeout value in seconds for the specified cache type.
     *
     * @param what which value should be obtained (CONNECTION, SESSION or CONNECT),
     * @return the timeout value
     * @see #setTimeout(int, int)
     */
    public int getTimeout(int what) {
        return timeout[what]/1000;
    }


    /**
     * Stores a copy of the given trust list.
     *
     * @param which Whether this is a CA, SITE, CERT_REQUEST or PRIVATE certificate.
     * @param x509  data used for storing into the key ring.
     */
    public synchronized void setKeyRing(int which, Vector x509) {
        Vault vault=new Vault();
        try {
            vault.setKeyRing(which, x509, null);
            if ( which==CERT_REQUEST )
                requests = vault.getKeyRing(which);
            else
                ring[which] = vault.getKeyRing(which);
            switch( which ) {
                case CA:
                    caAliases = vault.getAliases(which);
                    break;
                case SITE:
                    siteAliases = vault.getAliases(which);
                    break;
                case PRIVATE:
                    privateAliases = vault.getAliases(which);
                    break;
                case CERT_REQUEST:
                    requestAliases = vault.getAliases(which);
                    break;
                default:
            }
            authorities=null;
        } catch (SSLException e) {}
    }

    /**
     * Returns a copy of the current key ring.
     *
     * Use CA, SITE, CERT_REQUEST or PRIVATE to obtain the approriate key ring.
     * If the key ring does not exist null will be returned.
     *
     * @param what which key ring (CA, SITE, CERT_REQUEST or PRIVATE)
     * @return     cloned copy of key ring
     */
    public synchronized Vector getKeyRing(int what) {
        if (what==CERT_REQUEST)
            return (Vector)requests.clone();
        else if (ring[what]!=null)
          return (Vector)ring[what].clone();
        else return null;
    }


    /**
     * Return a private SSLCert for the given alias label.
     * If label is not contained in the database, null is
     * returned.
     *
     * @param label Alias of key to be selected.
     * @return      SSLCert belonging to the key.
     * @see SSLAdapter
    */
    public synchronized SSLCert getSSLCertByLabel(String label) {
        if (label == null) return null;
        int index = privateAliases.indexOf( label );
        SSLCert result=null;
        if ( index > -1 ) {
            result = ((SSLCert[])((Object[])ring[PRIVATE].elementAt(index))[0])[0];
        }
        return result;
    }

    /**
     * Imports CA certificates, key ring data in its 7-bit text form, into this context.
     *
     * @param ascii CA certificates in the 7-bit text form of importKeyRings(String, String).
     * @throws SSLException if certificate decoding fails.
     * @see #exportKeyRings
     * @see #importKeyRings(String, String)
     */
    public synchronized void importCACertificates(String ascii)
        throws SSLException
    {
        Vault vault=new Vault();
        setExisting(vault);
        vault.importCACertificates(ascii);
        storeLoaded(vault);
    }

    /**
     * Imports SITE certificates, key ring data in its 7-bit text form, into this context.
     *
     * @param ascii site certificates in the 7-bit text form of importKeyRings(String, String).
     * @throws SSLException if certificate decoding fails.
     * @see #exportKeyRings
     * @see #importKeyRings(String, String)
     */
    public synchronized void importSiteCertificates(String ascii)
        throws SSLException
    {
        Vault vault=new Vault();
        setExisting(vault);
        vault.importSiteCertificates(ascii);
        storeLoaded(vault);
    }

    /**
     * Imports private keys and certificates into this context.
     *
     * @param data     key ring data.
     * @param offset   offset of the key ring data.
     * @param length   length of the key ring data.
     * @param password String password (or null).
     * @return         <code>true</code> for success else <code>false</code>.
     * @throws SSLException if certificate decoding fails.
     */
    public synchronized boolean importKeyRings(byte[] data, int offset, int length, String password)
        throws SSLException
    {
        Vault vault=new Vault();
        boolean result=false;
        setExisting(vault);
        result = vault.importKeyRings(data, offset, length, password);
        if (result)
            storeLoaded(vault);
        return result;
    }

    /**
     * copies current key rings to vault.
     */
    private void setExisting(Vault vault) throws SSLException {
        vault.setKeyRing(CA, ring[CA], caAliases);
        vault.setKeyRing(SITE,  ring[SITE], siteAliases);
        vault.setKeyRing(PRIVATE, ring[PRIVATE], privateAliases);
        vault.setKeyRing(CERT_REQUEST, requests, requestAliases);
    }

    /**
     * copies new key rings from vault.
     */
    private void storeLoaded(Vault vault) throws SSLException {
        ring[CA] = vault.getKeyRing(CA);
        caAliases = vault.getAliases(CA);
        ring[SITE]= vault.getKeyRing(SITE);
        siteAliases=vault.getAliases(SITE);
        ring[PRIVATE] = vault.getKeyRing(PRIVATE);
        privateAliases = vault.getAliases(PRIVATE);
        requests = vault.getKeyRing(CERT_REQUEST);
        requestAliases = vault.getAliases(CERT_REQUEST);
        authorities=null;
    }


    /**
     * Imports private keys and certificates into this context.
     *
     * @param ascii    the data of exportKeyRings in 7-bit text: its bits, each byte's most
     *                 significant first, seven to a character (0-127), the last filled with 0 bits.
     * @param password String password (or null).
     * @return         <code>true</code> for success or <code>false</code> else.
     * @throws SSLException if certificate decoding fails,
     * @see #exportKeyRings(String)
     * @see #importCACertificates
     * @see #importSiteCertificates(String)
     */
    public synchronized boolean importKeyRings( String ascii, String password )
        throws SSLException
    {
        Vault vault=new Vault();
        boolean result=false;
        setExisting(vault);
        result = vault.importKeyRings(ascii,password);
        if (result)
            storeLoaded(vault);
        return result;
    }

    /**
     * Exports keyrings.
     *
     * Exported keyrings can be imported later on.
     *
     * @param password String password for the key ring.
     * @return exported key ring data.
     * @see #importKeyRings
     * @throws a SSLException when the key rings couldn't be exported
     */
    public synchronized byte[] exportKeyRings(String password)
        throws SSLException
    {
        Vault vault=new Vault();
        setExisting(vault);
        byte[] result=null;
        try {
            result = vault.exportKeyRings( password );
        } catch (Exception e ) {
            if ( debug )
                e.printStackTrace();
            throw new SSLException();
        }
        return result;
    }


    /**
     * Restricts cryptography export step-up.<br>
     * No step-up is performed.
     *
     * @see #allowStepUpCryptography()
     */
    public void restrictStepUpCryptography() {
        allow_step_up_cryptography = false;
    }
    

    /**
     * Allows cryptography export step-up for exportable versions.<br>
     * For non-export versions step-up is not possible.
     *
     * @see #restrictStepUpCryptography()
     */
    public void allowStepUpCryptography() {
        allow_step_up_cryptography = isExportBuild();
    }


    public Object clone() {
        try {
            SSLContext result = (SSLContext)super.clone();
            result.cs_list=cs_list.clone();
            result.cm_list=cm_list.clone();
            result.ring=ring.clone();
            for ( int i=0; i<ring.length; i++ )
                if (ring[i]!=null)
                    result.ring[i] = (Vector)ring[i].clone();
            if (authorities!=null)
                result.authorities=authorities.clone();
            result.clientAuthentication=clientAuthentication;
            result.asyncConnections=asyncConnections;
            result.debug=debug;
            result.timeout=timeout.clone();
            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    int[] timeout = new int[3];
    static private int contextCounter;
    int context_id;
    
    
    short[] cs_list = csEnabled;
    byte[] cm_list = cmEnabled;
    
    /* splits s into tokens; with names given, returns the indexes of the
       tokens in names, or null for unknown or repeated names */
    static final Object getTokens(String s, String[] names) {
        Object tokens;
        int j,n;
        StringTokenizer st;
        st=new StringTokenizer(s);
        if((n=st.countTokens())!=0) {
            tokens=new String[n];
            short[] indexes=(names!=null)?(new short[n]):null;
            for(n=0; st.hasMoreTokens(); n++) {
                ((String[])tokens)[n]=st.nextToken();
                if(names!=null) {
                 for (j=0; j<names.length &&
                        ((String[])tokens)[n].compareTo(names[j])!=0; j++);
                    if (j==names.length) return null;
                    indexes[n]=(short)j;
                    for (j=0; indexes[j]!=indexes[n]; j++);
                    if (j!=n) return null;
                }
            }
            return (names==null)?tokens:(Object)indexes;
        }
        return null;
    }
    
    
    static final private int[][] timeoutLimit = {{0, 3600}   // 60 minutes for Connections
                           , {0, 86400}  // 24 hours for Sessions
                           , {0, 600}   // 10 minutes for Connection to establish
                           };
    Vector[] ring = new Vector[3];
    Vector requests = new Vector();
    Vector requestAliases = new Vector();
    Vector caAliases = new Vector();
    Vector siteAliases = new Vector();
    Vector privateAliases = new Vector();
    Vector secretAliases = new Vector();
    Vector peerSecretAliases = new Vector();
    byte[] authorities;
}
