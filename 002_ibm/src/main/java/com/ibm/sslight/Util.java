package com.ibm.sslight;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

// Tool Box.

final class Util
{
  static final String JSKREL   = new String("");
  static final String FILEVER  = new String("");
  static final String BUILDDATE= new String("");
  static final String Opts     = new String("");

  static boolean cmp(byte[] b1,int off1,byte[] b2,int off2,int n)
  {
    while(--n>=0)
      if(b1[off1++]!=b2[off2++])
	return(false);
    return(true);
  }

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

  static int lsbf(byte[] data,int i,int n)
  {
    int v=0;

    do
      v|=((int)data[i+(n=n-1)]&0xff)<<n*8;
    while(n>0);
    return(v);
  }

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

  // TRNG:
  private static final BigInteger P64=new BigInteger("",16);
  private static final int[]      syms=new int[16];
  private static final byte[]     sbuf=new byte[256];

  private static long accu;
  private static int  bits;
  private static int  nsam=64;

  static void trng(byte[] to,int off,int len)
  {
    for(;;) {
      if(len<=0)
	return;
      if(bits>=8) {
	to[--len+off]=(byte)(accu>>>(bits-=8));
	continue;
      }
      double nln2=-Math.log(2.0);
      accu=0;
      for(int i=0;i<16;i++)
	syms[i]=0;
      int n=sbuf.length-1,l=0,k=0,v=0,w=0;
      for(;;) {
	// Count loop passes until the clock ticks.
	int s=0;
	long t;
	do {
	  t=System.currentTimeMillis();
	  while(t==System.currentTimeMillis())
	    s++;
	} while(s==0);
	sbuf[n]=(byte)(sbuf[n]<<4|s%16);
	n-=w;
	w^=1;
	if((l-s)*(l-s)!=1)
	  l=s;
	syms[l%16]+=v;
	v|=1;
	if(n<0) {
	  accu^=new BigInteger(1,sbuf).multiply(new BigInteger(1,sbuf)).remainder(P64).longValue();
	  n+=sbuf.length;
	  v=0;
	}
	if(++k<nsam)
	  continue;
	double info=0;
	for(int i=0;i<16;i++) {
	  double pi;
	  if((pi=(double)syms[i]/k)>0)
	    info+=pi*Math.log(pi);
	}
	info/=nln2;
	if((nsam=(int)(96.0/info))>k) {
	  nsam=info>1.0?nsam+3:k+32;
	  v    =0;
	  continue;
	}
	accu^=new BigInteger(1,sbuf).multiply(new BigInteger(1,sbuf)).remainder(P64).longValue()^t;
	bits=64;
	break;
      }
    }
  }

  private static byte[] seed=new byte[32];
  private static int    ri;
  static int            trMix=128;
  private static final SecureRandom rng=new SecureRandom();

  static
  {
    trng(seed,0,32);
    util11(null,seed,0,32,seed,0);
  }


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


