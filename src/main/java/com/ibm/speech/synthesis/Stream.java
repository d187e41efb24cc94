package com.ibm.speech.synthesis;

import javax.media.Buffer;
import javax.media.Format;
import javax.media.format.AudioFormat;
import javax.media.protocol.BufferTransferHandler;
import javax.media.protocol.ContentDescriptor;
import javax.media.protocol.PushBufferStream;

/**
 * This class represents a speech "data source"
 * that provides audio data to a "player".
 * It is used internally by the javax.media Player class.
 * This implementation assumes that the audio will be 
 * be delivered to the Stream and to the Player in 
 * a single call to the write method.
 */

class Stream
    implements PushBufferStream {
    
    AudioFormat format;
    BufferTransferHandler handler;
    byte[]buf;
    /**
     * off and len describe only the most recent write. read hands out the writer's own array with
     * no copy.
     */
    int off;
    int len;
    
    public Format getFormat() {
	System.out.println("Stream.getFormat() -> "+format);
	return format;
    }
    
    public void read(Buffer buffer) {
	buffer.setData(buf);
	buffer.setOffset(off);
	buffer.setLength(len);
	buffer.setFormat(format);
    }
    
    public void setTransferHandler(BufferTransferHandler handler) {
	this.handler = handler;
    }
    
    /**
     * Never signals end, so the stream stays open across writes.
     */
    public boolean endOfStream() {
	return false;
    }
    
    public long getContentLength() {
	// -1 means the length is unknown.
	return -1;
    }
    
    public ContentDescriptor getContentDescriptor() {
	return new ContentDescriptor(ContentDescriptor.RAW);
    }
    
    public Object[] getControls() {
	return null;
    }
    
    public Object getControl(String controlType) {
	return null;
    }
    
    void write(byte[]buf, int off, int len)
    {
	// Pass the buffer directly to the Player.
	this.buf = buf;
	this.off = off;
	this.len = len;
	// setTransferHandler must have been called first, or this throws. The handler is expected to
	// call read.
	handler.transferData(this);
    }
    
    int getRate()
    {
	// The rate is truncated to an int, e.g. 22050.0 gives 22050.
	return (int) format.getSampleRate();
    }
    
    Stream(Object format)
    {
	// Anything other than an AudioFormat throws ClassCastException.
	this.format = (AudioFormat) format;
    }
}
