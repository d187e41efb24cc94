/*
 * Implements both submit and goto, told apart by the element name. The constructor reads the
 * target attributes, rejects an element that has none of them, builds a DocumentFetch and, when
 * conext is given, a codocument fetch, then registers with the enclosing AddExec. exec evaluates
 * expr and expritem if present, starts the conext fetch, then either follows next with the fetch
 * or jumps to nextItem. For submit inside a form, each fetch receives the form's named field items
 * as its default namelist.
 */
package com.ibm.speech.vxml;

class Submit
implements Exec
{
    //{{{  header
    static final public String sccsid = "@(#) com/ibm/speech/vxml/Submit.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:12:12 extracted 02/05/31 23:09:11";
    static final public String SHORT_STRING = "(c) Copyright Example Corporation 1998, 2000, 2001.";
    //}}}
    //{{{  private fields
    Scope scope;
    private String next;
    private String expr;
    private String conext;
    private String nextItem;
    private String exprItem;
    private Fetch fetch;
    private Fetch coFetch;
    private boolean isSubmit; // else <goto>
    private int lineNumber;
    
    //}}}
    
    //{{{  AddExec Factory
    
    // package-private constructor
    Submit(AddExec scope, Parser.Attrs attrs)
    //{{{  throws Event
    throws Event
    //}}}
    {
        // Any element name other than submit is handled as goto.
        isSubmit = attrs.getName().equals("submit");
        this.scope = scope;
        next = attrs.getOptional("next", null);
        expr = attrs.getOptional("expr", null);
        conext = attrs.getOptional("conext", null);
        if (!isSubmit) {
            // Only goto reads nextitem and expritem, so for submit these stay null.
            nextItem = attrs.getOptional("nextitem", null);
            exprItem = attrs.getOptional("expritem", null);
        }
        // Any one attribute is enough; for example, an element with only conext passes this check.
        if (next == null && nextItem == null
                && conext == null && expr == null && exprItem == null) {
            throw Event.parseError("must have \"next\", \"nextitem\", \"expr\", or \"expritem\"");
        }
        // Built even when only nextitem is given, in which case exec never uses it.
        fetch = new DocumentFetch(this.scope, attrs);
        if (conext != null) {
            coFetch = new Fetch(scope, attrs, null, "codocument",null);
        }
	lineNumber = attrs.getLineNumber();
        scope.addExec(this);
    }
    
    //  static fields
    //{{{  factory
    static Parser.Factory factory = new Parser.Factory() {
    
    public Object make(Object parent, Parser.Attrs attrs)
    //{{{  throws Event
    throws Event
    //}}}
    {
        return new Submit((AddExec) parent, attrs);
    }
    };
    //}}}
    public int getLineNumber() {
	return lineNumber;
    }
    //}}}
    //{{{  setDefaultNamelist
    private void setDefaultNamelist(Fetch fetch) {
        // goto and submit outside a form leave the fetch's default namelist untouched.
        if (isSubmit) {
            Dialog dialog = scope.getDialog();
            if (dialog instanceof Form) {
                fetch.setDefaultNamelist(((Form) dialog).getNamedFieldItems());
            }
        }
    }
    //}}}
    //{{{public boolean exec()
    
    public boolean exec()
    //{{{  throws Event
    throws Event
    //}}}
    {
        VScope vScope = scope.getVScope();
            //
            // check "next"
            //
        String next1 = next;
        // When expr is present it overrides next; the value's toString becomes the URL, for
        // example an expression yielding b.vxml.
        if (expr != null) {
            Object value = vScope.eval(expr);
            next1 = value.toString();
        }
        String nextItem1 = nextItem;
        if (exprItem != null) {
            Object value = vScope.eval(exprItem);
            nextItem1 = value.toString();
        }
        if (Log.dbg)Log.dbg("Submit.exec() next=" + next1 + " nextItem=" + nextItem1);
        Interpreter interpreter = scope.getInterpreter();
        
            //
            // check "conext"
            //
        if (conext != null) {
            setDefaultNamelist(coFetch);
            coFetch.setURL(conext);
            // The conext fetch is started before next or nextItem is acted on.
            interpreter.coNext(coFetch);
        }
            //
            // do next
            //
        if (next1 != null) {
            setDefaultNamelist(fetch);
            interpreter.next(fetch, next1, null);
        } else if (nextItem1 != null) {
            scope.getInterpreter().nextItem(nextItem1);
        }
        // Returns false, whereas the other executables in these files return true.
        return false;
    }
    //}}}
}
