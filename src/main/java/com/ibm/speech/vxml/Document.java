package com.ibm.speech.vxml;

import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/** The VoiceXML document parser object.
    The document-fetch routine, after getting the URL,
    feeds it to the parser,
    which calls this object to set up datagraph.
    @see DocumentFetch
    @see Parser
    @see Interpreter
*/
class Document implements Scope, AddVar, AddScript, Parser.Finish,
	    AddCatch, AddProperty, AddLink
{
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Document.java, Browser, Regent, updtIY31187 SID=1.4.1.10 modified 01/12/04 17:25:24 extracted 02/05/31 23:06:30";
    public final static String SHORT_STRING = "(c) Copyright Northwind Voice Systems 1998, 2000.";

    private Hashtable dialogsById = new Hashtable();
    private Dialog defaultDialog = null;

    private URL base;
    // For removeRef -- package privacy
    URL source;
    private LinkList linkList;
    private Document application = null;
    private Interpreter interpreter = null;
    private Vector resetList = new Vector();
    private long expiration = 0; // value of <meta> expires
    /** grammar number.  For generating a variable name for a grammar
	"document"-scope fetch.
    */
    int gramno = 0;
    /** choice number.  For generating a unique URL from a <choice>
	in a <menu>.
    */
    int choiceno = 0;

    private Locale locale = null;
    static boolean langSupported = Boolean.valueOf(System.getProperty("vxml.lang.support","true")).booleanValue();

    
    VScope vScope;
    HScope hScope;
    GScope gScope;
    PScope pScope;
    
    public Locale getLocale() { return locale; }

    public void setLocale(Locale loc) {
        locale = loc;
    }
  

    /**
     * Steps run in a fixed order: the version is checked first, then the application may replace
     * parent, then the locale may replace it again, and only then are the four scopes created
     * under the final parent.
     */
    Document(Scope parent, Parser.Attrs a)
	    throws Event
    {
        this.interpreter = parent.getInterpreter();
        // removeRef() strips any fragment identifier (hash) from the URL.
        this.source = Util.removeRef(a.getSource());
	String b = a.getOptional("base", null);
	this.base = b != null
	    ? Util.fullURL(this.source, b, null) : this.source;
        // The version falls back to the vxml.version setting. "0.9" is accepted only when
        // Main.allow09 is set and "1.0" is always accepted; anything else, or no value at all,
        // raises error.badfetch.
        String v = a.getOptional("version", Util.getString("vxml.version", null));
	if (v == null)
	    throw Event.badFetch("vxml version attribute must be specified");
        if (v.equals("0.9")) {
	  if (Main.allow09) {
	    version = VXML09; a.doInherit09();
	    } else throw Event.badFetch("vxml version must be 1.0"); 
           }     
	else if (v.equals("1.0")) {
	    version = VXML10; a.doInherit10();
	} else throw Event.badFetch("vxml version must be 1.0"); 
     
	String app = a.getOptional("application", null);
	if (app != null) {
	    /*
		Get the URL of the interpreter's current application
		and the user's current document.
	    */
	    Document currApp = interpreter.getCurrApp();
	    URL currAppURL = currApp == null ? null : currApp.getBase();
	    Document currDoc = interpreter.getCurrentDocument();
	    URL currDocURL = currDoc == null ? null : currDoc.getBase();
	    
	    Fetch appFetch = new DocumentFetch(this, a);
	    appFetch.setURL(app);
	    URL appURL = appFetch.getFullURL();
	    
	    /*
		Determine if the URL fetched is the currApp or currDoc.
	    */
	    if (currDocURL != null && currAppURL != null
		&& (appURL.sameFile(currDocURL)
		    || appURL.sameFile(currAppURL)))
	    {
	    	// This applies only when both the current application URL and the current document URL
	    	// are known and the application URL is the same file as one of them.
	    	appFetch.setReturnObject(true);
	    }
	    // A document that names itself as its application gets no application, and parent stays
	    // the caller's scope.
	    if (!appFetch.getFullURL().equals(this.source))
	    {
		this.application = (Document)appFetch.fetch();
		this.application.setRole("application");
		// From here on the application document is the parent, so the scopes created below chain
		// to its scopes, and its locale is used unless lang overrides it.
		parent = this.application;
		this.locale = this.application.locale;
	    }
	}

	/* Locale from the lang attribute, unless disabled by vxml.lang.support */
	String lang = a.getOptional("lang", null);
	if (lang != null && langSupported){
 	    String language ="";
 	    String country="";
 	    String variant="";	   
 	    // Splitting on "_" or "-" turns "en-US" into language "en", country "US" and variant "".
 	    // Any fourth token is ignored.
 	    StringTokenizer st = new StringTokenizer(lang, "_-");
 	    language = (st.hasMoreTokens() ? st.nextToken() : "");
	    country = (st.hasMoreTokens() ? st.nextToken() : "");
	    variant = (st.hasMoreTokens() ? st.nextToken() : "");
	    locale = new Locale(language, country, variant);
	}
	if(locale != null){
	    // setLocale may hand back a different Scope, which becomes the parent of every scope built
	    // below. It must therefore run before they are created.
	    parent = getPlatform().setLocale(locale, parent);
	} else {
	    // When neither lang nor the application gives a locale, the platform's current locale is
	    // recorded.
	    locale = getPlatform().getLocale();
	}

	// This is the resolved base, after any base= override, not the source URL.
	String base_string = getBase().toString();
	this.hScope = new HScope(parent.getHScope(), base_string);
	
	/* Create GScope. */
	this.gScope = new GScope(parent.getGScope(), base_string);

	/* Create VScope. */
	this.vScope = new VScope(parent.getVScope(), base_string);
	
	/* Create PScope. */
	this.pScope = new PScope(parent.getPScope(), base_string);
	
	// This needs vScope and so must follow its creation. For an application document the caller
	// then resets the role to "application".
	this.setRole("document");
    }
	
	static Parser.Factory factory = new Parser.Factory() {
		public Object make(Object parent, Parser.Attrs a)
		throws Event {
	    return new Document((Scope)parent, a);
	}
    };
    
    static final int VXML09 = 1;
    static final int VXML10 = 2;
    private int version;
    
    /** handle &lt;meta HTTP-EQUIV="expires" CONTENT="[date]"&gt; */
    void processMeta(Parser.Attrs a)
	throws Event
    {
	String content = a.getOptional("content",  null);
	String httpequiv = a.getOptional("http-equiv", null);
	if (httpequiv == null || !httpequiv.equalsIgnoreCase("expires"))
	    return;
	if (content == null)
	    throw Event.parseError("incorrect <meta> data");
	// The content "0" maps to Long.MIN_VALUE so it stays distinct from 0, which means no expiry
	// was given. An unparseable date also leaves 0.
	if (content.trim().equals("0"))
	    this.expiration = Long.MIN_VALUE;
	else try {
	    this.expiration = (new Date(content)).getTime(); 
	} catch (IllegalArgumentException e) { this.expiration = 0; }
	if (Log.dbg)
	    Log.dbg("expiration "+expiration);
    }

    /**
     * Dialogs without an id can only be reached as the default. A duplicate id replaces the
     * earlier dialog. The default is the first dialog parsed that is not a LinkList.
     */
    void addDialog(Dialog d) {
	if (d.getId() != null)
	    dialogsById.put(d.getId(), d);
	if (defaultDialog == null && !(d instanceof LinkList))
	    defaultDialog = d;
		  }

	/** collect &lt;var&gt; elements for document reset. */
	public void addVar(Var v)
	    throws Event
    { resetList.addElement(v); }

	/** collect &lt;script&gt; elements for document reset. */
	public void addScript(Script s)
	throws Event {
	// <var> and <script> share one list, so reset() replays them in document order.
	resetList.addElement(s);
    }
	
	/** save &lt;catch&gt;, &lt;error&gt;, &lt;help&gt;, and &lt;nomatch&gt;
	    elements. */
	public void addCatch(Catch catx)
    {
	
	hScope.addCatch(catx);
    }
	/** collect &lt;property&gt; elements for document */
	public void addProperty(Property p){
	pScope.addProperty(p);
    }
	
	/** set role of VScope for this document */
	public void setRole(String role){
	
	vScope.setRole(role);
    }
		
	/*======== Finish interface methods ========*/

	/** finish the document's LinkList, if one was created.
	 */
	public void finish()
	    throws Event
	{
	    if (this.linkList != null)
		this.linkList.finish();
	}
	/*======== end Finish methods ========*/

	/* VXML 0.9 referred to dialogs as "local" */
	String dlg() {
	    return version==VXML09 ? "local" : "dialog";
	}

    /** Return the specified &lt;dialog&gt; object.
        @param id the id (NAME) of the dialog to return.
        If the ID is null, returns the first dialog parsed.
        @return the Dialog object; or null
    */
    Dialog getDialog(String id)
	{ if (Log.dbg)
	      Log.dbg("getDialog("+id+")");
	  
	    // A null id gives the default dialog, which is null if no dialog was added. An unknown id
	    // gives null.
	    return id == null ? defaultDialog
	    	: (Dialog)dialogsById.get(id);
	}
    /**
     * A document has no enumerator, so <enumerate> placed directly here raises error.semantic.
     */
    public Enumerator getEnumerator(){
	return null;
    }
    public GScope getGScope() { return gScope; }

    public HScope getHScope(){ return hScope; }
    
    public VScope getVScope() { return vScope; }
    
    public PScope getPScope() { return pScope != null? pScope : interpreter.getPScope(); }
    
    public Dialog getDialog() { return null; }
    
    public Document getDocument() { return this; }
    
    public Document getApplication() {
	return this.application;
    }
    
    public Interpreter getInterpreter() {
	return this.interpreter;
    }

    public Platform getPlatform() {
	return interpreter.getPlatform();
    }

    /** retrieve the <b>base</b> (default context) URL.
	This is essentially the <tt>src=</tt> property
	unless overridden by the <tt>base=</tt>.
	@return the base URL.
    */
    URL getBase() {
	return this.base;
    }

    /** The URL the document was fetched from, without its #ref. */
    URL getSourceURL() {
	return this.source;
    }

    public LinkList getLinkList() throws Event {
        if (linkList == null)
            linkList = new LinkList(this, null);
        return linkList;
    }
    long getExpiration() { return expiration; }
    int getVersion() { return version; }
    
	/*========  To support <reset> ========*/
	
	/** reset the document.
	 *  Re-executes the collected &lt;var&gt; and &lt;script&gt; elements.
	 */
	void reset()
	    throws Event
	{
	// e holds the element currently running, so its line goes on the event. setLineNumber keeps a
	// line that is already set.
	Exec e = null;
	try {
	    for (Enumeration elts = resetList.elements();
	    elts.hasMoreElements(); ) {
		e = (Exec)elts.nextElement();
		e.exec();
	    }
	}
	catch (Event evx) {
	    if (e != null)
		evx.setLineNumber(e.getLineNumber());
	    throw evx;
	}
	}
    };
