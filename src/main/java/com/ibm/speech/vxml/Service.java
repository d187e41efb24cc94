package com.ibm.speech.vxml;

import java.net.URL;

/**
 * Base of the classes that ServiceURL runs for a "service:" URL: each public method taking a
 * Dictionary of the URL's parameters answers one service path with a String or an InputStream.
 **/

public abstract class Service
{
    /** The interpreter of the session that first used this service. */
    Interpreter interpreter;

    /** The document that asked for the URL now being served. */
    URL referrer;
}
