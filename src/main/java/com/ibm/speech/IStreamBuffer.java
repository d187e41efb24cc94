package com.ibm.speech;

import java.util.List;

public interface IStreamBuffer {

	/**
	 * Assign a output container to this stream buffer.
	 * outputContainers are files or streams where the buffer content is written.
	 * @param outputContainer
	 */
	void assignOutputContainer(List<String> outputContainer);
	
	/**
	 * The time when the buffer was assigned.
	 * 
	 * @param name
	 */
	void setBufferCreationTime(String name);

	/**
	 * The time when the buffer was assigned
	 */
	String getBufferCreationTime();
	
	/**
	 * Initialize the buffer writer. 
	 * Buffer writer will write buffer content to the assigned outputContainers
	 * 
	 * @throws Exception
	 */
	void initBufferWriter(List<String> outputContainer, String commId) throws Exception;

	/**
	 * Initialize the rpkg buffer writer. 
	 * Buffer writer will write buffer content to the assigned outputContainers
	 * 
	 * @throws Exception
	 */
	void initRpkgBufferWriter(List<String> outputContainer, String batchId) throws Exception;
	/**
	 * Update the time stamp of the last tuple that was appended to this
	 * buffer
	 */
	void updateLastTupleTimestamp();

	/**
	 * Get time stamp of the last tuple that was appended to this buffer
	 */
	long getLastTupleTimestamp();

	/**
	 * Append the string to the buffer
	 * 
	 * @param stringToAppend
	 */
	void append(String stringToAppend);

	/**
	 * Close the buffer writer
	 */
	void close();

}
