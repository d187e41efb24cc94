/*
 * Implements the script element. The text comes either from the element's character content,
 * appended by addString, or from a src URL fetched through fetchFactory. The constructor tries a
 * prefetch, and if that yields no buffer, exec fetches on its first run. exec evaluates the whole
 * text in the current variable scope and returns true.
 */
package com.ibm.speech.vxml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

class Script extends ParentScope
implements Exec,  Parser.AddString,  Parser.Finish {
    //{{{  header
    static final public String sccsid = "@(#) com/ibm/speech/vxml/Script.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:12:07 extracted 02/05/31 23:09:10";
    static final public String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001." ;
    //}}}
    //{{{  private fields
    private Fetch fetch;
    private StringBuffer scriptBuffer;
    private int lineNumber;
    private String charset;
    //}}}
    //{{{  factory
  static Parser.Factory factory = new Parser.Factory(){
      public Object make(Object parent, Parser.Attrs attrs)  throws Event {
      return new Script((AddScript) parent, attrs);
      }
      };
    //}}}
    //{{{  fetchFactory
  static Fetch.Factory fetchFactory = new Fetch.Factory(){
	public Object make( Fetch fetch ) throws Event, IOException {
	    InputStream inputStream = fetch.getInputStream();
	    if (null==inputStream) return null; // prefetch
	    String ce = ((Script)fetch.getScope()).charset; //specified by the charset attribute of <script> in the document
	    if (null == ce){
		ce = fetch.getInfo().contentEncoding; //contentEncoding determined by the protocol used to fetch it
	    }
	    // With no charset from the element or the protocol, InputStreamReader decodes with the
	    // platform default charset.
	    Reader rdr = null == ce ?
		new InputStreamReader(inputStream) :
		new InputStreamReader(inputStream, ce);
	    StringBuffer scriptText = new StringBuffer();
	    char[] chars = new char[10000];
	    int n;
	    // Reads in 10000-char chunks until read returns -1 (or 0), appending each chunk.
	    for (n = rdr.read(chars); n > 0;  n = rdr.read(chars)) {
		scriptText.append(chars, 0 , n);
	    }
	    return scriptText;
	}
	public void dispose(Fetch fetch, Object obj) {
	}
    };
    //}}}
    //{{{  Script ctor
    //{{{  Script(AddScript, Parser.Attrs)
    Script(AddScript parent, Parser.Attrs attrs) throws Event {
        super( parent ) ;
        lineNumber = attrs.getLineNumber();	
        parent.addScript( this );

        String src = attrs.getOptional( "src", null );
        if (null != src) {
	    charset = attrs.getOptional( "charset", null );
            fetch = new Fetch( this, attrs, fetchFactory, "script", null );
            fetch.setURL( src );
            // The prefetch can return null, leaving scriptBuffer null; addString then drops
            // content and exec performs the real fetch.
            scriptBuffer = (StringBuffer) fetch.prefetch() ;
	} else {
	    scriptBuffer = new StringBuffer(); // for empty element, just to be safe.
	}
    }
    //}}}
    //}}}
    //{{{  public methods
    //{{{  public void addString(String)
    public void addString( String buf ) {
        // Null only while a src fetch is still pending, as set in the constructor.
        if (null != scriptBuffer) {
            scriptBuffer.append( buf );
        }
    }
    //}}}
    //{{{  public void finish()
    public void finish()
	//{{{  throws Event
	throws Event
	//}}}  
    {}
    //}}}
    //{{{  public int getLineNumber()
    public int getLineNumber() {
	return lineNumber;
    }
    //}}}
    //{{{  public boolean exec()
    public boolean exec()
	    //{{{  throws Event
	    throws Event
	    //}}}  
    {
        if (null == scriptBuffer){	
            // The same fetchFactory produces the StringBuffer, and the result is kept so later
            // runs reuse it.
            scriptBuffer = (StringBuffer)  fetch.fetch();
        }

        VScope vScope = getVScope();
        // The text is evaluated again on every exec and the result is discarded.
        vScope.eval( scriptBuffer.toString() );
        return true;
    }
    //}}}
    //}}}
}
