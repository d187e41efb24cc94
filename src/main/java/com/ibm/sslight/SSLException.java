package com.ibm.sslight;

import java.io.IOException;
import java.util.Date;

/**
 * Class SSLException primarily provides constants describing where/when/why a
 * socket exception may occur.  SSLException extends IOException for
 * transparent use by a socket lying above an SSLConnection. Each exception
 * logs its details to standard output when it is created.
 */
public class SSLException extends IOException
{
  /**
   * These three strings only identify the build and are never read by this class.
   */
  static final String JSKREL   = new String("src/com/ibm/sslight/src/SSLException.java, Java_SSL.SSLight, jsk4c, jsk4c000615");
  static final String FILEVER  = new String("1.7");
  static final String BUILDDATE= new String("00/07/10 07:13:15");

  /***********************  Error categories and protocol alert codes
   */
  public static final int PEERCONNECTIONTERMINATION = 0;
  /**
   * Categories run from 0 to 8; log prints a name for these values and asterisks for any other.
   */
  public static final int MESSAGEFORMAT             = 1;
  public static final int CONNECTIONESTABLISHMENT   = 2;
  public static final int PEERCERTIFICATE           = 3;
  public static final int TRUSTPOLICY               = 4;
  public static final int CERTIFICATE               = 5;
  public static final int TIMEREXPIRED              = 6;
  public static final int INTERFACEERROR            = 7;
  public static final int INTERNALPROCESSINGERROR   = 8;

  /**
   * Values 10 to 47 are the alert codes and 1001 upward are internal codes; both share the error
   * field, so every value must stay distinct.
   */
  public static final int UNEXPECTEDMESSAGE = 10;

  public static final int BADRECORDMAC = 20;

  public static final int DECOMPRESSIONFAILURE = 30;

  public static final int HANDSHAKEFAILURE            = 40;
  public static final int NOCERTIFCATE                = 41;
  public static final int BADCERTIFICATE              = 42;
  public static final int UNSUPPORTEDCERTIFICATE      = 43;
  public static final int CERTIFICATEREVOKED          = 44;
  public static final int CERTIFICATEEXPIRED          = 45;
  public static final int CERTIFICATEUNKNOWN          = 46;
  public static final int ILLEGALPARAMETER            = 47;

