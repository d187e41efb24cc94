/*
 * Builds the panel shown when installation is cancelled. Two localized messages from MsgResources
 * are joined with the product name and version from ProductInfo into one label. Afterwards the
 * langinstall environment variable is deleted. The two steps sit in separate try blocks, so a
 * logged failure in the product lookup still lets the deletion run. A failure in the deletion is
 * ignored silently, and the layout is added in every case.
 */
package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Locale;
import java.util.ResourceBundle;

public class InstallCanceled extends WizardPanel {

  protected void createUI(WizardBeanEvent evt) {
    ResourceBundle msgres = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources",
                                                     Locale.getDefault());

    String instCanceledMsg_1 = msgres.getString("InstCanceledMsg1");
    String instCanceledMsg_2 = msgres.getString("InstCanceledMsg2");

  	super.createUI(evt);

	getContentPane().setLayout(new BorderLayout());
    Container outerPanel = new Panel(new BorderLayout());
    
    // Six-row grid holding at most one label; it stays empty if the product lookup fails.
    Container centerPanel = new Panel(new GridLayout(6, 0));

    try {
      GenericCustomService service = (GenericCustomService) getWizard().getServices().
        getService("ProductInfo");
      String productName = (String) service.invokeMethod("getProductName",
        null, null);
      String productVersion = (String) service.invokeMethod("getProductVersion",
        null, null);

      // No spaces are added around the resource parts, so spacing must come from the strings
      // themselves; e.g. "A" + "Foo" + " " + "2.0" + "B" gives "AFoo 2.0B".
      String instCanceledMsg = instCanceledMsg_1 + productName + " " +
        productVersion + instCanceledMsg_2;

      centerPanel.add( new FlowLabel(instCanceledMsg));
    }
    catch (Exception e) {
        logEvent(this, "err", e);
    }
    
    try {
        SystemUtilService systemService = (SystemUtilService) getService("systemUtilService");
        // Runs on every build of this panel, whether or not the message label was created.
        systemService.deleteEnvironmentVariable("langinstall");
    }
    catch (Exception e) {
    }

    outerPanel.add(centerPanel, BorderLayout.CENTER);

    getContentPane().add(outerPanel, BorderLayout.CENTER);
  }
}
