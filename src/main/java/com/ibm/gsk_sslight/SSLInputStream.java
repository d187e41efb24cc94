package com.ibm.gsk_sslight;

import java.io.IOException;
import java.io.InputStream;

		/*--class--SSLInputStream------------------------------------------
		 *
		 * Component : SSLight
		 *
		 * Function  : Subclass of InputStream which implements read operations
		 *			   on the SSL end of the connection.
		 *
		 *---------------------------------------------------------*/


public class SSLInputStream extends InputStream {

										/* Class data							*/

	static final String  JSKREL = new String("src/com/ibm/gsk_sslight/src/SSLInputStream.java, Java_SSL.SSLight, jsk4c, jsk4c991018");
	static final String  FILEVER = new String("1.3");
	static final String  BUILDDATE = new String("00/01/04 07:59:08");

										

/*-method-SSLInputStream-------------------------------------------------------------
 *
 * Function  : Constructor
 *
 *----------------------------------------------------------------------------*/

	SSLInputStream (SSLRecordLayer rl) {
	    
	    // Set to null by close. Every public method except read(byte[]) then throws IOException,
	    // so a second close also throws.
	    recordLayer = rl;		// Input from SSLRecordLayer
	    one_byte = new byte[1];
		return;

	}	// <method>SSLInputStream


/*-method-close----------------------------------------------------------------
 * 
 * Function  : Closes the InputStream by closing the underlying connection.
 *
 *---------------------------------------------------------------------------*/

	public void close() throws IOException {

	if ( recordLayer == null )
	    throw new IOException();

	// This closes the underlying connection, not just this stream. The reference is dropped only
	// after that close returns, so a failed close leaves the stream usable.
	recordLayer.conn.close();
	recordLayer = null;
	return;

	}	// <method>close


/*-method-read-----------------------------------------------------------------
 * 
 * Function  : Reads up to b.length bytes into b[].
 * Arguments : b, the byte array to read into
 * Returns   : The number of bytes read, or -1 if EOF
 *
 *---------------------------------------------------------------------------*/

    public int read(byte[] b) throws IOException
	{

		// An empty array means len 0, for which the three-argument read returns 0.
		return( read(b, 0, b.length) );

	}	// <method>read


/*-method-read-----------------------------------------------------------------
 * 
 * Function  : Reads a single byte.
 * Arguments : none
 * Returns   : the byte in a 32-bit integer, or -1 if EOF
 *
 *---------------------------------------------------------------------------*/

	public synchronized int read () throws IOException	{
	    
		// Masking with 0xFF maps the byte -1 to 255, keeping a real byte apart from the -1
		// end-of-stream value.
		if	(read(one_byte, 0, 1) == -1)
			return( -1 );
		else
			return( (int)(one_byte[0] & 0xFF) );

	}	// <method>read

/*-method-read-----------------------------------------------------------------
 * 
 * Function  : Reads up to len bytes into b[] starting at offset
 *
 *---------------------------------------------------------------------------*/

	public synchronized int read( byte[] b, int offset, int len ) throws IOException
		{
		  
		// A closed stream, a null buffer or a negative length is an error.
		//
		SSLRecordLayer rl = recordLayer;
		if	(rl == null || b == null || len < 0)
			throw new IOException();
		if	(len == 0)
			return( 0 );
		return( rl.read( b, offset, len ) );

	}	// <method>read

/*-method-available------------------------------------------------------------
 * 
 * Function  : Returns the number of available bytes which can be read without
 *			   blocking.
 *
 *---------------------------------------------------------------------------*/

    public int available() throws IOException	{
	    
	    	if (recordLayer == null)
		throw new IOException();
            return recordLayer.available();

	}	// <method>available

												/* Private Data Definitions             */


  private SSLRecordLayer recordLayer;
  /**
   * One buffer per stream is reused by read(). That method is synchronized, so two single-byte
   * reads cannot overwrite each other's byte.
   */
  private byte[]		 one_byte;

}	// SSLInputStream