  static void util06(int[] state,byte[] data,int off,int len,byte[] to,int pos)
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
	  W[i++]=(X=len%4)!=0?msbf(data,off,X)<<(4-X)*8|1<<(31-X*8):0x80000000;
	  if(i==15)
	    W[15]=0;
	  padded=true;
	}
	// At end?
	if(i<=14) {
	  while(i<14)
	    W[i++]=0;
	  if(state!=null)
	    len+=state[5];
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


  static void util11(int[] state,byte[] data,int off,int len,byte[] to,int pos)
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
	  W[i++]=(a0=len%4)!=0?lsbf(data,off,a0)|128<<a0*8:128;
	  if(i==15)
	    W[15]=0;
	  padded=true;
        }
        if(i<=14) {
	  while(i<14)
	    W[i++]=0;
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


  static void util12(byte[][] state,byte[] data,int off,int len,byte[] to,int pos)
  {
    byte[] p=Pmd2;
    byte   f=0;
    byte[] C=new byte[16];
    byte[] X=new byte[48];

    do {
      byte t=C[15];
      for(int i=0;i<16;i++) {
	if(len>0) {
	  f=data[off++];
	  len--;
        } else if(len==0) {
	  // Padding bytes.
	  f=(byte)(16-i);
	  len--;
	} else if(len==-2)
	  // Checksum block.
	  f=C[i];
	byte b=X[i];
	X[i+16]=f;
	X[i+32]=(byte)(b^f);
        t     =C[i]^=p[(f^t)&0xff];
      }
      if(len<0)
	len--;
      t=0;
      for(int i=0;i<18;i++) {
	for(int j=0;j<48;j++)
	  t     =X[j]^=p[t&0xff];
	t+=i;
      }
    } while(len>-3);
    System.arraycopy(X,0,to,pos,16);
  }

  static byte[] util13(byte[] rawKey,int off,int len)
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
      j=j+a+rawKey[(i+off)%len]&0xff;
      S[i  ]=S[j];
      S[j  ]=a;
      if(++i<256)
        ;
      else
	break;
    }
    return(S);
  }

  static void util14(byte[] key,byte[] data,int off,int len,byte[] to,int pos)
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



  static int[] util15(boolean encrypt,byte[] rawKey,int off,int len)
  {
    int[]  k =new int[64];
    byte[] L =new byte[128];
    System.arraycopy(rawKey,off,L,0,len);
    int i=len;
    do
      L[i]=Prc2[(L[i-1]+L[i-len])&0xff];
    while(++i<128);
    L[128-len]=Prc2[L[128-len]&0xff];
    i=127-len;
    do
      L[i]=Prc2[(L[i+1]^L[i+len])&0xff];
    while(--i>=0);
    i=0;
    do {
      k[i/2]=(L[i]&0xff)+((L[i+1]&0xff)*256);
      i+=2;
    } while(i<128);
    return(k);
  }

  private final static byte[] Pmd2=new byte[256];
  private final static byte[] Prc2=new byte[256];


  static void util16(boolean encrypt,int[] key,byte[] iv,
                     byte[] data,int off,int len,byte[] to,int pos)
  {
    int a,b,c,d;
    int  ia=0,ib=0,ic=0,id=0;
    int aa,ab,ac,ad,p,j,i;
    aa=ab=ac=ad=0;
    if(iv!=null) {
      ia=lsbf(iv,0,2);ib=lsbf(iv,2,2);ic=lsbf(iv,4,2);id=lsbf(iv,6,2);
    }
    len+=off;
    while(off<len) {
      a=((int)data[off]&0xff)|((int)data[off+1]&0xff)<<8;
      b=((int)data[off+2]&0xff)|((int)data[off+3]&0xff)<<8;
      c=((int)data[off+4]&0xff)|((int)data[off+5]&0xff)<<8;
      d=((int)data[off+6]&0xff)|((int)data[off+7]&0xff)<<8;
      off+=8;
      if(encrypt) {
        if(iv!=null) {
	  a^=ia;b^=ib;c^=ic;d^=id;
        }
	for(j=i=p=0;;) {
	  a=(a+=key[j  ]+(d&c)+(~d&b))<<1|(a&0xffff)>>>15;
	  b=(b+=key[j+1]+(a&d)+(~a&c))<<2|(b&0xffff)>>>14;
	  c=(c+=key[j+2]+(b&a)+(~b&d))<<3|(c&0xffff)>>>13;
	  d=(d+=key[j+3]+(c&b)+(~c&a))<<5|(d&0xffff)>>>11;
	  j+=4;
	  if(++i<5)
	    ;
	  else {
	    if(j!=64) {
	      a+=key[  d&63];
	      b+=key[  a&63];
	      c+=key[  b&63];
	      d+=key[  c&63];
	      i=p^=0xffffffff;
            }
	    else {
	      if(iv!=null) {
		ia=a;ib=b;ic=c;id=d;
	      }
	      break;
            }
          }
        }
      } else {
        if(iv!=null) {
	  aa=a;ab=b;ac=c;ad=d;
	}
	for(j=63,i=p=0;;) {
	  d=(d<<11|(d&0xffff)>>>5)-key[j  ]-((c&b)+(~c&a));
	  c=(c<<13|(c&0xffff)>>>3)-key[j-1]-((b&a)+(~b&d));
	  b=(b<<14|(b&0xffff)>>>2)-key[j-2]-((a&d)+(~a&c));
	  a=(a<<15|(a&0xffff)>>>1)-key[j-3]-((d&c)+(~d&b));
	  j-=4;
	  if(++i<5)
	    ;
	  else {
	    if(j>=0) {
	      d-=key[  c&63];
	      c-=key[  b&63];
	      b-=key[  a&63];
	      a-=key[  d&63];
	      i=p^=0xffffffff;
            } else {
	      if(iv!=null) {
		a^=ia;b^=ib;c^=ic;d^=id;
		ia=aa;ib=ab;ic=ac;id=ad;
	      }
	      break;
            }
          }
        }
      }
      lsbf2(a,to,pos);
      lsbf2(b,to,pos+2);
      lsbf2(c,to,pos+4);
      lsbf2(d,to,pos+6);
      pos+=8;
    }
    if(iv!=null) {
      lsbf2(ia,iv,0);lsbf2(ib,iv,2);lsbf2(ic,iv,4);lsbf2(id,iv,6);
    }
  }


  static int[] util17(boolean encrypt,byte[] rawKey,int off,int len)
  {
    int[]   pc=PC;
    int[]  key=new int[len*4];
    boolean e =encrypt;
    for(int a,c,d,s,t,n=0;;) {
      c=lsbf4(rawKey,off+n);d=lsbf4(rawKey,off+n+4);
      c^= (t=((d>>> 4)^c)&0x0f0f0f0f);             d^=(t<< 4);
      c^= (t=((c<<18)^c)&0xcccc0000);              c^= (t>>>18);
      d^= (t=((d<<18)^d)&0xcccc0000);              d^= (t>>>18);
      c^= (t=((d>>> 1)^c)&0x55555555);             d^=(t<< 1);
      d^= (t=((c>>> 8)^d)&0x00ff00ff);             c^=(t<< 8);
      c^= (t=((d>>> 1)^c)&0x55555555     );        d^=(t<< 1);
      d = ((d<<16)&0x00ff0000)|(d&0x0000ff00)
        |((d>>>16)&0x000000ff)|((c>>> 4)&0x0f000000);
      c&= 0x0fffffff;
      for(int i=0;;) {
        a=((0x7efc>>i)&1)==1?2:1;
	s = pc[(c=((c>>>a)|(c<<(28-a)))&0x0fffffff)&63]|
	      pc[64|((c>>6)&3)|((c>>7)&60)]|
	      pc[128|((c>>13)&15)|((c>>14)&48)]|
	      pc[192|((c>>20)&1)|((c>>21)&6)|((c>>22)&56)];
        t = pc[256|((d=((d>>>a)|(d<<(28-a)))&0x0fffffff)&63)]|
	      pc[320|((d>>7)&3)|((d>>8)&60)]|
	      pc[384|((d>>15)&63)]|
	      pc[448|((d>>21)&15)|((d>>22)&48)];
	int j=((encrypt?n:len-n-8)*4)+((e?i:15-i)*2);
	key[j]  =(t<<16)|(s&0x0000ffff);
	s = (s>>>16)|(t&0xffff0000);
	key[j+1]=(s<< 4)|(s>>>28);
	if(++i>=16)
          break;
      }
      e=!e;
      n+=8;
      if(n<len)
	;
      else
        break;
    }
    return(key);
  }


  static void util18(boolean encrypt,int[] key,byte[] iv,
                     byte[] data,int off,int len,byte[] to,int pos)
  {
    int t,i,l,r,u,il=0,ir=0,al=0,ar=0,
        K,k;
    int[] sp0=SP0,sp1=SP1;

    K=key.length;
    if(iv!=null) {
      il=lsbf4(iv,0);ir=lsbf4(iv,4);
    }
    for(len+=off;off<len;) {
      l=lsbf4(data,off);
      r=lsbf4(data,off+4);
      off+=8;
      if(iv!=null) {
	if(encrypt) {
	  l^=il;r^=ir;
        } else {
          al=l;ar=r;
        }
      }
      l^= t=((r>>>4)  ^l)&0x0f0f0f0f ; r^=t<<4;
      r^= t=((l>>>16) ^r)&0x0000ffff ; l^=t<<16;
      l^= t=((r>>>2)  ^l)&0x33333333 ; r^=t<<2;
      r^= t=((l>>>8)  ^r)&0x00ff00ff ; l^=t<<8;
      l^= t=((r>>>1)  ^l)&0x55555555 ; r^=t<<1;
      u=(r<<1)|(r>>>31);
      r=(l<<1)|(l>>>31);
      k=32;
      for(;;) {
	l=u;
	i=k-32;
	do {
	  t =(u=r^key[i+1])>>>4|u<<28|0xc040c040;
	  u =r^ key[i  ]    |0x80008000;
	  l^=sp0[t&0x07f  ]|
	     sp0[t>>> 8&0x0ff]|
	     sp1[t>>>16&0x07f]|
	     sp1[t>>>24      ]|
	     sp0[u    &0x03f]|
	     sp0[u>>> 8&0x0bf]|
	     sp1[u>>>16&0x03f]|
	     sp1[u>>>24&0x0bf];
	  t =(u=l^key[i+3])>>>4|u<<28|0xc040c040;
	  u =l^ key[i+2]    |0x80008000;
	  r^=sp0[t&0x07f  ]|
	     sp0[t>>> 8&0x0ff]|
	     sp1[t>>>16&0x07f]|
	     sp1[t>>>24      ]|
	     sp0[u    &0x03f]|
	     sp0[u>>> 8&0x0bf]|
	     sp1[u>>>16&0x03f]|
	     sp1[u>>>24&0x0bf];
	  i+=4;
	} while(i<k);
	// Next key of a multi-key schedule.
	if((k+=32)>K)
	  break;
	u=r;
	r=l;
      }
      l=(l>>>1)|(l<<31);
      r=(r>>>1)|(r<<31);
      l^=t=((r>>>1)^l) &0x55555555;
      r^=  (t<<1);
      r^=t=((l>>>8)^r) &0xff00ff  ;
      l^=  (t<<8);
      l^=t=((r>>>2)^l) &0x33333333;
      r^=  (t<<2);
      r^=t=((l>>>16)^r)&0xffff    ;
      l^=  (t<<16);
      l^=t=((r>>>4)^l) &0x0f0f0f0f;
      r^=  (t<<4);
      if(iv==null)
        ;
      else if(encrypt) {
	il=l;ir=r;
      } else {
        l^=il;r^=ir;il=al;ir=ar;
      }
      if(to==null)
        ;
      else {
        lsbf4(l,to,pos);lsbf4(r,to,pos+4);pos+=8;
      }
    }
    if(iv!=null) {
      lsbf4(il,iv,0);lsbf4(ir,iv,4);
    }
  }


  private final static int[] PC=new int[512];
  private final static int[] SP0=new int[256];
  private final static int[] SP1=new int[256];


  static byte[] util23(boolean padData,int padType,BigInteger[] key,
                       byte[] data,int off,int len)
  {
    byte[]     buf;
    BigInteger b;
    int i,l,kl=key.length;

    int mlb=kl<4?key[0].bitLength():(key[3].bitLength()+key[4].bitLength());
    int ml=(mlb+7)/8;

    buf= new byte[ml+1];
    System.arraycopy(data,off,buf,ml+1-len,len);

    if(padData&&padType!=0) {
      l=ml-len-3;
      Random rand=null;
      if((buf[2]=(byte)padType)==2)
	rand=new SecureRandom();
      byte p=-1;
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
      b=m1.add(key[3]).subtract(m2).multiply
         (key[7]).remainder(key[3]).multiply(key[4]).add(m2);
    } else
      b=b.modPow(key[1],key[0]);
    buf=b.toByteArray();
    kl=0;
    if(!padData&&padType!=3) {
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


  static BigInteger[] util28(int len,boolean crt,boolean f4)
  {
    BigInteger q=null,one=BigInteger.valueOf(1),two=BigInteger.valueOf(2);
    BigInteger e=BigInteger.valueOf(f4?65537L:3L),p=null;

    byte[] b =new byte[((len/=2)+1)];
    while(true) {
      q=null;
      while(true) {
	if(q==null) {
	  random(b,1,len);
	  b[1]|=0xc0;
	  b[len]|=1;
	  q=new BigInteger(b);
	} else {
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
          if(n.bitLength()!=len*2*8)
	    break;
	  BigInteger d=e.modInverse(p.subtract(one).multiply(q.subtract(one)));
	  if(!p.modPow(e,n).modPow(d,n).equals(p))
	    {p=null;break;}
	  BigInteger[] key=new BigInteger[crt?8:3];
	  key[0]=n;
	  key[1]=crt ?null:d;
	  key[2]=e;
	  if(crt) {
	    if(p.compareTo(q)<0) {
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

  static
  {
    int i;
    // MD2 and RC2 substitution tables.
    for(i=0;i<256;i++)
      Pmd2[i]=getBits(
       "",
       i*8,8);
    for(i=0;i<256;i++)
      Prc2[i]=getBits(
       "",
       i*8,8);
    // DES tables
    String cd="";
    // 6-bit codes give the bit set in each group of 64 entries; 32 is a gap.
    for(int n=0,o=0,c=0;c<56;c++) {
      int l;
      if((l=getBits(cd,c*6,6))!=32) {
	for(int a=0;a<64;a++)
	  if(((1<<n)&a)!=0)
	    PC[o+a]|=1<<l;
	if((n=(n+1)%6)==0)
	  o+=64;
      }
    }
    String
     sp="",
     sp1="";
    // Byte coded S-box tables: a value byte and a 64-bit mask of entries.
    for(int[] st=SP0;;) {
      int a=0,j=63,r=0,c1=0,n1=3;
      long v=0;
      do {
	int k=0;
	do {
	  if(v==0) {
	    if((c1=getBits(sp,a,8)&0xff)==0) {
	      a+=8;
	      k+=64;
	      continue;
	    }
	    a+=8;
	    if(c1==255) {
	      r=2;
	      continue;
	    }
	    v=0;
	    for(int t=0;t<8;t++) {
	      v<<=8;
	      v|=(long)(getBits(sp,a,8)&0xff);
	      a+=8;
	    }
	  }
	  if((v&(1L<<j))!=0)
	    st[k]|=c1<<n1*8;
	  k++;
	  if(--j<0) {
	    j=63;
	    v=0;
	    if(r>0) {
	      r--;
	      k-=64;
	    }
	  }
	} while(k<256);
      } while(--n1>=0);
      if(st!=SP0)
	break;
      st=SP1;
      sp=sp1;
    }
  }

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
      if(++i%16==0 || i==len) {
	System.out.println(hexa.toString());
	hexa.setLength(0);
      }
    }
  }
}
