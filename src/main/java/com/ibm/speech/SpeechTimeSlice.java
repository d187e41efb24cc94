/*
 * Takes call-metadata tuples on port 0 and groups them by the part of callID before its last
 * underscore. Each group is drained in arrival order by one pooled task, so files for the same key
 * are handled one call at a time. For each call the task builds a time window from the callID
 * epoch suffix, startTime, endTime and tolerance, and selects .rpkg files by the timestamp in
 * their names. It emits in-window speech records to output 0, pads any gaps with filler, moves
 * out-of-window lines into a new file and deletes the consumed files. It then forwards the
 * metadata tuple to output 1. callsByIPPort is shared by process and the tasks, and the executor
 * set in initialize must exist before process runs. A task scheduled in allPortsReady deletes
 * .rpkg files older than a day.
 */
package com.ibm.speech;

import com.ibm.streams.operator.AbstractOperator;
import com.ibm.streams.operator.OperatorContext;
import com.ibm.streams.operator.OutputTuple;
import com.ibm.streams.operator.StreamingData;
import com.ibm.streams.operator.StreamingInput;
import com.ibm.streams.operator.StreamingOutput;
import com.ibm.streams.operator.Tuple;
import com.ibm.streams.operator.model.InputPortSet;
import com.ibm.streams.operator.model.InputPorts;
import com.ibm.streams.operator.model.OutputPortSet;
import com.ibm.streams.operator.model.OutputPorts;
import com.ibm.streams.operator.model.Parameter;
import com.ibm.streams.operator.model.PrimitiveOperator;
import com.ibm.streams.operator.types.ValueFactory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

@PrimitiveOperator(name = "SpeechTimeSlice", namespace = "com.ibm.speech", description = "Java Operator SpeechTimeSlice")
@InputPorts(value = {
		@InputPortSet(description = "Port that ingests tuples", cardinality = 1, optional = false, windowingMode = InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode = InputPortSet.WindowPunctuationInputMode.Oblivious),
		@InputPortSet(description = "Optional input ports", optional = true, windowingMode = InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode = InputPortSet.WindowPunctuationInputMode.Oblivious) })
@OutputPorts(value = {
		@OutputPortSet(description = "Port that produces tuples", cardinality = 1, optional = false, windowPunctuationOutputMode = OutputPortSet.WindowPunctuationOutputMode.Generating),
		@OutputPortSet(description = "Optional output ports", optional = true, windowPunctuationOutputMode = OutputPortSet.WindowPunctuationOutputMode.Generating) })
public class SpeechTimeSlice extends AbstractOperator {
	// Appended to speechDirRoot with no separator, so a root of "/data/" gives "/data/interim".
	private static final String DIRNAME = "interim";
	private static final String QUOTE = "\"";
	// Only names with this suffix are sliced or cleaned, so files still being written under
	// TMP_EXTENSION are never picked up.
	private static final String EXTENSION = ".rpkg";
	private static final String TMP_EXTENSION = ".tmp";
	// Null until initialize assigns the context's scheduled executor.
	private ExecutorService executionPool = null;
	// Handle of the repeating clean task started in allPortsReady.
	private ScheduledFuture<?> future_;
	// Key is the callID prefix up to the last underscore. An entry exists only while a task is
	// draining that key's queue.
	private Map<String, BlockingQueue<Tuple>> callsByIPPort = new ConcurrentHashMap<String, BlockingQueue<Tuple>>();

	@Override
	public synchronized void initialize(OperatorContext context) throws Exception {
		super.initialize(context);
		Logger.getLogger(this.getClass()).trace("Operator " + context.getName() + " initializing in PE: "
				+ context.getPE().getPEId() + " in Job: " + context.getPE().getJobId());
		executionPool = context.getScheduledExecutorService();
	}

