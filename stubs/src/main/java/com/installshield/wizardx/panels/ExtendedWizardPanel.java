// Stand-in for the installer framework's ExtendedWizardPanel, a WizardPanel.
package com.installshield.wizardx.panels;

import com.installshield.wizard.WizardPanel;

public class ExtendedWizardPanel extends WizardPanel {
}