  /***********************  Internal error codes
   */
  public static final int AFTERCERTIFICATEVALIDITYPERIOD = 1001;     
  /***((CERTIFICATE) Attempt to use certificate after valid period expired
   */
  public static final int APPLICATIONREJECTED = 1002;
  /***((TRUSTPOLICY) Local application rejected this connection
   */
  public static final int BEFORECERTIFICATEVALIDITYPERIOD = 1003;                 
  /***((CERTIFICATE) Attempt to use certificate before valid period began
   */
  public static final int CIPHERSUITEANDCERTIFICATEPUBLICKEYALGINCOMPATIBLE = 1004;
  /***((HANDSHAKEFAILURE) Certificate keys crypto algorithm and selected 
   ***CipherSuite cryptographic algorithm do not match for given cipher suite
   */
  public static final int CLIENTAUTHENTICATIONINVALIDWITHANONYMOUSSERVER = 1005;
  /***((HANDSHAKEFAILURE) mismatch diff between client & server returned cipher
   */
  public static final int CONNECTTIMER = 1006;
  /***((CONNECTIONESTABLISHMENT) Timer expired before connect could complete
   */
  public static final int COULDNOTSATISFYREQUESTEDCIPHERSUITE = 1007;
  /***((HANDSHAKEFAILURE) WRONG CIPHERSUITE PROPOSED BY CLIENT
   */
  public static final int COULDNOTVALIDATESIGNATURE = 1008;
  /***((CERTIFICATE) Failed signature validation when using certificate  
   */
  public static final int EXCEPTIONOCCURRED = 1009;               
  /***(INTERNALPROCESSINGERROR) Unexpected exception
   */
  public static final int IMPROPERX509FORMAT = 1010;             
  /***((CERTIFICATE) Improper format or encoding of X509 certificate
   */
  public static final int INCOMPATIBLELENGTHS = 1011;             
  /***(MESSAGEFORMAT) Incompatible Lengths of key and modulus
   */
  public static final int INVALIDPARAMETER = 1012;
  /***(INTERFACEERROR) Parameter of legal value or type is not legal for given context
   */
  public static final int ISSUERSUBJECTNOTEQUALTOSUBJECTISSUER = 1013;
  /***((TRUSTPOLICY) Subject/Issuer Name doesn’t match Issuer/Subject name passed to trust service
   */
  public static final int LENGTHTOOLONG = 1014;             
  /***(MESSAGEFORMAT) buffer from peer has length that is too long
   */
  public static final int LENGTHTOOSHORT = 1015;             
  /***(MESSAGEFORMAT) Too few bytes in message field to hold message
   */
  public static final int NOCIPHERSUITESPECIFIED = 1016;
  /***(HANDSHAKEFAILURE) no common cipher suites avaialable
   */
  public static final int PEERCERTIFICATECHAINNOTTRUSTED = 1017;
  /***((PEERCERTIFICATE) Chain of trusted certificates does not hold for a peer certificate
   */
  public static final int PROTOCOLVIOLATION = 1018;             
  /***(MESSAGEFORMAT) protocol error
   */
  public static final int REESTABLISHEDSESSIONCIPHERSUITEWRONG = 1019;
  /***((UNEXPECTEDMESSAGE) Incorrect cipher suite for reestablished connection
   */
  public static final int SERVERREQUESTNOTCONSISTENTWITHSELECTEDCIPHERSUITE = 1020;
  /***((HANDSHAKEFAILURE) Servers certificate request is inconsistent with the fixed DH parms
   */
  public static final int SIGNATUREFORMATINCORRECT = 1021;
  /***((MESSAGEFORMAT) ASN.1 parity bits are shifted MSB, RSA only allows PKCS1.
   */
  public static final int SIGNATURELENGTHINCORRECT = 1022; 
  /***((MESSAGEFORMAT) ASN.1 encoding of signature not decode to 128 bytes exactly
   */
  public static final int SIGNATUREPROBLEMONSERVERKEYEXCHANGE = 1023;
  /***((HANDSHAKEFAILURE) Signature problem on servers key exchange
   */
  public static final int SUBJECTNOTSIGNEDBYISSUER = 1024;                     
  /***((CERTIFICATE) Certificate signature failed
   */
  public static final int UNSUPPORTEDCIPHERSUITE = 1025;
  /***((HANDSHAKEFAILURE) unsupported cipher selected by server
   */
  public static final int UNSUPPORTEDCOMPRESSIONMETHOD = 1026;
  /***((COMPRESSIONFAILURE) Compression algorithm selected by server is not supported 
   */
  public static final int UNSUPPORTEDPUBLICKEYALG = 1027;
  /***((CERTIFICATE) MD5 not supported to verify signature on certificate signed by root CA
   */
  public static final int UNSUPPORTEDSIGNINGALG = 1028;
  /**((CERTIFICATE) public key algorithm means signature is not supported. Only RSA supported.
   */
  public static final int UNSUPPORTEDVALUE = 1029;                             
  /***(MESSAGEFORMAT) unsupported value for field
   */
  public static final int UNSUPPORTEDVERSION = 1030;
  /***((HANDSHAKEFAILURE) Unsupported version of SSL
   */
  public static final int VERIFICATIONOFNEGOTIATEDCIPHERALGORITHMSFAILED = 1031; 
  /***((HANDSHAKEFAILURE) 
   */
  public static final int SERVERREJECTEDSTEPUP = 1032; 
  /***((HANDSHAKEFAILURE) 
   */

  private int       category;
  private int       error;  //exceptionCode, a constant above
  private Exception e;      //The exception that occurred if any
  private byte      byte1[]; //byte buffer, i.e. message sent to peer
  private byte      byte2[]; //another byte buffer
  private int       int1;   //integer for additional info, i.e. length 
                            //of message required by a stated length in the
                            //ASN.1 format field specifing the length.
  private long  timeCreated;//time it was created 

  /**
   * This constructor skips initialize and log, so nothing is printed, category and error stay 0,
   * timeCreated stays 0 and both buffers stay null.
   */
  public SSLException(){ }

