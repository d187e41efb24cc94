package com.ibm.speech.vxml;

/**
 * Interface implemented by dialog manager
 * to input data to interpreter EM context.
 */
interface Debuggee
{
  /**
   * DebugGUI calls dtmfInput with one character at a time, from its keypad buttons or typed keys
   * in 0-9, * and #.
   */
  String sccsid = "@(#) com/ibm/speech/vxml/Debuggee.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:44 extracted 02/05/31 23:09:06";
  String SHORT_STRING = "(c) Copyright Example Vendor 1998, 2000, 2001.";

  /**
   * Input DTMF to interpreter.
   * @param input string in DTMF grammar.
   */
  void dtmfInput(String input);

  /**
   * Input speech to interpreter.
   * @param utts array of speech utterances.
   */
  void voiceInput(String []utts);

  void microphone(boolean on);

} // interface Debuggee
