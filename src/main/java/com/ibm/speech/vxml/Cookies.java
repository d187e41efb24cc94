package com.ibm.speech.vxml;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Stores cookies for VXMLEnv, and supports {@code getCookies} and {@code setCookie}.
 */
class Cookies {
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Cookies.java, Browser, Regent, updtIY31187 SID=1.5 modified 02/02/21 15:16:40 extracted 02/05/31 23:09:06";
    public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

    /**
     * Parses the expires attribute in the weekday, dd-MMM-yy form only. A value in any other form
     * fails to parse, and the cookie is then kept as if it had no expiry.
     */
    SimpleDateFormat dateParser = new SimpleDateFormat("EEEE, dd-MMM-yy HH:mm:ss zzz", Locale.US);

    /**
     * cookie
     */
    private static class Cookie {
        String name;
        String host;
        String value;
        public String toString() {
            return "cookie "+this.name+"="+this.value+" for "+this.host;
        }
    }
    private Hashtable<String,Cookie> cookies = new Hashtable<>();
    /**
     * Any casing of "true" joins outgoing cookies with "; " instead of ", ".
     */
    static boolean oldSeparator = System.getProperty("vxml.cookie.old.separator","false").equalsIgnoreCase("true");

    /**
     * set a cookie from a Set-Cookie response received from a host
     * @param host host from which the cookie is received
     * @param set the cookie set header element ; we currently do not support cookie attributes other than expires
     */
    void setCookie(String host, String set) {
        if (set == null) return;
        if (Log.dbg) Log.dbg("recv cookie header '"+set+"'");
        // first token is name=value, the remaining tokens are attributes
        Cookie cookie = null;
        StringTokenizer st = new StringTokenizer(set,";");
        String nameval = st.nextToken();
        int k = nameval.indexOf("=");
        // A first token with no '=' makes the whole header be ignored.
        if (k == -1) return;
        String name = nameval.substring(0,k);
        // The name is not trimmed, and the value keeps everything after the first '=', so "a=b=c"
        // gives name "a" and value "b=c".
        String value = nameval.substring(k+1);
        Date expires = null;
        while (st.hasMoreTokens()) {
           String att = st.nextToken();
           k = att.indexOf("=");
           if (k == -1) continue;
           String atname = att.substring(0,k).trim();
           String atval = att.substring(k+1);
           // Attribute names are trimmed but compared case-sensitively; every attribute other than
           // expires is ignored.
           if (atname.equals("expires")) {
              try {
                 expires = dateParser.parse(atval);
              } catch (Exception e) {
                  System.out.println("Invalid cookie expiry value '"+atval+"' for cookie '"+name+"'");
              }
           }
        }
        // An expiry already in the past deletes any stored cookie with this host and name, and
        // nothing is stored.
        if (expires != null && expires.before(new Date())) {
           cookies.remove(host+"@"+name);
           return;
        }
        cookie = new Cookie();
        cookie.host = host;
        cookie.name = name;
        cookie.value = value;
        // Replaces any earlier cookie with the same host and name.
        cookies.put(cookie.host+"@"+cookie.name,cookie);
    }

    /**
     * get the list of cookie values to send to host
     * @param host the name of host to which the cookies are sent
     */
    String getCookies(String host) {
        // Returns "" when no cookie matches the host.
        String cks = "";
        String sep = "";
        Enumeration<Cookie> e = cookies.elements();
        while (e.hasMoreElements()) {
           Cookie ck = e.nextElement();
           // Hosts must match exactly, including case.
           if (host.equals(ck.host)) {
               Log.log("F", "send "+ck);
               cks += sep + ck.name + "=" + ck.value;
               // The separator is set only after the first match, so it appears between values
               // only. Their order follows the Hashtable, not arrival.
               if (oldSeparator) sep = "; "; else sep = ", ";
           }
        }
        if (Log.dbg && !cks.equals("")) Log.dbg("send cookie header '"+cks+"'");
        return cks;
    }
}
