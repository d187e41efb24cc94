package com.ibm.gsk_sslight;

import java.io.IOException;
import java.io.OutputStream;

		/*--class--SSLOutputStream-----------------------------------------
		 *
		 * Component : SSLight
		 *
		 * Function  : Subclass of OutputStream which implements write operations
		 *			   on the SSL end of an SSL connection.
		 *
		 *---------------------------------------------------------*/


public class SSLOutputStream extends OutputStream {

										/* Class data							*/
	

	static final String  JSKREL = new String("src/com/ibm/gsk_sslight/src/SSLOutputStream.java, Java_SSL.SSLight, jsk4c, jsk4c991018");
  	static final String  FILEVER = new String("1.3");
	static final String  BUILDDATE = new String("00/01/04 07:59:08");
                                          
										/* Private Data declarations			*/

	private SSLRecordLayer recordLayer;
	/**
	 * Reused by write(int), which is synchronized so that concurrent single-byte writes do not
	 * overwrite each other.
	 */
	private byte[]		   one_byte;

										

/*-method-SSLOutputStream------------------------------------------------------------
 *
 * Function  : Constructor
 *
 *----------------------------------------------------------------------------*/

	SSLOutputStream (SSLRecordLayer rl)
	{
	    
		one_byte = new byte[1];
		recordLayer = rl;
		return;

	}	// <method>SSLOutputStream


/*-method-close----------------------------------------------------------------
 * 
 * Function  : Closes the OutputStream by closing the underlying connection.
 *
 *---------------------------------------------------------------------------*/

	public void close() throws IOException
		{

		if (recordLayer == null)
			throw new IOException();
		// This closes the underlying connection, and the reference is cleared only after that
		// returns. Once cleared, flush and every write throw IOException, and so does a second
		// close.
		recordLayer.conn.close();
		recordLayer = null;
		return;

		}	// <method>close


/*-method-flush----------------------------------------------------------------
 * 
 * Function  : Flush OutputStream
 *
 *---------------------------------------------------------------------------*/

	public synchronized void flush() throws IOException
	{

		SSLRecordLayer rl = recordLayer;
		if	(rl == null)
			throw new IOException();

		// Makes a zero-length write with a null buffer, passing the same content type 23 and final
		// flag as a normal write.
		rl.write( (byte)23, null, 0, 0, true );
		return;

	}	// <method>flush


/*-method-write--------------------------------------------------------------
 * 
 * Function  : Write a single byte.
 *
 *---------------------------------------------------------------------------*/

	public synchronized void write( int b ) throws IOException
	{

		// Only the low 8 bits of b are kept, as OutputStream requires.
		one_byte[0] = (byte)b;
		write( one_byte, 0, 1 );
		return;

	}	// <method>write


/*-method-write-----------------------------------------------------------------
 * 
 * Function  : Write b.length bytes from b[].
 *
 *---------------------------------------------------------------------------*/

	public void write( byte []b ) throws IOException
	{

		// This method is not synchronized itself, but the three-argument write it calls is. A null
		// b throws NullPointerException here, before any stream check.
		write( b, 0, b.length );
		return;

	}	// <method>write


/*-method-write-----------------------------------------------------------------
 * 
 * Function  : Write count bytes from buffer[] starting at first.
 *
 *---------------------------------------------------------------------------*/

	public synchronized void write (byte[] buffer, int first, int count) throws IOException
	{

		SSLRecordLayer rl = recordLayer;
		if	(rl == null)
			throw new IOException();

		// 23 is the SSL record content type for application data. Every write and flush on this
		// stream uses it.
		rl.write( (byte)23, buffer, first, count, true );
		return;

	}	// <method>write


}	// SSLOutputStream
