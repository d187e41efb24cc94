// Stand-in for the installer framework's ProductBuilderSupport: the build-time support of
// product actions, the same as the wizard beans'.
package com.installshield.product;

import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.WizardServices;

public class ProductBuilderSupport extends WizardBuilderSupport {
    public ProductBuilderSupport(WizardServices services) {
        super(services);
    }
}
