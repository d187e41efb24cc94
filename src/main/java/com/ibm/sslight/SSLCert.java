package com.ibm.sslight;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * An X.509 certificate in DER form. The fields give the public key algorithm, the
 * signature algorithm (the last arc of their object identifiers), the key length and the
 * places of the serial number, issuer and subject names inside the encoding.
 *
 * @see com.ibm.sslight.SSLContext
 */
public class SSLCert
{
  byte[] x509;
  int    ser, serL;   // serial number contents
  int    iss, issL;   // issuer name, whole encoding
  int    sub, subL;   // subject name, whole encoding
  int    alg;         // 1 RSA, 12 DSA
  int    sigAlg;      // 2 MD2, 4 MD5, 5 SHA-1 with RSA; 27 SHA-1 with DSA
  int    keyL;        // RSA modulus length in bytes
  private X509Certificate cert;

  /**
   * Builds a certificate from its DER encoding.
   *
   * @throws SSLException if the data is not an X.509 certificate.
   */
  public SSLCert(byte[] x509) throws SSLException
  {
    this.x509 = x509.clone();
    try {
      cert = (X509Certificate)CertificateFactory.getInstance("X.509")
          .generateCertificate(new ByteArrayInputStream(this.x509));
      int o = body(0);           // Certificate
      o = body(o);               // TBSCertificate
      if ((x509[o] & 0xff) == 0xa0)
        o = next(o);             // version
      ser = body(o); serL = next(o) - ser;
      o = next(next(o));         // past the serial and the signature algorithm
      iss = o; issL = next(o) - o;
      o = next(next(o));         // past the issuer and the validity
      sub = o; subL = next(o) - o;
    } catch (CertificateException | RuntimeException e) {
      throw new SSLException(SSLException.CERTIFICATE, SSLException.IMPROPERX509FORMAT, e);
    }
    String ka = cert.getPublicKey().getAlgorithm();
    if (ka.equals("RSA")) {
      alg = 1;
      keyL = (((RSAPublicKey)cert.getPublicKey()).getModulus().bitLength() + 7) / 8;
    } else if (ka.equals("DSA")) {
      alg = 12;
    }
    String oid = cert.getSigAlgOID();
    sigAlg = (oid.equals("1.2.840.10040.4.3") || oid.equals("1.3.14.3.2.27")) ? 27 :
             Integer.parseInt(oid.substring(oid.lastIndexOf('.') + 1));
  }

  // offset of the contents of the element at o
  private int body(int o)
  {
    int l = x509[o + 1] & 0xff;
    return o + 2 + ((l & 0x80) == 0 ? 0 : (l & 0x7f));
  }

  // offset of the element after the one at o
  private int next(int o)
  {
    int l = x509[o + 1] & 0xff;
    if ((l & 0x80) != 0)
      l = Util.msbf(x509, o + 2, l & 0x7f);
    return body(o) + l;
  }

  /**
   * Checks the certificate. Without an issuer, checks that today lies in its validity
   * period; with one, that the issuer named it and signed it.
   *
   * @return 0 when the check holds, else the SSLException error code.
   */
  public int verify(SSLCert issuer)
  {
    if (issuer == null) {
      Date now = new Date();
      if (now.before(cert.getNotBefore()))
        return SSLException.BEFORECERTIFICATEVALIDITYPERIOD;
      if (now.after(cert.getNotAfter()))
        return SSLException.AFTERCERTIFICATEVALIDITYPERIOD;
      return 0;
    }
    if (issL != issuer.subL || !Util.cmp(x509, iss, issuer.x509, issuer.sub, issL))
      return SSLException.ISSUERSUBJECTNOTEQUALTOSUBJECTISSUER;
    if (issuer.alg == 0)
      return SSLException.UNSUPPORTEDPUBLICKEYALG;
    try {
      cert.verify(issuer.cert.getPublicKey());
      return 0;
    } catch (SignatureException e) {
      return SSLException.SUBJECTNOTSIGNEDBYISSUER;
    } catch (GeneralSecurityException e) {
      return SSLException.UNSUPPORTEDPUBLICKEYALG;
    }
  }

  /**
   * Returns the public key parts: modulus and exponent for RSA; p, q, g and y for DSA.
   */
  public byte[][] key()
  {
    BigInteger[] k = BigIntegerKey();
    byte[][] b = new byte[k.length][];
    for (int i = 0; i < k.length; i++)
      b[i] = k[i].toByteArray();
    return b;
  }

  /**
   * Returns the public key parts as numbers.
   */
  public BigInteger[] BigIntegerKey()
  {
    if (alg == 1) {
      RSAPublicKey k = (RSAPublicKey)cert.getPublicKey();
      return new BigInteger[] {k.getModulus(), k.getPublicExponent()};
    }
    DSAPublicKey k = (DSAPublicKey)cert.getPublicKey();
    return new BigInteger[] {k.getParams().getP(), k.getParams().getQ(),
                             k.getParams().getG(), k.getY()};
  }

  /**
   * Tells whether the certificate allows cryptography step-up (server gated cryptography).
   */
  public boolean hasStepUpApproval()
  {
    try {
      List usage = cert.getExtendedKeyUsage();
      return usage != null && usage.contains("2.16.840.1.113730.4.1");
    } catch (CertificateException e) {
      return false;
    }
  }

  /**
   * Returns a component of the issuer (0) or subject (1) name.
   *
   * @param which 0 for the issuer, 1 for the subject.
   * @param type  the X.520 attribute type: 3 common name, 6 country, 7 locality,
   *              10 organization, 11 organizational unit.
   * @return the value, or <code>null</code> when the name has none.
   */
  public String getNameComponent(int which, int type)
  {
    int o = body(which == 0 ? iss : sub), end = which == 0 ? iss + issL : sub + subL;
    for (; o < end; o = next(o)) {                       // each RDN set
      for (int a = body(o); a < next(o); a = next(a)) {  // each attribute
        int t = body(a);
        if (x509[t] == 6 && x509[t + 1] == 3 && x509[t + 2] == 0x55 && x509[t + 3] == 4 &&
            x509[t + 4] == type) {
          int v = next(t), b = body(v);
          try {
            return new String(x509, b, next(v) - b, x509[v] == 0x1e ? "UTF-16BE" : "UTF-8");
          } catch (java.io.UnsupportedEncodingException e) {
            return null;
          }
        }
      }
    }
    return null;
  }

  /**
   * Returns the start and end of the validity period.
   */
  public Date[] getValidity()
  {
    return new Date[] {cert.getNotBefore(), cert.getNotAfter()};
  }

  /**
   * Returns the length of the public key in bits.
   */
  public int getKeyInfo()
  {
    return alg == 1 ? ((RSAPublicKey)cert.getPublicKey()).getModulus().bitLength() :
           ((DSAPublicKey)cert.getPublicKey()).getParams().getP().bitLength();
  }

  public boolean equals(Object o)
  {
    return o instanceof SSLCert && Arrays.equals(x509, ((SSLCert)o).x509);
  }

  public int hashCode()
  {
    return Arrays.hashCode(x509);
  }
}
