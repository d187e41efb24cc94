/*
 * Drives the speech chain in-process through OperatorHost. SpeechTimeSlice reads .rpkg files from
 * the "interim" folder under a temporary speech root and emits per-second speech tuples plus the
 * call's metadata. SpeechFileSink writes those tuples to a call file and moves it into the folder
 * mapped from the patch key. HDFSPersist archives the metadata, the utterances and a WAV built
 * from that file into a viewfs-mapped folder. The shorter tests each check one edge: no files, a
 * port whose digits extend the call's port, shutdown with an open call, no principal, and an
 * unmapped patch key.
 */
package com.ibm.speech;

import static org.junit.Assert.*;

import com.ibm.streams.operator.OutputTuple;
import com.ibm.streams.operator.types.ValueFactory;
import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import streamshost.OperatorHost;

public class SpeechChainTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Host and port joined by "_". File and call names append "_" and an epoch second, so CALL
     * names the call whose range begins at second 1000.
     */
    private static final String KEY = "127.0.0.1_5060";
    private static final String CALL = KEY + "_1000";
    /**
     * The 640 NUL characters become '0', giving the hex of 320 zero bytes, the audio that the test
     * expects in each padding tuple. At 16 bits and 8 kHz mono that is 160 samples, or 20 ms, so
     * 50 tuples fill one missing second.
     */
    private static final String ZEROS = new String(new char[640]).replace('\0', '0');

    // An .rpkg record: field 4 is the epoch second, 7 the hex audio (the second as two bytes), 10 the patch key.
    private static String record(String first, long ts) {
        // For example, record(KEY + "_980", 1000) ends in ",1000,a,b,03e8,c,d,dept1". That hex is
        // what the sink writes as field 2 and what becomes the WAV bytes.
        return first + ",dept1,s1,x," + ts + ",a,b," + String.format("%04x", ts) + ",c,d,dept1\n";
    }

    private static void write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void callIsSlicedSunkAndPersisted() throws Exception {
        File root = tmp.newFolder("speech");
        String dirRoot = root.getPath() + File.separator;
        File interim = new File(root, "interim");
        interim.mkdirs();
        // The call runs 1000-1005; files are chosen from 985 (tolerance 15), so 980 is taken as the
        // file before the first in range, and 2000 is left alone.
        write(new File(interim, KEY + "_980.rpkg"), record(KEY + "_980", 990) + record(KEY + "_980", 1000) + record(KEY + "_980", 1001));
        write(new File(interim, KEY + "_1004.rpkg"),
                record(KEY + "_1004", 1004) + record(KEY + "_1004", 1005) + record(KEY + "_1004", 1040));
        write(new File(interim, KEY + "_2000.rpkg"), record(KEY + "_2000", 2000));

        OperatorHost slice = new OperatorHost("slice", new SpeechTimeSlice()).param("speechDirRoot", dirRoot);
        OperatorHost.Port speech = slice.output("id", "speech", "lmpatchkey");
        OperatorHost.Port meta = slice.output("callID", "startTime", "endTime");
        // deptToDir sends patch key dept1 to folder lm1. callTimeout 1 with a 0.2 s period lets
        // the sink close the call about a second after its last tuple, which the poll below waits
        // for.
        OperatorHost sink = new OperatorHost("sink", new SpeechFileSink()).param("speechDirRoot", dirRoot)
                .param("addlSpeechDirs", "lm1").param("deptToDir", "dept1:lm1")
                .param("callTimeout", 1).param("scheduledActionPeriod", 0.2);
        speech.connect(sink, 0);
        // The sink is started before the slice, so it is already running when the slice submits
        // tuples through the connection made above.
        sink.start();
        slice.start();
        OutputTuple call = OperatorHost.tuple("callID", "startTime", "endTime");
        call.setString("callID", CALL);
        call.setString("startTime", "2018-06-04 15:54:49");
        call.setString("endTime", "2018-06-04 15:54:54");
        slice.process(0, call);
        // Everything the slice submits is counted only after finish returns.
        slice.finish();

        // Seconds 1000-1001 and 1004-1005 are in range, 1002-1003 are padded with 50 tuples each.
        assertEquals(104, speech.submitted().size());
        // The metadata tuple passes through with the call's ID and its unchanged end time.
        assertEquals(CALL, meta.submitted().get(0).getString("callID"));
        assertEquals("2018-06-04 15:54:54", meta.submitted().get(0).getString("endTime"));
        // Used files are gone; records out of range stay behind, each file's under its first second.
        String[] left = interim.list();
        // File.list gives no set order. Sorted as strings, _1040 comes before _2000, which comes
        // before _990, because '1' < '2' < '9'.
        Arrays.sort(left);
        assertEquals(Arrays.asList(KEY + "_1040.rpkg", KEY + "_2000.rpkg", KEY + "_990.rpkg"), Arrays.asList(left));
        // The 1004 file gave up its in-range seconds 1004 and 1005. Its 1040 record is what
        // remains, now under both the name and the first field KEY_1040.
        assertEquals(record(KEY + "_1040", 1040), new String(Files.readAllBytes(new File(interim, KEY + "_1040.rpkg").toPath())));
        assertEquals(record(KEY + "_990", 990), new String(Files.readAllBytes(new File(interim, KEY + "_990.rpkg").toPath())));

        // Patch key dept1 is mapped to lm1, so the finished call file lands in lm1 under the
        // call's ID.
        File moved = new File(root, "lm1" + File.separator + CALL);
        // The sink moves the file on its own schedule, so this waits up to 100 × 100 ms = 10 s.
        for (int i = 0; i < 100 && !moved.exists(); i++) {
            Thread.sleep(100);
        }
        sink.finish();
        assertTrue(moved.exists());
        // No copy of the call is left in the folder it was written to before the move.
        assertFalse(new File(root, "lm1/tmp/" + CALL).exists());
        List<String> lines = Files.readAllLines(moved.toPath());
        // One line per tuple: 4 recorded seconds plus 100 padding tuples.
        assertEquals(104, lines.size());
        String[] first = lines.get(0).split(",");
        assertEquals(CALL, first[0]);
        assertEquals("03e8", first[2]);
        assertEquals("03e9", lines.get(1).split(",")[2]);
        assertEquals(ZEROS, lines.get(2).split(",")[2]);
        assertEquals(ZEROS, lines.get(101).split(",")[2]);
        assertEquals("03ec", lines.get(102).split(",")[2]);
        assertEquals("03ed", lines.get(103).split(",")[2]);

        // HDFS: the archive folder /user is mapped into a temporary folder.
        File archive = tmp.newFolder("archive");
        String home = System.getenv("HADOOP_HOME");
        // The viewfs configuration is written into HADOOP_HOME/conf, so the build must supply that
        // folder.
        assertTrue("the build sets HADOOP_HOME to target/hadoop-home", home != null && home.endsWith("hadoop-home"));
        File conf = new File(home, "conf");
        conf.mkdirs();
        write(new File(conf, "core-site.xml"), "<configuration>"
                + "<property><name>fs.defaultFS</name><value>viewfs://archive/</value></property>"
                + "<property><name>fs.viewfs.mounttable.archive.link./user</name><value>" + archive.toURI()
                + "</value></property></configuration>");
        // The principal names the user folder under /user; the archive goes to
        // sifsuser/voice_archive/<calldate>/.
        OperatorHost persist = new OperatorHost("persist", new HDFSPersist()).param("authKeyPrincipal", "sifsuser");
        persist.start();
        OutputTuple metadata = OperatorHost.tuple("callid", "calldate", "metaInfoJson");
        metadata.setString("callid", CALL);
        metadata.setString("calldate", "2018-06-04");
        metadata.setString("metaInfoJson", "{\"agent\":\"a1\"}");
        // Input 0 takes the call's metadata JSON. Input 1 takes the utterance text and the path of
        // the call file to turn into a WAV.
        persist.process(0, metadata);
        OutputTuple utterances = OperatorHost.tuple("callid", "calldate", "utterances", "fileSourcePath");
        utterances.setString("callid", CALL);
        utterances.setString("calldate", "2018-06-04");
        utterances.setString("utterances", "hello there");
        utterances.setString("fileSourcePath", moved.getPath());
        persist.process(1, utterances);
        persist.finish();

        // The folder name is the SHA-1 of the call ID as BigInteger hex. That form drops leading
        // zero digits, so it can be shorter than 40 characters and must be built the same way
        // here.
        String hash = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(CALL.getBytes())).toString(16);
        File dir = new File(archive, "sifsuser/voice_archive/2018-06-04/" + hash);
        assertEquals("{\"agent\":\"a1\"}", new String(Files.readAllBytes(new File(dir, "rawmetadata").toPath())));
        assertEquals("hello there", new String(Files.readAllBytes(new File(dir, "rawutterance.txt").toPath())));
        byte[] wav = Files.readAllBytes(new File(dir, CALL + ".wav").toPath());
        // 4 recorded seconds × 2 bytes + 100 padding tuples × 320 bytes = 32008 data bytes, after
        // a 44-byte header.
        int data = 4 * 2 + 100 * 320;
        assertEquals(44 + data, wav.length);
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4));
        // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus the data.
        assertEquals(data + 36, h.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8));
        // Offsets 22, 24 and 34 hold channels, sample rate and bits per sample: mono, 8000 Hz,
        // 16-bit.
        assertEquals(1, h.getShort(22));
        assertEquals(8000, h.getInt(24));
        assertEquals(16, h.getShort(34));
        assertEquals("data", new String(wav, 36, 4));
        assertEquals(data, h.getInt(40));
        // The bytes follow the hex order: 03 e8, then 03 e9, then the first zero of the padding.
        // The last four bytes are seconds 1004 and 1005.
        assertArrayEquals(new byte[] {3, (byte) 0xe8, 3, (byte) 0xe9, 0}, Arrays.copyOfRange(wav, 44, 49));
        assertArrayEquals(new byte[] {3, (byte) 0xec, 3, (byte) 0xed}, Arrays.copyOfRange(wav, wav.length - 4, wav.length));
        // Once archived, the call file is removed.
        assertFalse(moved.exists());
    }

    @Test
    public void callWithoutSpeechFilesOnlyPassesItsMetadata() throws Exception {
        File root = tmp.newFolder("speech");
        new File(root, "interim").mkdirs();
        OperatorHost slice = new OperatorHost("slice", new SpeechTimeSlice()).param("speechDirRoot", root.getPath() + File.separator);
        OperatorHost.Port speech = slice.output("id", "speech", "lmpatchkey");
        OperatorHost.Port meta = slice.output("callID", "startTime", "endTime");
        slice.start();
        OutputTuple call = OperatorHost.tuple("callID", "startTime", "endTime");
        call.setString("callID", KEY + "_3000");
        call.setString("startTime", "2018-06-04 15:54:49");
        call.setString("endTime", "2018-06-04 15:54:50");
        slice.process(0, call);
        slice.finish();
        assertTrue(speech.submitted().isEmpty());
        assertEquals(KEY + "_3000", meta.submitted().get(0).getString("callID"));
    }

    @Test
    public void callTakesNoFilesOfAPortThatItsPortPrefixes() throws Exception {
        File root = tmp.newFolder("speech");
        File interim = new File(root, "interim");
        interim.mkdirs();
        File other = new File(interim, KEY + "1_3000.rpkg");
        write(other, record(KEY + "1_3000", 3000));
        OperatorHost slice = new OperatorHost("slice", new SpeechTimeSlice()).param("speechDirRoot", root.getPath() + File.separator);
        OperatorHost.Port speech = slice.output("id", "speech", "lmpatchkey");
        slice.output("callID", "startTime", "endTime");
        slice.start();
        OutputTuple call = OperatorHost.tuple("callID", "startTime", "endTime");
        call.setString("callID", KEY + "_3000");
        call.setString("startTime", "2018-06-04 15:54:49");
        call.setString("endTime", "2018-06-04 15:54:50");
        slice.process(0, call);
        slice.finish();
        assertTrue(speech.submitted().isEmpty());
        assertEquals(record(KEY + "1_3000", 3000), new String(Files.readAllBytes(other.toPath())));
    }

    @Test
    public void sinkShutdownMovesTheOpenCall() throws Exception {
        File root = tmp.newFolder("speech");
        OperatorHost sink = new OperatorHost("sink", new SpeechFileSink()).param("speechDirRoot", root.getPath() + File.separator)
                .param("addlSpeechDirs", "lm1").param("callTimeout", 60);
        sink.start();
        OutputTuple t = OperatorHost.tuple("id", "speech", "lmpatchkey");
        t.setString("id", "c8");
        t.setBlob("speech", ValueFactory.newBlob(new byte[] {1, (byte) 0xab}));
        t.setString("lmpatchkey", "dept9");
        sink.process(0, t);
        sink.finish();
        // The blob bytes 1 and 0xab are written as the hex "01ab".
        assertEquals("01ab", Files.readAllLines(new File(root, "speech" + File.separator + "c8").toPath()).get(0).split(",")[2]);
        assertFalse(new File(root, "speech/tmp/c8").exists());
    }

    @Test
    public void persistWithoutPrincipalArchivesTheMetadata() throws Exception {
        File archive = tmp.newFolder("archive");
        File conf = new File(System.getenv("HADOOP_HOME"), "conf");
        conf.mkdirs();
        write(new File(conf, "core-site.xml"), "<configuration>"
                + "<property><name>fs.defaultFS</name><value>viewfs://plain/</value></property>"
                + "<property><name>fs.viewfs.mounttable.plain.link./user</name><value>" + archive.toURI()
                + "</value></property></configuration>");
        OperatorHost persist = new OperatorHost("persist", new HDFSPersist());
        persist.start();
        OutputTuple metadata = OperatorHost.tuple("callid", "calldate", "metaInfoJson");
        metadata.setString("callid", CALL);
        metadata.setString("calldate", "2018-06-04");
        metadata.setString("metaInfoJson", "{\"agent\":\"a2\"}");
        persist.process(0, metadata);
        persist.finish();
        String hash = new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(CALL.getBytes())).toString(16);
        assertEquals("{\"agent\":\"a2\"}",
                new String(Files.readAllBytes(new File(archive, "sifsuser/voice_archive/2018-06-04/" + hash + "/rawmetadata").toPath())));
    }

    @Test
    public void unmappedPatchKeyGoesToTheDefaultFolder() throws Exception {
        File root = tmp.newFolder("speech");
        OperatorHost sink = new OperatorHost("sink", new SpeechFileSink()).param("speechDirRoot", root.getPath() + File.separator)
                .param("addlSpeechDirs", "lm1").param("callTimeout", 0).param("scheduledActionPeriod", 0.1);
        sink.start();
        OutputTuple t = OperatorHost.tuple("id", "speech", "lmpatchkey");
        t.setString("id", "c9");
        t.setBlob("speech", ValueFactory.newBlob(new byte[] {1, (byte) 0xab}));
        t.setString("lmpatchkey", "dept9");
        sink.process(0, t);
        File moved = new File(root, "speech" + File.separator + "c9");
        for (int i = 0; i < 50 && !moved.exists(); i++) {
            Thread.sleep(100);
        }
        sink.finish();
        String[] line = Files.readAllLines(moved.toPath()).get(0).split(",");
        assertEquals("c9", line[0]);
        assertEquals("01ab", line[2]);
        assertFalse(new File(root, "lm1" + File.separator + "c9").exists());
    }
}
