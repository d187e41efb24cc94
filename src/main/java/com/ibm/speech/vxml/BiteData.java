/*
 * Flattens a mix of strings, nested vectors and other objects into a vector in which runs of
 * adjacent text are merged into single strings. Text pieces are trimmed and joined in a shared
 * buffer. One space goes between two pieces only where there was whitespace at the seam, and never
 * before leading punctuation. Any other object first flushes the buffer as an element, so text and
 * objects keep their order. finish must be called at the end to flush the last run.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.Vector;

class BiteData extends Vector
{
public static final String sccsid = "@(#) com/ibm/speech/vxml/BiteData.java, Browser, Regent, updtIY31187 SID=1.5 modified 01/09/24 18:13:57 extracted 02/05/31 23:07:53";
public static final String copyright = "Licensed Materials - Property of Example Corp. 5648-A79 (C) Copyright Example Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private StringBuffer buffer;
    /**
     * Set when the last piece ended in whitespace or the next one starts with it; the space is
     * written only once more text arrives, and punctuation or finish clears it.
     */
    private boolean needSpace = false;
    private boolean capitalizeNext = false;

    private static boolean startsWithWhitespace(String str)
    {
        return str.length() > 0 && Character.isWhitespace(str.charAt(0));
    }

    private static boolean endsWithWhitespace(String str)
    {
        return str.length() > 0 && Character.isWhitespace(str.charAt(str.length() - 1));
    }

    private static boolean startsWithPunctuation(String str)
    {
        return str.length() > 0 && "!?.,".indexOf(str.substring(0, 1)) >= 0;
    }

    void capitalizeNext(boolean b) { capitalizeNext = b; }

    /**
     * Example: " hello " then "world" then "." gives "hello world.": the trailing blank of the
     * first piece earns "world" a space, and "." gets none. Leading whitespace only counts once
     * the buffer holds text, so a run never begins with a space.
     */
    private void appendString(String ostr)
    {
        if (buffer == null)
        {
            buffer = new StringBuffer();
        }
        else if (buffer.length() != 0 && startsWithWhitespace(ostr))
        {
            needSpace = true;
        }

        String str = ostr.trim();
        // Only white space: the pending space is all it gives.
        if (str.length() == 0)
        {
            return;
        }

        if (startsWithPunctuation(str))
        {
            needSpace = false;
        }

        // Uppercases just the first character of the next non-blank piece, then clears the flag so
        // later pieces are left alone.
        if (capitalizeNext && str.length() > 0) {
            str = new StringBuffer().append(Character.toUpperCase(str.charAt(0))).append(str.substring(1)).toString();
            capitalizeNext = false;
        }

        if (needSpace)
        {
            buffer.append(" ");
        }

        // Taken from the untrimmed input, since the trimmed str has lost its trailing whitespace.
        needSpace = endsWithWhitespace(ostr);
        buffer.append(str);
    }

    private void appendVector(Vector vector)
    {
        for (Enumeration e = vector.elements(); e.hasMoreElements();)
        {
            Object o = e.nextElement();

            if(o instanceof String)
            {
                appendString((String)o);
            }
            else if (o instanceof Vector)
            {
                appendVector((Vector)o);
            }
            else
            {
                appendObject(o);
            }
        }
    }

    private void appendObject(Object o)
    {
        finish();
        addElement(o);
    }

    void append(Object o)
    {
        if(o instanceof String)
        {
            appendString((String)o);
        }
        else if (o instanceof Vector)
        {
            appendVector((Vector)o);
        }
        else
        {
            appendObject(o);
        }
    }

    void finish()
    {
        if (buffer != null && buffer.length() > 0)
        {
            addElement(buffer.toString());
            buffer.setLength(0);
        }
        needSpace = false;
    }

    /**
     * True while merged text still sits in the buffer and has not yet been added as an element.
     */
    boolean endsWithString() { return buffer != null && buffer.length() > 0; }
}
