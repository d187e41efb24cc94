// Stand-in for the installer framework's WizardBuilderSupport: what a bean's build method puts
// into the installer. The stand-in Wizard builds every bean before it runs them; a custom
// service is then registered, a class or resource must be found.
package com.installshield.wizard;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.custom.GenericCustomService;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WizardBuilderSupport {
    private final WizardServices services;

    public WizardBuilderSupport(WizardServices services) {
        this.services = services;
    }

    public void putRequiredService(String name) {
        try {
            services.getService(name);
        } catch (ServiceException e) {
            System.out.println("   build: " + e.getMessage());
        }
    }

    /** Registers an instance of the class, made with the services if it takes them. */
    public void putCustomService(String name, String className) throws ServiceException {
        try {
            Class<?> c = Class.forName(className);
            Object impl;
            try {
                impl = c.getConstructor(WizardServices.class).newInstance(services);
            } catch (NoSuchMethodException e) {
                impl = c.getConstructor().newInstance();
            }
            services.putService(name, new GenericCustomService(impl));
        } catch (ReflectiveOperationException e) {
            throw new ServiceException("custom service " + name + ": " + e);
        }
    }

    public void putClass(String name) throws IOException {
        String className = name.replaceFirst("^/", "").replaceFirst("\\.class$", "").replace('/', '.');
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IOException("no class " + name);
        }
    }

    public void putResource(String file, String name) throws IOException {
        File f = new File(file);
        if (!f.isFile())
            throw new FileNotFoundException(file);
        services.setValue("resource " + name, f.toURI().toURL());
    }

    public void logEvent(Object source, String type, Object message) {
        Wizard.log(source, type, message);
    }
}
