/*
 * Low-level helpers for the SSL code: big-endian and little-endian integer packing, a random
 * generator, hand-written SHA-1 and MD5, RC4, JDK-backed RC2, DES and MD2, RSA with PKCS#1-style
 * block padding, RSA key generation, and bit extraction from 7-bit strings. Everything is static;
 * the only shared state is the random seed and generator, guarded by locking on seed. The RC4 and
 * block-cipher helpers keep their running state in the arrays or Cipher objects the caller owns,
 * so each traffic direction needs its own.
 */
package com.ibm.sslight;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Tool Box.

final class Util
{
  static final String JSKREL   = new String("");
  static final String FILEVER  = new String("");
  static final String BUILDDATE= new String("");
  static final String Opts     = new String("");

  /**
   * Compares n bytes with no bounds checks beyond the array's own; n of 0 or less returns true.
   */
  static boolean cmp(byte[] b1,int off1,byte[] b2,int off2,int n)
  {
    while(--n>=0)
      if(b1[off1++]!=b2[off2++])
	return(false);
    return(true);
  }

  /**
   * Reads n big-endian bytes as an int, for example 0x01 0x02 with n 2 gives 258; the do-while
   * needs n of at least 1, and n above 4 loses the high bytes.
   */
  static int msbf(byte[] data,int off,int n)
  {
    int v=0;

    do
      v|=((int)data[off++]&0xff)<<(n=n-1)*8;
    while(n>0);
    return(v);
  }

  static int msbf2(byte[] data,int i)
  {
    return(((int)data[i]&0xff)<< 8|
           ((int)data[i+1]&0xff));
  }

  /**
   * Writes the low n bytes of v big-endian; for example v 0x0102 with n 2 writes 0x01 then 0x02.
   */
  static void msbf(int v,byte[] data,int off,int n)
  {
    do
      data[off++]=(byte)(v>>>(n=n-1)*8);
    while(n>0);
  }

  static void msbf4(int v,byte[] data,int i)
  {
    data[  i]=(byte)(v>>>24);
    data[i+1]=(byte)(v>>>16);
    data[i+2]=(byte)(v>>>8);
    data[i+3]=(byte)v;
  }

  static void msbf2(int v,byte[] data,int i)
  {
    data[  i]=(byte)(v>>>8);
    data[i+1]=(byte)v;
  }

  public static void msbf(long v,byte[] data,int i,int n)
  {
    do
      data[i++]=(byte)(v>>>(n=n-1)*8);
    while(n>0);
  }

  /**
   * Little-endian counterpart of msbf: byte i is the least significant, so 0x02 0x01 with n 2
   * gives 258.
   */
  static int lsbf(byte[] data,int i,int n)
  {
    int v=0;

    do
      v|=((int)data[i+(n=n-1)]&0xff)<<n*8;
    while(n>0);
    return(v);
  }

  /**
   * The top byte is not masked because shifting it by 24 pushes its sign extension out of the int.
   */
  static int lsbf4(byte[] data,int i)
  {
    return(((int)data[i]&0xff)    |
	   ((int)data[i+1]&0xff)<< 8|
           ((int)data[i+2]&0xff)<<16|
           ((int)data[i+3])     <<24);
  }

  static void lsbf4(int v,byte[] data,int i)
  {
    data[  i]=(byte)v;
    data[i+1]=(byte)(v>>> 8);
    data[i+2]=(byte)(v>>>16);
    data[i+3]=(byte)(v>>>24);
  }

  static void lsbf2(int v,byte[] data,int i)
  {
    data[  i]=(byte)v;
    data[i+1]=(byte)(v>>>8);
  }

  // Seeds the generator from SecureRandom.
  static void trng(byte[] to,int off,int len)
  {
    // A fresh SecureRandom's generateSeed fills exactly len bytes at off.
    System.arraycopy(new SecureRandom().generateSeed(len),0,to,off,len);
  }

  private static byte[] seed=new byte[32];
  private static int    ri;
  static int            trMix=128;
  private static final SecureRandom rng=new SecureRandom();

  /**
   * The seed is filled from the system source, then hashed in place with MD5, which rewrites only
   * its first 16 bytes.
   */
  static
  {
    trng(seed,0,32);
    md5(null,seed,0,32,seed,0);
  }


