package com.ibm.speech.vxml;

/**
 * Interface implemented by debugger context.
 */
interface Debugger
{
  String sccsid = "@(#) com/ibm/speech/vxml/Debugger.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:45 extracted 02/05/31 23:09:06";
  String SHORT_STRING = "(c) Copyright Example Vendor 1998, 2000, 2001.";

  /**
   * Echo the dialog to the debugger.
   */
  void echo(String []input, String mode);

  /**
   * DebugGUI implements volume and microphone as no-ops, and its echo shows only dtmf mode.
   */
  void volume(float volume);

  void microphone(boolean on);

  /**
   * Log message.
   */
  void log(String message);

} // interface Debugger