  /**
   * Every other constructor calls initialize first and log last, so the printout shows all fields
   * set in between.
   */
  SSLException(int category, int error)
  {
    initialize(category,error);
    log();
  }

  SSLException(int category, int error,Exception e)
  {
    initialize(category,error);
    // e is set after initialize because initialize clears it to null.
    this.e=e;
    log();
  }

  SSLException(int category, int error, byte bytes1[],int off1, int len1)
  {
    initialize(category,error);
    // Only a copy of the given range is kept, so later changes to the caller's array do not alter
    // what is logged or returned.
    setByte1(bytes1,off1,len1);
    log();
  }

  SSLException(int category, int error, byte bytes1[],int off1,int len1,
               byte bytes2[],int off2,int len2)
  {
    initialize(category,error);
    setByte1(bytes1,off1,len1);
    setByte2(bytes2,off2,len2);
    log();
  }

  SSLException(int category, int error, int int1)
  {
    initialize(category,error);
    // int1 is 0 whenever a constructor does not set it.
    this.int1=int1;
    log();
  }

  SSLException(int category, int error, byte[] bytes, 
               int off, int len,  int int1)
  {
    initialize(category,error);
    setByte1(bytes, off, len);
    this.int1=int1;
    log();
  }

  /*------------------------ PUBLIC GETTERS ------------------------*/
  public int getCategory()
  {
    return category;
  }

  /**
   * Returns appropriate int error constant
   */
  public int getError()
  {
    return error;
  }

  public int getInt1()
  {
    return int1;
  }

  public byte[] getByte1()
  {
    // Callers get a copy, so changes to the result leave the stored buffer untouched. byte1 is
    // null unless a constructor taking a byte array was used, and then null is returned.
    if( byte1 == null ) return null;
    byte temp[] = new byte[byte1.length];
    System.arraycopy(byte1,0,temp,0,byte1.length);
    return temp;
  }

  public byte[] getByte2()
  {
    // The same holds here, but byte2 is set only by the constructor taking two buffers.
    if( byte2 == null ) return null;
    byte temp[] = new byte[byte2.length];
    System.arraycopy(byte2,0,temp,0,byte2.length);
    return temp;
  }

  /*------------------------- PRIVATE METHODS ----------------------*/

  private void initialize(int category, int error)
  {
    // The time is recorded once, at construction. Calling setCategory or setInt1 later does not
    // log again, so the printout keeps the earlier values.
    timeCreated = System.currentTimeMillis();
    setCategory(category);
    this.error = error;
    e          = null;
    byte1      = null;
    byte2      = null;
    int1       = 0;
  }

