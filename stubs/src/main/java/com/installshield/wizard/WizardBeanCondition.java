// Stand-in for the installer framework's WizardBeanCondition: a test that decides whether the
// Wizard runs the bean it is attached to.
package com.installshield.wizard;

public abstract class WizardBeanCondition {
    private WizardBean bean;

    public void setWizardBean(WizardBean bean) {
        this.bean = bean;
    }

    public WizardBean getWizardBean() {
        return bean;
    }

    protected abstract boolean evaluateTrueCondition();

    public String defaultName() {
        return getClass().getName();
    }

    public String describe() {
        return defaultName();
    }
}
