package com.ibm.gsk_sslight;

import java.io.IOException;

/**
 * Carries a category and an error code, plus optional details: a cause, up to two copied byte
 * ranges and one int. Only code in this package can build one with details; everyone else reads
 * them through the getters.
 */
public class SSLException  extends java.io.IOException  {
										/* Class data							*/

	// Class Versioning information
	//
	static final String		JSKREL      = new String("src/com/ibm/gsk_sslight/src/SSLException.java, Java_SSL.SSLight, jsk4c, jsk4c991018");
	static final String		FILEVER		= new String("1.7");
	static final String		BUILDDATE	= new String("00/01/04 07:59:07");
							  
	// Values for the field <category>
	//
	public static final int  	 PEERCONNECTIONTERMINATION	= 0;
	public static final int		MESSAGEFORMAT				= 1;
	public static final int		CONNECTIONESTABLISHMENT		= 2;
	public static final int		PEERCERTIFICATE				= 3;
	public static final int		TRUSTPOLICY					= 4;
	public static final int		CERTIFICATE					= 5;
	public static final int		TIMEREXPIRED				= 6;
	public static final int		INTERFACEERROR				= 7;
	public static final int		INTERNALPROCESSINGERROR		= 8;
	public static final int		UNEXPECTEDMESSAGE			= 10;
	public static final int		BADRECORDMAC				= 20;
	public static final int		DECOMPRESSIONFAILURE		= 30;
	public static final int		HANDSHAKEFAILURE			= 40;
	public static final int		NOCERTIFCATE				= 41;
	public static final int		BADCERTIFICATE				= 42;
	public static final int		UNSUPPORTEDCERTIFICATE		= 43;
	public static final int		CERTIFICATEREVOKED			= 44;
	public static final int		CERTIFICATEEXPIRED			= 45;
	public static final int		CERTIFICATEUNKNOWN			= 46;
	public static final int		ILLEGALPARAMETER			= 47;
	
	// Values for the field <error>
	//
	public static final int		AFTERCERTIFICATEVALIDITYPERIOD                 = 1001;
	public static final int		APPLICATIONREJECTED                             = 1002;
	public static final int		BEFORECERTIFICATEVALIDITYPERIOD                 = 1003;
	public static final int		CIPHERSUITEANDCERTIFICATEPUBLICKEYALGINCOMPATIBLE	= 1004;
	public static final int		CLIENTAUTHENTICATIONINVALIDWITHANONYMOUSSERVER  = 1005;
	public static final int		CONNECTTIMER                                    = 1006;
	public static final int		COULDNOTSATISFYREQUESTEDCIPHERSUITE             = 1007;
	public static final int		COULDNOTVALIDATESIGNATURE                       = 1008;
	public static final int		EXCEPTIONOCCURRED                               = 1009;
	public static final int		IMPROPERX509FORMAT                              = 1010;
	public static final int		INCOMPATIBLELENGTHS                             = 1011;
	public static final int		INVALIDPARAMETER                                = 1012;
	public static final int		ISSUERSUBJECTNOTEQUALTOSUBJECTISSUER            = 1013;
	public static final int		LENGTHTOOLONG                                   = 1014;
	public static final int		LENGTHTOOSHORT                                  = 1015;
	public static final int		NOCIPHERSUITESPECIFIED                          = 1016;
	public static final int		PEERCERTIFICATECHAINNOTTRUSTED                  = 1017;
	public static final int		PROTOCOLVIOLATION                               = 1018;
	public static final int		REESTABLISHEDSESSIONCIPHERSUITEWRONG            = 1019;
	public static final int		SERVERREQUESTNOTCONSISTENTWITHSELECTEDCIPHERSUITE	= 1020;
	public static final int		SIGNATUREFORMATINCORRECT                        = 1021;
	public static final int		SIGNATURELENGTHINCORRECT                        = 1022;
	public static final int		SIGNATUREPROBLEMONSERVERKEYEXCHANGE             = 1023;
	public static final int		SUBJECTNOTSIGNEDBYISSUER                        = 1024;
	public static final int		UNSUPPORTEDCIPHERSUITE                          = 1025;
	public static final int		UNSUPPORTEDCOMPRESSIONMETHOD                    = 1026;
	public static final int		UNSUPPORTEDPUBLICKEYALG                         = 1027;
	public static final int		UNSUPPORTEDSIGNINGALG                           = 1028;
	public static final int		UNSUPPORTEDVALUE                                = 1029;
	public static final int		UNSUPPORTEDVERSION                              = 1030;
	public static final int		VERIFICATIONOFNEGOTIATEDCIPHERALGORITHMSFAILED  = 1031;
	public static final int		SERVERREJECTEDSTEPUP                            = 1032;
	
											
	// Exception object variables
	//
	private int			category;				// Exception category
	private int			error;					// Exception condition

