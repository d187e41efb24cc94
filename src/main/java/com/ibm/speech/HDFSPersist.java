/*
 * Writes call records from a Streams input port into HDFS. initialize builds a Hadoop
 * Configuration from the HADOOP_HOME conf files and sets the Hadoop login user according to the
 * authentication mode, using the two optional parameters, so those must be set before it runs.
 * process relies on that shared configuration for every tuple. It writes into a directory named by
 * the call date and a SHA-1 hex of the call id, either the raw metadata JSON or the utterance text
 * plus a WAV file. The WAV is built from hex-encoded audio in a local file, which is then deleted.
 */
package com.ibm.speech;

import com.ibm.streams.operator.AbstractOperator;
import com.ibm.streams.operator.Attribute;
import com.ibm.streams.operator.OperatorContext;
import com.ibm.streams.operator.StreamSchema;
import com.ibm.streams.operator.StreamingData;
import com.ibm.streams.operator.StreamingInput;
import com.ibm.streams.operator.Tuple;
import com.ibm.streams.operator.model.InputPortSet;
import com.ibm.streams.operator.model.InputPorts;
import com.ibm.streams.operator.model.Libraries;
import com.ibm.streams.operator.model.Parameter;
import com.ibm.streams.operator.model.PrimitiveOperator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataOutputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.security.UserGroupInformation;
import org.apache.log4j.Logger;

@PrimitiveOperator(name = "HDFSPersist", namespace = "com.ibm.speech", description = "Java Operator HDFSPersist")
@InputPorts({ @InputPortSet(description = "Port that ingests tuples", cardinality = 1, optional = false, windowingMode = InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode = InputPortSet.WindowPunctuationInputMode.Oblivious),
		@InputPortSet(description = "Optional input ports", optional = true, windowingMode = InputPortSet.WindowMode.NonWindowed, windowPunctuationInputMode = InputPortSet.WindowPunctuationInputMode.Oblivious) })
@Libraries({"./impl/java/lib/*"})
public class HDFSPersist extends AbstractOperator {
	
	// Stays null until initialize runs, and process passes it to FileSystem.get for every tuple.
	Configuration configuration = null;

	// Root for all call directories. withinDirectory checks every written path against it.
	private static String HDFS_DIR = "/user/sifsuser/voice_archive/";


	/**
	 * Initialize this operator. Called once before any tuples are processed.
	 * 
	 * @param context
	 *            OperatorContext for this operator.
	 * @throws Exception
	 *             Operator failure, will cause the enclosing PE to terminate.
	 */
	@Override
	public synchronized void initialize(OperatorContext context) throws Exception {
		super.initialize(context);
		Logger.getLogger(this.getClass()).trace("Operator " + context.getName() + " initializing in PE: " + context.getPE().getPEId() + " in Job: " + context.getPE().getJobId());
		
		configuration = new Configuration();
		// If HADOOP_HOME is unset, the concatenation below yields paths beginning with "null".
		String hadoopHome = System.getenv("HADOOP_HOME");

		configuration.addResource(new Path(hadoopHome + File.separator + "conf" + File.separator + "core-site.xml"));
		configuration.addResource(new Path(hadoopHome + File.separator + "conf" + File.separator + "hdfs-site.xml"));
		// This value chooses the login branch. Values other than "simple" or "kerberos" leave the
		// Hadoop login user unchanged.
		String hadoopSecurityAuthtication = configuration.get("hadoop.security.authentication");
		if (hadoopSecurityAuthtication.equalsIgnoreCase("simple")) {
			Logger.getLogger(this.getClass()).trace("Using simple authentication to connect HDFS.");
			UserGroupInformation.setConfiguration(configuration);
			// In simple mode the principal only names the remote user, with no credential, and the
			// keytab is ignored.
			if (getAuthKeyPrincipal() != null) {
				UserGroupInformation ugi = UserGroupInformation.createRemoteUser(getAuthKeyPrincipal());
				UserGroupInformation.setLoginUser(ugi);
			}
		}
		if (hadoopSecurityAuthtication.equalsIgnoreCase("kerberos")) {
			UserGroupInformation.setConfiguration(configuration);
			// The keytab login happens only when both parameters are given. Otherwise Hadoop's
			// default login user is used.
			if (getAuthKeyPrincipal() != null && getAuthKeyTab() != null) {
				UserGroupInformation.loginUserFromKeytab((getAuthKeyPrincipal()), getAuthKeyTab());
			}
		}
	}

