import com.ibm.speech.HDFSPersist;
import com.ibm.speech.SpeechFileSink;
import com.ibm.speech.SpeechTimeSlice;
import com.ibm.streams.operator.OutputTuple;
import com.ibm.streams.operator.Tuple;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import streamshost.OperatorHost;

/**
 * The stream runtime's part for the speech operators: it hosts SpeechTimeSlice, whose speech port
 * feeds SpeechFileSink, on the folder named first, sends it one call tuple (call id, start and end
 * time), and hands HDFSPersist the call's metadata and the file the sink wrote, with the text of
 * the call (last argument) as the speech-to-text step would. Each operator gets its parameters
 * as the application's operator invocation would give them; the operators log to the console.
 *
 *     java -cp "$CP" examples/SpeechChainHost.java FOLDER 127.0.0.1_5060_1528127689 \
 *         '2018-06-04 15:54:49' '2018-06-04 15:54:54' 'hello there'
 */
public class SpeechChainHost {

    public static void main(String[] args) throws Exception {
	BasicConfigurator.configure();
	Logger.getRootLogger().setLevel(Level.INFO);
	String root = new File(args[0]).getAbsolutePath() + File.separator;
	OperatorHost slice = new OperatorHost("slice", new SpeechTimeSlice()).param("speechDirRoot", root);
	OperatorHost.Port speech = slice.output("id", "speech", "lmpatchkey");
	OperatorHost.Port calls = slice.output("callID", "startTime", "endTime");
	OperatorHost sink = new OperatorHost("sink", new SpeechFileSink()).param("speechDirRoot", root)
		.param("addlSpeechDirs", "lm1").param("deptToDir", "dept1:lm1").param("callTimeout", 1);
	speech.connect(sink, 0);
	sink.start();
	slice.start();
	OutputTuple call = OperatorHost.tuple("callID", "startTime", "endTime");
	call.setString("callID", args[1]);
	call.setString("startTime", args[2]);
	call.setString("endTime", args[3]);
	slice.process(0, call);
	slice.finish();
	System.out.println("slice: " + speech.submitted().size() + " speech tuples, call " + calls.submitted().get(0).getString("callID"));

	// The sink moves the call's file out of <dir>/tmp once the call has been quiet for callTimeout.
	File file = null;
	while (!speech.submitted().isEmpty() && file == null) {
	    Thread.sleep(200);
	    for (String dir : new String[] {"lm1", "speech"}) {
		if (new File(root + dir, args[1]).exists()) file = new File(root + dir, args[1]);
	    }
	}
	sink.finish();

	Tuple meta = calls.submitted().get(0);
	String date = meta.getString("startTime").substring(0, 10);
	OperatorHost persist = new OperatorHost("persist", new HDFSPersist()).param("authKeyPrincipal", "sifsuser");
	persist.start();
	OutputTuple metadata = OperatorHost.tuple("callid", "calldate", "metaInfoJson");
	metadata.setString("callid", args[1]);
	metadata.setString("calldate", date);
	metadata.setString("metaInfoJson", "{\"callID\":\"" + args[1] + "\",\"startTime\":\"" + meta.getString("startTime")
		+ "\",\"endTime\":\"" + meta.getString("endTime") + "\"}");
	persist.process(0, metadata);
	if (file != null) {
	    System.out.println("sink: " + file + ", " + Files.readAllLines(file.toPath()).size() + " lines");
	    OutputTuple utterances = OperatorHost.tuple("callid", "calldate", "utterances", "fileSourcePath");
	    utterances.setString("callid", args[1]);
	    utterances.setString("calldate", date);
	    utterances.setString("utterances", args[4]);
	    utterances.setString("fileSourcePath", file.getPath());
	    persist.process(1, utterances);
	}
	persist.finish();
	System.out.println("persist: call " + args[1] + " of " + date + (file == null ? ", metadata only" : ""));
    }
}