  /**
   * XORs the bytes into the 32-byte seed cyclically, so byte 33 lands on seed[0] again, and also
   * hands a copy to the shared generator's setSeed, which adds to its state rather than replacing
   * it.
   */
  static void updateRandom(byte[] data,int off,int len)
  {
    synchronized(seed) {
      byte[] add=new byte[len];
      System.arraycopy(data,off,add,0,len);
      for(int i=0;i<len;)
        seed[i++%32]^=data[off++];
      rng.setSeed(add);
    }
  }

  /**
   * A zero or negative count returns without touching the target; bytes are drawn under the seed
   * lock into a scratch array, then copied out.
   */
  static void random(byte[] to,int off,int n)
  {
    if(n<=0)
      return;
    byte[] r=new byte[n];
    synchronized(seed) {
      rng.nextBytes(r);
    }
    System.arraycopy(r,0,to,off,n);
  }


  /**
   * SHA-1 over len bytes at off, writing 20 bytes at pos; each pass loads up to 16 big-endian
   * words, pads and appends the bit length when the data runs out, expands to 80 words, and runs
   * the four 20-step rounds.
   */
  static void sha1(int[] state,byte[] data,int off,int len,byte[] to,int pos)
  {
    int A=1732584193;
    int B=-271733879;
    int C=-1732584194;
    int D=271733878;
    int E=-1009589776;
    int[] W=new int[80];
    int X;
    boolean done=false,padded=false;

    for(int n=len/4,i;;) {
      for(i=0;i<16&&n>0;i++,n--,off+=4) {
        W[i]=((int)data[off+3]&0xff)    |
             ((int)data[off+2]&0xff)<< 8|
	     ((int)data[off+1]&0xff)<<16|
             ((int)data[off]       )<<24;
      }
      if(i<16) {
	if(!padded) {
	  // For a trailing partial word the 0x80 marker goes right after the last data byte: with
	  // len%4 of 1, the byte is shifted to bits 24 to 31 and bit 23 is set.
	  W[i++]=(X=len%4)!=0?msbf(data,off,X)<<(4-X)*8|1<<(31-X*8):0x80000000;
	  // If the marker filled word 14, there is no room for the 64-bit length, so word 15 is zeroed
	  // and another block carries it.
	  if(i==15)
	    W[15]=0;
	  padded=true;
	}
	// At end?
	if(i<=14) {
	  while(i<14)
	    W[i++]=0;
	  // state[5] adds a byte count to the encoded length only, not to the starting chaining
	  // values.
	  if(state!=null)
	    len+=state[5];
	  // The bit length is len times 8, split into high word 14 and low word 15.
	  W[14]=len>>>29;
	  W[15]=len<<3;
	  done=true;
        }
        i=16;
      }
      do
	W[i]=(X=W[i-3]^W[i-8]^W[i-14]^W[i-16])<<1|X>>>31;
      while(++i<80);
      int A0=A;
      int B0=B;
      int C0=C;
      int D0=D;
      int E0=E;
      i=0;
      do {
	X=(A<<5|A>>>27)+(B&C|~B&D)+E+W[i]+0x5a827999;
	E=D;D=C;
        C=B<<30|B>>>2;
	B=A;A=X;
      } while(++i<20);
      do {
	X=(A<<5|A>>>27)+(B^C^D)+E+W[i]+0x6ed9eba1;
	E=D;D=C;
        C=B<<30|B>>>2;
	B=A;A=X;
      } while(++i<40);
      do {
	X=(A<<5|A>>>27)+(B&C|(B|C)&D)+E+W[i]-0x70e44324;
	E=D;D=C;
        C=B<<30|B>>>2;
	B=A;A=X;
      } while(++i<60);
      do {
	X=(A<<5|A>>>27)+(B^C^D)+E+W[i]-0x359d3e2a;
	E=D;D=C;
        C=B<<30|B>>>2;
	B=A;A=X;
      } while(++i<80);
      A+=A0;
      B+=B0;
      C+=C0;
      D+=D0;
      E+=E0;
      if(done)
        break;
    }
    msbf4(A,to,pos);
    msbf4(B,to,pos+4);
    msbf4(C,to,pos+8);
    msbf4(D,to,pos+12);
    msbf4(E,to,pos+16);
  }


  private static int FF(int a,int b,int c,int d,int x,int l,int r,int ac)
  {return((a+=(b&c|~b&d)+x+ac)<< l|a>>>r)+b;}

  private static int GG(int a,int b,int c,int d,int x,int l,int r,int ac)
  {return((a+=(b&d|c&~d)+x+ac)<< l|a>>>r)+b;}

