package com.ibm.xml.framework;

/**
 * Interface to an instance of a class which can create strings
 * from internally held arrays of characters
 *
 */
public interface StringProducer {

    //
    // Constants
    //

    // public

    /** RCS identification. */
    public static final String sccsid = "@(#) com/ibm/xml/framework/StringProducer.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 16:31:21 extracted 02/05/31 23:09:19";

    /** Compile time identification. */
    public static final String SHORT_STRING = "(c) Copyright Sample Vendor 1998, 2000, 2001.";

    //
    // Methods
    //

    // public
    
    /**
     * Returns the characters in the given range as a string.
     */
    String toString(int offset, int len);
    
    /**
     * Compares the characters in the given range with a string.
     */
    boolean equalsString(int offset, int len, String s,int s_offset);
    
} // interface StringProducer
