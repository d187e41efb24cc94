/*
 * Forwards keypad characters typed in the debug window to its debuggee as DTMF input.
 */
package com.ibm.speech.vxml;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class DebugGUIKeyListener
extends KeyAdapter
{
  private final DebugGUI debugGUI;

  DebugGUIKeyListener(DebugGUI debugGUI)
  {
    super();
    this.debugGUI = debugGUI;
  }

  public void keyPressed(KeyEvent event)
  {
    char ch = event.getKeyChar();
    String validInput = "0123456789*#";
    // Only digits, * and # pass, each as a one-character string; letters are ignored.
    if (validInput.indexOf(ch) >= 0) debugGUI.debuggee.dtmfInput(new String((new char[] {ch})));
  }
}
