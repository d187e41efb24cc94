// Stand-in for the installer framework's AWT user interface: a frame that holds the current
// page and the Back, Next and Cancel buttons. The buttons report when a bean enables or
// disables them; the stand-in Wizard's script presses Next whatever their state.
package com.installshield.wizard.awt;

import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.WizardUI;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Panel;

public class AWTWizardUI implements WizardUI {
    private final Frame frame = new Frame("Wizard");
    private final NavigationController navigation = new NavigationController();

    public AWTWizardUI() {
        Panel buttons = new Panel();
        buttons.add(navigation.back);
        buttons.add(navigation.next);
        buttons.add(navigation.cancel);
        frame.add(buttons, BorderLayout.SOUTH);
    }

    /** Shows the panel's page in the frame. */
    public void show(WizardPanel panel) {
        BorderLayout layout = (BorderLayout) frame.getLayout();
        if (layout.getLayoutComponent(BorderLayout.CENTER) != null)
            frame.remove(layout.getLayoutComponent(BorderLayout.CENTER));
        frame.add(panel.getContentPane(), BorderLayout.CENTER);
    }

    public NavigationController getNavigationController() {
        return navigation;
    }

    public static class NavigationController {
        final Button back = new NavigationButton("Back");
        final Button next = new NavigationButton("Next");
        final Button cancel = new NavigationButton("Cancel");

        public Button back() {
            return back;
        }

        public Button next() {
            return next;
        }

        public Button cancel() {
            return cancel;
        }
    }

    static class NavigationButton extends Button {
        NavigationButton(String label) {
            super(label);
        }

        public void setEnabled(boolean enabled) {
            if (enabled != isEnabled())
                System.out.println("   button " + getLabel() + (enabled ? " enabled" : " disabled"));
            super.setEnabled(enabled);
        }
    }
}
