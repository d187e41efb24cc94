/*
 * Serves built-in grammar and DTD content through a URL stream handler. Each connection reads the
 * URL path, takes an optional trailing locale segment to choose a resource bundle, and parses any
 * query parameters. Digit and DTMF boolean requests that carry parameters get grammar text
 * generated on the fly. Other dtmf/ and grammar/ paths are mapped through the bundle to .gram
 * files on the class path, vxml.dtd is loaded as a class resource, and anything else fails with an
 * IOException.
 */
package com.ibm.speech.vxml;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

class BuiltinURL extends URLStreamHandler
{
public static final String sccsid = "@(#) com/ibm/speech/vxml/BuiltinURL.java, Browser, Regent, updtIY31187 SID=1.6.1.10 modified 02/01/18 11:50:34 extracted 02/05/31 23:07:53";
public static final String copyright = "Licensed Materials - Property of Example Corp. 5648-A79 (C) Copyright Example Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public static final String DTMF = "dtmf";
    public static final String SPEECH = "spoken";

    /**
     * One repetition of the digit rule: each match appends the digit to $value, and a space plus
     * the digit to $tts.
     */
    static String digit =
        "<digit> { this.$value=this.$value+$digit;this.$tts=this.$tts+' '+$digit} ";

    /**
     * The grammar name records category, max, min and length, so each variant gets its own name,
     * and a nonzero length sets both bounds. Example: min 2, max 4 gives two plain digit terms
     * followed by "[digit [digit ]]", accepting 2 to 4 digits. With max 0 the required digits are
     * followed by "(digit)*", leaving no upper bound.
     */
    static StringBuffer  digits(ResourceBundle bundle, String category, Hashtable parms)
    {
        int minlength = Util.getInt(parms, "minlength", 0);
        int maxlength = Util.getInt(parms, "maxlength", 0);
        int length = Util.getInt(parms, "length", 0);
        if (length != 0)
          maxlength=minlength=length;
        StringBuffer grammar=new StringBuffer();
        grammar.append("grammar builtinDigits.");
        grammar.append(category);
        grammar.append(".max.");
        grammar.append(maxlength);
        grammar.append(".min.");
        grammar.append(minlength);
        grammar.append(".length.");
        grammar.append(length);
        grammar.append(";");
        // DTMF digits are the keys 0 to 9; spoken digits come from the bundle's "digit" entry for
        // the chosen locale.
        if  (category.equals(DTMF))
            grammar.append("<digit> = 0 | 1 | 2 | 3 | 4 | 5 | 6 | 7 | 8 | 9;") ;
        else
            grammar.append("<digit> = ").append(bundle.getString("digit")).append(";");
        grammar.append("public <start> = <NULL> {this.$value=''; this.$tts=''} ");
        for (int i=0; i < minlength; i++){
          grammar.append(digit);
        }
        if (maxlength > 0) {
          for (int i=minlength; i < maxlength; i++){
            grammar.append("[").append(digit);
          }
          for (int i=minlength; i < maxlength; i++){
            grammar.append("]");
          }
        }
        else
          grammar.append("(").append(digit).append(")*");
        grammar.append(";");
        if (Log.dbg)
          Log.dbg("digits grammar is "+grammar.toString());
        return grammar;
      }

    /**
     * Keys default to 1 for yes and 2 for no. In the grammar name * and # are written as words,
     * while the rule itself uses each key as given. A match sets $value to true or false and $tts
     * to the bundle's text.
     */
    static StringBuffer booleanDTMF(ResourceBundle bundle, Hashtable params)
    {
      StringBuffer grammar=new StringBuffer();
      String y=Util.getString(params, "y","1");
      String n=Util.getString(params, "n","2");
      grammar.append("grammar builtinBooleanDTMF");
      grammar.append(".y.");
      if (y.equals("*"))
        grammar.append("asterisk");
      else if (y.equals("#"))
        grammar.append("hash");
      else
        grammar.append(y);
      grammar.append(".n.");
      if (n.equals("*"))
        grammar.append("asterisk");
      else if (n.equals("#"))
        grammar.append("hash");
      else
        grammar.append(n);
      grammar.append(";");
      grammar.append("public <start>=\"").append(y).append("\"{this.$value=true;this.$tts='")
        .append(bundle.getString("dtmf.yes")).append("'}|");
      grammar.append("    \"").append(n).append("\"{this.$value=false;this.$tts='")
        .append(bundle.getString("dtmf.no")).append("'};");
      return grammar;
    }

