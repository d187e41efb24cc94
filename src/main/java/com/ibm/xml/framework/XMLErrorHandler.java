package com.ibm.xml.framework;

/**
 * Interface for handling XML errors.
 *
 */
public interface XMLErrorHandler {

    //
    // Constants
    //

    // public

    /** RCS identification. */
    public static final String sccsid = "@(#) com/ibm/xml/framework/XMLErrorHandler.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:31:28 extracted 02/05/31 23:09:19";

    /** Compile time identification. */
    public static final String SHORT_STRING = "(c) Copyright Sample Vendor 1998, 2000, 2001.";

    //
    // Methods
    //

    // public

    /** Reports an error without arguments. */
    public void error(int minorCode) throws Exception ;
    /** Reports an error with one argument. */
    public void error1(int minorCode, int offset1) throws Exception ;
    /** Reports an error with two arguments. */
    public void error2(int minorCode, int offset1, int offset2) throws Exception ;
    /** Reports an error with three arguments. */
    public void error3(int minorCode, int offset1, int offset2, int offset3) throws Exception ;
    /** Reports an error with four arguments. */
    public void error4(int minorCode, int offset1, int offset2, int offset3, int offset4) throws Exception ;

} // interface XMLErrorHandler
