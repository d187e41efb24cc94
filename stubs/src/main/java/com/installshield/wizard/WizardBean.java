// Stand-in for the installer framework's WizardBean: the base of the wizard's panels and actions.
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import java.net.URL;

public abstract class WizardBean {
    private Wizard wizard;
    private String beanId;

    /** Called by the Wizard when it takes the bean into its sequence. */
    public void setWizard(Wizard wizard, String beanId) {
        this.wizard = wizard;
        this.beanId = beanId;
    }

    public Wizard getWizard() {
        return wizard;
    }

    public WizardServices getServices() {
        return wizard.getServices();
    }

    public Object getService(String name) throws ServiceException {
        return getServices().getService(name);
    }

    public String resolveString(String s) {
        return getServices().resolveString(s);
    }

    public void logEvent(Object source, String type, Object message) {
        Wizard.log(source, type, message);
    }

    public String getBeanId() {
        return beanId;
    }

    /** A resource that the bean put into the installer when it was built. */
    public URL getResource(String name) {
        return (URL) getServices().getValue("resource " + name);
    }

    public void build(WizardBuilderSupport support) {
    }
}
