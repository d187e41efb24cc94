/*
 * Reads the vxml.* system properties into static settings when the class loads, then builds and
 * runs a voice browser from them. main picks platform, media, recognizer, synthesizer and manager
 * class names from its first argument. The private constructor loads the platform by reflection,
 * creates the manager, recognizer, synthesizer and media in that order, initializes the platform,
 * builds an Interpreter, loads the optional start URL and hands control to platform.go. make
 * builds the same chain for embedded use without exiting, and setCobrowser and visit delegate to
 * it.
 */
package com.ibm.speech.vxml;

import java.net.URL;

/**
 * Main application class.
 **/

public class Main implements Cobrowser {
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Main.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:43 extracted 02/05/31 23:09:08";

    public static final String SHORT_STRING =
	"(c) Copyright Example Vendor 1998, 2000, 2001.";

    static boolean halfDuplex =
	Util.getBoolean("vxml.duplex", "half");
    static boolean pushToTalk =
	Util.getBoolean("vxml.ptt", false);
    static boolean mini =
	Util.getBoolean("vxml.mini", false);
    static boolean logURLs =
	Util.getBoolean("vxml.logurls", false);
    static boolean allow09 =
	Util.getBoolean("vxml.allow09", false);
    static boolean jmf =
	Util.getBoolean("vxml.jmf", true);
    static boolean resample =
	Util.getBoolean("vxml.resample", false);
    static boolean text =
	Util.getBoolean("vxml.text", false);
    static boolean textaudio =
	Util.getBoolean("vxml.textaudio", false);
    static boolean gui =
	Util.getBoolean("vxml.gui", true);
    static boolean cacheLock =
	Util.getBoolean("vxml.cache.lock", true);
    static boolean notts =
	Util.getBoolean("vxml.notts", false);
    static boolean noclips =
	Util.getBoolean("vxml.noclips", false);
    static boolean testexit =
	Util.getBoolean("vxml.testexit", false);

    static boolean gc =
	Util.getBoolean("vxml.gc", false);

    static String locale =
	Util.getString("vxml.locale", null);
    static String vvUser =
	Util.getString("vxml.vv.user");
    static String site =
	Util.getString("vxml.site");
    static String logger =
	Util.getString("vxml.logger");
    static String services =
	Util.getString("vxml.services", "services");
    static String features =
	Util.getString("vxml.features", "advanced");
    static String tts =
	Util.getString("vxml.tts", "advanced");
    static String ifile =
	Util.getString("vxml.ifile", null);
    static String ofile =
	Util.getString("vxml.ofile", null);
    static String timeout =
	Util.getString("vxml.timeout", "7s");
    static String outgoing =
	Util.getString("vxml.tele.outgoing", null);
    static String incoming =
	Util.getString("vxml.tele.incoming", null);

    /**
     * irate and orate default to rate, so setting only vxml.rate changes both.
     */
    static int rate =
	Util.getInt("vxml.rate", 22050);
    static int irate =
	Util.getInt("vxml.irate", rate);
    static int orate =
	Util.getInt("vxml.orate", rate);

    static int priOut =
	Util.getInt("vxml.priority.out", -1);
    static int priIn =
	Util.getInt("vxml.priority.in", -1);
    static int priTTSE =
	Util.getInt("vxml.priority.ttse", -1);
    static int priTTSU =
	Util.getInt("vxml.priority.ttsu", -1);

    static int gcPriority =
	Util.getInt("vxml.gc.priority", 5);

    /**
     * The default, "recognition", equals BARGEIN_RECOGNITION below.
     */
    static String bargein =
	Util.getString("vxml.bargein", "recognition");

    static String traceDir =
	Util.getString("vxml.trace.dir", ".");

    static String vvKey =
	Util.getString("vxml.vv.key", "");
    static String vvDir =
	Util.getString("vxml.vv.dir", null);

    static int cacheSize =
	Util.getInt("vxml.cache.size", 1);
    static String cacheDir =
	Util.getString("vxml.cache.dir", "cache");
    static boolean cache =
	Util.getBoolean("vxml.cache", true);
    static boolean trace =
	Util.getBoolean("vxml.trace", false);

    final static String BARGEIN_ENERGY = "energy";
    final static String BARGEIN_SPEECH = "speech";
    final static String BARGEIN_RECOGNITION = "recognition";

    /**
     * Stays 11 unless main sees a 1.2 or 1.3 java.version.
     */
    static int javaVersion = 11;

    private Platform platform;
    private Interpreter interpreter;

