// Stand-in for the installer framework's console user interface (the stand-in Wizard uses AWT).
package com.installshield.wizard.console;

import com.installshield.wizard.WizardUI;

public class ConsoleWizardUI implements WizardUI {
}
