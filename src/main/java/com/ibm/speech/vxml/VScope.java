package com.ibm.speech.vxml;

import java.util.StringTokenizer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrappedException;

/**
 * A scoping class that wraps a Rhino Scriptable.
 */
class VScope
{
public static final String sccsid = "@(#) com/ibm/speech/vxml/VScope.java, Browser, Regent, updtIY31187 SID=1.10 modified 02/04/23 17:26:58 extracted 02/05/31 23:06:30";
public static final String copyright = "Licensed Materials - Property of IBM 5648-A79 (C) Copyright IBM Corp. 1998, 2001 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

  private VScope parent;
  private Scriptable scriptable;  // A Rhino Scriptable value
  private String name;

  /**
   * Creates a Java wrapper for a Rhino Scriptable.
   * Creates and initializes a new global Rhino Scriptable if parent is null.
   * Creates a new scope that descends from parent otherwise.
   */
  public VScope(VScope parent,String name) throws Event
  {
    this.name = name;

    try
    {
      this.parent = parent;

      if (parent == null)
      {
	Context context = enterContext();
	ScriptableObject global = context.initStandardObjects(null,false);
	scriptable = context.newObject(global);

	// Set up telephone object
	varExpr("telephone","new Object()");
	setPropertyValue("telephone","ani",Context.getUndefinedValue());
	setPropertyValue("telephone","dnis",Context.getUndefinedValue());

	// Create ibm object
	varExpr("ibm","new Object()");
	setPropertyValue("ibm","application_data",Context.getUndefinedValue());
	setPropertyValue("ibm","line_address",Context.getUndefinedValue());
	setPropertyValue("ibm","call_key",Context.getUndefinedValue());
	setPropertyValue("ibm","connection_item",Context.getUndefinedValue());

	// Sealing the standard-objects global stops later scripts from adding properties to it.
	// Rhino's error for that is rewritten by ecma() into a declaration message.
	global.sealObject();
	Context.exit();
      }
      else  // Create new scope descending from parent
      {
	scriptable = enterContext().newObject(parent.scriptable);
	// The parent link lets name lookups that miss here continue into the enclosing VScope's
	// variables.
	scriptable.setParentScope(parent.scriptable);
	Context.exit();
      }
    }
    catch (WrappedException e)
    {
      // Unwrapped so the error carries the underlying Java exception.
      throw Event.parseError(e.getWrappedException());
    }
    catch (Exception e)
    {
      throw Event.parseError(e);
    }
  }

  /**
   * Seals this scope's object so that no further properties can be added.
   */
  void seal()
  {
    enterContext();
    ((ScriptableObject)scriptable).sealObject();
    Context.exit();
  }

  /** Enters and returns a Rhino context for executing scripts in interpreted mode */
  Context enterContext()
  {
    Context context = Context.enter();
    // Level -1 makes Rhino interpret scripts instead of compiling them to Java classes.
    context.setOptimizationLevel(-1);
    return context;
  }

  /** Returns the name of this scope */
  String getName()
  {
    return name;
  }

  /**
   * Names this scope with its role (session, application, document, dialog), so that
   * "document.x" reaches this scope's x.
   */
  void setRole(String role)
  {
    scriptable.put(role,scriptable,scriptable);
  }

  /**
   * Puts a value directly into this scope's own object.
   */
  void setValue(String name,Object value)
  {
    scriptable.put(name,scriptable,value);
  }

  /** Evaluates an ECMAScript expr in this scope and returns its value */
  Object eval(String expr) throws Event
  {
    Object o;

    try
    {
      o = enterContext().evaluateString(scriptable,expr,"-",1,null);

      if (Log.dbg) Log.dbg("  -> " + o);

      return o;
    }
    catch (JavaScriptException je)
    {
      Log.log(je);
      throw Event.executionError(ecma(je.getMessage()));
    }
    catch (RuntimeException re)
    {
      Log.log(re);
      throw Event.executionError(ecma(re.getMessage()));
    }
    finally
    {
      Context.exit();
    }
  }