  private static int HH(int a,int b,int c,int d,int x,int l,int r,int ac)
  {return((a+=(b^c^d)+x+ac)<< l|a>>>r)+b;}

  private static int II(int a,int b,int c,int d,int x,int l,int r,int ac)
  {return((a+=(c^(b|~d))+x+ac)<< l|a>>>r)+b;}


  /**
   * MD5 over len bytes at off, writing 16 bytes little-endian at pos; block loading and padding
   * follow the same scheme as sha1, but with little-endian words.
   */
  static void md5(int[] state,byte[] data,int off,int len,byte[] to,int pos)
  {
    int a=1732584193;
    int b=-271733879;
    int c=-1732584194;
    int d=271733878;
    int n=len/4;
    int[] W=new int[16];
    boolean done=false,padded=false;

    for(int a0,b0,c0,d0;;) {
      int i=0;
      while(i<16&&n>0) {
	W[i++]=lsbf4(data,off);
	n--;
	off+=4;
      }
      if(i<16) {
	if(!padded) {
	  // With len%4 of 2, the two tail bytes fill the low half and 128 shifted by 16 puts the 0x80
	  // marker in the third byte.
	  W[i++]=(a0=len%4)!=0?lsbf(data,off,a0)|128<<a0*8:128;
	  if(i==15)
	    W[15]=0;
	  padded=true;
        }
        if(i<=14) {
	  while(i<14)
	    W[i++]=0;
	  // MD5 stores the bit length low word first, the reverse of SHA-1; state[4] adds a byte count
	  // to it.
	  W[14]=(len+(state==null?0:state[4]))<<3;
	  W[15]=(len+(state==null?0:state[4]))>>>29;
	  done=true;
        }
      }
      a0=a;b0=b;c0=c;d0=d;
      a=FF(a,b,c,d,  W[ 0], 7,25,0xd76aa478);
      d=FF(d,a,b,c,  W[ 1],12,20,0xe8c7b756);
      c=FF(c,d,a,b,  W[ 2],17,15,0x242070db);
      b=FF(b,c,d,a,  W[ 3],22,10,0xc1bdceee);
      a=FF(a,b,c,d,  W[ 4], 7,25,0xf57c0faf);
      d=FF(d,a,b,c,  W[ 5],12,20,0x4787c62a);
      c=FF(c,d,a,b,  W[ 6],17,15,0xa8304613);
      b=FF(b,c,d,a,  W[ 7],22,10,0xfd469501);
      a=FF(a,b,c,d,  W[ 8], 7,25,0x698098d8);
      d=FF(d,a,b,c,  W[ 9],12,20,0x8b44f7af);
      c=FF(c,d,a,b,  W[10],17,15,0xffff5bb1);
      b=FF(b,c,d,a,  W[11],22,10,0x895cd7be);
      a=FF(a,b,c,d,  W[12], 7,25,0x6b901122);
      d=FF(d,a,b,c,  W[13],12,20,0xfd987193);
      c=FF(c,d,a,b,  W[14],17,15,0xa679438e);
      b=FF(b,c,d,a,  W[15],22,10,0x49b40821);
      a=GG(a,b,c,d,  W[ 1], 5,27,0xf61e2562);
      d=GG(d,a,b,c,  W[ 6], 9,23,0xc040b340);
      c=GG(c,d,a,b,  W[11],14,18,0x265e5a51);
      b=GG(b,c,d,a,  W[ 0],20,12,0xe9b6c7aa);
      a=GG(a,b,c,d,  W[ 5], 5,27,0xd62f105d);
      d=GG(d,a,b,c,  W[10], 9,23,0x02441453);
      c=GG(c,d,a,b,  W[15],14,18,0xd8a1e681);
      b=GG(b,c,d,a,  W[ 4],20,12,0xe7d3fbc8);
      a=GG(a,b,c,d,  W[ 9], 5,27,0x21e1cde6);
      d=GG(d,a,b,c,  W[14], 9,23,0xc33707d6);
      c=GG(c,d,a,b,  W[ 3],14,18,0xf4d50d87);
      b=GG(b,c,d,a,  W[ 8],20,12,0x455a14ed);
      a=GG(a,b,c,d,  W[13], 5,27,0xa9e3e905);
      d=GG(d,a,b,c,  W[ 2], 9,23,0xfcefa3f8);
      c=GG(c,d,a,b,  W[ 7],14,18,0x676f02d9);
      b=GG(b,c,d,a,  W[12],20,12,0x8d2a4c8a);
      a=HH(a,b,c,d,  W[ 5], 4,28,0xfffa3942);
      d=HH(d,a,b,c,  W[ 8],11,21,0x8771f681);
      c=HH(c,d,a,b,  W[11],16,16,0x6d9d6122);
      b=HH(b,c,d,a,  W[14],23, 9,0xfde5380c);
      a=HH(a,b,c,d,  W[ 1], 4,28,0xa4beea44);
      d=HH(d,a,b,c,  W[ 4],11,21,0x4bdecfa9);
      c=HH(c,d,a,b,  W[ 7],16,16,0xf6bb4b60);
      b=HH(b,c,d,a,  W[10],23, 9,0xbebfbc70);
      a=HH(a,b,c,d,  W[13], 4,28,0x289b7ec6);
      d=HH(d,a,b,c,  W[ 0],11,21,0xeaa127fa);
      c=HH(c,d,a,b,  W[ 3],16,16,0xd4ef3085);
      b=HH(b,c,d,a,  W[ 6],23, 9,0x04881d05);
      a=HH(a,b,c,d,  W[ 9], 4,28,0xd9d4d039);
      d=HH(d,a,b,c,  W[12],11,21,0xe6db99e5);
      c=HH(c,d,a,b,  W[15],16,16,0x1fa27cf8);
      b=HH(b,c,d,a,  W[ 2],23, 9,0xc4ac5665);
      a=II(a,b,c,d,  W[ 0], 6,26,0xf4292244);
      d=II(d,a,b,c,  W[ 7],10,22,0x432aff97);
      c=II(c,d,a,b,  W[14],15,17,0xab9423a7);
      b=II(b,c,d,a,  W[ 5],21,11,0xfc93a039);
      a=II(a,b,c,d,  W[12], 6,26,0x655b59c3);
      d=II(d,a,b,c,  W[ 3],10,22,0x8f0ccc92);
      c=II(c,d,a,b,  W[10],15,17,0xffeff47d);
      b=II(b,c,d,a,  W[ 1],21,11,0x85845dd1);
      a=II(a,b,c,d,  W[ 8], 6,26,0x6fa87e4f);
      d=II(d,a,b,c,  W[15],10,22,0xfe2ce6e0);
      c=II(c,d,a,b,  W[ 6],15,17,0xa3014314);
      b=II(b,c,d,a,  W[13],21,11,0x4e0811a1);
      a=II(a,b,c,d,  W[ 4], 6,26,0xf7537e82);
      d=II(d,a,b,c,  W[11],10,22,0xbd3af235);
      c=II(c,d,a,b,  W[ 2],15,17,0x2ad7d2bb);
      b=II(b,c,d,a,  W[ 9],21,11,0xeb86d391);
      a+=a0;b+=b0;c+=c0;d+=d0;
      if(done)
        break;
    }

    lsbf4(a,to,pos);
    lsbf4(b,to,pos+4);
    lsbf4(c,to,pos+8);
    lsbf4(d,to,pos+12);
  }


