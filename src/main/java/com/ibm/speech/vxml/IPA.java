/*
 * Builds a Swing window for composing phonetic strings: the text field at the top works in three
 * modes, plain text, IPA and XML, chosen by radio buttons. Table.getExamples feeds map and skip,
 * which fill parallel lists of symbol buttons and example labels; addEm lays these out in a grid
 * under the field, and clicking a symbol inserts it at the caret. Moving from text to IPA asks the
 * speech synthesizer for phonemes, moving from IPA to XML turns non-ASCII characters into numeric
 * references, and Speak sends the field to the synthesizer as JSML. The constructor sets up the
 * font, synthesizer, grid, field and buttons in that order, then calls textButton.doClick to
 * select text mode.
 */
package com.ibm.speech.vxml;

import com.ibm.speech.util.Table;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.speech.Central;
import javax.speech.Engine;
import javax.speech.synthesis.JSMLException;
import javax.speech.synthesis.Speakable;
import javax.speech.synthesis.Synthesizer;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class IPA extends JFrame {
  static void dbg(String what) {
    System.out.println(what);
  }

  Font font;
  int n = 0;
  /**
   * Rows per column pair in the symbol grid; entry i goes to row i % nRows and column pair i /
   * nRows.
   */
  int nRows = 10;
  GridBagLayout gridbag;
  /**
   * The constructor replaces this field before the window is shown; the actions read the field
   * through the instance each time they run, so they use the replacement.
   */
  JTextField field = new JTextField("");
  /**
   * Parallel lists: index i of labels and buttons describe the same table entry, and a null at
   * both marks an empty grid cell.
   */
  Vector labels = new Vector(), buttons = new Vector();
  JButton pasteButton, copyButton, speakButton;
  JRadioButton textButton, xmlButton;
  /**
   * Largest preferred widths seen by map; addEm gives every label and button these widths so the
   * grid columns line up.
   */
  int maxButtonWidth = 0, maxLabelWidth = 0;
  Synthesizer synthesizer;

  final int TEXT_MODE = 0, IPA_MODE = 1, XML_MODE = 2;
  /**
   * Current mode; the mode actions compare it with the mode being left to decide whether to
   * convert the field text or restore a saved string.
   */
  int mode;
  String textString = "";
  String ipaString = "";
  String xmlString = "";

  /**
   * Needs font and ipaButtonAction to be set already, since the button gets both here and measures
   * its preferred width with that font.
   */
  void map(final String exExample, String exIPA) {
    JButton b = new JButton() {
      public boolean isFocusTraversable() {
        return false;
      }
    };

    b.setFont(font);
    b.setText(exIPA);
    b.setRequestFocusEnabled(false);
    b.addActionListener(ipaButtonAction);

    buttons.addElement(b);

    // The border is removed before measuring, so maxButtonWidth reflects the glyph width alone.
    b.setBorder(new EmptyBorder(0, 0, 0, 0));
    int w = b.getPreferredSize().width;
    if (w > maxButtonWidth) maxButtonWidth = w;

    String example = "";
    String raised = "";

    // The label shows the example lowercased, so "Cat" is displayed as "cat".
    for (int i = 0; i < exExample.length(); i++) {
      char c = exExample.charAt(i);
      example = example + Character.toLowerCase(c);
      if (Character.isUpperCase(c)) {
        example = example + raised;
      }
    }
    JComponent l = new JLabel(example);

    labels.addElement(l);

    int lw = l.getPreferredSize().width;

    if (lw > maxLabelWidth) maxLabelWidth = lw;
  }

  /**
   * Adds a null pair so addEm leaves that grid cell blank while later entries keep their
   * positions.
   */
  void skip() {
    labels.addElement(null);
    buttons.addElement(null);
  }

  String nextWord(StreamTokenizer st) throws IOException {
    int t = st.nextToken();
    // Returns null only at end of input; otherwise it returns sval for whatever token was read.
    if (t == st.TT_EOF) return null;
    return st.sval;
  }

  /**
   * An exception from the table is printed, leaving the grid with whatever entries were added
   * before it.
   */
  void mapEm() {
    try {
      Enumeration e = Table.getExamples().elements();
      while (e.hasMoreElements()) {
        Table.Example ex = (Table.Example) e.nextElement();
        if (ex == null) skip();
        else map(ex.example, ex.ipa);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Nulls are skipped but still use up their index, so gaps stay in place. Worked example with
   * nRows 10 and top 4: entry 23 lands in row 3 + 4 = 7, its button in column 4 and its label in
   * column 5.
   */
  void addEm(int top) {
    int sz = labels.size();
    for (int i = 0; i < sz; i++) {
      JComponent l = (JLabel) labels.elementAt(i);

      JComponent b = (JButton) buttons.elementAt(i);

      if ((l == null) || (b == null)) continue;

      Dimension ps = l.getMinimumSize();
      ps.width = maxLabelWidth;
      l.setPreferredSize(ps);
      l.setMinimumSize(ps);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = gbc.WEST;
      gbc.gridy = i % nRows + top;
      gbc.gridx = 2 * (i / nRows) + 1;
      gridbag.setConstraints(l, gbc);

      getContentPane().add(l);

      ps = b.getMinimumSize();
      // Four extra pixels of width and two of height give the borderless buttons some room around
      // the symbol.
      ps.width = maxButtonWidth + 4;
      ps.height += 2;
      b.setPreferredSize(ps);
      b.setMinimumSize(ps);
      gbc = new GridBagConstraints();
      gbc.fill = gbc.BOTH;
      // Horizontal insets of 5 separate each button from the label to its left and the one to its
      // right.
      gbc.insets = new Insets(0, 5, 0, 5);
      gbc.gridy = i % nRows + top;
      gbc.gridx = 2 * (i / nRows);
      gridbag.setConstraints(b, gbc);

      getContentPane().add(b);
    }
  }

  /**
   * A null action leaves the button disabled. Not taking focus on click keeps the caret and
   * selection in the text field, where the symbol buttons insert.
   */
  JRadioButton modeButton(ButtonGroup bg, Container cp, String name, Action a) {
    JRadioButton b = new JRadioButton(name);
    b.setRequestFocusEnabled(false);

    if (a != null) b.addActionListener(a);
    else b.setEnabled(false);

    bg.add(b);
    cp.add(b);
    return b;
  }

  JButton actionButton(Container cp, String name, Action a) {
    JButton b = new JButton(name);
    b.setRequestFocusEnabled(false);
    if (a != null) b.addActionListener(a);
    else b.setEnabled(false);
    cp.add(b);
    return b;
  }

  /**
   * Text mode hides the symbol buttons and disables XML, so XML can only be reached from IPA; the
   * field is restored to the last saved textString.
   */
  Action textModeAction = new AbstractAction() {
    public void actionPerformed(ActionEvent ev) {
      enableButtons(false);
      pasteButton.setEnabled(true);
      copyButton.setEnabled(false);
      speakButton.setEnabled(true);
      field.setEnabled(true);
      xmlButton.setEnabled(false);
      doMode(TEXT_MODE, textString);
    }
  };

  Action ipaModeAction = new AbstractAction() {
    public void actionPerformed(ActionEvent ev) {
      enableButtons(true);
      pasteButton.setEnabled(false);
      copyButton.setEnabled(false);
      speakButton.setEnabled(true);
      field.setEnabled(true);
      xmlButton.setEnabled(true);
      // Phonemes are recomputed only when coming from text mode; coming back from XML restores the
      // saved ipaString. Without a synthesizer, ipaString keeps its earlier value.
      if (mode == TEXT_MODE) {
        textString = field.getText();
        if (synthesizer != null) ipaString = synthesizer.phoneme(textString);
      }
      doMode(IPA_MODE, ipaString);
    }
  };

  void enableButtons(boolean what) {
    for (int i = 0; i < buttons.size(); i++) {
      // Null entries are the skip() gaps and have no button to toggle.
      AbstractButton b = (JButton) buttons.elementAt(i);
      if (b != null) b.setEnabled(what);
    }
  }

  void doMode(int newMode, String newText) {
    mode = newMode;
    field.setText(newText);
  }

  /**
   * Non-ASCII characters become decimal references; "ə" (U+0259) becomes "&#601;". Characters
   * below 128 are copied as they are.
   */
  String doXML(String text) {
    String ret = "";
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (ch < 128) {
        ret = ret + ch;
        continue;
      }
      int uc = ch;
      ret = ret + "&#" + Integer.toString(uc) + ";";
    }
    return ret;
  }

  /**
   * The IPA text is read from the field and converted only when leaving IPA mode; from any other
   * mode the stored xmlString is shown again.
   */
  Action xmlModeAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      enableButtons(false);
      pasteButton.setEnabled(false);
      copyButton.setEnabled(true);
      speakButton.setEnabled(false);
      xmlButton.setEnabled(true);
      if (mode == IPA_MODE) {
        ipaString = field.getText();
        xmlString = doXML(ipaString);
      }
      doMode(XML_MODE, xmlString);
      // Selecting everything before disabling the field makes the whole XML string the selection
      // that Copy transfers.
      field.selectAll();
      field.setEnabled(false);
    }
  };

  String doEscapes(String text) {
    int p = 0;
    String ret = "";

    for(;;) {
      int q = text.indexOf("\\u", p);
      if (q < 0) break;
      // Copies the plain text between the previous escape and this one.
      ret = ret + text.substring(p, q);
      p = q;
      p += 2;
      int i;
      try {
        i = Integer.parseInt(text.substring(p, p + 4), 16);
      } catch (RuntimeException ex) {
        ret = ret + "\\u";
        continue;
      }
      p += 4;
      char c = (char) i;
      ret = ret + c;
    }
    // Appends whatever follows the last escape, or the whole text when there is none.
    ret = ret + text.substring(p);

    return ret;
  }

  Action pasteAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      // The clipboard is inserted at the caret first, then escapes anywhere in the field are
      // decoded.
      field.paste();
      String text = field.getText();
      field.setText(doEscapes(text));
    }
  };

  Action copyAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      field.copy();
    }
  };

  /**
   * Bound to Enter as well. In XML mode nothing is spoken; IPA mode speaks the field as a phonetic
   * SAYAS element, text mode as plain JSML.
   */
  Action speakAction = new AbstractAction() {
    public void actionPerformed(ActionEvent e) {
      try {
        String text = field.getText();
        if (synthesizer == null) return;
        if (mode == IPA_MODE) synthesizer.speak(ipaSpeakable, null);
        else if (mode == TEXT_MODE) synthesizer.speak(textSpeakable, null);
      } catch (JSMLException ex) {
        ex.printStackTrace();
      }
    }
  };

  Speakable textSpeakable = new Speakable() {
    public String getJSMLText() {
      return field.getText();
    }
  };

  Speakable ipaSpeakable = new Speakable() {
    public String getJSMLText() {
      // The field text is placed into the PHON attribute as it stands, without escaping.
      return "<SAYAS PHON=\"" + field.getText() + "\"></SAYAS>";
    }
  };

  Action ipaButtonAction = new AbstractAction() {
    public void actionPerformed(ActionEvent evt) {
      JButton c = (JButton) evt.getSource();
      // Inserts the clicked symbol at the caret, or replaces the current selection.
      field.replaceSelection(c.getText());
    }
  };

  public static void main(String av[]) {
    IPA frame = new IPA();
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Closing the window ends the whole program.
        System.exit(0);
      }
    });

    ((JComponent) frame.getContentPane()).setBorder(new EmptyBorder(20, 20, 20, 20));
    frame.pack();
    frame.setVisible(true);
  }

  class IPADocument extends PlainDocument {
    public void insertString(int off, String str, AttributeSet a) throws BadLocationException {
      super.insertString(off, str, a);
    }

    /**
     * Returns the whole document, or null after printing the error if reading fails.
     */
    String getText() {
      try {
        return getText(0, getLength());
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }
    }
  }

  IPA() {
    super("IPA Editor");

    gridbag = new GridBagLayout();
    getContentPane().setLayout(gridbag);

    try {
      URL iconURL = ClassLoader.getSystemResource("com/ibm/speech/vxml/icon.gif");
      Image img = Toolkit.getDefaultToolkit().getImage(iconURL);
      setIconImage(img);
    } catch (Exception e) {
      e.printStackTrace();
    }

    setResizable(false);

    // The font must exist before mapEm, which uses it to size the symbol buttons.
    font = new Font("Lucida Sans", Font.PLAIN, 16);

    // A failed allocation is only printed, leaving synthesizer null: IPA mode then converts
    // nothing and Speak says nothing.
    try {
      synthesizer = Central.createSynthesizer(null);
      ((Engine) synthesizer).allocate();
    } catch (Exception e) {
      e.printStackTrace();
      synthesizer = null;
    }
    
    mapEm();
    
    // The symbol grid starts at row 4; the field, mode panel and button panel take rows 0 to 2.
    addEm(4);
    
    field = new JTextField("");
    field.setDocument(new IPADocument());
    field.setFont(font);
    GridBagConstraints fieldGC = new GridBagConstraints();
    fieldGC.gridwidth = fieldGC.REMAINDER;
    fieldGC.gridx = 0;
    fieldGC.gridy = 0;
    fieldGC.fill = fieldGC.BOTH;
    gridbag.setConstraints(field, fieldGC);
    getContentPane().add(field);    

    // Enter in the field triggers speakAction.
    field.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke('\n'), speakAction);

    JPanel radioPanel = new JPanel();
    GridBagConstraints ic = new GridBagConstraints();
    ic.gridwidth = ic.REMAINDER;
    ic.gridx = 0;
    ic.gridy = 1;
    ic.fill = ic.BOTH;
    ic.ipady = 0;
    gridbag.setConstraints(radioPanel, ic);
    getContentPane().add(radioPanel);    
    
    JPanel rp = new JPanel();
    {
      ButtonGroup permitted = new ButtonGroup();
      textButton = modeButton(permitted, rp, "Text", textModeAction);
      modeButton(permitted, rp, "IPA", ipaModeAction);
      xmlButton = modeButton(permitted, rp, "XML", xmlModeAction);
    }
    
    JPanel ap = new JPanel();
    {
      pasteButton = actionButton(ap, "Paste", pasteAction);
      copyButton = actionButton(ap, "Copy", copyAction);
      speakButton = actionButton(ap, "Speak", speakAction);
    }
    Container buttonPanel = new JPanel();
    buttonPanel.setLayout(new BorderLayout());
    buttonPanel.add("West", rp);
    buttonPanel.add("East", ap);
    // Clicked only after pasteButton, copyButton, speakButton and xmlButton exist, because
    // textModeAction enables and disables them; this sets the starting mode to text with an empty
    // field.
    textButton.doClick();
    GridBagConstraints bc = new GridBagConstraints();
    bc.gridwidth = bc.REMAINDER;
    bc.gridx = 0;
    bc.gridy = 2;
    bc.fill = bc.BOTH;
    bc.ipady = 15;
    gridbag.setConstraints(buttonPanel, bc);
    getContentPane().add(buttonPanel);
  }
}
