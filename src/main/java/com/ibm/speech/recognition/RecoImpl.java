/*
 * Binds the Reco operations to a native library, and adds the pure-Java parts: threaded connect,
 * file helpers and filename cleanup. loadLibraries must run before any instance is built, because
 * the constructor calls native initialize and the engine calls are native. make chooses between a
 * local instance and one obtained from a factory for a configured host. The superclass is this
 * package's empty UnicastRemoteObject, so extending it adds no RMI export.
 */
package com.ibm.speech.recognition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import javax.speech.recognition.GrammarException;

final class RecoImpl extends UnicastRemoteObject implements Reco {
    public final static String sccsid = "@(#) com/ibm/speech/recognition/RecoImpl.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 15:41:05 extracted 02/05/31 23:09:56";
    public final static String SHORT_STRING = "(c) Copyright Example Speech Vendor 1998, 2000, 2001.";

    // Native methods.
    
    native public static String version();
    /**
     * Pass the Java debug flag and an optional log file to the native side. loadLibraries sets
     * both from system properties.
     */
    native public static void dbg(boolean on);
    native public static void dbgFile(String fileName);

    native public boolean VV98();
    native public void audioHost(String audioHost);
    native public void audioSource(String audioSource);
    native public void saveAudio(boolean wait);
    native public void micOn();
    native public void micOff();
    native public void decoderOn();
    native public void decoderOff();
    native public void forceFinalize(boolean flush);

    /**
     * Package-private native connect; both the threaded public overload and the no-argument
     * connect end in it.
     */
    final native void connect(String user, String enrolleId, String task);
    native public void requestFocus();
    native public void releaseFocus();
    native public void defineGrammar(String cgfFile, String vocab, boolean lm) 
	throws GrammarException;
    native public void defineVocab(String vocab, String[] words)
	throws GrammarException;
    native public void addToVocab(String vocab, String[] words);
    native public void removeFromVocab(String vocab, String[] words);
    native public void newContext(String[] name);
    native public void undefine(String id);
    native public void enable(String grm);
    native public void disable(String grm);
    native public IBMResultToken[] queryAlternates(int[] pos);
    native public void playWords(int[] wordIndices);
    native public void discardSpeechData(int earliestSilenceMs, int ms);
    native public void compile(String in, String out);
    native public DM[] getDM();
    native public void train(String[] args);
    native public int engineTimeMillis();
    native public String VVbin();
    native public void deallocate();
    /**
     * Native event delivery to cb. The public connect calls it as the last step of its dedicated
     * thread, and only after connecting succeeded.
     */
    final native void events(Callbacks cb);
    native public IBMEngineCentral.Default queryDefault();
    native public IBMEngineCentral.Task[] queryTasks();
    native public IBMEngineCentral.User[] queryUsers();
    native public IBMEngineCentral.EnrollId[] queryEnrollIds(String user);
    native public String[] queryVocabs();
    native public String tempFile(String prefix);
    private native void initialize();

    // C++ this
    int cpp_this;

    // Java methods

    // Connect with events. Dedicated thread for event stream.

    final public void connect(final String user, final String enrolleId, final String task, final Callbacks cb)
            throws RemoteException, InterruptedException {
        // Monitor shared by the caller and the event thread. The caller holds it while starting
        // the thread, so the thread cannot record its result until the caller is inside wait.
        final Object connected = new Object();
        // 0 while connecting, 1 once connected, 2 if connecting failed; guarded by connected.
        final int[] state = new int[1];
        Thread collectionThread = new Thread("RecoEventThread") {
            public void run() {
                dbg("connect on thread " + Thread.currentThread().getName());
                boolean ok = false;
                try {
                    connect(user, enrolleId, task);
                    // Inside the anonymous Thread, this is the thread object, not the RecoImpl.
                    cb.connected(this);
                    ok = true;
                } finally {
                    // The caller is woken after cb.connected has run, or when connecting fails.
                    synchronized (connected) {
                        state[0] = ok ? 1 : 2;
                        connected.notify();
                    }
                }

                // Reached only on success, because an exception from connect or cb.connected
                // leaves run before this line. Events then run on this thread while the caller has
                // already returned.
                events(cb); 
            };
        };
        synchronized (connected) {
            collectionThread.start();
            // The loop guards against spurious wakeups. An InterruptedException from wait leaves
            // the thread running and propagates to the caller.
            while (state[0] == 0) {
                connected.wait();
            }
        }
        // State 2 means the thread threw. The original exception stays on that thread, and the
        // caller sees only this generic RemoteException.
        if (state[0] != 1) {
            throw new RemoteException("connect failed");
        }
    }