  private void log()
  {
    // The stack trace goes to standard error while the details below go to standard output, so the
    // two can appear interleaved or in separate logs.
    printStackTrace();

    {
      String              cat_name;
      // Only category values 0 to 8 have names here.
      switch(category)
      {
        case PEERCONNECTIONTERMINATION :
          cat_name= "PEERCONNECTIONTERMINATION";
          break;
        case MESSAGEFORMAT :
          cat_name= "MESSAGEFORMAT";
          break;
        case CONNECTIONESTABLISHMENT   :
          cat_name= "CONNECTIONESTABLISHMENT";
          break;
        case PEERCERTIFICATE           :
          cat_name= "PEERCERTIFICATE";
          break;
        case TRUSTPOLICY               :
          cat_name= "TRUSTPOLICY";
          break;
        case CERTIFICATE               :
          cat_name= "CERTIFICATE";
          break;
        case TIMEREXPIRED              :
          cat_name= "TIMEREXPIRED";
          break;
        case INTERFACEERROR            :
          cat_name= "INTERFACEERROR";
          break;
        case INTERNALPROCESSINGERROR   :
          cat_name= "INTERNALPROCESSINGERROR";
          break;
        default:
          // The asterisk fallback is as wide as the longest error name, so the printed columns
          // stay aligned.
          cat_name= "*************************************************";
      }

      String             err_name;
      // A new error code needs its own case, padded to the same width, or it is logged as
      // asterisks. Category values 0 to 8 passed as an error also log as asterisks.
      switch(error)
      {
        case DECOMPRESSIONFAILURE  : 
          err_name= "DECOMPRESSIONFAILURE                             ";  
          break;
        case HANDSHAKEFAILURE      : 
          err_name= "HANDSHAKEFAILURE                                 ";
          break;
        case BADRECORDMAC          : 
          err_name= "BADRECORDMAC                                     ";
          break;
        case UNEXPECTEDMESSAGE     : 
          err_name= "UNEXPECTEDMESSAGE                                ";
          break;
        case ILLEGALPARAMETER      : 
          err_name= "ILLEGALPARAMETER                                 ";
          break;

        case NOCERTIFCATE        : 
          err_name= "NOCERTIFCATE                                     ";
          break;
        case BADCERTIFICATE              : 
          err_name= "BADCERTIFICATE                                   ";
          break;
        case UNSUPPORTEDCERTIFICATE        : 
          err_name= "UNSUPPORTEDCERTIFICATE                           ";
          break;
        case CERTIFICATEREVOKED      : 
          err_name= "CERTIFICATEREVOKED                               ";
          break;
        case CERTIFICATEEXPIRED     : 
          err_name= "CERTIFICATEEXPIRED                               ";
          break;
        case CERTIFICATEUNKNOWN    : 
          err_name= "CERTIFICATEUNKNOWN                               ";
          break;

        case APPLICATIONREJECTED     : 
          err_name= "APPLICATIONREJECTED                              ";
          break;
        case AFTERCERTIFICATEVALIDITYPERIOD        : 
          err_name= "AFTERCERTIFICATEVALIDITYPERIOD                   ";
          break;
        case BEFORECERTIFICATEVALIDITYPERIOD : 
          err_name= "BEFORECERTIFICATEVALIDITYPERIOD                  ";
          break;
        case CIPHERSUITEANDCERTIFICATEPUBLICKEYALGINCOMPATIBLE    : 
          err_name= "CIPHERSUITEANDCERTIFICATEPUBLICKEYALGINCOMPATIBLE";
          break;
        case CLIENTAUTHENTICATIONINVALIDWITHANONYMOUSSERVER       : 
          err_name= "CLIENTAUTHENTICATIONINVALIDWITHANONYMOUSSERVER   ";
          break;
        case CONNECTTIMER                : 
          err_name= "CONNECTTIMER                                     ";
          break;
        case COULDNOTSATISFYREQUESTEDCIPHERSUITE : 
          err_name= "COULDNOTSATISFYREQUESTEDCIPHERSUITE              ";
          break;
        case NOCIPHERSUITESPECIFIED : 
          err_name= "NOCIPHERSUITESPECIFIED                           ";
          break;
        case PEERCERTIFICATECHAINNOTTRUSTED: 
          err_name= "PEERCERTIFICATECHAINNOTTRUSTED                   ";
          break;
        case PROTOCOLVIOLATION                 : 
          err_name= "PROTOCOLVIOLATION                                ";
          break;
        case REESTABLISHEDSESSIONCIPHERSUITEWRONG : 
          err_name= "REESTABLISHEDSESSIONCIPHERSUITEWRONG             ";
          break;
        case SERVERREQUESTNOTCONSISTENTWITHSELECTEDCIPHERSUITE : 
          err_name= "SERVERREQUESTNOTCONSISTENTWITHSELECTEDCIPHERSUITE";
          break;
        case SIGNATUREFORMATINCORRECT : 
          err_name= "SIGNATUREFORMATINCORRECT                         ";
          break;
        case SIGNATURELENGTHINCORRECT         : 
          err_name= "SIGNATURELENGTHINCORRECT                         ";
          break;
        case SIGNATUREPROBLEMONSERVERKEYEXCHANGE  : 
          err_name= "SIGNATUREPROBLEMONSERVERKEYEXCHANGE              ";
          break;
        case UNSUPPORTEDCIPHERSUITE          : 
          err_name= "UNSUPPORTEDCIPHERSUITE                           ";
          break;
        case UNSUPPORTEDCOMPRESSIONMETHOD        : 
          err_name= "UNSUPPORTEDCOMPRESSIONMETHOD                     ";
          break;
        case UNSUPPORTEDPUBLICKEYALG           : 
          err_name= "UNSUPPORTEDPUBLICKEYALG                          ";
          break;
        case UNSUPPORTEDSIGNINGALG                : 
          err_name= "UNSUPPORTEDSIGNINGALG                            ";
          break;
        case UNSUPPORTEDVALUE                    : 
          err_name= "UNSUPPORTEDVALUE                                 ";
          break;
        case UNSUPPORTEDVERSION                   : 
          err_name= "UNSUPPORTEDVERSION                               ";
          break;
        case VERIFICATIONOFNEGOTIATEDCIPHERALGORITHMSFAILED: 
          err_name= "VERIFICATIONOFNEGOTIATEDCIPHERALGORITHMSFAILED   ";
          break;

        case ISSUERSUBJECTNOTEQUALTOSUBJECTISSUER    :
          err_name= "ISSUERSUBJECTNOTEQUALTOSUBJECTISSUER             ";
          break;
        case IMPROPERX509FORMAT   :
          err_name= "IMPROPERX509FORMAT                               ";
          break;
        case SUBJECTNOTSIGNEDBYISSUER   :
          err_name= "SUBJECTNOTSIGNEDBYISSUER                         ";
          break;
        case COULDNOTVALIDATESIGNATURE   :
          err_name= "COULDNOTVALIDATESIGNATURE                        ";
          break;

        case SERVERREJECTEDSTEPUP     :
          err_name= "SERVERREJECTEDSTEPUP                             ";
          break;
        case EXCEPTIONOCCURRED             : 
          err_name= "EXCEPTIONOCCURRED                                ";
          break;

        case LENGTHTOOLONG               :
          err_name= "LENGTHTOOLONG                                    ";
            break;

        case LENGTHTOOSHORT              :
          err_name= "LENGTHTOOSHORT                                   ";
          break;

        case INCOMPATIBLELENGTHS               :
          err_name= "INCOMPATIBLELENGTHS                              ";
          break;

        case INVALIDPARAMETER               :
          err_name= "INVALIDPARAMETER                                 ";
          break;
        default:
          err_name= "*************************************************";
      }

      // No message is passed to the superclass, so this prints only the class name.
      System.out.println(
            this
            +"\n time created="+new Date(timeCreated)
            +"\n category="+category+"  "+cat_name
            +"\n error="+error+"  "+err_name
            +"\n int1 ="+int1
      );
    }

    // The line is printed even when no cause was given, and then shows "e=null".
    System.out.println(" e="+e);
    if( e != null ) e.printStackTrace();
    // Empty buffers are skipped, for example one built from an offset past the end of its array.
    if( byte1 != null && byte1.length > 0 )
        Debug.printBytes("byte1",byte1);
    if( byte2 != null && byte2.length > 0 )
        Debug.printBytes("byte2",byte2);
  }

