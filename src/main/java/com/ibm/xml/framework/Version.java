package com.ibm.xml.framework;

/**
 * Class which holds the current version of the package
 *
 */
public class Version  {

    //
    // Constants
    //

    // public

    /** RCS identification. */
    public static final String sccsid = "@(#) com/ibm/xml/framework/Version.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:31:23 extracted 02/05/31 23:09:19";

    /** Compile time identification. */
    public static final String SHORT_STRING = "(c) Copyright Sample Vendor 1998, 2000, 2001.";

    /** This file and set of files version */
    public static final String fVersion = "XML4J 2.0.0";

} // class Version
