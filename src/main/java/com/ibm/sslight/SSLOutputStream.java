package com.ibm.sslight;

import java.io.IOException;
import java.io.OutputStream;

/**                
 * The class <code>SSLOutputStream</code> aids <code>SSLight</code> in 
 * performing SSL.  This class is used as the OutputStream of the 
 * <code>SSLSocket</code> class.
 *
 * @see com.ibm.sslight.SSLInputStream
 * @see com.ibm.sslight.SSLSocket#getOutputStream
 */

public class SSLOutputStream extends OutputStream
{
  static final String JSKREL   = new String("src/com/ibm/sslight/src/SSLOutputStream.java, Java_SSL.SSLight, jsk4c, jsk4c000615");
  static final String FILEVER  = new String("1.3");
  static final String BUILDDATE= new String("00/07/10 07:13:16");

  private byte[]         one_byte = new byte[1];
  private SSLRecordLayer rl;

  SSLOutputStream(SSLRecordLayer rl)
  {
    this.rl=rl;
  }

  public void close() throws IOException
  {
    // After close, rl is null, so a second close, flush or write throws IOException.
    if( rl == null ) throw new IOException();
    rl.conn.close();
    rl = null;
  }

  public synchronized void flush() throws IOException
  {
    SSLRecordLayer r = rl;
    if( r==null )
        throw new IOException();
    // Flush is sent as an empty write with no buffer and length 0.
    r.write((byte)23,null,0,0,true); //23: application data record
  }

  public synchronized void write(int b) throws IOException
  {
    // Only the low 8 bits are kept; for example, 0x1FF is written as 0xFF.
    one_byte[0]=(byte)b;
    // one_byte is shared by all callers, and the synchronized methods stop concurrent single-byte
    // writes from overwriting it.
    write(one_byte,0,1);
  }

  public void write(byte[] b) throws IOException
  {
    write(b,0,b.length);
  }

  public synchronized void write( byte[] b, int off, int len )
    throws IOException
  {
    SSLRecordLayer r = rl;
    if( r==null )
        throw new IOException();
    r.write((byte)23,b,off,len,true); //23: application data record
  }
}
