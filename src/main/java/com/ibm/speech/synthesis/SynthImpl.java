package com.ibm.speech.synthesis;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.speech.Word;

/**
 * This class represents the JNI interface to the IBM "Eloquence"
 * Text-to-Speech synthesizer engine.
 * The members correspond directly to the engine interface functions.
 */

public final
class SynthImpl
    extends UnicastRemoteObject
    implements Synth
    {

    // Version reported by the native library.
    // If it doesn't match ours, loadLibraries throws an exception.
    public native static String version();

    // Whether debug output is enabled
    static boolean dbgFlag = false;

    // Native engine instance, used by the native code
    private int cpp_this;
    
    // The audio data for a vocoder block
    private OutputStream audioStream;

    // Native engine setup, called from the constructor
    private native void initialize();

    // Speak text on the local engine
    private native void speakLocally(String tts);

    // Turn native debugging on or off.
    public static native void dbg(boolean flag);

    // Direct native debug output to a file
    public static native void dbgFile(String name);

    // Engine function declarations
    public native String synthType();
    public native void coInit();
    public native void coUninit();
    public native MI nextMode();
    public native void setAudio(int freq);
    public native void allocate();
    public native void info(byte[] modeID, Parms parms);
    public native void select(byte[] modeID);
    public native void events(Callbacks callbacks);
    public native void requestServiceQueue();
    /**
     * A remote caller's text is spoken by the engine on the host running this object.
     */
    public         void speak(String tts) { speakLocally(tts); }
    public native String phoneme(String tts);
    public native void audioReset();
    public native void audioPause();
    public native void audioResume();
    public native void deallocate();

    // JSAPI support functions
    public native void addWords(Word[] word);
    public native void removeWords(Word[] word);

    // Make a synthesizer.
    // Return the local synthesizer if no host is specified,
    // otherwise get one from the factory on that host.
    static Synth make()
	throws IOException, NotBoundException, MalformedURLException
    {
	// The synthesis-specific property is read first, then the general one. With neither set, the
	// engine is local; otherwise it comes from the RMI factory on that host.
	final String property = "com.ibm.speech.synthesis.host";
	String host = System.getProperty(property);
	if (host == null) host = System.getProperty("com.ibm.speech.host");
	if (host != null) dbg("synth host is " + host);
	if (host == null) 
	    return new SynthImpl();
	else
	    return FactoryImpl.getFactory(host).makeSynth();
    }

    // Load the native library and check its version.
    static void loadLibraries()
    {
	// Find out whether we are debugging the synthesizer
	dbgFlag =
	    System.getProperty("com.ibm.speech.debug") != null ||
	    System.getProperty("com.ibm.speech.synthesis.debug") != null;

	// Load the synthesizer library, by default "ibmsynth".
	String ddll = System.getProperty("com.ibm.speech.synthesis.lib");
	// loadLibrary maps the name per platform, e.g. libibmsynth.so or ibmsynth.dll. A repeated call
	// in the same class loader does nothing.
	if (ddll == null) ddll = "ibmsynth";
	System.loadLibrary(ddll);
	
	// Check the version.
	dbg("Java version " + Version.version);
	dbg("DLL version " + version());
	// Runs on every createEngineList call. Any difference from Version.version throws before an
	// engine is used.
	if (!version().equals(Version.version))
	    throw new RuntimeException("Java version "+Version.version+
				       ", DLL version "+version());

	// Turn on debugging from Java (have to wait till library loaded)
	dbg(dbgFlag);

	// If requested, direct output to a File
	String file = System.getProperty("com.ibm.speech.synthesis.dbgFile");
	// Native calls such as dbgFile only work once the library is loaded.
	if (file != null) dbgFile(file);
    }

    // Debugging
    static void dbg(String s)
    {
	// dbgFlag is set only in loadLibraries, so messages before it are dropped.
	if (dbgFlag) System.out.println(s);
    }

    SynthImpl() throws RemoteException
    {
	// Native setup happens here, before any engine call on this instance.
	initialize();
    }
};
