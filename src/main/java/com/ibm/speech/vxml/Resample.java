/*
 * Input stream that converts 16-bit little-endian samples from inRate to outRate using a sinc
 * kernel tapered by 1 - (2t/window)^2 and stored as scaled integers. If the two rates differ by
 * less than 1%, reads pass straight through to the source. Otherwise read pulls enough source
 * bytes into inBuf and calls resample. It then shifts unconsumed samples to the front for the next
 * call. The source is marked at construction so reset can rewind it, and only the array form of
 * read is supported.
 */
package com.ibm.speech.vxml;

import java.io.IOException;
import java.io.InputStream;

/** Resample from sampling rate of 'is' to 'outRate' (Hz) */
class Resample extends InputStream
{
    static final public String sccsid = "@(#) com/ibm/speech/vxml/Resample.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:12:02 extracted 02/05/31 23:09:10";
    static final public String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001." ;

    InputStream is;
    byte[] inBuf;
    int inStart;
    int inLen;
    int inPos;
    int outStart;
    int outPos;
    int outOff;
    float inRate;
    float outRate;
    float filterRate;
    float window;	// window is in seconds

    Resample(InputStream is, float inRate, float outRate)
    throws Exception {
	this.is = is;
	this.inRate = inRate;
	this.outRate = outRate;
	float delta = inRate - outRate;
	if (delta < 0) {
	    delta = -delta;
	}
	// Example: inRate 8000 and outRate 8050 give 50/8050, about 0.6%, so the stream passes data
	// through unconverted.
	noresample = delta / outRate < 0.01; // less than 1% diff
	if (!noresample && !Main.resample) {
	    throw new Exception("sampling rate is " + inRate + "; need " + outRate);
	}
 	makeKernel();
	// Marks the start with an unlimited read limit so reset can always rewind to it.
	is.mark(Integer.MAX_VALUE);
    }

    public void close(){}
    public void flush(){}
    public void start(){}
    public void stop(){}

    /**
     * The kernel holds N+1 samples spanning one window; SCALE turns the float weights into ints;
     * filterRate is F times the lower rate; window is W divided by filterRate.
     */
    int N = 1000;
    int[] kernel = new int[N + 1];
    int SCALE = 10000;	// make integers to avoid floats.
    boolean noresample = false;
    float F = 1;
    int W = 10;

    void makeKernel() {
	// Example: rates 8000 and 16000 give filterRate 8000 Hz and window 10/8000 = 1.25 ms, so
	// kernel[0] sits at t = -0.625 ms and kernel[1000] at t = +0.625 ms.
	filterRate = F * Math.min(inRate, outRate); // hertz
	window = W / filterRate;
	for (int i = 0; i <= N; i++) {
	    float t = (((float) i / N) - 0.5F) * window;	// -window/2 ... window/2
	    float at = (2 * t) / window;
	    // Adding Float.MIN_VALUE keeps x nonzero at the centre (i = 500), where sin(x)/x then
	    // comes out as 1.
	    float x = t * filterRate * 3.1415927F + Float.MIN_VALUE;
	    float f = SCALE * (float) Math.sin(x) / x * (1 - (at * at));
	    kernel[i] = (int) f;
	}
    }

    /** 
     * Resample into output buffer.
     * @param outBuf output buffer for data.
     * @param outLen number of 16-bit samples to produce.
     */
    void resample(byte[] outBuf, int outLen)
    throws IOException {
	
	int outI0 = outOff;
	outLen += outPos;
	// Kernel-index step per input sample. With window 1.25 ms and inRate 8000 it is 1000 / 10 =
	// 100, so about 11 input samples contribute to each output sample.
	int delta = (int) ((1.0F / window / inRate) * N);
	int inEnd = inLen*2;
	while (outPos < outLen) {
	    int v = 0;
	    int n = 0;
	    // Kernel index of input sample inPos relative to output time outPos, shifted by half a
	    // window so that index 500 means the two times coincide.
	    int x = (int) (((inPos / inRate - outPos / outRate) 
			    / window + 0.5F) * N);
	    int inI = (inPos - inStart)*2;

	    for ( ; x <= N; x += delta) {
		if (x < 0) {
		    // An input sample before the window is skipped for good, because later output samples
		    // lie even further ahead.
		    ++inPos;
		} else {
		    if (inI >= inEnd) {
			// Runs out of buffered input in the middle of a sample; outPos stays at the last
			// finished sample, so the next read resumes there.
			return;
		    }
		    int k = kernel[x];
		    v += k * (inBuf[inI] & 0xFF);
		    v += k * (inBuf[inI + 1] << 8);
		    n += k;
		}
		inI +=2;
	    }
	    // Dividing by the sum of the weights used keeps unity gain even when fewer taps fall
	    // inside the window.
	    v /= n;
	    outBuf[outI0] = (byte) v;
	    outBuf[outI0 + 1] = (byte) (v >> 8);
	    outI0 += 2;
	    ++outPos;
	}
    }

    public int read(byte[] outBuf, int outI0, int outLen)
    //{{{  throws IOException
    throws IOException
	//}}}
    {
	if (noresample) {
	    return is.read(outBuf, outI0, outLen);
	}
	// Input bytes needed: outLen/2 samples at outRate seconds each, plus one window, times inRate,
	// plus one, times 2. Example: 320 bytes at 16000 out and 8000 in give (0.01 + 0.00125) * 8000
	// + 1 = 91 samples, or 182 bytes.
	int inLen = (int) ((((outLen / 2) / outRate) + window) * inRate + 1)*2;
	if (inBuf == null || inBuf.length < inLen) {
	    byte[] grown = new byte[inLen];
	    if (inBuf != null) {
		// Keeps the leftover samples from the previous call when the buffer grows.
		System.arraycopy(inBuf, 0, grown, 0, this.inLen * 2);
	    }
	    inBuf = grown;
	}
	// Fills only the space after the leftover samples; the local inLen now holds the byte count
	// read, or -1 at end of stream.
	inLen = is.read(inBuf, this.inLen*2, inLen - this.inLen * 2);
	boolean eof = inLen < 0;
	if (inLen < 0) {
	    inLen = 0;
	}
	this.inLen += inLen / 2;
	int outPos0 = outPos;
	outOff = outI0;
	resample(outBuf, outLen/2);
	// Input consumed in this call, in samples, is dropped and the rest is shifted to the front of
	// inBuf.
	inLen = inPos - inStart;
	outLen = outPos - outPos0;
	this.inLen -= inLen;
	System.arraycopy(inBuf, inLen*2, inBuf, 0, this.inLen * 2);
	inStart = inPos;
	// Returns -1 only when the source is exhausted and no output sample could be produced.
	return (eof && outLen == 0) ? -1 : outLen * 2;
    }


    static void dbg(String s){
	System.out.println(s);
    }

    public int read() {
	throw new RuntimeException("don't read()");
    }

    public void reset()
    throws IOException {
	// Rewinds the source to the mark set at construction and marks it again so a later reset
	// rewinds to the same point.
	is.reset();
	is.mark(Integer.MAX_VALUE);
    }

}
