/*
 * Fetches JSGF grammar text through the Fetch base class and loads it into the platform recognizer
 * as a RuleGrammar. The factory reads the whole stream into a JSGFOutputStream and picks the
 * character encoding from the JSGF header first, then the content encoding in the cache info, then
 * the platform default. It then passes the text to loadJSGF. After a load, each imported grammar
 * that the recognizer does not yet hold is fetched from a classpath ".gram" resource by a nested
 * GrammarFetch. Disposal deletes the grammar from the recognizer.
 */
package com.ibm.speech.vxml;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.speech.recognition.GrammarException;
import javax.speech.recognition.Recognizer;
import javax.speech.recognition.RuleGrammar;
import javax.speech.recognition.RuleName;

/**
 * <p>Concrete class for grammar fetching.</p>
 */
class GrammarFetch extends Fetch {
	public static final String sccsid =
		"@(#) com/ibm/speech/vxml/GrammarFetch.java, Browser, Regent, updtIY31187 SID=1.4 modified 02/04/29 13:30:37 extracted 02/05/31 23:09:07";

	public static final String SHORT_STRING = "(c) Copyright IBM Corporation 1998, 2000, 2001.";

	// accepted content types for Java Speech Grammar Format
	static final String ACCEPT = "text/jsgf, text/x-jsgf, application/jsgf, application/x-jsgf";

	private Recognizer recognizer;

	GrammarFetch(Scope scope, Parser.Attrs attrs)
		throws Event {
		    // fetchFactory makes every fetch of this kind parse its stream into a RuleGrammar, and
		    // ACCEPT gives the content types to accept.
		    super(scope, attrs, fetchFactory, "grammar", ACCEPT);
		    // Kept so that the factory's make and dispose use the same recognizer as the scope's
		    // platform.
		    recognizer = scope.getPlatform().getRecognizer();
	}

	static URL getSystemGrammarResource(String name)
		throws Event {
		    // A dotted grammar name maps to a classpath path, so "a.b.c" becomes "a/b/c.gram".
		    URL url = ClassLoader.getSystemResource(name.replace('.', '/')+".gram");
		    if (url == null) {
			throw Event.executionError("grammar "+name+" not found");
		    } else {
			return url;
		    }
	}

	private RuleGrammar getSystemGrammar(String name)
		throws Event {
		    // load grammar from built in resources
		    Fetch fetch = new GrammarFetch(getScope(), null);
		    fetch.setLetter(null);
		    fetch.setURL(getSystemGrammarResource(name), null);
		    return (RuleGrammar) fetch.fetch();
	}

	private void loadImports(RuleGrammar ruleGrammar)
		throws Event {
		    Recognizer r = ruleGrammar.getRecognizer();
		    RuleName[] names = ruleGrammar.listImports();
		    for (int i = 0; i < names.length; i++) {
			String name = names[i].getFullGrammarName();
			// Only grammars the recognizer does not already hold are fetched, so a grammar
			// imported by several others loads once.
			if (r.getRuleGrammar(name) == null) {		// not loaded yet
			    // The result is discarded. The factory's loadJSGF call puts the grammar in the
			    // recognizer, and because that fetch runs loadImports again, nested imports are
			    // loaded recursively.
			    getSystemGrammar(name);			// load it
			}
		    }
	}

