// Stand-in for the installer framework's product messages (bundle
// com.installshield.product.i18n.ProductResources), with the keys the beans read.
package com.installshield.product.i18n;

import java.util.ListResourceBundle;

public class ProductResources extends ListResourceBundle {
    protected Object[][] getContents() {
        return new Object[][] {
            {"WelcomePanel.warning", "Click Next to continue, or Cancel to exit."},
            {"DestinationPanel.description", "{0} will be installed in the folder below."},
            {"DestinationPanel.createTheDirectory", "Create the folder"},
            {"DestinationPanel.directoryNotExist", "The folder does not exist. Do you want to create it?"},
            {"notWritable", "The folder {0} cannot be written to. Choose another one."},
        };
    }
}