    // Initialize the native side of this instance.

    RecoImpl() throws RemoteException {
        // Needs the native library from loadLibraries; otherwise this call throws
        // UnsatisfiedLinkError.
        initialize();
    }

    static void loadLibraries() {
        // Debugging is on when either property is set, whatever its value.
        dbgFlag = 
            System.getProperty("com.ibm.speech.debug") != null ||
            System.getProperty("com.ibm.speech.recognition.debug") != null;

        // The first library falls back to the second; if neither loads, the second
        // UnsatisfiedLinkError propagates. ibmreco is loaded after whichever succeeded.
        try {
            System.loadLibrary("vtbnfcjs");
        } catch(UnsatisfiedLinkError e1) {
            System.loadLibrary("vtbnfc31");
        }
        System.loadLibrary("ibmreco");
    
        dbg("Java version is " + Version.version);
        dbg("DLL version is " + version());
        // The Java and native sides must carry exactly the same version string, or loading fails
        // with RuntimeException. The dbg calls above print only when dbgFlag is set.
        if (!version().equals(Version.version)) {
            throw new RuntimeException("Java version " + Version.version + ", DLL version " + version());
        }
        dbg(dbgFlag);
        String dbgFile = System.getProperty("com.ibm.speech.recognition.dbgFile");
        if (dbgFile != null) {
            RecoImpl.dbgFile(dbgFile);
        }
    }

    static boolean dbgFlag = false;
    static void dbg(String m) {
        if (dbgFlag) {
            System.out.println(m);
        }
    }

    static Reco make() 
        throws RemoteException, NotBoundException, MalformedURLException {
        // The package-specific recognition.host property takes precedence over the general
        // speech.host one. With neither set, a local RecoImpl is built, which needs loadLibraries
        // to have run.
        String host = 
            System.getProperty("com.ibm.speech.recognition.host");
        if (host == null) {
            host = System.getProperty("com.ibm.speech.host");
        }
        if (host != null) {
            dbg("reco host is " + host);
        }
        return host == null 
            ? (Reco) new RecoImpl() 
            : FactoryImpl.getFactory(host).makeReco();
    }

    // Serves as factory for RemoteOutput.

    public RemoteOutput serverOpen(File file) 
        throws IOException
    {
        // FileOutputStream creates or truncates the file here. The returned object owns the
        // stream, which stays open until its close is called.
        FileOutputStream os = new FileOutputStream(file);
        return new RemoteOutputImpl(os);
    }
    
    public void mkdir(File dir) {
        // The boolean results are dropped, so a directory that already exists, or a failed create
        // or delete, is not reported.
        dir.mkdir();
    }

    public void delete(File file) {
        file.delete();
    }

    /**
     * Characters other than letters, digits, '.', '_' and '-' become '_'; type 1 (an FSG file)
     * is the only one used.
     */
    public String convertFilename(int type, String name) {
        // For example, "my grammar:v1" becomes "my_grammar_v1". The type argument is not read, and
        // non-ASCII letters and digits pass through because isLetterOrDigit accepts them.
        StringBuffer sb = new StringBuffer(name);
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '.' && c != '_' && c != '-') {
                sb.setCharAt(i, '_');
            }
        }
        return sb.toString();
    }

    public void connect() 
        throws RemoteException
    {
        // Connects on the calling thread with null user, enrollment id and task. Unlike the
        // four-argument form, it starts no event thread.
        dbg("connect on thread " + Thread.currentThread().getName());
        connect(null, null, null);
    }
}
