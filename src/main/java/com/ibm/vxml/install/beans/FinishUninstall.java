/*
 * Builds the final uninstall panel. It reads the product name and version from the ProductInfo
 * custom service and localized text from MsgResources, then stacks a completion line, a second
 * message and a warning in a grid. A fourth error line is added only when uninstall.log is present
 * in the install location. Everything runs inside one try block whose catch is empty, so any
 * failure leaves the panel partly built or empty and writes no log entry.
 */
package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Locale;
import java.util.ResourceBundle;

public class FinishUninstall extends WizardPanel {
    
    protected void createUI(WizardBeanEvent evt) {

        try {
            setNavigationOptions(4);
            
            // The cancel button is enabled only under the AWT user interface; under any other
            // interface this step is skipped.
            if (evt.getUserInterface() instanceof AWTWizardUI) {
                ( (AWTWizardUI) evt.getUserInterface()).getNavigationController().cancel().setEnabled(true);
            }

            // The install location is needed later for the uninstall.log check.
            String installdir = resolveString("$P(absoluteInstallLocation)");

            GenericCustomService service =
                (GenericCustomService) getWizard().getServices().getService(
                    "ProductInfo");

            // Both service methods are invoked with null argument lists and their results cast to
            // String, so an unexpected result type aborts the whole panel through the outer catch.
            String prodname = (String) service.invokeMethod(
                                                            "getProductName",
                                                            null, null);

            String prodver =
                (String) service.invokeMethod("getProductVersion", null, null);

            ResourceBundle msgres =
                ResourceBundle.getBundle(
                    "com.ibm.vxml.install.beans.MsgResources",
                    Locale.getDefault());

            super.createUI(evt);

            // The content pane is configured only after the base panel's createUI has run.
            getContentPane().setLayout(new BorderLayout());

        	Container outer_panel = new Panel(new BorderLayout());
            // Four rows and one computed column: two messages, the warning and the optional error;
            // without an error the fourth row stays empty.
            Container top_bottom_panel = new Panel(new GridLayout(4, 0));

            String finishMsg1 = msgres.getString("finishUninstMsg1");
            String finishMsg2 = msgres.getString("finishUninstMsg2");

            // Example: finishUninstMsg1 "Removed", name "Foo" and version "1.0" give the label
            // "Removed Foo 1.0.".
            String finishMsg = finishMsg1 + " " + prodname + " " +
                                prodver + ".";

            top_bottom_panel.add(new FlowLabel(finishMsg));
            top_bottom_panel.add(new FlowLabel(finishMsg2));
			
			String warning = msgres.getString("uninstWarning");
			top_bottom_panel.add(new FlowLabel(warning));
			
            // an uninstall log left in the install directory signals an error
            FileService fileService = (FileService) getService("fileService");
            // The log path is joined with a literal backslash, so the check only matches
            // Windows-style locations.
            String uninstlog = installdir + "\\uninstall.log";
            if (fileService.fileExists(uninstlog)) {
                String error = msgres.getString("uninstError");
                top_bottom_panel.add(new FlowLabel(error));
            }

            outer_panel.add(top_bottom_panel, BorderLayout.CENTER);

            getContentPane().add(outer_panel, BorderLayout.CENTER);
        } catch (Exception e) {
        }
    }
}
