/*
 * Parsed element with required name and expr attributes; when executed, it passes both to setExpr
 * on the scope returned by getVScope.
 */
package com.ibm.speech.vxml;

class Assign extends ParentScope implements Exec {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/Assign.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:31 extracted 02/05/31 23:09:05";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  private String name, expr;
  private int lineNumber;
  Assign( AddExec exec, Parser.Attrs attr ) throws Event {
    super( exec );
    name = attr.getRequired( "name" );
    expr = attr.getRequired( "expr" );
    lineNumber = attr.getLineNumber();
    // Registration comes last, so the parent only receives an Assign whose attributes were all
    // read.
    exec.addExec( this );
  }

  static Parser.Factory factory = new Parser.Factory() {
    public Object make( Object arg, Parser.Attrs attr ) throws Event {
      return new Assign( (AddExec)arg, attr );
    }
  };

  public int getLineNumber() { return lineNumber; }

  public boolean exec() throws Event {
    getVScope().setExpr( name, expr );
    // Returns true whenever setExpr returns normally.
    return true;
  }
}