    private Main(String platformName,
		 String recoName,
		 String synthName,
		 String mediaName,
		 String managerName,
		 String url,
		 boolean exit) {
	// The vxml.recoClassName, vxml.synthClassName and vxml.mediaClassName properties can replace
	// the class names the caller passed in.
	recoName = Util.getString("vxml.recoClassName", recoName);
	synthName = Util.getString("vxml.synthClassName", synthName);
	mediaName = Util.getString("vxml.mediaClassName", mediaName);
	try {
	    String.class.getClass().getName();
	    // builtin: and service: URLs
	    URLFactory.set();
	    // newInstance needs the platform class to have an accessible no-argument constructor. Each
	    // creation step below is followed by an initTime line, which prints only under
	    // vxml.time.init.
	    platform = (Platform) Class.forName(platformName).newInstance();
	    Log.initTime("instantiated platform");

	    platform.createManager(managerName);
	    Log.initTime("created manager");
	    platform.createRecognizer(recoName);
	    Log.initTime("created recognizer");
	    platform.createSynthesizer(synthName);
	    Log.initTime("created synthesizer");
	    platform.createMedia(mediaName);
	    Log.initTime("created media");
	    platform.init();
	    Log.initTime("initialized platform");

	    interpreter = new Interpreter(platform);
	    Log.initTime("created interpreter");

	    Log.log("S", "initializing application");
	    // make() passes null here, so no document is loaded until visit is called.
	    if (url != null) {
		interpreter.next(Util.pwdURL, url);
	    }
	    Log.initTime("initialized application");

	    platform.go(interpreter, exit);
	    // Only the command-line path exits. make() gets back the object even when a step fails,
	    // and fields that were not reached stay null.
	    if (exit) {
		exit(0);
	    }
	} catch (Exception ex) {
	    // Tag "E" always reaches stdout. The exception is then traced without a stack trace.
	    Log.log("E",ex.toString());
	    Log.log(ex);
	    if (exit) {
		exit(-1);
	    }
	}
    }

    public static void main(String av[]) {
	// Starts the clock only for init timing, so the following initTime lines show milliseconds
	// since this point.
	if (Log.timeInit) {
	    Log.startTime();
	}
	Log.initTime("started main");

	Log.initTime("loaded classes");
	// Any version that starts with none of these prefixes, such as "17", leaves javaVersion at 11.
	String version = System.getProperty("java.version");
	if (version != null && version.startsWith("1.1")) {
	    javaVersion = 11;
	}
	if (version != null && version.startsWith("1.2")) {
	    javaVersion = 12;
	}
        if (version != null && version.startsWith("1.3")) {
            javaVersion = 13;
        }
	if (Log.dbg) {
	    Log.dbg("javaVersion " + javaVersion);
	}
	Log.log("X",
		"Java: " +
		System.getProperty("java.vendor") + " " +
		System.getProperty("java.version"));
	String pn = "com.ibm.speech.vxml.Platform";
	String rn = "com.ibm.speech.vxml.NoMedia";
	String en = null;
	String sn = null;
	String sm = null;
	// The mode is the first argument and the URL is the last one. With a single argument such as
	// "-text", that argument also becomes the URL.
	String mode = (av.length > 0) ? av[0] : "";
	if (mode.equals("-text")) {
	    Log.addConsole("C");
	    rn = "com.ibm.speech.vxml.TextMedia";
	    en = "com.ibm.speech.vxml.TextReco";
	    sn = "com.ibm.speech.vxml.TextSynth";
	} else if (mode.equals("-live")) {
	    // With vxml.jmf false, -live falls back to NoMedia.
	    if (jmf) {
		rn = "com.ibm.speech.vxml.LiveMedia";
	    } else {
		rn = "com.ibm.speech.vxml.NoMedia";
	    }
	} else if (mode.equals("-tele")) {
	    pn = "com.ibm.speech.vxml.TelePlatform";
	    rn = "com.ibm.speech.vxml.TeleMedia";
	    sm = "com.ibm.speech.vxml.TeleManager";
	    // Tele mode narrows console output to the "S" and "E" tags.
	    Log.setConsole("SE");
	} else {
	    System.err.println("Usage: VXML [-live|-text] url");
	    exit(-1);
	}
	String url = av[av.length - 1];
	// Arguments go in as (platform, recognizer, synthesizer, media, manager), so rn becomes the
	// media class and en the recognizer.
	new Main(pn, en, sn, rn, sm, url, true);
    }

    static void exit(int rc) {
	// Under vxml.testexit a failing code is logged with tag "!" and the process still exits with
	// 0.
	if (rc != 0 && testexit) {
	    Log.log("!", "would exit with rc " + rc + " in non-test mode");
	}
	// Flushes stdout and closes the log writer before the JVM stops.
	Log.exit();
	System.exit(testexit ? 0 : rc);
    }

    public void setCobrowser(Cobrowser cobrowser) {
	if (Log.dbg) {
	    Log.dbg("setCobrowser(" + cobrowser  + ")");
	}
	interpreter.setCobrowser(cobrowser);
    }

    public void visit(URL url) throws Exception {
	platform.visit(url);
    }

    public static Cobrowser make(String url) {
	String pn = "com.ibm.speech.vxml.Platform";
	String rn = "com.ibm.speech.vxml.NoMedia";
	String en = null;
	String sm = null;
	String sn = null;
	// When both vxml.mini and vxml.text are set, the text block below overrides the mini
	// synthesizer and media.
	if (mini) {
	    sn = "com.ibm.speech.vxml.mini.MiniSynthesizer";
	    rn = "com.ibm.speech.vxml.mini.MiniMedia";
	}

	if (text) {
	    Log.addConsole("C");
	    rn = "com.ibm.speech.vxml.TextMedia";
	    en = "com.ibm.speech.vxml.TextReco";
	    sn = "com.ibm.speech.vxml.TextSynth";
	}
	return new Main(pn, en, sn, rn, sm, url, false);
    }

    static public Cobrowser make() {
	return make(null);
    }

    /**
     * Catches any Throwable, so a class that fails to load is skipped without notice.
     */
    static void loadOne(ClassLoader cl, String s) {
	try {
	    cl.loadClass(s);
	} catch (Throwable t) {
	}
    }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
   * need no throws clause.
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw new NoClassDefFoundError(cnfe.getMessage());
    }
  }
}
