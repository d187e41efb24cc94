package com.ibm.speech;

/**
 * Hands out a new stream buffer of the named kind on every call, so that each call id has its own.
 */
public class StreamBufferFactory implements IStreamBufferFactory {

	public IStreamBuffer getStreamBuffer(String bufferId) throws Exception {
		if ("FileStreamBuffer".equals(bufferId)) {
			return new FileStreamBuffer();
		}
		throw new Exception("Unknown stream buffer " + bufferId);
	}
}
