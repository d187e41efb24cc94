package com.ibm.speech.vxml;

class Version {
    /** The browser's version; a disk cache written by another version is not read. */
    static String version = "1.2";
}