  /** Evaluates an ECMAScript expr in this scope and returns its value, tagging errors with the line number */
  Object eval(String expr,int line) throws Event
  {
    try
    {
      return eval(expr);
    }
    catch (Event e)
    {
      e.setLineNumber(line);
      throw e;
    }
  }

  /** Converts the result of eval from ECMAScript to a string */ 
  String toString(Object o)
  {
    enterContext();
    String s = o.toString();
    Context.exit();
    return s;
  }

  /** Converts a Rhino ECMAScript error message to something reasonable */
  private String ecma(String s)
  {
    // This matches Rhino's exact message text, so different wording falls through to the generic
    // branch.
    if (s.equals("Cannot add a property to a sealed object."))
    {
      return "variable must be declared before being assigned";
    }
    else if (s.endsWith("is not defined."))  // Variable
    {
      // Drops only the trailing period: "x is not defined." becomes "x is not defined".
      return s.substring(0,s.length()-1);
    }
    else  // Use naive interpretation as last resort
    {
      return "ECMAScript problem: " + s;
    }
  }



  /**
   * Sets variable 'name' equal to ECMAScript expr
   */
  void setExpr(String name,String expr) throws Event
  {
    // With no var, the assignment goes to wherever name resolves in the scope chain.
    eval(name + " = " + expr);
  }

  /**
   * Sets the property of the object named by objectExpr directly
   */
  void setPropertyValue(String objectExpr,String property,Object value) throws Event
  {
    // objectExpr must evaluate to a script object. put() writes the property without evaluating
    // any script.
    Scriptable s = (Scriptable)eval(objectExpr);

    s.put(property,s,value);
  }

  /**
   * Defines variable 'name' equal to ECMAScript expression 'expr'
   */
  public void varExpr(String name,String expr) throws Event
  {
    if (expr != null)
      eval("var " + name + " = " + expr);
    else
      eval("var " + name + " = " + "undefined");
  }

  /**
   * Defines variable 'name' equal to javascript object 'value'
   */
  public void varValue(String name,Object value) throws Event
  {
    // Declaring first creates the variable in this scope, then the Java object is stored as is
    // rather than through script text.
    varExpr(name,null);
    setValue(name,value);
  }

  /** Determines if expression in this scope maps to a defined value */
  boolean definedExpr(String expr) throws Event
  {
    // Compares against the Undefined singleton, so null counts as defined.
    return eval(expr) != Context.getUndefinedValue();
  }

  /** Determines if object is a defined value */
  boolean definedValue(Object value) throws Event
  {
    return value != Context.getUndefinedValue();
  }

  /** Returns true if object has member on itself or ancestors */
  boolean has(String name)
  {
    Scriptable s = scriptable;

    while (s != null)
    {
      // Walks parent scopes, not prototypes, so names from enclosing VScopes count as present.
      if (s.has(name,scriptable))
      {
        if (Log.dbg) Log.dbg("has(" + name + ") -> true");
 	return true;
      }

      s = s.getParentScope();
    }

    if (Log.dbg) Log.dbg("has(" + name + ") -> false");
    return false;
  }

  /** Returns javascript object ids as array */
  Object[] getIds(String name)
  {
    // Reads only this scope's own object. The named value must be a script object, or the cast
    // fails.
    Object[] ids = ((Scriptable)scriptable.get(name,scriptable)).getIds();

    if (Log.dbg)
    {
      Log.dbg("ids for " + name);
      for (int i = 0; i < ids.length; ++i)
        Log.dbg("  " + ids[i]);
    }

    return ids;
  }

  /**
   * Creates and returns a new object whose fields are initialized according to 'fields'.
   * Each field is is a whitespace-delimited series of expressions which are evaluated
   * to create the object's fields.
   */
  Object makeObject(String fields) throws Event
  {
    Scriptable s = (Scriptable) eval("new Object()");

    if (fields != null)
    {
      StringTokenizer st = new StringTokenizer(fields);

      while (st.hasMoreTokens())
      {
        String field = st.nextToken();
        // Each token is both the property name and the expression, so "a b" yields an object with
        // a set to the value of a and b set to the value of b.
        s.put(field,s,eval(field));
      }

      return s;
    }
    else  // No fields to initialize
    {
      return s;
    }
  }
}
