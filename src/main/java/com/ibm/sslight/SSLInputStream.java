/*
 * Wraps an SSLRecordLayer as an InputStream: the single-byte and whole-array reads funnel into the
 * offset read, which checks state and arguments before handing off to rl.read. Close shuts the
 * connection and clears rl, so later calls throw IOException.
 */
package com.ibm.sslight;

import java.io.IOException;
import java.io.InputStream;

/**                
 * The class <code>SSLInputStream</code> aids <code>SSLight</code> in 
 * performing SSL.  This class is used as the InputStream of the 
 * <code>SSLSocket</code> class. 
 *
 * @see com.ibm.sslight.SSLOutputStream
 * @see com.ibm.sslight.SSLSocket#getInputStream
 */

public class SSLInputStream extends InputStream
{
  static final String JSKREL   = new String("src/com/ibm/sslight/src/SSLInputStream.java, Java_SSL.SSLight, jsk4c, jsk4c000615");
  static final String FILEVER  = new String("1.3");
  static final String BUILDDATE= new String("00/07/10 07:13:16");

  private byte[]        one_byte;
  private SSLRecordLayer rl; 

  SSLInputStream(SSLRecordLayer rl)
  {
    this.rl=rl;
    one_byte=new byte[1];
  }

  public void close() throws IOException
  {
    if( rl==null ) throw new IOException();
    rl.conn.close();
    // Clearing rl marks the stream closed, so a second close throws.
    rl = null;
  }

  public int read(byte[] b) throws IOException
  {
    return read(b,0,b.length);
  }

  public synchronized int read() throws IOException
  {
    if( read(one_byte,0,1)==-1 ) return -1;
    // Masking with 0xff keeps byte values 128 to 255 positive (byte -1 returns 255), leaving -1
    // for end of stream.
    return ((int)one_byte[0])&0xff; 
  }

  public synchronized int read(byte[] b,int off,int len) throws IOException
  {
    // A zero length returns 0.
    SSLRecordLayer r = rl;
    if( r==null || b==null || len<0 )
        throw new IOException();
    if( len==0 ) return 0;
    return r.read(b,off,len);
  }

  public int available() throws IOException
  {
    if( rl==null )
        throw new IOException();
    return rl.available();
  }
}