	private Exception	cause;
	
	/**
	 * These hold copies made by createByte, never the caller's array. Each stays null when no byte
	 * range was given or when the copy failed.
	 */
	private byte[]	firstBytes;
	private byte[]	secondBytes;
	/**
	 * Zero unless a constructor or setInt1 supplies a value.
	 */
	private int		intValue;
	private long	timeCreated;
	
/*-method-SSLException--------------------------------------------------------------
 * 
 * Function  : Default class constructor.
 *
 *----------------------------------------------------------------------------*/
public SSLException() {
    
	// Perform default initialization
    //
	super();
	
}    // <method>SSLException


/*-method-SSLException--------------------------------------------------------------
 * 
 * Function  :	Constructor.  It uses this argument to build the Exception 
 *				object.
 *
 *
 *----------------------------------------------------------------------------*/
	SSLException (int cat, int err)
    {
	    
	    // Initialize the object
        //
	    initialize( cat, err );

    }    // <method>SSLException


    SSLException (int cat, int err, Exception callStack )
    {
	    
	    // Initialize the object
        //
	    initialize( cat, err );

		// This must come after initialize, which resets cause to null; swapping the order would
		// lose it. The same holds for the byte and int fields set in the constructors below.
		cause	= callStack;

    }    // <method>SSLException

    SSLException (int cat, int err, byte []bytes, int beg, int len )
    {
	    
	    // Initialize the object
        //
	    initialize( cat, err );

	    firstBytes  = createByte( bytes, beg, len );

    }    // <method>SSLException

    SSLException (int cat, int err, byte []bytes, int beg, int len, byte []bytes2, int beg2, int len2 )
    {
	    
	    // Initialize the object
        //
	    initialize( cat, err );

	    firstBytes  = createByte( bytes, beg, len );
	    secondBytes = createByte( bytes2, beg2, len2 );

    }    // <method>SSLException

    SSLException (int cat, int err, int val )
    {
	    
	    // Initialize the object
        //
	    initialize( cat, err );

	    intValue = val;

    }    // <method>SSLException

