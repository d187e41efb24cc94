// Stand-in for the installer framework's MessageDialog. It does not block: shown, it prints its
// message and takes the answer from the stand-in Wizard's script, or else its default button
// (the one whose label starts with '*').
package com.installshield.wizard.awt;

import com.installshield.wizard.Wizard;
import java.awt.Component;
import java.awt.Frame;

public class MessageDialog {
    private final String message;
    private final String title;
    private final String[] buttons;
    private int result = -1;

    public MessageDialog(Frame parent, String message, String title, String[] buttons) {
        this.message = message;
        this.title = title;
        this.buttons = buttons;
    }

    public static Frame getParentFrame(Component c) {
        while (c != null && !(c instanceof Frame))
            c = c.getParent();
        return (Frame) c;
    }

    public void setVisible(boolean visible) {
        if (!visible)
            return;
        String[] labels = new String[buttons.length];
        int def = 0;
        for (int i = 0; i < buttons.length; i++) {
            labels[i] = buttons[i].startsWith("*") ? buttons[i].substring(1) : buttons[i];
            if (buttons[i].startsWith("*"))
                def = i;
        }
        result = Wizard.ask(title, message, labels, def);
    }

    /** The index of the button chosen, or -1 before the dialog was shown. */
    public int getResult() {
        return result;
    }
}
