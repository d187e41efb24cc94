package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.speech.util.InstallTest;
import com.ibm.speech.util.Table;

import java.awt.Container;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The IPA editor opens with a button for each example of util.Table and the synthesizer from
 * Central: IPA mode shows the typed text's phonemes, a symbol button inserts its symbol, and XML
 * mode writes the non-ASCII symbols as character references; Text mode gives back the typed text.
 */
public class IPATest {

    static AbstractButton button(Container c, String text) {
        return (AbstractButton) DebugGUITest.find(c, text);
    }

    @Test
    public void editsPhonemesOfTypedText() throws Exception {
        InstallTest.register();
        IPA[] frame = new IPA[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new IPA();
            frame[0].pack();
            frame[0].setVisible(true);
        });
        IPA ipa = frame[0];
        try {
            int examples = 0;
            for (Object e : Table.getExamples()) if (e != null) examples++;
            assertEquals(examples, ipa.buttons.stream().filter(b -> b != null).count());
            AbstractButton schwa = button(ipa.getContentPane(), "\u0259");
            SwingUtilities.invokeAndWait(() -> {
                assertFalse(schwa.isEnabled());
                ipa.field.setText("cat");
                button(ipa.getContentPane(), "IPA").doClick();
            });
            String phonemes = ipa.field.getText();
            assertEquals("k\u00e6t", phonemes);
            SwingUtilities.invokeAndWait(() -> {
                ipa.field.setCaretPosition(0);
                schwa.doClick();
                button(ipa.getContentPane(), "XML").doClick();
            });
            assertEquals("&#601;" + ipa.doXML(phonemes), ipa.field.getText());
            SwingUtilities.invokeAndWait(() -> button(ipa.getContentPane(), "Text").doClick());
            assertEquals("cat", ipa.field.getText());
        } finally {
            ipa.dispose();
        }
    }

    @Test
    public void withoutAnEngineIpaModeStillOpens() throws Exception {
        File dir = BrowserChild.folder("ipa");
        BrowserChild.Run run = new BrowserChild.Run(dir, BrowserChild.class.getName(),
            new File(dir, "jh").getPath(), "-main", IPATest.class.getName());
        assertEquals(String.join("\n", run.lines), 0, run.end());
        assertTrue(String.join("\n", run.lines), run.lines.contains("mode 1, cat"));
    }

    /** With no engine registered: types text, turns to IPA mode, then back to Text mode. */
    public static void main(String[] args) throws Exception {
        try {
            SwingUtilities.invokeAndWait(() -> {
                IPA ipa = new IPA();
                ipa.field.setText("cat");
                button(ipa.getContentPane(), "IPA").doClick();
                int mode = ipa.mode;
                button(ipa.getContentPane(), "Text").doClick();
                System.out.println("mode " + mode + ", " + ipa.field.getText());
            });
        } finally {
            System.exit(0);
        }
    }
}
