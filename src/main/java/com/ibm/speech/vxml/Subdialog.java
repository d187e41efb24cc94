/*
 * Implements the subdialog form item. The constructor requires src, chains a handler scope to the
 * form's and prepares a DocumentFetch from the element's attributes. Prompts, catches and params
 * are collected as child elements are parsed. visit queues the prompts, registers this item with
 * the interpreter as the current subdialog, then asks it to go to src with the collected params.
 * reset clears prompts and handlers together with the base item state.
 */
package com.ibm.speech.vxml;

import java.util.Hashtable;

class Subdialog extends Item
  implements AddCatch, AddParam, AddPrompt
  {
      //{{{  header
  static final public String sccsid = "@(#) com/ibm/speech/vxml/Subdialog.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:12:10 extracted 02/05/31 23:09:11";
  static final public String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001." ;
    //}}}
    //{{{  private fields
    private String  src;
    private HScope  hScope;

  private static int subdialogno = 0;

  private PromptList promptList = new PromptList();
  /**
   * Keyed by param name, so a later param with the same name replaces the earlier one.
   */
  private Hashtable params = new Hashtable(10);

   Fetch fetch;
    
  //}}}
  //{{{  factory
  static Parser.Factory factory = new Parser.Factory() {
    public Object make( Object parent, Parser.Attrs attrs ) throws Event
      {
        return new Subdialog( (Form) parent, attrs);
      };
    };
    //}}}
  // package-private Subdialog constructor
  Subdialog( Form form, Parser.Attrs attrs ) throws Event {
      super( form, attrs, "subdialog", true ) ;
      hScope = new HScope( form.getHScope(), name );
      // getRequired makes src mandatory for every subdialog.
      src = attrs.getRequired("src");
      fetch = new DocumentFetch( form, attrs );
  }

  // -----------------------------------------------------------------
  //{{{  public methods
  //{{{  public void addPrompt(Prompt)
  public void addPrompt( Prompt prompt )
  {
    promptList.addPrompt( prompt );
    }
    //}}}
    //{{{  public void addCatch(Catch)
    public void addCatch( Catch c )  {
      hScope.addCatch( c );
      }
      //}}}
  //{{{  public void addParam(String, Param)
  public void addParam( String name, Param param )
  {
    params.put( name, param );
  }
  //}}}
  //{{{  public HScope getHScope()
  public
    HScope getHScope()
    {
    return hScope;
    }
    //}}}
  //{{{  public boolean collecting()
    public boolean collecting( )
    {
    return false;
    }
    //}}}
  //{{{  void visit()
  void visit()
    //{{{  throws Event
    throws Event
    //}}}  
    {
      promptList.doPrompts();
      // The item is registered with the interpreter before next is called.
      form.getInterpreter().subdialog( this );
      form.getInterpreter().next( fetch, src, params );
  }
    //}}}
  //{{{  void reset()
  void reset( boolean all )
    //{{{  throws Event
    throws Event
    //}}}  
    {
      super.reset(all);
      promptList.reset();
      // Clears the handler scope's state along with the prompt counters.
      hScope.reset();

    }
    //}}}
    //}}}
  //}}}
}
