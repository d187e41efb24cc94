package com.ibm.speech.vxml;

/**
 * Parser factory that builds an Obj under its parent Form.
 */
class ObjFactory implements Parser.Factory
{
  public Object make(Object parent, Parser.Attrs atts) throws Event { return new Obj((Form)parent, atts); }
}
