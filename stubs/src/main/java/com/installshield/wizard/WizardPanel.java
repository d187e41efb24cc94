// Stand-in for the installer framework's WizardPanel: a wizard page with an AWT content pane.
package com.installshield.wizard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Panel;

public class WizardPanel extends WizardBean {
    private Container contentPane;
    private String title = "";
    private String description = "";

    public Container getContentPane() {
        if (contentPane == null)
            contentPane = new Panel(new BorderLayout());
        return contentPane;
    }

    protected void initialize() {
    }

    protected void createUI(WizardBeanEvent event) {
    }

    public boolean entered(WizardBeanEvent event) {
        return true;
    }

    public boolean queryExit(WizardBeanEvent event) {
        return true;
    }

    public void execute(WizardBeanEvent event) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** Which navigation buttons the page offers; the stand-in only reports it. */
    public void setNavigationOptions(int options) {
        System.out.println("   navigation options: " + options);
    }
}