	@Override
	/**
	 * Method which allows an operator to take action once all its ports are ready
	 */
	public synchronized void allPortsReady() throws Exception {
		OperatorContext context = getOperatorContext();
		Logger.getLogger(this.getClass()).trace("Operator " + context.getName() + " all ports are ready in PE: "
				+ context.getPE().getPEId() + " in Job: " + context.getPE().getJobId());

		Runnable scheduledActionRunner = new ScheduledCleaner();
		// Initial delay 0 runs one clean at once. After that the period is cleanFrequency seconds,
		// 86400 by default. A value of zero or less makes scheduleAtFixedRate throw
		// IllegalArgumentException.
		future_ = getOperatorContext().getScheduledExecutorService().scheduleAtFixedRate(scheduledActionRunner, 0L,
				getCleanFrequency(), TimeUnit.SECONDS);
		Logger.getLogger(this.getClass()).info("Spawned scheduled thread to clean files.");
	}

	@Override
	public final void process(StreamingInput<Tuple> inputStream, Tuple tuple) throws Exception {
		// This will have to start with the callID for this approach to work
		// As the data from Nevis will be spread across multiple files, these can come
		// out of order esp in the beginning, so waiting for a punctuation might spawn
		// too many threads
		final String currentcallID = tuple.getString("callID");
		Logger.getLogger(this.getClass()).debug("Process tuples for call ID " + currentcallID);
		// For a callID of "abc_7_1000" the key is "abc_7". A callID with no underscore makes
		// substring throw.
		final String IPPortCombination = currentcallID.substring(0, currentcallID.lastIndexOf('_'));
		// if callID has been added to the queue,add it to the queue for the callID key
		if (addIfQueued(IPPortCombination, tuple)) {
			Logger.getLogger(this.getClass()).info(":Contains this IP " + currentcallID);
		} else {
			Logger.getLogger(this.getClass()).info(":Doesnt contain this IP " + currentcallID);
			// The tuple is queued before the map entry and the task are created, so the task's
			// first poll finds it.
			BlockingQueue<Tuple> currentCallQueue = new LinkedBlockingQueue<Tuple>();
			currentCallQueue.add(tuple);
			callsByIPPort.put(IPPortCombination, currentCallQueue);

			// Spawn a thread that will pick up all the calls queued for this IP and process
			// them
			executionPool.execute(() -> {
				BlockingQueue<Tuple> thisThreadsCallQueue = callsByIPPort.get(IPPortCombination);
				Tuple metadataTuple = null;
				String callIDFromQ = null;
				// Loops until pollOrRemove finds the queue empty; by then it has already removed
				// the map entry under the lock.
				while ((metadataTuple = pollOrRemove(IPPortCombination, thisThreadsCallQueue)) != null) {
					try {
						callIDFromQ = metadataTuple.getString("callID");
						Logger.getLogger(this.getClass()).info("Create Speech files for call :" + callIDFromQ);
						// Call start in epoch seconds, taken from the callID suffix.
						long startEpochTime = Long.parseLong(callIDFromQ.substring(callIDFromQ.lastIndexOf('_') + 1));
						String starttime = metadataTuple.getString("startTime"); // 2018-06-04 15:54:49
						String endtime = metadataTuple.getString("endTime");

						DateFormat dfmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// Call length in seconds: 15:54:49 to 15:56:19 gives 90.
						long duration = ((dfmt.parse(endtime).getTime() - dfmt.parse(starttime).getTime()) / 1000);
						// With epoch 1000, tolerance 15 and duration 90, files are searched in
						// [985, 1092].
						long startTimeRange = startEpochTime - tolerance;
						long endtTimeRange = startEpochTime + duration + 2;
						Logger.getLogger(this.getClass())
								.info("Build initial filtered files." + IPPortCombination + "," + startTimeRange + ":" + endtTimeRange);

						// Get all the sorted relevant files out in an ascending order
						File[] filteredFiles = getSortedRelevantFiles(IPPortCombination, startTimeRange, endtTimeRange);
						if (filteredFiles != null && filteredFiles.length > 0) {
							StreamingOutput<OutputTuple> outStream = getOutput(0);
							displayFiles(filteredFiles);

							// Records use a narrower start of epoch-2, here 998. Records between
							// 985 and 997 fall outside it and are rewritten for a later call.
							sliceSpeechFiles(filteredFiles, startEpochTime - 2, endtTimeRange, callIDFromQ, outStream);
						} else {
							Logger.getLogger(this.getClass()).warn("No speech files found for metadata :" + callIDFromQ);
						}
					} catch (Exception e) {
						Logger.getLogger(this.getClass()).error("Error while writing speech files for call :" + callIDFromQ, e);
					}
					// Metadata is forwarded even when slicing failed or found no files. If port 1
					// is absent, the exception is caught and logged.
					try {
						StreamingOutput<OutputTuple> metadataStream = getOutput(1);
						OutputTuple outTuple = metadataStream.newTuple();
						outTuple.assign(metadataTuple);
						metadataStream.submit(outTuple);
					} catch (Exception e) {
						Logger.getLogger(this.getClass()).error("Error while writing metadata for call :" + callIDFromQ, e);
					}
					Logger.getLogger(this.getClass()).info("Completed processing for :" + callIDFromQ);
				}
				// Remove the entry from the concurrenthashmap
				callsByIPPort.remove(IPPortCombination, thisThreadsCallQueue);
			});
		}
	}

