// Stand-in for the installer framework's WizardBeanEvent, handed to each bean the Wizard runs.
package com.installshield.wizard;

import java.util.EventObject;

public class WizardBeanEvent extends EventObject {
    private final WizardUI ui;

    public WizardBeanEvent(Object source, WizardUI ui) {
        super(source);
        this.ui = ui;
    }

    public WizardUI getUserInterface() {
        return ui;
    }
}
