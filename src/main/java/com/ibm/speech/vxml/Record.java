/*
 * Implements the record form item. Construction builds its own grammar and handler scopes, a
 * filled action that runs this item's exec, and a DTMF grammar that fills the item's slot. visit
 * queues the prompts, rejects any voice grammar that would be active, then asks the media to start
 * recording. When the filled action later runs exec, it stops the recording using the start time
 * held in the item's shadow and stores the resulting FormData under the item name. It also records
 * the duration and, except for the two marker tokens, the terminating key, and it turns the
 * hang-up marker into a hang-up event.
 */
package com.ibm.speech.vxml;

class Record extends Item
implements AddPrompt, AddCatch , Exec
{
    //{{{  header
    public static final String sccsid = "@(#) com/ibm/speech/vxml/Record.java, Browser, Regent, updtIY31187 SID=1.9 modified 02/01/30 11:45:57 extracted 02/05/31 23:06:29";
    public static final String copyright = "Licensed Materials - Property of Example Corp 5648-A79 (C) Copyright Example Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    //}}}
    //{{{  private fields
    private GScope gScope;
    private HScope hScope;
    private PromptList promptList = new PromptList();
    private static int recordno = 0;

    Form form;				// containing form
    String type;                            // audio mime type

    /**
     * Maximum recording length, parsed by Util.parseTime from the maxtime attribute (60s when
     * absent) and passed to DTMedia.enableRecording.
     */
    private long maxTime;
    private boolean beep;
    /**
     * When true, any digit, # or * in the DTMF grammar ends the recording along with the two
     * marker tokens; it is also passed to enableRecording.
     */
    private boolean dtmfterm;
    /**
     * When false, visit also rejects voice grammars in every enclosing grammar scope, because
     * those stay active during the recording.
     */
    private boolean modal;
    //}}}
    //{{{  final String END_RECORDING
    static final String END_RECORDING = "X";
    //}}}
    //{{{  final String END_RECORDING_HUNGUP
    static final String END_RECORDING_HUNGUP = "Z";
    //}}}

    //{{{  package-private Record constructor
    Record(Form form, Parser.Attrs attrs)
        //{{{  throws Event
        throws Event
        //}}}
    {
        super(form, attrs, "record", true );

        this.form = form;

        modal = attrs.getBoolean("modal", true);
        beep = attrs.getBoolean("beep", false);

	maxTime = Util.parseTime(attrs.getOptional("maxtime","60s"));

        // Both scopes are chained to the form's scopes and named after this item, so catches from
        // addCatch land in this item's own handler scope.
        hScope = new HScope( form.getHScope(), name );
        gScope = new GScope( form.getGScope(), name );
        gScope.setModal( modal );

	// The filled handler runs exec, so stopping the recording and storing its value happen when
	// this item's slot is filled.
	Filled filled = new Filled(this, null);
        filled.addExec(this);

	dtmfterm = attrs.getBoolean("dtmfterm", true);
	Grammar dtmfGrammar = new Grammar(this, null, null);
	dtmfGrammar.setChannel("dtmf");
	// exec later reads the utterance shadow and compares it with the marker tokens this grammar
	// includes.
	dtmfGrammar.setSlotValue(getSlot(), null);
	// With dtmfterm true, a caller pressing 5 matches the grammar and ends the recording; with
	// dtmfterm false, only the two marker tokens can match.
	if (dtmfterm)
	    dtmfGrammar.addString("0|1|2|3|4|5|6|7|8|9|\"#\"|\"*\"|"+
				      END_RECORDING+"|"+
				      END_RECORDING_HUNGUP);
	else
	    dtmfGrammar.addString(END_RECORDING+"|"+
				      END_RECORDING_HUNGUP);
	dtmfGrammar.finish();

        PScope pscope = getPScope();
        // Clears termchar in this item's own property scope, leaving key termination to the DTMF
        // grammar built above.
        pscope.setProperty( "termchar", "" );

        // The type was already checked by the factory, so it is one of the three supported audio
        // types.
        type = attrs.getOptional("type", "audio/basic");
    }
    //}}}  
    //{{{  static fields
    //{{{  Factory factory
    static Parser.Factory factory = new Parser.Factory() {
        // Only audio/basic, audio/x-alaw-basic and audio/wav pass; any other type is a parse error
        // raised before the item is built. The factory also forces the scope attribute to the
        // document's dlg value and the timeout to 0s before constructing.
        public Object make( Object parent, Parser.Attrs attrs )
        //{{{  throws Event
        throws Event
        //}}}
        {
            String type = attrs.getOptional("type", "audio/basic");
            if (!type.equals("audio/basic") &&
                !type.equals("audio/x-alaw-basic") &&
                !type.equals("audio/wav")){
                throw Event.parseError("unsupported audio type "+type);
            }
            Form form = (Form) parent;
            attrs.add("scope", form.getDocument().dlg());
            attrs.add("timeout", "0s");
            return new Record( form, attrs );
	}
    };
    //}}}
    //}}}
    //{{{  public methods
    //{{{  public void addPrompt(Prompt)
    public void addPrompt( Prompt prompt )
    {
        promptList.addPrompt( prompt );
    }
    //}}}
    //{{{  public void addCatch(Catch)
    public void addCatch( Catch c )
    {
        hScope.addCatch( c );
    }
    //}}}
    //{{{  public GScope getGScope()
    public GScope getGScope()
    {
        return gScope;
    }
    //}}}
    //{{{  public HScope getHScope()
    public HScope getHScope()
    {
        return hScope;
    }
    //}}}
    //{{{  public Form getForm()
    public Form getForm()
    {
        return form;
    }
    //}}}
    //{{{  void reset()
    void reset( boolean all )
    //{{{  throws Event
    throws Event
    //}}}
    {
	// Clears the base item state first, then the prompt counters and the handler scope.
	super.reset(all);
        promptList.reset();
        hScope.reset();
    }
    //}}}
    //{{{  public void visit()
    public void visit()
    //{{{  throws Event
    throws Event
    //}}}
    {
        // A voice grammar placed inside record is refused whatever the modal setting.
        if (getGScope().hasChannel("voice") )
        {
            throw Event.unsupported( "record", "speech recognition not supported with record. Grammar tag within record.");
        }
        if (!modal) { // check ancestors too
            // The walk starts at this item's own scope and follows parent links up to the root.
            for (GScope gScope = getGScope(); gScope != null; gScope = gScope.parent) {
                if (gScope.hasChannel("voice") )
                {
                    throw Event.unsupported( "record", "speech recognition not supported with record. Grammar active due to modal=false.");
                }
            }
        }
        promptList.doPrompts();
 	// Prompts are queued first. A false result from enableRecording is raised as unsupported;
 	// media other than the voice-response one take no recording settings.
 	Media media = getMedia();
 	if (!((media instanceof DTMedia) ? ((DTMedia) media).enableRecording(maxTime,dtmfterm,beep)
 	      : media.enableRecording())) {
            throw Event.unsupported("recording", "recording not supported on this platform");	
	}
    }
    //}}}  
    //{{{  public boolean exec()
    
    public boolean exec()
    //{{{  throws Event
    throws Event
    //}}}
    {    
        // Holds the hang-up event so the catch block can recognise it by identity and rethrow it
        // unwrapped.
        Event e = null;
	try {
            // Every other failure in this block, including a missing start shadow, is rethrown as an
            // execution error.
            Long starttime = (Long) form.getShadow( name, "$start" );
	    // The $start shadow must already be set when exec runs; stopRecording takes that start
	    // time and the mime type and returns the FormData that becomes the item's value.
	    FormData formData = ((DTMedia)getMedia()).stopRecording(starttime.longValue(), type);
	    getVScope().setValue( name, formData);
    	    long recordDuration = ((DTInChannel)form.getPlatform().getRecognizer()).getRecordDuration();
	    // Stored as a property of the item's shadow object (see setShadow), for example
	    // msg$.duration for an item named msg.
	    setShadow(name, "duration", new Long(recordDuration));
	    String utterance = (String) form.getShadow( name, "utterance" );
	    if (utterance.equals(END_RECORDING_HUNGUP)) {
                e = new Event("telephone.disconnect.hangup","Caller has hung up.");
                throw e;
	    }
	    // For any utterance other than the end marker (the hang-up marker has already thrown), the
	    // recognizer's terminating key is stored in the termchar shadow.
	    if (!utterance.equals(END_RECORDING)) {
		Character termChar = ((DTInChannel)form.getPlatform().getRecognizer()).getRecordTermChar();
		setShadow(name, "termchar", termChar);
	    }
	} catch (Exception exception) {
	    // Only the hang-up event passes through unchanged; every other exception is wrapped by
	    // executionError.
	    if (exception == e) throw e;
	    throw Event.executionError(exception);
	}
	
        return true;
    }
    
    //}}}
    //{{{  void setShadow(String name, String variable, Object value)
    void setShadow(String name, String variable, Object value) 
    //{{{      throws Event 
    throws Event 
    //}}}  
    {
        VScope vScope = getVScope();
        // Shadow variables are properties of a companion object named after the item with a
        // trailing $, so setShadow("msg", "duration", v) sets msg$.duration.
        vScope.setPropertyValue(name + "$", variable, value);
    }
    //}}}
    //{{{  Object getShadow(String name, String variable)
    Object getShadow(String name, String variable) 
    //{{{      throws Event 
    throws Event 
    //}}}  
    {
        VScope vScope = getVScope();
        // Evaluates the expression text, for example msg$.termchar, in the variable scope.
        return vScope.eval(name + "$." + variable);
    }
    //}}}
    //}}}
}
//}}}
