// Stand-in for the installer framework's WizardAction: a bean that runs without a page.
package com.installshield.wizard;

public abstract class WizardAction extends WizardBean {
    private final State state = new State();

    public abstract void execute(WizardBeanEvent event);

    public State getState() {
        return state;
    }

    /** What the wizard shows while the action runs. */
    public static class State {
        public void setStatusDescription(String description) {
            System.out.println("   status: " + description);
        }
    }
}
