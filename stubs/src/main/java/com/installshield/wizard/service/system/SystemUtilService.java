// Stand-in for the installer framework's system-utility service. The system environment starts
// as this process's environment; the changes made to it are kept in a properties file (a name
// with a leading '-' marks a deleted variable), so a later run, like the uninstaller, sees them.
package com.installshield.wizard.service.system;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.Store;
import java.io.File;

public class SystemUtilService {
    public static final String NAME = "systemUtilService";
    private final Store changes;
    private boolean rebootRequired;

    public SystemUtilService(File file) {
        changes = new Store(file);
    }

    /** The variable's value, or null when it is not set. */
    public String getEnvironmentVariable(String name) throws ServiceException {
        if (changes.containsKey("-" + name))
            return null;
        String v = changes.getProperty(name);
        return v != null ? v : System.getenv(name);
    }

    public void setEnvironmentVariable(String name, String value) throws ServiceException {
        changes.remove("-" + name);
        changes.setProperty(name, value);
        changes.save();
        System.out.println("   environment: " + name + "=" + value);
    }

    public void deleteEnvironmentVariable(String name) throws ServiceException {
        changes.remove(name);
        changes.setProperty("-" + name, "");
        changes.save();
        System.out.println("   environment: " + name + " deleted");
    }

    public void setRebootRequired(boolean required) {
        if (required && !rebootRequired)
            System.out.println("   system: reboot required");
        rebootRequired = required;
    }
}