	static Fetch.Factory fetchFactory = new Fetch.Factory() {
		public Object make(Fetch fetch)
			throws Event, IOException {
			    GrammarFetch grammarFetch = (GrammarFetch) fetch;
			    // parse JSGF from input stream
			    InputStream is = fetch.getInputStream();
			    if (is == null) {
				return null;
			    }
			    JSGFOutputStream bos = new JSGFOutputStream();
			    byte[] b = new byte[1024];
			    int n;
			    // Only positive read counts are written, and reading goes on until end of stream
			    // returns -1.
			    do {
				n = is.read(b);
				if (n > 0) {
				    bos.write(b, 0, n);
				}
			    } while (n != -1);
			    // The encoding comes from the JSGF header line if one is found, otherwise from the
			    // fetch's content-encoding header, otherwise the platform default.
			    String encoding = bos.getEncoding();
			    String grc;
			    if (encoding != null) {
				// create string from the byte stream
				grc = bos.toString(encoding);
			    } else if (grammarFetch.getCacheInfo() != null &&
				       grammarFetch.getCacheInfo().contentEncoding != null) {
				// content encoding specified by header
				grc = bos.toString(grammarFetch.getCacheInfo().contentEncoding);
			    } else {
				// platform default encoding
				grc = bos.toString();
			    }
			    bos.close();
			    DTStringReader reader = new DTStringReader(grc);
			    RuleGrammar ruleGrammar;
			    try {
				ruleGrammar = grammarFetch.recognizer.loadJSGF(reader);
			    } catch (GrammarException e) {
				throw Event.executionError(e);
			    }
			    // Imports are resolved only after parsing, because listImports needs the loaded
			    // grammar.
			    grammarFetch.loadImports(ruleGrammar);
			    return ruleGrammar;
		    }

		    public void dispose(Fetch fetch, Object object) {
			RuleGrammar ruleGrammar = (RuleGrammar) object;
			GrammarFetch grammarFetch = (GrammarFetch) fetch;
			// Removes the grammar from the recognizer when the fetch discards the cached object.
			grammarFetch.recognizer.deleteRuleGrammar(ruleGrammar);
		    }
	};

	/**
	 * <p>Output stream extended with support for JSGF header, which is
	 *	used to determine the character encoding of an incoming stream.</p>
	 */
	  public static class JSGFOutputStream extends ByteArrayOutputStream {

	    /**
	     * A null value means either "not scanned yet" or "no usable header", so a stream without a
	     * header is scanned again on each call.
	     */
	    String jsgfEncoding = null;

	    public JSGFOutputStream() {
	    }

	    public JSGFOutputStream(int size) {
	    	super(size);
	    }

	    /**
	     * Recognizes the encoding directive comment in JSGF
	     * header.
	     * 
	     * @return The encoding charset in the JSGF header of the incoming stream.
	     */
	    public synchronized String getEncoding() {

	      if (jsgfEncoding != null) {
	        // work already done
	        return jsgfEncoding;
	      }

	      int i = 0;

	      // A header is recognized only when the very first byte is '#'.
	      if (buf[0] == '#') {
	        // first char in header is '#'; scan to the terminating ';'
	        for (; buf[i] != ';' && i + 1 < buf.length; i++);

	        if (buf[i] != ';') {

	          System.out.println("ERROR: Malformed JSGF header: missing ';'");

	        } else {

	          // For "#JSGF V1.0 UTF-8;" the scan stops at index 16, and the tokens "#JSGF", "V1.0"
	          // and "UTF-8" make the third one the encoding. With fewer than three tokens the
	          // exception leaves the encoding null, so callers fall back.
	          String jsgfHeader = new String(buf, 0, i);
	          StringTokenizer st = new StringTokenizer(jsgfHeader, " ");
	          
	          try {
	            st.nextToken();
	            st.nextToken();
	            jsgfEncoding = st.nextToken();
	          } catch (NoSuchElementException e) { }
	        } 
	      }
	      return jsgfEncoding;
	    }
	  }

	  /**
	   * Reads the file named by the first argument, then prints the detected header encoding and
	   * the decoded text.
	   */
	  public static void main(String[] args) {
	    if (args.length < 1) {
	      System.out.println("No JSGF file given");
	      System.exit(1);
	    }

	    byte[] b = new byte[1024];
	    try {
	      JSGFOutputStream bos = new JSGFOutputStream();
	      FileInputStream fis = new FileInputStream(args[0]);
	      int n;
	      do {
	        n = fis.read(b);
	        if (n > 0) {
	          bos.write(b, 0, n);
	        }
	      } while (n != -1);
	      fis.close();
	      String encoding = bos.getEncoding();
	      System.out.println("encoding = "+encoding);
	      String jsgf;
	      if (encoding == null) {
	        jsgf = bos.toString();
	      } else {
	        jsgf = bos.toString(encoding);
	      }
	      System.out.println(jsgf);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	  }
}