	/**
	 * Notification that initialization is complete and all input and output
	 * ports are connected and ready to receive and submit tuples.
	 * 
	 * @throws Exception
	 *             Operator failure, will cause the enclosing PE to terminate.
	 */
	@Override
	public synchronized void allPortsReady() throws Exception {
		OperatorContext context = getOperatorContext();
		Logger.getLogger(this.getClass()).trace("Operator " + context.getName() + " all ports are ready in PE: " + context.getPE().getPEId() + " in Job: " + context.getPE().getJobId());
	}

	/**
	 * Process an incoming tuple that arrived on the specified port.
	 * <P>
	 * Persists the call metadata, or the utterances and audio of the call,
	 * to HDFS.
	 * </P>
	 * 
	 * @param stream
	 *            Port the tuple is arriving on.
	 * @param tuple
	 *            Object representing the incoming tuple.
	 * @throws Exception
	 *             Operator failure, will cause the enclosing PE to terminate.
	 */
	@Override
	public void process(StreamingInput<Tuple> stream, Tuple tuple) throws Exception {
		Logger.getLogger(this.getClass()).trace(" In process of HDFSPersist ");

		BufferedReader buffReader = null;
		
		FSDataOutputStream hdfsOut = null;
		
		try {			
			
			UserGroupInformation ugi = UserGroupInformation.getLoginUser();
			// The check runs before each tuple so a long-lived keytab login can renew its ticket.
			// Other logins skip it.
			if (ugi.isFromKeytab()) {
				ugi.checkTGTAndReloginFromKeytab();
			}
			
			String callID = tuple.getString("callid");
			
			StreamSchema ss = tuple.getStreamSchema();
	        // The branch below depends on whether the schema declares metaInfoJson, not on its
	        // value. When it is absent, the tuple must carry utterances and fileSourcePath.
	        Attribute metadataAttr = ss.getAttribute("metaInfoJson");

			// write to HDFS
			String gcidHash = getUniqueHash(callID);
			FileSystem fs = FileSystem.get(configuration);		
			String callDate = tuple.getString("calldate");
			// For example, callDate "d1" gives HDFS_DIR, "d1" and the 40-or-fewer-digit hash
			// joined into one directory per call.
			String commPathStr = HDFS_DIR + File.separator + callDate + File.separator + gcidHash;			
			// A callDate such as "../x" normalizes to a path outside the root. That raises
			// IOException, which the catch below logs.
			Path commPath = withinDirectory(new Path(HDFS_DIR), new Path(commPathStr));
			if (!fs.exists(commPath)) {
				fs.mkdirs(commPath);
			}
			
			if(metadataAttr != null) {
				//Write metaInfoJson to raw metadata 
				Logger.getLogger(this.getClass()).info("VDPJ1007I Persist call raw metadata for " + callID);

				Path targetFile = new Path(commPath, "rawmetadata");
				// Passing true overwrites an earlier file, so reprocessing a call replaces its
				// metadata.
				hdfsOut = fs.create(targetFile, true);
				hdfsOut.write(tuple.getString("metaInfoJson").getBytes());
			}
			else {
				// Write to raw utterances
				Logger.getLogger(this.getClass()).info("VDPJ1008I Persist call raw utterances for " + callID);
				
				Path targetFile = new Path(commPath, "rawutterance.txt");
				hdfsOut = fs.create(targetFile, true);
				hdfsOut.write(tuple.getString("utterances").getBytes());
				// The text stream is closed here because hdfsOut is reassigned next. Only the last
				// stream is closed in finally.
				hdfsOut.close();

				// Write to audio binary
				Logger.getLogger(this.getClass()).info("VDPJ1011I Persist call audio binary for " + callID);
				// A callID containing "/" or ".." can make this path leave commPath and is
				// rejected with IOException.
				Path hdfsAudioPath = withinDirectory(commPath, new Path(commPath, callID + ".wav"));
				hdfsOut = fs.create(hdfsAudioPath, true);

				// A null result, when the local file has no audio lines, still leaves an empty
				// .wav file created above.
				byte[] audioData = getLocalFileContents(tuple.getString("fileSourcePath"));
				if (audioData != null) {
					hdfsOut.write(audioData);
				}
			}

			Logger.getLogger(this.getClass()).debug("Successfully persisted for call " + tuple.getString("callid"));
		} catch (Exception e) {
			Logger.getLogger(this.getClass()).error("VDPJ1009E Error while persisting call details for call id  " + tuple.getString("callid") + " : " + e.getMessage(), e);
		} finally {
			if(hdfsOut != null)
				hdfsOut.close();
			
			if (buffReader != null)
				buffReader.close();
		}
	}

