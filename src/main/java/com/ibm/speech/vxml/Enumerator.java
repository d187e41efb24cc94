package com.ibm.speech.vxml;

import java.util.Enumeration;

/** Interface for obtaining spoken prompts and key (DTMF) prompts
 * for &lt;enumerate&gt;.
*/

interface Enumerator
{
    /**
     * The nth DTMF string is paired with the nth spoken prompt, and enumeration stops at the
     * shorter of the two.
     */
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Enumerator.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:11:18 extracted 02/05/31 23:09:07";
    public final static String SHORT_STRING = "(c) Copyright Northwind Voice Systems 1998, 2000, 2001.";
    
    /** return an Enumeration of the spoken prompts for
	&lt;enumerate&gt;
    */
        Enumeration getSpokenPrompts();

    /** return an Enumeration of Strings for the _dtmf Scope value.
    */
        Enumeration getDTMFPrompts();
    };
