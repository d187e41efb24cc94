package com.ibm.speech.synthesis;

/**
 * Compared with String.equals against the native version(); any textual difference makes
 * loadLibraries throw.
 */
class Version {
    // Must match the version reported by the native library.
    static String version = "000328";
}
