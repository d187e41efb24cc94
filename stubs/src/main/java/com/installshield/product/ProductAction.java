// Stand-in for the installer framework's product action: a bean that the product install runs
// (install) and the uninstaller reverses (uninstall). The stand-in Wizard hands it the services.
package com.installshield.product;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

public abstract class ProductAction {
    private WizardServices services;

    public void setServices(WizardServices services) {
        this.services = services;
    }

    public Object getService(String name) throws ServiceException {
        return services.getService(name);
    }

    public String resolveString(String s) {
        return services.resolveString(s);
    }

    public void logEvent(Object source, String type, Object message) {
        Wizard.log(source, type, message);
    }

    public void install(ProductActionSupport support) throws ProductException {
    }

    public void uninstall(ProductActionSupport support) throws ProductException {
    }

    public void build(ProductBuilderSupport support) {
    }
}