	// Holding the same lock as pollOrRemove means a tuple cannot be added to a queue whose task
	// has just found it empty and is exiting.
	private boolean addIfQueued(String key, Tuple tuple) {
		synchronized (callsByIPPort) {
			BlockingQueue<Tuple> queue = callsByIPPort.get(key);
			if (queue == null) {
				return false;
			}
			queue.add(tuple);
			return true;
		}
	}

	// Polls the queue and, if it is empty, unmaps it in the same locked step, so later tuples for
	// the key start a new task.
	private Tuple pollOrRemove(String key, BlockingQueue<Tuple> queue) {
		synchronized (callsByIPPort) {
			Tuple next = queue.poll();
			if (next == null) {
				callsByIPPort.remove(key, queue);
			}
			return next;
		}
	}

	@Override
	public void processPunctuation(StreamingInput<Tuple> stream, StreamingData.Punctuation mark) throws Exception {
		super.processPunctuation(stream, mark);
	}

	/**
	 * Shutdown this operator.
	 * 
	 * @throws Exception
	 *             Operator failure, will cause the enclosing PE to terminate.
	 */
	@Override
	public synchronized void shutdown() throws Exception {
		OperatorContext context = getOperatorContext();
		Logger.getLogger(this.getClass()).trace("Operator " + context.getName() + " shutting down in PE: "
				+ context.getPE().getPEId() + " in Job: " + context.getPE().getJobId());
		// Stopping the executor framework
		executionPool.shutdown();

		// Must call super.shutdown()
		super.shutdown();
	}

