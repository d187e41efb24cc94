package com.ibm.speech.vxml;

import java.util.Properties;

/**
 * The settings that the media, recognizer and form items of one platform read, taken from the
 * vxml.* system properties as Main reads them.
 **/

class Config
{
    /** A file whose lines are read as the caller's input instead of the console. */
    String ifile = Util.getString("vxml.ifile", null);

    /** Text mode: audio clips load as a placeholder that prints "(clip)". */
    boolean textaudio = Util.getBoolean("vxml.textaudio", false);

    /** Audio input and output rates, in Hz. */
    int irate = Main.irate;
    int orate = Main.orate;

    /** Audio clips are not loaded: every clip is Audio.NO_CLIP. */
    boolean noclips = Main.noclips;

    /** Milliseconds of input audio dropped at the start, the click of a line being opened. */
    int ignoreClick = 0;

    /** Whether a recording start realigns the recognizer's audio first. */
    boolean reSyncAudio = false;

    /** Whether <transfer> may ask the platform to transfer the call. */
    boolean cantransfer = false;

    /** Whether an exit item ends the call. */
    boolean exit = true;

    /** The disk cache (FileCache): its folder, size in MB, locking and entry lifetime in ms. */
    boolean cache, cacheLock, testcache;
    String cacheDir, cacheLockType;
    int cacheSize;
    long cacheTTL;

    /** Settings given to this config; the system properties stand behind them. */
    private Properties properties = new Properties(System.getProperties());

    void setProperty(String key, String value) {
	properties.setProperty(key, value);
    }

    String getProperty(String key, String dflt) {
	return properties.getProperty(key, dflt);
    }

    /** Reads the disk cache settings, once the properties are set. */
    void init() {
	cache = Boolean.valueOf(getProperty("vxml.cache", "true")).booleanValue();
	cacheDir = getProperty("vxml.cache.dir", "cache");
	cacheSize = Integer.parseInt(getProperty("vxml.cache.size", "1"));
	cacheLock = Boolean.valueOf(getProperty("vxml.cache.lock", "true")).booleanValue();
	cacheLockType = getProperty("vxml.cache.lock.type", null);
	cacheTTL = Long.parseLong(getProperty("vxml.cache.ttl", "-1"));
	testcache = Boolean.valueOf(getProperty("vxml.cache.test", "false")).booleanValue();
    }
}