  // MD2 through the JDK's provider.
  static void md2(byte[][] state,byte[] data,int off,int len,byte[] to,int pos)
  {
    // The state array is not used; an unavailable MD2 provider becomes an IllegalStateException.
    try {
      MessageDigest md=MessageDigest.getInstance("MD2");
      md.update(data,off,len);
      System.arraycopy(md.digest(),0,to,pos,16);
    } catch(GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Runs the RC4 key schedule into a 258-byte array whose last two bytes hold the i and j indices,
   * both starting at 0; the key bytes repeat when shorter than 256.
   */
  static byte[] rc4Key(byte[] rawKey,int off,int len)
  {
    byte[] S=new byte[258];
    int i,j=0;

    for(i=0;;) {
      S[i]=(byte)i;
      if(++i<256)
	;
      else
        break;
    }
    for(i=0;;) {
      byte a=S[i];
      // Addition binds tighter than &, so the whole sum is reduced mod 256, which also undoes the
      // sign of byte a.
      j=j+a+rawKey[off+i%len]&0xff;
      S[i  ]=S[j];
      S[j  ]=a;
      if(++i<256)
        ;
      else
	break;
    }
    return(S);
  }

  /**
   * XORs len bytes with the keystream and stores the updated indices back in key[256] and
   * key[257], so consecutive calls continue one stream; a zero length changes nothing.
   */
  static void rc4(byte[] key,byte[] data,int off,int len,byte[] to,int pos)
  {
    len+=off;
    if(len==off)
      return;
    int Si=key[256]&0xff,Sj=key[257]&0xff;
    do {
      byte a,b,d;
      b    =key[Sj=(Sj+(a=key[Si=(Si+1)&0xff]))&0xff];
      d    =data[off];
      key[Sj]=a;
      key[Si]=b;
      to[pos++]=(byte)(d^key[(a+b)&0xff]);
    } while(++off<len);
    key[256]=(byte)Si;
    key[257]=(byte)Sj;
  }



  // RC2 set up through the JDK: CBC when an IV is given, else ECB; the effective key length
  // is the length of the key.
  static Cipher rc2Cipher(boolean encrypt,byte[] rawKey,int off,int len,byte[] iv)
  {
    // The effective key length in bits is len times 8, for example 128 for a 16-byte key.
    return cipher("RC2",encrypt,new SecretKeySpec(rawKey,off,len,"RC2"),
                  iv==null?new RC2ParameterSpec(len*8):new RC2ParameterSpec(len*8,iv),iv);
  }

  // DES (8 byte key) or DES-EDE (24 byte key) set up through the JDK: CBC when an IV is given,
  // else ECB.
  static Cipher desCipher(boolean encrypt,byte[] rawKey,int off,int len,byte[] iv)
  {
    String alg=len==8?"DES":"DESede";
    return cipher(alg,encrypt,new SecretKeySpec(rawKey,off,len,alg),
                  iv==null?null:new IvParameterSpec(iv),iv);
  }

  private static Cipher cipher(String alg,boolean encrypt,SecretKeySpec key,
                               AlgorithmParameterSpec spec,byte[] iv)
  {
    try {
      // NoPadding means every call must supply whole 8-byte blocks; the record layer adds its own
      // padding for this.
      Cipher c=Cipher.getInstance(alg+(iv==null?"/ECB/NoPadding":"/CBC/NoPadding"));
      int mode=encrypt?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE;
      if(spec==null)
        c.init(mode,key);
      else
        c.init(mode,key,spec);
      return(c);
    } catch(GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  // RC2, DES and DES-EDE blocks; the cipher keeps the CBC chain from one call to the next.
  static void blockCrypt(Cipher c,byte[] data,int off,int len,byte[] to,int pos)
  {
    try {
      c.update(data,off,len,to,pos);
    } catch(GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }


  /**
   * Raw RSA on a block the size of the modulus: with padData, the input is right-aligned after 00,
   * padType and filler bytes and a zero separator before exponentiation; otherwise the result is
   * unpadded by type, or returned at modulus length for types 0 and 3.
   */
  static byte[] rsa(boolean padData,int padType,BigInteger[] key,
                       byte[] data,int off,int len)
  {
    byte[]     buf;
    BigInteger b;
    int i,l,kl=key.length;

    // A key of fewer than 4 entries is modulus and exponent; the longer form carries the primes in
    // key[3] and key[4], and their bit lengths give the modulus size.
    int mlb=kl<4?key[0].bitLength():(key[3].bitLength()+key[4].bitLength());
    int ml=(mlb+7)/8;

    // The extra leading zero byte keeps BigInteger from reading the block as negative.
    buf= new byte[ml+1];
    System.arraycopy(data,off,buf,ml+1-len,len);

    if(padData&&padType!=0) {
      l=ml-len-3;
      Random rand=null;
      if((buf[2]=(byte)padType)==2)
	rand=new SecureRandom();
      byte p=-1;
      // Filler runs from index 3 up to one byte before the data, leaving a zero separator; type 2
      // draws nonzero random bytes, other types use 0xFF.
      for(i=3;l-- >0;) {
	if(padType==2)
	  while((p=(byte)rand.nextInt())==0);
	buf[i++]=p;
      }
    }
    b=new BigInteger(buf);
    if(kl>3) {
      // CRT form.
      BigInteger m1=b.remainder(key[3]).modPow(key[5],key[3]);
      BigInteger m2=b.remainder(key[4]).modPow(key[6],key[4]);
      // Recombines the two half results: (m1 - m2) times key[7] mod p, times q, plus m2.
      b=m1.add(key[3]).subtract(m2).multiply
         (key[7]).mod(key[3]).multiply(key[4]).add(m2);
    } else
      b=b.modPow(key[1],key[0]);
    buf=b.toByteArray();
    kl=0;
    if(!padData&&padType!=3) {
      // toByteArray drops leading zeros, so a correctly padded result starts with the type byte;
      // scanning past the first zero finds the data, and an empty remainder gives null.
      if(padType==0)
	l=buf.length-(i=buf[0]==0&&buf.length>1?1:0);
      else {
	if(buf[0]!=padType)
	  return(null);
	for(i=1;i<buf.length && buf[i++]!=0;) ;
	if((l=buf.length-i)==0)
	  return(null);
      }
    } else {
      l=ml;
      // The output is forced to ml bytes: with ml 128, a 129-byte array loses its sign byte, and a
      // 127-byte one gets one leading zero.
      if((i=buf.length-ml)==0)
	return(buf);
      if(i<0) {
	kl=-i;
	i=0;
      }
    }
    System.arraycopy(buf,i,buf=new byte[l],kl,l-kl);
    return(buf);
  }


  /**
   * len is the modulus size in bytes; each prime gets half of it, and e is 65537 or 3.
   */
  static BigInteger[] rsaKeyGen(int len,boolean crt,boolean f4)
  {
    BigInteger q=null,one=BigInteger.valueOf(1),two=BigInteger.valueOf(2);
    BigInteger e=BigInteger.valueOf(f4?65537L:3L),p=null;

    byte[] b =new byte[((len/=2)+1)];
    while(true) {
      q=null;
      while(true) {
	if(q==null) {
	  random(b,1,len);
	  // b[0] stays zero as a sign byte; setting the top two bits makes the product of two such
	  // primes reach the full length, and the low bit makes the candidate odd.
	  b[1]|=0xc0;
	  b[len]|=1;
	  q=new BigInteger(b);
	} else {
	  // Candidates step by 2 from the random start; passing the prime's byte size starts over with
	  // new random bytes.
	  q=q.add(two);
	  if(q.bitLength()>len*8)
	    {q=null;continue;}
	}
	if(!q.isProbablePrime(32) ||
	   !e.gcd(q.subtract(one)).equals(one))
	  ;
	else if(p==null) {
	  p=q;
	  break;
	} else {
          BigInteger n=p.multiply(q);
          // A modulus of the wrong size breaks out to search for a new q while keeping p.
          if(n.bitLength()!=len*2*8)
	    break;
	  BigInteger d=e.modInverse(p.subtract(one).multiply(q.subtract(one)));
	  // An encrypt and decrypt round trip of p must return p, or both primes are drawn again.
	  if(!p.modPow(e,n).modPow(d,n).equals(p))
	    {p=null;break;}
	  BigInteger[] key=new BigInteger[crt?8:3];
	  key[0]=n;
	  key[1]=crt ?null:d;
	  key[2]=e;
	  if(crt) {
	    if(p.compareTo(q)<0) {
	      // e is reused as a swap temporary only after key[2] has stored it, so that p is the
	      // larger prime for the CRT inverse in key[7].
	      e=p;p=q;q=e;
	    }
	    key[3]=p;
	    key[4]=q;
	    key[5]=d.remainder(p.subtract(one));
	    key[6]=d.remainder(q.subtract(one));
	    key[7]=q.modInverse(p);
          }
	  return(key);
	}
      }
    }
  }

  /**
   * Treats s as a bit stream of 7 bits per character and returns len bits from bit pos: with pos
   * 10 and len 6, it keeps the low 4 bits of character 1 and adds the top 2 of character 2's 7
   * bits.
   */
  static final byte getBits(String s, int pos, int len)
  {
    int i;
    byte a;
    int j,ll;

    a=(byte)s.charAt((i=pos/7));
    a&=0x7f>>>(j=pos%7);
    if((ll=len-(7-j))>0)
      return((byte)((a<<ll)|(((byte)s.charAt(i+1))>>>(7-ll))));
    else if(ll<0)
      return((byte)(a>>>(-ll)));
    else
      return(a);
  }

  // Prints a label, then the bytes in hex, 16 per line.
  static final void printBytes(String tag,byte[]b,int off,int len)
  {
    System.out.println(tag);
    final String hex="0123456789ABCDEF";
    StringBuffer hexa=new StringBuffer();
    for(int i=0;i<len;off++) {
      hexa.append(hex.charAt((b[off]>>4)&0xf));
      hexa.append(hex.charAt((b[off])&0xf));
      hexa.append(" ");
      // A line is printed after every 16 bytes and after the final byte; a length of 0 prints only
      // the label.
      if(++i%16==0 || i==len) {
	System.out.println(hexa.toString());
	hexa.setLength(0);
      }
    }
  }
}
