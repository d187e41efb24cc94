/*
 * Opens pin.vxml through Main.make in text mode with Log.dbgGUI set. Output is captured and the
 * typed input comes from wait.txt, which only waits, so the answer can only come from the keypad.
 * The keypad frame is found among the open frames, and Robot clicks one key and types two more.
 * The captured output is then polled until the confirmation is heard. Every static setting changed
 * is put back in the finally block.
 */
package com.ibm.speech.vxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * With vxml.debug.gui the text-mode browser opens the DTMF keypad, and its keys answer the
 * dialogue, clicked or typed on the keyboard: pin.vxml asks for digits while the typed input only
 * waits.
 */
public class DebugGUITest {

    /**
     * Depth-first search of the component tree for a button with this label; "echo" instead
     * matches the first JTextField, checked before going deeper.
     */
    static Component find(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return k;
            if (text.equals("echo") && k instanceof JTextField) return k;
            if (k instanceof Container) {
                Component f = find((Container) k, text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void keypadKeysReachTheDialogue() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        String console = Log.console;
        Frame keypad = null;
        System.setOut(new PrintStream(out, true));
        System.setProperty("vxml.ifile", "src/test/resources/tools/wait.txt");
        Log.addConsole("C");
        Main.text = true;
        Log.dbgGUI = true;
        try {
            Main.make(new File("src/test/resources/tools/pin.vxml").toURI().toString());
            // The keypad is whichever open frame holds a "#" button; if several do, the last one
            // is kept.
            for (Frame f : Frame.getFrames()) if (find(f, "#") != null) keypad = f;
            assertTrue("keypad open", keypad != null && keypad.isShowing());
            // 4 clicked with the mouse, then 2 and # typed while that button has the focus
            Robot robot = new Robot();
            robot.setAutoDelay(50);
            Point p = find(keypad, "4").getLocationOnScreen();
            // Five pixels in from the top-left corner lands the click inside the button.
            robot.mouseMove(p.x + 5, p.y + 5);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            // A positive code is a press and a negative one the release of that key; Shift is held
            // around 3 to type "#".
            int[] keys = {KeyEvent.VK_2, -KeyEvent.VK_2, KeyEvent.VK_SHIFT, KeyEvent.VK_3,
                -KeyEvent.VK_3, -KeyEvent.VK_SHIFT};
            for (int key : keys) if (key > 0) robot.keyPress(key); else robot.keyRelease(-key);
            String said = "";
            // Up to 100 polls 100 ms apart, about ten seconds, ending early once the confirmation
            // appears.
            for (int i = 0; i < 100 && !said.contains("Your pin is 42."); i++) {
                Thread.sleep(100);
                said = out.toString();
            }
            assertTrue(said, said.contains("C: Key in your pin.") && said.contains("H: 4 2")
                && said.contains("C: Your pin is 42."));
            // The echo field shows the digits keyed, without the closing "#".
            assertEquals("42", ((JTextField) find(keypad, "echo")).getText());
        } finally {
            if (keypad != null) keypad.dispose();
            // Put back whether or not the test passed, so later tests get the normal console and
            // settings.
            Log.dbgGUI = false;
            Main.text = false;
            Log.setConsole(console);
            System.clearProperty("vxml.ifile");
            System.setOut(stdout);
        }
    }
}
