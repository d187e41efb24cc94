package com.ibm.speech;

public interface IStreamBufferFactory {
	
	/**
	 * returns an instance of stream buffer
	 * 
	 * @param bufferId
	 */
	IStreamBuffer getStreamBuffer(String bufferId) throws Exception;


}
