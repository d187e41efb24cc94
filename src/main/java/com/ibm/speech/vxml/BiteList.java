/*
 * Collects the text and child bites of one element in parse order and turns them into BiteData on
 * demand. Incoming text has <, > and & replaced by numeric character references before it is
 * stored. getBiteData wraps the result in the start and finish strings unless plain text is asked
 * for. Each child bite is expanded recursively through its own getBiteData with the same flag.
 */
package com.ibm.speech.vxml;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

class BiteList extends ParentScope implements Bite, AddBite, Parser.AddString
{
public static final String sccsid = "@(#) com/ibm/speech/vxml/BiteList.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:13:59 extracted 02/05/31 23:08:47";
public static final String SHORT_STRING = "Licensed Materials - Property of Example Corp. 5648-A79 (C) Copyright Example Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    protected Vector bites = new Vector();

    protected String start = null;
    protected String finish = null;

    /**
     * When e is true the list registers itself as a bite of parent, which must then implement
     * AddBite; otherwise the caller keeps hold of it.
     */
    BiteList(Object parent, boolean e) throws Event
    {
        super((Scope)parent);
        if (e)
        {
            ((AddBite)parent).addBite(this);
        }
    }

    public void addString(String s)
    {
        String encodedString = encodeCharRef(s);
        bites.addElement(encodedString);
    }
    public void addBite(Bite bite)
    {
        bites.addElement(bite);
    }

    protected boolean empty() { return bites.size() == 0; }

    private void appendVector(BiteData data, Vector biteVector, boolean plainText) throws Event
    {
        for (Enumeration iter = biteVector.elements(); iter.hasMoreElements(); )
        {
            Object o = iter.nextElement();
            if (o instanceof Bite)
            {
                o = ((Bite)o).getBiteData(plainText);
            }

            // A clip is placed outside the markup: finish closes it before the clip and start
            // reopens it after, and with plain text the clip is appended bare. This applies only
            // when both start and finish are set.
            if (o instanceof Media.Clip && start != null && finish != null)
            {
                if (!plainText)
                {
                    data.append(finish);
                }
                data.append(o);
                if (!plainText)
                {
                    data.append(start);
                }
            }
            else if (o instanceof Vector)
            {
                appendVector(data, (Vector)o, plainText);
            }
            else
            {
                data.append(o);
            }
        }
    }

    public Object getBiteData(boolean plainText) throws Event
    {
        BiteData data = new BiteData();
        if (start != null && !plainText)
        {
            data.append(start);
        }

        appendVector(data, bites, plainText);

        if (finish != null && !plainText)
        {
            data.append(finish);
        }
        data.finish();

        return data;
    }

    public static String encodeCharRef(String s)
    {
        // Delimiters come back as tokens, so "a<b" yields "a", "<", "b" and becomes "a&#60;b"; the
        // capacity is only an estimate, 3 + (3/2+1)*5 = 13 for that input.
        StringTokenizer st = new StringTokenizer(s, "<>&", true);
        StringBuffer sb = new StringBuffer(
            s.length() + (st.countTokens()/2+1) * (3+2)
        );

        while (st.hasMoreElements()) {
            String token = st.nextToken();
            if (token.equals("<"))
                sb.append("&#60;");
            else if (token.equals(">"))
                sb.append("&#62;");
            else if (token.equals("&"))
                sb.append("&#38;");
            else
                sb.append(token);
        }

        return sb.toString();
    }

}
