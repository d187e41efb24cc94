/*
 * Shows a phone-style keypad window that sends DTMF keys to a Debuggee. Button clicks reach
 * dtmfInput through buttonListener. Key presses on the panel, any button or the echo field go
 * through DebugGUIKeyListener, which reads debuggee from this object. echo shows DTMF input in the
 * top field; volume and microphone ignore their arguments.
 */
package com.ibm.speech.vxml;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Rather simplistic EM debugging GUI.
 */
class DebugGUI
implements Debugger
{
  static final public String sccsid = "@(#) com/ibm/speech/vxml/DebugGUI.java, Browser, Regent, updtIY31187 SID=1.2 modified 01/09/24 18:10:46 extracted 02/05/31 23:09:06";
  static final public String SHORT_STRING = "(c) Copyright Example Vendor 1998, 2000, 2001.";

  Debuggee debuggee;
  JTextField dtmfEcho;
  JTextArea logText;

  /**
   * Each button's action command is its own key character, so a click sends that single character,
   * e.g. "7".
   */
  ActionListener buttonListener
    = new ActionListener()
	{
	  public void actionPerformed(ActionEvent event)
	  {
	    String command = event.getActionCommand();
	    debuggee.dtmfInput(command);
	  }
	};

  KeyListener keyListener = new DebugGUIKeyListener(this);

  DebugGUI(Debuggee debuggee)
  throws Exception
  {
    this.debuggee = debuggee;

    Font font = null;

    // Twelve keys added row by row give the telephone layout 1 2 3, 4 5 6, 7 8 9, * 0 #.
    JPanel buttons = new JPanel(new GridLayout(4, 3));
    String buttonString = "123456789*0#";
    for (int i = 0; i < buttonString.length(); i++) 
    {
      String letter = buttonString.substring(i, i+1);
      JButton button = new JButton(letter); 
      button.setActionCommand(letter);
      button.addActionListener(buttonListener);
      button.addKeyListener(keyListener);
      buttons.add(button);
      // The echo field reuses the first button's font so its digits match the keypad.
      if (font == null) font = button.getFont();
    }

    dtmfEcho = new JTextField(); 
    dtmfEcho.setEditable(false); 
    dtmfEcho.setFont(font);
    dtmfEcho.addKeyListener(keyListener);

    URL url = ClassLoader.getSystemResource("com/ibm/speech/vxml/icon.gif");
    Image image = Toolkit.getDefaultToolkit().getImage(url);

    JFrame frame = new JFrame("");
    frame.setIconImage(image);
    buttons.addKeyListener(keyListener);
    frame.getContentPane().add(dtmfEcho, BorderLayout.NORTH);
    frame.getContentPane().add(buttons, BorderLayout.SOUTH);
    frame.pack();
    frame.setResizable(false);
    frame.setVisible(true);
    // Focus goes to the keypad after the frame is shown so typing reaches keyListener at once.
    buttons.requestFocus();
  }


  /**
   * Echo the dialog to the debugger.
   */
  public void echo(String []input, String mode)
  {
    // Only dtmf mode updates the field, showing what Util.join returns for the input with an empty
    // separator; other modes leave it unchanged.
    String separator = mode.equals("dtmf") ? "" : " ";
    if (mode.equals("dtmf")) dtmfEcho.setText(Util.join(input, separator));
  }


  public void volume (float volume) {}

  public void microphone(boolean isOn) {}

  /**
   * Log message.
   */
  public void log(String message)
  {
    // Messages are dropped while logText is null.
    if (logText != null) 
    {
      logText.append(message);
      logText.append("\n");
    }
  }
}
