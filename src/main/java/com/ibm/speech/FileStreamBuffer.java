/*
 * Buffers one call's text in a file per write-to directory, then on close moves each file into the
 * output container at the same list index. initBufferWriter or initRpkgBufferWriter opens the
 * files and stamps both times; append writes the same text to every file; close closes the
 * writers, moves the files and empties both lists. assignOutputContainer must supply at least as
 * many containers as there are write-to directories before close, or the index lookup there
 * throws.
 */
package com.ibm.speech;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Writes the buffer content to a file in each write-to directory, named after the call, and on
 * close moves each file to the output container at the same position. Times are epoch seconds.
 */
public class FileStreamBuffer implements IStreamBuffer {
	/**
	 * Example: batch id b7 gives the file name b7.rpkg.
	 */
	private static final String RPKG_EXTENSION = ".rpkg";

	private List<String> outputContainers = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();
	private final List<Writer> writers = new ArrayList<Writer>();
	private String bufferCreationTime = null;
	private volatile long lastTupleTimestamp = 0;

	public void assignOutputContainer(List<String> outputContainer) {
		// Keeps the caller's list itself, so later changes to that list reach close.
		this.outputContainers = outputContainer;
	}

	public void setBufferCreationTime(String name) {
		this.bufferCreationTime = name;
	}

	public String getBufferCreationTime() {
		return bufferCreationTime;
	}

	public void initBufferWriter(List<String> outputContainer, String commId) throws Exception {
		openWriters(outputContainer, commId);
	}

	public void initRpkgBufferWriter(List<String> outputContainer, String batchId) throws Exception {
		openWriters(outputContainer, batchId + RPKG_EXTENSION);
	}

	private synchronized void openWriters(List<String> dirs, String fileName) throws IOException {
		for (String dir : dirs) {
			File file = new File(dir, fileName);
			// FileWriter truncates an existing file of the same name. The lists are only appended
			// to, so a second open without a close adds more files.
			file.getParentFile().mkdirs();
			files.add(file);
			writers.add(new BufferedWriter(new FileWriter(file)));
		}
		setBufferCreationTime(String.valueOf(System.currentTimeMillis() / 1000));
		updateLastTupleTimestamp();
	}

	public void updateLastTupleTimestamp() {
		lastTupleTimestamp = System.currentTimeMillis() / 1000;
	}

	public long getLastTupleTimestamp() {
		return lastTupleTimestamp;
	}

	/**
	 * Text sits in the BufferedWriters until close, since nothing here flushes. A failing writer
	 * is logged and skipped, so the other files still get the text.
	 */
	public synchronized void append(String stringToAppend) {
		for (Writer writer : writers) {
			try {
				writer.write(stringToAppend);
			} catch (IOException e) {
				Logger.getLogger(this.getClass()).error("Error while appending to the stream buffer.", e);
			}
		}
	}

	/**
	 * A file whose close or move fails is logged and left in its write-to directory, and the loop
	 * goes on with the rest.
	 */
	public synchronized void close() {
		for (int i = 0; i < files.size(); i++) {
			File file = files.get(i);
			try {
				writers.get(i).close();
				File target = new File(outputContainers.get(i), file.getName());
				Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				Logger.getLogger(this.getClass()).error("Error while closing the stream buffer " + file, e);
			}
		}
		files.clear();
		writers.clear();
	}
}
