// Stand-in for the installer framework's WizardUI: the user interface the wizard runs in.
package com.installshield.wizard;

public interface WizardUI {
}
