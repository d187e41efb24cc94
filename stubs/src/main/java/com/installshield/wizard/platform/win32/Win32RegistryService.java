// Stand-in for the installer framework's Windows registry service, kept in a properties file:
// "key <root>\<path>" marks a key, "value <root>\<path>|<name>" holds a value. Root 4 is
// HKEY_LOCAL_MACHINE as the beans use it.
package com.installshield.wizard.platform.win32;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.Store;
import java.io.File;

public class Win32RegistryService {
    public static final String NAME = "win32RegistryService";
    private final Store registry;

    public Win32RegistryService(File file) {
        registry = new Store(file);
    }

    public void createKey(int root, String parent, String key) throws ServiceException {
        addKey(root + "\\" + parent + "\\" + key);
        registry.save();
    }

    /** Adds the key and its parents. */
    private void addKey(String path) {
        for (int i = path.indexOf('\\', path.indexOf('\\') + 1); i > 0; i = path.indexOf('\\', i + 1))
            registry.setProperty("key " + path.substring(0, i), "");
        if (registry.setProperty("key " + path, "") == null)
            System.out.println("   registry: key " + path);
    }

    public void setStringValue(int root, String key, String name, boolean overwrite, String value)
            throws ServiceException {
        if (!overwrite && registry.containsKey("value " + root + "\\" + key + "|" + name))
            return;
        setValue(root, key, name, value);
    }

    public void set32BitValue(int root, String key, String name, int value) throws ServiceException {
        setValue(root, key, name, Integer.toString(value));
    }

    private void setValue(int root, String key, String name, String value) throws ServiceException {
        addKey(root + "\\" + key);
        registry.setProperty("value " + root + "\\" + key + "|" + name, value);
        registry.save();
        System.out.println("   registry: " + root + "\\" + key + "|" + name + " = " + value);
    }

    /**
     * The expand flag is ignored, so a value comes back exactly as stored. In the framework's
     * service, this flag asks for environment variable references in the value to be expanded.
     */
    public String getStringValue(int root, String key, String name, boolean expand) throws ServiceException {
        String v = registry.getProperty("value " + root + "\\" + key + "|" + name);
        if (v == null)
            throw new ServiceException("no registry value " + root + "\\" + key + "|" + name);
        return v;
    }
}
