package com.ibm.speech.vxml;

import java.util.Dictionary;

/**
 * A dialog is a form, menu, link, transfer or object, which in
 * and of itself has no containers.
 */
interface Dialog
extends Scope
{
  /**
   * Because Dialog extends Scope, collect's result may itself be a dialog; callers must handle a
   * null result and a null getId.
   */
  String sccsid = "@(#) com/ibm/speech/vxml/Dialog.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:47 extracted 02/05/31 23:09:06";
  String SHORT_STRING = "(c) Copyright Example Vendor 1998, 2000, 2001.";

  /**
   * Return this dialog's ID (which could be null).
   */
  public String getId();

  /**
   * Return named item in this dialog.
   */
  Item getItem(String name);

  /**
   * Enter this dialog and collect input into this dialog.
   * @return scope that triggered exit, or null.
   */
  Scope collect(Item item)
    throws Event;

  /**
   * Process input in this dialog.
   */
  void process(Input input)
    throws Event;

  /**
   * Clear form item.
   */
  void clear(String name)
    throws Event;

  /**
   * Reset fields.
   */
  void reset(Dictionary fields)
    throws Event;
} // interface Dialog