    static class BuiltinURLConnection extends URLConnection {

      String file;
      Hashtable parms;
      InputStream stream;
      ResourceBundle resourceBundle;

      BuiltinURLConnection(URL url)
      {
        super(url);
      }

      private void getStream(String rbn, String tail) throws IOException
      {
          // Example: bundle value "a.b" and file "dtmf/digits" give "a.b.digits", which is looked
          // up as "/a/b/digits.gram".
          String rbname=rbn+"."+file.substring(tail.length());
          String gramname="/"+rbname.replace('.','/')+".gram";
          stream = getClass().getResourceAsStream(gramname);
          if (stream == null) {
              throw new IOException(url + " not found");
          }
      }

      public void connect() throws IOException
      {
          file = url.getFile();
          // With more than one slash, the last segment is dropped, so "dtmf/digits/x" becomes
          // "dtmf/digits". That segment is the locale, as in "grammar/digits/en_US", whose bundle
          // names the grammars.
          String[] locale = {"", "", ""};
          if (file.indexOf("/") != file.lastIndexOf("/"))
          {
              // Example: "en_US" becomes "en_US__" and is split at most three ways into "en",
              // "US", "_". The padding guarantees three parts, and the trailing underscores are
              // then stripped from the variant.
              locale = (file.substring(file.lastIndexOf("/") + 1) + "__").split("_", 3);
              file = file.substring(0,file.lastIndexOf("/"));
          }
          // Main.mini picks which base bundle is used; with no locale segment all three locale
          // parts are empty.
          resourceBundle = ResourceBundle.getBundle("com.ibm.speech.vxml." + (Main.mini ? "mini" : "vxml"),
              new Locale(locale[0], locale[1], locale[2].replaceAll("_+$", "")));
          if (file.startsWith("/")) file = file.substring(1);
          Hashtable parms = Util.parseParameters(file);
          file = Util.stripQuery(file);
          // Generated grammars are used only when query parameters are present; a bare dtmf/digits
          // or grammar/digits falls through to the .gram lookup below.
          if (file.equals("dtmf/digits") && !parms.isEmpty())
          {
            StringBuffer grammar=digits(resourceBundle, DTMF, parms);
            stream = new java.io.StringBufferInputStream(grammar.toString());
          }
          else if (file.equals("grammar/digits") && !parms.isEmpty())
          {
            StringBuffer grammar=digits(resourceBundle, SPEECH, parms);
            stream = new java.io.StringBufferInputStream(grammar.toString());
          }
          else if (file.equals("dtmf/boolean") && !parms.isEmpty())
          {
            StringBuffer grammar=booleanDTMF(resourceBundle, parms);
            stream = new java.io.StringBufferInputStream(grammar.toString());
          }
          else if (file.startsWith("dtmf/"))
          {
              getStream(resourceBundle.getString(DTMF), "dtmf/");
          }
          else if (file.startsWith("grammar/"))
          {
              getStream(resourceBundle.getString("grammars"), "grammar/");
          }
          else if (file.equals("vxml.dtd"))
          {
            stream = getClass().getResourceAsStream("vxml.dtd");
          }
          else
          {
              throw new IOException(url + " not understood");
          }
          connected = true;
      }

      /**
       * Connects on first use, so the stream is ready whether or not connect was called first.
       */
      public InputStream getInputStream() throws IOException
      {
          if (!connected) connect();
          return stream;
      }

    };
    public URLConnection openConnection(URL url)
    {
        return new BuiltinURLConnection(url);
    }
};
