// Stand-in for the installer framework's wizard messages (bundle
// com.installshield.wizard.i18n.WizardResources), with the keys the beans read.
package com.installshield.wizard.i18n;

import java.util.ListResourceBundle;

public class WizardResources extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] { {"yes", "Yes"}, {"no", "No"}, {"ok", "OK"} };
    }
}