    SSLException (int cat, int err, byte []bytes, int beg, int len, int val )
    {
	    
	    // Initialize the object
        //
	    initialize( cat, err );

	    firstBytes = createByte( bytes, beg, len );
	    intValue   = val;

    }    // <method>SSLException





/*-method-getCategory-----------------------------------------------------------
 *
 * Function  : Method to return value of error category.
 *
 *----------------------------------------------------------------------------*/
public int getCategory()
	{

		return (category);

	}    // <method>getCategory


/*-method-getError--------------------------------------------------------------
 *
 * Function  : Method to return value of error condition.
 *
 *----------------------------------------------------------------------------*/
public int getError()
	{

		return (error);

	}    // <method>getError


/*-method-getInt1--------------------------------------------------------------
 *
 * Function  : Method to return value of the integer
 *
 *----------------------------------------------------------------------------*/
public int getInt1()
	{

		return( intValue );

	}    // <method>getInt1




/*-method-getByte1--------------------------------------------------------------
 *
 * Function  : Method to return a copy of the first array of bytes.
 *
 *----------------------------------------------------------------------------*/
public byte []getByte1()
	{
		// Returns a fresh copy so a caller cannot change the bytes held by the exception.
		if	(firstBytes == null)
			return( null );

		byte []tmp = new byte[firstBytes.length];
		
		
		
		System.arraycopy( firstBytes, 0, tmp, 0, firstBytes.length );
		return( tmp );

	}    // <method>getByte1


/*-method-getByte2--------------------------------------------------------------
 *
 * Function  : Method to return a copy of the second array of bytes.
 *
 *----------------------------------------------------------------------------*/
public byte []getByte2()
	{
		if	(secondBytes == null)
			return( null );

		byte []tmp = new byte[secondBytes.length];
		
		
		
		System.arraycopy( secondBytes, 0, tmp, 0, secondBytes.length );
		return( tmp );

	}    // <method>getByte2



//-------------------------
// Private Methods
//

/*-method-initialize---------------------------------------------------------
 * 
 * Function  : Perform processing to initialize the object.  This is called by
 *				all non-default constructors.
 *
 *---------------------------------------------------------------------------*/
private void initialize (int cat, int err)
{
	// Every non-default constructor calls this first and then sets its own detail fields, because
	// the resets below would wipe anything set earlier. The default constructor skips it and
	// leaves all fields at their Java defaults.
	timeCreated = System.currentTimeMillis();
											
	setCategory(cat);						
	error 	 = err;
	
	cause    	= null;
	firstBytes	= null;
	secondBytes	= null;
	intValue	= 0;

										
}    // <method>initialize


/*-method-log------------------------------------------------------------------
 * 
 * Function  : Processing for logging the exception.  Currently does nothing.
 *
 *---------------------------------------------------------------------------*/
private void log ()
	{

		return;

	}    // <method>log


/*-method-setCategory---------------------------------------------------------
 *
 * Function  : Method to set value of the error category.
 *
 *---------------------------------------------------------------------------*/
void setCategory( int cat )
	{

		this.category = cat;
		return;

	}    // <method>setCategory


/*-method-setInt1--------------------------------------------------------------
 *
 * Function  : Method to set value of intValue;
 *
 *---------------------------------------------------------------------------*/
void setInt1( int val )
	{

		this.intValue = val;
		return;

	}    // <method>setInt1


/*-method-setFirstBytes--------------------------------------------------------------
 *
 * Function  : Method to set value of a new byte array.
 *
 *---------------------------------------------------------------------------*/
private void setFirstBytes( byte []bytes, int beg, int len )
	{

		firstBytes  = createByte( bytes, beg, len );
		return;

	}    // <method>setFirstBytes




/*-method-setSecondBytes--------------------------------------------------------------
 *
 * Function  : Method to set value of a new byte array.
 *
 *---------------------------------------------------------------------------*/
private void setSecondBytes( byte []bytes, int beg, int len )
	{

		secondBytes  = createByte( bytes, beg, len );

		return;

	}    // <method>setSecondBytes




	private byte[] createByte( byte []bytes, int beg, int len )
		{
			// Create an exception byte array appropriate for carrying
			// the exception information.  The length is truncated to
			// what the given byte array holds; if the copy fails the
			// result is null.
			//
			byte []tmpBytes    = null;
			// Clamp the length to what the source holds from beg onward. Example: length 10, beg
			// 4, len 10 gives 4 + 10 = 14 > 10, so 10 - 4 = 6 bytes are copied. A beg at or past
			// the end gives an empty array, not null.
			int	   bytesLenUse = 0;
			
			
			if	(beg >= bytes.length)
				bytesLenUse = 0;
			else
				if	(bytes.length >= beg + len)
					bytesLenUse = len;
				else
					bytesLenUse = bytes.length - beg;

			
			

			// A negative beg or len makes the allocation or the arraycopy throw. That is caught
			// here and turned into a null result, so it never escapes from a constructor.
			try {
    			tmpBytes = new byte[bytesLenUse];
				System.arraycopy( bytes, beg, tmpBytes, 0, bytesLenUse );
				
			}	// :try
			catch	(Exception e) {
				tmpBytes = null;
			}	// :e
			
			return( tmpBytes );

		}

}    // SSLException
