package com.ibm.xml.framework;

/**
 * State of the content scanner.
 */
public final class ScanContentState {

    //
    // Constants
    //

    // public

    /** RCS identification. */
    public static final String sccsid = "@(#) com/ibm/xml/framework/ScanContentState.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:31:19 extracted 02/05/31 23:09:18";

    /** Compile time identification. */
    public static final String SHORT_STRING = "(c) Copyright Sample Vendor 1998, 2000, 2001.";

    //
    // Data
    //

    // public

    /** True if in CDATA section. */
    public boolean inCDSect;

    /** True if external parsed entity. */
    public boolean extParsedEnt;

    /** True if parsing text declaration. */
    public boolean parseTextDecl;

    /** Element depth. */
    public int elementDepth;

} // class ScanContentState