	// Private methods
	private File[] getSortedRelevantFiles(final String IPPortCombination, final long startTimeRange,
			final long endtTimeRange) {
		// listFiles returns null when the directory is missing, and the method then returns null.
		File fileDir = new File(getSpeechDirRoot() + DIRNAME);

		File[] files = fileDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				boolean accept = false;
				// The trailing underscore keeps key "abc_7" from matching "abc_70_...".
				if (name.startsWith(IPPortCombination + "_") && name.endsWith(EXTENSION)) {
					accept = true;
				}
				return accept;
			}
		});
		if (files != null && files.length > 0) {
			// Sorts ascending by the number between the last underscore and the last dot. Names
			// that fail to parse compare as equal.
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File f1, File f2) {
					String f1Name = f1.getName();
					String f2Name = f2.getName();
					int result = 0;
					try {
						long f1ts = Long.parseLong(f1Name.substring(f1Name.lastIndexOf('_') + 1, f1Name.lastIndexOf('.')));
						long f2ts = Long.parseLong(f2Name.substring(f2Name.lastIndexOf('_') + 1, f2Name.lastIndexOf('.')));
						result = (f1ts - f2ts) < 0 ? (-1) : ((f1ts - f2ts) == 0 ? 0 : 1);
					} catch (NumberFormatException numException) {
						Logger.getLogger(this.getClass()).error("Error while building the files list by timestamp.", numException);
					}
					return result;
				}
			});

			ArrayList<File> relevantCallFiles = null;
			// Check if the first file is less than the endtTimeRange else return null
			String firstFileName = files[0].getName();
			// If even the earliest file is after the window end, nothing qualifies, and files is
			// set to null below.
			long firstFilets = Long.parseLong(firstFileName.substring(firstFileName.lastIndexOf('_') + 1, firstFileName.lastIndexOf('.')));
			if (firstFilets <= endtTimeRange) {
				for (int i = 0; i < files.length; i++) {
					String name = files[i].getName();
					if (name.startsWith(IPPortCombination) && name.endsWith(EXTENSION)) {
						long filets = Long.parseLong(name.substring(name.lastIndexOf('_') + 1, name.lastIndexOf('.')));
						// Example with files 900, 990, 1050 and 1200 and window [985, 1092]. 990
						// is the first in range and is above 985, so 900 is added for overlap,
						// then 990 and 1050. 1200 ends the scan.
						if (filets >= startTimeRange) {
							// The first file past the window end stops the scan. If no file was in
							// range, the one before it is used instead.
							if (filets > endtTimeRange) {
								if (relevantCallFiles == null) {
									// Before exiting ,if there are no subsets in the [startTimeRange and
									// endtTimeRange] then get file closest to endTimeRange to create a file book
									// end
									relevantCallFiles = new ArrayList<File>();
									if (i > 0) {
										relevantCallFiles.add(files[i - 1]);
									}
								}
								break;
							}
							if (relevantCallFiles == null) {
								relevantCallFiles = new ArrayList<File>();
								// Add one previous file for overlapping file
								if (i > 0 && filets > startTimeRange) {
									relevantCallFiles.add(files[i - 1]);
								}
							}
							relevantCallFiles.add(files[i]);
						}
					}
				}
				// In the case where the startTimeRange is more than all files,still use the
				// last one file (to be deleted eventually)
				if (relevantCallFiles == null) {
					relevantCallFiles = new ArrayList<File>();
					relevantCallFiles.add(files[files.length - 1]);
				}
			}
			// Reset so that the case where the first file is after the window end returns null.
			files = null;
			if (relevantCallFiles != null) {
				files = new File[relevantCallFiles.size()];
				relevantCallFiles.toArray(files);
			}
		}
		return files;
	}

	private void sliceSpeechFiles(File[] files, long startTimeRange, long endtTimeRange, String callid,
			StreamingOutput<OutputTuple> outStream) throws Exception {
		String parentDir = getSpeechDirRoot() + DIRNAME;
		// -1 means no record has been emitted yet, so no padding is added before the first file.
		long lastTuplesEpoch = -1;
		String lastTuplesPatchKey = null;
		for (File file : files) {
			Logger.getLogger(this.getClass()).debug("slice fileName :" + file.getName());
			FileReader rdr = new FileReader(file);
			BufferedReader buffReader = new BufferedReader(rdr);
			String lineData = null;

			File rewriteCurrFile = null;
			PrintWriter reWriter = null;
			String callidFromMetadata = callid;
			String callidForRewrite = null;
			StringBuffer nRpkgBuffer = null;
			long nextFilesStart;
			if (lastTuplesEpoch != -1) {
				// Pad missing seconds, if any
				String f1Name = file.getName();
				nextFilesStart = Long.parseLong(f1Name.substring(f1Name.lastIndexOf('_') + 1, f1Name.lastIndexOf('.')));
				Logger.getLogger(this.getClass()).debug("Add fillers before fileName :" + f1Name + " for duration of "
						+ (nextFilesStart - lastTuplesEpoch));
				// Uses the next file's name timestamp. With a last emitted record at 1010 and a
				// next file at 1015, seconds 1011 to 1014 are filled, 4 in all.
				if ((nextFilesStart - lastTuplesEpoch) > 0) {
					createFillerData(lastTuplesEpoch + 1, nextFilesStart - lastTuplesEpoch - 1, callidFromMetadata,
							lastTuplesPatchKey, outStream);
				}
			}
			while ((lineData = buffReader.readLine()) != null) {
				try {
					// NevisId, PatchKey, StreamID, SessionID, unixtimestamp, .......-> 5th
					// position field
					String[] fields = lineData.split(",");
					long recordTS = Long.parseLong(fields[4]);
					// Both window bounds are inclusive.
					if (recordTS >= startTimeRange && recordTS <= endtTimeRange) {
						OutputTuple outTuple = outStream.newTuple();
						outTuple.setString("id", callidFromMetadata);
						outTuple.setBlob("speech", ValueFactory.newBlob(hexStringToBytes(fields[7])));
						outTuple.setString("lmpatchkey", fields[10]);
						outStream.submit(outTuple);
						lastTuplesEpoch = recordTS;
						lastTuplesPatchKey = fields[10];
					} else {
						/**
						 * Rewrite file for processing later if there is some unprocessed source data
						 * record of the raw file
						 */
						StringBuffer newLineData = null;
						// The writer is opened lazily. The first out-of-window line hits a null
						// reWriter, and the catch block then creates the file.
						try {
							newLineData = new StringBuffer();
							newLineData.append(callidForRewrite).append(lineData.substring(lineData.indexOf(',')));
							reWriter.println(newLineData.toString());
						} catch (java.lang.NullPointerException nullexception) { // Lazy write the rewrite file
							// For call "abc_7_1000" and a record at 1100, the file is
							// "abc_7_1100.tmp". Every rewritten line's first field is replaced
							// with that name.
							callidForRewrite = callidFromMetadata.substring(0, callidFromMetadata.lastIndexOf('_') + 1)
									+ recordTS;
							rewriteCurrFile = new File(parentDir, callidForRewrite + TMP_EXTENSION);
							reWriter = new PrintWriter(new BufferedWriter(new FileWriter(rewriteCurrFile)));

							newLineData = new StringBuffer();
							newLineData.append(callidForRewrite).append(lineData.substring(lineData.indexOf(',')));
							reWriter.println(newLineData.toString());
						}
					}
				} catch (Exception excp) {
					Logger.getLogger(this.getClass()).warn("Incorrect format of a line in : " + file.getName());
				}
			}
			buffReader.close();

			// The source file is deleted and the tmp file is renamed to .rpkg, so its leftover
			// lines match the key filter on a later call.
			if (reWriter != null) {
				Logger.getLogger(this.getClass()).debug("Replace the sliced file : " + file.getName() + " with "
						+ rewriteCurrFile.getName());
				reWriter.close();
				file.delete();
				rewriteCurrFile.renameTo(new File(parentDir, callidForRewrite + EXTENSION));
			} else {
				Logger.getLogger(this.getClass()).debug("Delete the sliced file : " + file.getName());
				file.delete();
			}
		}
	}

	private void displayFiles(File[] files) {
		Logger.getLogger(this.getClass()).debug("List the sorted files.");
		for (File file : files) {
			Logger.getLogger(this.getClass()).info(file.getName() + "\n");
		}
	}

	// Reads two hex characters per byte, so "1f" gives 31. An odd length makes charAt throw, and a
	// non-hex character contributes -1 from Character.digit.
	private byte[] hexStringToBytes(String StrRepOfHex) {
		int strLength = StrRepOfHex.length();
		byte[] hexArray = new byte[strLength / 2];
		for (int i = 0; i < strLength; i += 2) {
			hexArray[i / 2] = (byte) ((Character.digit(StrRepOfHex.charAt(i), 16) << 4)
					+ Character.digit(StrRepOfHex.charAt(i + 1), 16));
		}
		return hexArray;
	}

	/**
	 * Add filler data for all the cases of missing seconds in between two valid
	 * captures of audio speech files
	 * 
	 * @param startFillerTS
	 * @param numberOfSecs
	 * @param callID
	 * @param userLogin
	 * @param outStream
	 */

	private void createFillerData(long startFillerTS, long numberOfSecs, final String callID, final String userLogin,
			StreamingOutput<OutputTuple> outStream) {
		// Decoded once per gap second into an all-zero audio blob.
		String fillerContent = "0000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

		try {
			for (long i = 0; i < numberOfSecs; i++) {
				OutputTuple outTuple = outStream.newTuple();
				outTuple.setString("id", callID);
				outTuple.setBlob("speech", ValueFactory.newBlob(hexStringToBytes(fillerContent)));
				outTuple.setString("lmpatchkey", userLogin);
				// The same tuple is submitted 50 times per missing second, so a 4-second gap emits
				// 200 tuples.
				for (long j = 0; j < 50; j++) {
					outStream.submit(outTuple);
				}
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("Error while adding filler data to Speech file.", e);
		}
	}

	// Paramters
	private String speechDirRoot = null;
	// Seconds; only widens the file search window, not the record window.
	private int tolerance = 15;
	// Seconds between clean runs.
	private long cleanFrequency = 86400L; // 24hrs

	/**
	 * 
	 * @return speechDirRoot
	 */
	public String getSpeechDirRoot() {
		return speechDirRoot;
	}

	@Parameter(name = "speechDirRoot", optional = true, description = "Directory Path till the directory that contains LM specific directory")
	/**
	 * 
	 * @param speechDirRoot
	 */
	public void setSpeechDirRoot(String speechDirRoot) {
		this.speechDirRoot = speechDirRoot;
	}

	/**
	 * 
	 * @return tolerance
	 */
	public int getTolerance() {
		return tolerance;
	}

	@Parameter(name = "tolerance", optional = true, description = "Tolerance value used in time range window for speech files")
	/**
	 * 
	 * @param tolerance
	 */
	public void setTolerance(int tolerance) {
		this.tolerance = tolerance;
	}

	/**
	 * 
	 * @return cleanFrequency
	 */
	public long getCleanFrequency() {
		return cleanFrequency;
	}

	@Parameter(name = "cleanFrequency", optional = true, description = "Frequency to run clean directory task")
	/**
	 * 
	 * @param cleanFrequency
	 */
	public void setCleanFrequency(long cleanFrequency) {
		this.cleanFrequency = cleanFrequency;
	}

	// Scheduled runner that deletes rpkg files older than a day
	private class ScheduledCleaner implements Runnable {
		@Override
		public void run() {
			try {
				runScheduledClean();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public void runScheduledClean() {
			Logger.getLogger(this.getClass()).info("Start the thread to clean files.");
			File directory = new File(getSpeechDirRoot() + DIRNAME);
			long currentTS = System.currentTimeMillis();
			File[] files = directory.listFiles(new FileFilter() {
				@Override
				public boolean accept(File rpkgFile) {
					boolean accept = false;
					// The age limit is a fixed 86400000 ms (24 hours) and does not depend on
					// cleanFrequency.
					if (rpkgFile.getName().endsWith(EXTENSION) && ((currentTS - rpkgFile.lastModified()) >= 86400000L)) {
						accept = true;
					}
					return accept;
				}
			});
			// listFiles gives null when the directory does not exist, so there is nothing to
			// delete.
			if (files == null) {
				return;
			}
			// Delete the current rpkg files
			for (File file : files) {
				file.delete();
			}
		}
	}
}