	/**
	 * Process an incoming punctuation that arrived on the specified port.
	 * Punctuation is ignored.
	 * 
	 * @param stream
	 *            Port the punctuation is arriving on.
	 * @param mark
	 *            The punctuation mark
	 * @throws Exception
	 *             Operator failure, will cause the enclosing PE to terminate.
	 */
	@Override
	public void processPunctuation(StreamingInput<Tuple> stream, StreamingData.Punctuation mark) throws Exception {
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
		Logger.getLogger(this.getClass()).trace("Operator " + context.getName() + " shutting down in PE: " + context.getPE().getPEId() + " in Job: " + context.getPE().getJobId());
		super.shutdown();
	}

	// Normalizes both paths and compares path strings with a trailing slash on the directory, so
	// "/a/bc" is not accepted under "/a/b". It returns the normalized target or throws
	// IOException.
	private static Path withinDirectory(Path dir, Path target) throws IOException {
		String dirStr = dir.toUri().normalize().getPath();
		String prefix = dirStr.endsWith("/") ? dirStr : dirStr + "/";
		String targetStr = target.toUri().normalize().getPath();
		if (!targetStr.startsWith(prefix)) {
			throw new IOException("Path " + target + " is outside of " + dir);
		}
		return new Path(target.toUri().normalize());
	}

	// BigInteger with signum 1 treats the digest as positive. toString(16) drops leading zeros, so
	// the name can be shorter than 40 hex digits, and equal call ids always give equal names.
	private static String getUniqueHash(String content) throws Exception {

		MessageDigest objSHA = MessageDigest.getInstance("SHA-1");
		byte[] bytSHA = objSHA.digest(content.getBytes());
		BigInteger intNumber = new BigInteger(1, bytSHA);
		String strHashCode = intNumber.toString(16);

		return strHashCode;
	}

	// Decodes the third comma-separated field of each line and concatenates the bytes. A line with
	// fewer than three fields throws ArrayIndexOutOfBoundsException before the file is deleted.
	// Otherwise the local file is deleted even when no audio was found, and the result is null in
	// that case.
	private byte[] getLocalFileContents(String localFilePath) throws Exception {

		Logger.getLogger(this.getClass()).debug("getLocalFileContents  path is :" + localFilePath);
		ByteArrayOutputStream outputStream = null;
		File speechFile = new File(localFilePath);
		FileReader rdr = new FileReader(speechFile);
		BufferedReader buffReader = new BufferedReader(rdr);
		String lineData = null;

		outputStream = new ByteArrayOutputStream();

		try {
			// third comma-separated field of each line holds hex-encoded audio
			while ((lineData = buffReader.readLine()) != null) {

				String blobD = lineData.split(",")[2];
				outputStream.write(hexStringToBytes(blobD));
			}
		} finally {
			buffReader.close();
		}
		ByteArrayOutputStream wavAudioBytes = null;
		if (outputStream.size() > 0) {

			wavAudioBytes = transformRawToWave(outputStream.toByteArray());
			Logger.getLogger(this.getClass()).debug("Audio wav content length in audiodatalist attribute." + wavAudioBytes.size());

		}

		outputStream.close();
		speechFile.delete();
		if (wavAudioBytes != null) {
			return wavAudioBytes.toByteArray();
		} else {
			return null;
		}
	}

