/*
 * Holds property settings in a chain of scopes, with a lazily built shared root of defaults. A
 * lookup walks up through the parents and stores what it finds in the asking scope, or an ABSENT
 * marker for a miss. As a result, later changes in a parent are not seen by a child that has
 * already looked the name up. getTime and getBoolean parse the resolved string.
 */
package com.ibm.speech.vxml;

import java.util.Hashtable;

class PScope
{

    public static final String sccsid = "@(#) com/ibm/speech/vxml/PScope.java, Browser, Regent, updtIY31187 SID=1.4 modified 01/09/24 18:14:43 extracted 02/05/31 23:08:29";
    public static final String copyright = "Licensed Materials - Property of Example Systems 5648-A79 (C) Copyright Example Systems 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Systems.";
    PScope parent;
    private String name;
    private Hashtable properties;
    /**
     * Marker stored for a name that no parent has, so repeat misses stop without walking the
     * chain.
     */
    static Object ABSENT = new Object();
    static PScope topPScope = null;

    static synchronized PScope topPScope()
    {
        // Synchronized so that concurrent first callers build the defaults once.
        if(topPScope == null)
        {
            topPScope = new PScope(null, "default");
            topPScope.setProperty("confidencelevel", "0.5");
            topPScope.setProperty("sensitivity", "0.5");
            topPScope.setProperty("speedvsaccuracy", "0.5");
            topPScope.setProperty("termchar", "#");
            topPScope.setProperty("bargein", "true");
            topPScope.setProperty("caching", "fast");
            topPScope.setProperty("audiofetchhint", "prefetch");
            topPScope.setProperty("documentfetchhint", "safe");
            topPScope.setProperty("grammarfetchhint", "prefetch");
            topPScope.setProperty("objectfetchhint", "prefetch");
            topPScope.setProperty("scriptfetchhint", "prefetch");
            topPScope.setProperty("fetchaudio", "");
            topPScope.setProperty("inputmodes", "dtmf voice");
            topPScope.setProperty("termtimeout", "1ms");
            topPScope.setProperty("bargein", "true");
            topPScope.setProperty("fetchtimeout", "0s");
            topPScope.setProperty("timeout", Main.timeout);
            topPScope.setProperty("interdigittimeout", "3s");
        }
        return topPScope;
    }

    PScope(PScope aParent, String aName)
    {
        properties = new Hashtable(10);
        parent = aParent;
        name = aName;
    }

    void addProperty(Property aProperty)
    {
        properties.put(aProperty.getName(), aProperty.getValue());
    }

    void setProperty(String aName, String aValue)
    {
        properties.put(aName, aValue);
    }

    String getProperty(String aName)
    {
        Object obj = properties.get(aName);
        // A cached miss; setProperty or addProperty on this scope overwrites it.
        if(obj == ABSENT)
        {
            return null;
        }
        if(obj != null)
        {
            return (String)obj;
        }
        // Look up the parent chain and cache the result, including misses
        if(parent != null)
        {
            // Example: a child asking for termchar gets '#' from the root and keeps '#' in its own
            // table.
            String s = parent.getProperty(aName);
            if(s != null)
            {
                properties.put(aName, s);
            } else
            {
                properties.put(aName, ABSENT);
            }
            return s;
        } else
        {
            // The root stores no marker for a miss.
            return null;
        }
    }

    long getTime(String aName)
        throws Event
    {
        return Util.parseTime(getProperty(aName));
    }

    boolean getBoolean(String aName)
    {
        // A missing property yields false, and 'TRUE' counts as true.
        return "true".equalsIgnoreCase(getProperty(aName));
    }
}