  /**
   * This and setInt1 are package-private and may change fields after log has run.
   */
  void setCategory(int category)
  {
    this.category = category;
  }

  void setInt1(int int1)
  {
    this.int1 = int1;
  }

  private void setByte1(byte bytes[],int off, int len)
  {
    byte1 = createByte(bytes,off,len);
  }

  private void setByte2(byte bytes[],int off,int len)
  {
    byte2 = createByte(bytes,off,len);
  }

  //Creates and returns copy of subarray of byte a, 
  //returns null if size is illegal
  private byte[] createByte(byte A[], int off, int len)
  {
    byte  temp[] = null; //For return value
    int   newlen;
    // The range is clipped to the end of A. For example, with A.length 10, off 6 and len 8,
    // off+len is 14, so newlen becomes 4 and bytes 6 to 9 are copied. With off 12, newlen is 0 and
    // an empty array results.
    if( off >= A.length )
        newlen=0;
    else if( A.length >= off+len )
        newlen=len;
    else
        newlen=A.length-off;

    try
    {
      // A negative offset or length makes the allocation or the copy throw. The error is printed
      // and null is stored instead of the exception failing.
      temp = new byte[newlen];
      System.arraycopy(A,off,temp,0,newlen);
    }
    catch(Exception e)
    {
      temp=null;
      e.printStackTrace();
    }
    return temp;
  }
}