	// Two characters make one byte, so "1f" gives (1 << 4) + 15 = 31. An odd length makes charAt(i
	// + 1) throw, and Character.digit returns -1 for non-hex characters.
	private byte[] hexStringToBytes(String StrRepOfHex) {
		int strLength = StrRepOfHex.length();
		byte[] hexArray = new byte[strLength / 2];
		for (int i = 0; i < strLength; i += 2) {
			hexArray[i / 2] = (byte) ((Character.digit(StrRepOfHex.charAt(i), 16) << 4) + Character.digit(StrRepOfHex.charAt(i + 1), 16));
		}
		return hexArray;

	}

	// Both hold the parameter values and are null when the parameter is not supplied.
	String authKeyTab;
	String authKeyPrincipal;

	public String getAuthKeyTab() {
		return authKeyTab;
	}

	@Parameter(name = "authKeyTab", optional = true)
	public void setAuthKeyTab(java.lang.String authKeyTab) {
		this.authKeyTab = authKeyTab;
	}

	public String getAuthKeyPrincipal() {
		return authKeyPrincipal;
	}
	

	@Parameter(name = "authKeyPrincipal", optional = true)
	public void setAuthKeyPrincipal(java.lang.String authKeyPrincipal) {
		this.authKeyPrincipal = authKeyPrincipal;
	}

	// Prefixes the raw samples with a 44-byte header for 8000 Hz mono 16-bit PCM. For 1000 data
	// bytes, the RIFF size is 1000 + 44 - 8 = 1036 and the data size is 1000. Closing a
	// ByteArrayOutputStream has no effect, so the returned stream can still be read.
	private ByteArrayOutputStream transformRawToWave(byte[] rawData) {
		Logger.getLogger(this.getClass()).debug("In transformRawToWave rawData.length is :" + rawData.length);

		ByteArrayOutputStream wavOutput = null;
		try {
			byte[] audioBlob = rawData;
			wavOutput = new ByteArrayOutputStream();
			wavOutput.write("RIFF".getBytes());
			writeIntegerValue(wavOutput, audioBlob.length + 44 - 8);// total
																	// file
			// length
			wavOutput.write("WAVE".getBytes());

			// WRITE FORMAT CHUNK
			wavOutput.write("fmt ".getBytes());

			writeIntegerValue(wavOutput, 16);// format chunk length
			writeShortValue(wavOutput, (short) 1);// PCM format
			writeShortValue(wavOutput, (short) 1);// 1 channel

			// WRITE SAMPLES PER SECOND = 8000
			writeIntegerValue(wavOutput, 8000);// samples per second

			// The byte rate is 8000 samples times 2 bytes per sample.
			writeIntegerValue(wavOutput, 16000);// bytes per second -- 8000
												// samples * 16 bits (2 bytes)
			writeShortValue(wavOutput, (short) 2);// bytes
													// per
													// sample
			writeShortValue(wavOutput, (short) 16);// bits per sample

			// WRITE RAW AUDIO DATA
			wavOutput.write("data".getBytes());

			writeIntegerValue(wavOutput, audioBlob.length);// data chunk
															// length
			short[] shorts = new short[audioBlob.length / 2];
			ByteBuffer.wrap(audioBlob).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
			ByteBuffer bytes = ByteBuffer.allocate(shorts.length * 2);
			for (short s : shorts) {
				bytes.putShort(s);
			}
			wavOutput.write(audioBlob);
		} catch (Exception excp) {
			Logger.getLogger(this.getClass()).error("VDPJ0005E Stream voice export error , creating WAV wrapper :" + excp.getLocalizedMessage(), excp);
		} finally {
			try {
				if (wavOutput != null) {
					wavOutput.close();
				}
			} catch (Exception e) {
			}
		}

		return wavOutput;

	}

	// Writes little-endian, since write(int) keeps only the low 8 bits of each shifted value. For
	// example, 1036 = 0x40C becomes 0C 04 00 00.
	private void writeIntegerValue(ByteArrayOutputStream outputStream, int intValue) throws IOException {
		outputStream.write(intValue >> 0);
		outputStream.write(intValue >> 8);
		outputStream.write(intValue >> 16);
		outputStream.write(intValue >> 24);
	}

	// Same little-endian scheme as writeIntegerValue, but two bytes, so 16 becomes 10 00.
	private void writeShortValue(ByteArrayOutputStream outputStream, short shortValue) throws IOException {
		outputStream.write(shortValue >> 0);
		outputStream.write(shortValue >> 8);

	}

}
