/*
 * Turns a JSGF parse tree into the text of a JavaScript program that computes the parse's value.
 * getAction writes a prolog that defines a Rule type, then eval1 walks the tree recursively. For
 * each RuleParse it emits one Rule object whose constructor joins the values of the tokens and
 * subrules inside it into _value. Output builds up in str, and indent follows the nesting of the
 * emitted constructor bodies.
 */
package com.ibm.speech.vxml;

import java.util.StringTokenizer;

import javax.speech.recognition.Rule;
import javax.speech.recognition.RuleAlternatives;
import javax.speech.recognition.RuleParse;
import javax.speech.recognition.RuleSequence;
import javax.speech.recognition.RuleTag;
import javax.speech.recognition.RuleToken;

public class ActionTags {
  public final static String sccsid = "@(#) com/ibm/speech/vxml/ActionTags.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:19 extracted 02/05/31 23:09:04";
  public final static String SHORT_STRING = "(c) Copyright Acme Software 1998, 2000, 2001.";

  static String THIS = "value";
  static String LAST = "$";
  static String PREFIX = "$";
  /**
   * This is never cleared, so a second getAction call on the same instance returns the first
   * program followed by the second.
   */
  StringBuffer str = new StringBuffer();
  String indent = "";

  private void out(String s) { str.append(indent+s+"\n"); }

  private void prolog() {
      out("function Rule() {");
      out("    this.$tokens = new Array();");
      out("    this.$value = undefined;");
      out("}");
      out("");
      out("Rule.prototype.toString = function() {");
      out("    return this.$value.toString();");
      out("}");
      out("");
      out("Rule.prototype.valueOf = function() {");
      out("    return this.$value.valueOf();");
      out("}");
      out("");
  }

  private void appendValue(String value) {
    // The emitted code joins values with one space, so tokens new then york leave _value as new
    // york.
    out("_value = _value==''? "+value+": _value + ' ' + "+value);
  }

  private void eval1(Rule rule, boolean doTag) {
    if (rule instanceof RuleParse) {
      String name = ((RuleParse) rule).getRuleName().getSimpleRuleName();
      out("var $"+name+" = new Rule();");
      out("$"+name+"._constructor = function() {");
      indent += "    ";

      out("var _value = ''");
      eval1(((RuleParse)rule).getRule(), true);
      // A tag in the body may set this.$value; the joined token text becomes the value only if no
      // tag did.
      out("if (this.$value==undefined) this.$value = _value;");

      indent = indent.substring(4);
      out("}");
      out("$"+name+"._constructor();");
      // Binds $ to the subrule just built, so later emitted code, such as a tag on this rule, can
      // refer to it.
      out("var $ = $"+name+";");
      String value = "$";
      if (doTag) appendValue(value);
      return;
    } else if( rule instanceof RuleToken ) {
      if( doTag ) {
        String s = "'";
        String text = ((RuleToken)rule).getText();
        // Apostrophes come back as separate tokens and each gets a backslash, so the text don't
        // becomes 'don\'t'.
        StringTokenizer parser = new StringTokenizer( text, "'", true );
        while( parser.hasMoreTokens() ) {
          String tok = parser.nextToken();
          if (tok.equals("'")) {
            s = s + "\\";
          }
          s = s + tok;
        }
        String value = s+"'";
        appendValue(value);
      }
    } else if( rule instanceof RuleTag ) {
      // A RuleTag is like a RuleToken, but is semantically different.
      eval1(((RuleTag)rule).getRule(), true);
      // The tag text is emitted as a block after the inner rule's code, so it runs once that
      // rule's value has been appended.
      out("{"+((RuleTag)rule).getTag()+"}");
    } else if( rule instanceof RuleSequence ) {
      Rule[] children = ((RuleSequence)rule).getRules();
      for( int i=0; i<children.length; i++ )
        eval1( children[i], true );
    } else if( rule instanceof RuleAlternatives ) {
      RuleAlternatives alt = (RuleAlternatives) rule;
      Rule[] rules = alt.getRules();
      // Only the first alternative is evaluated; an empty rules array throws
      // ArrayIndexOutOfBoundsException.
      eval1(rules[0], true);
    }
  }

  /** Get the Javascript action function of the given JSGF parse
  */
  String getAction( Rule r ) {
    prolog();
    // doTag is false at the top, so the outermost rule is not appended to any enclosing _value.
    eval1( r, false );
    return str.toString();
  }
}
