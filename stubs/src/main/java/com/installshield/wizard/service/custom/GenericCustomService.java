// Stand-in for the installer framework's custom service: a class that an installer registers
// under a name (WizardBuilderSupport.putCustomService), whose methods are called by name.
package com.installshield.wizard.service.custom;

import com.installshield.wizard.service.ServiceException;
import java.lang.reflect.InvocationTargetException;

public class GenericCustomService {
    private final Object implementation;

    public GenericCustomService(Object implementation) {
        this.implementation = implementation;
    }

    public Object invokeMethod(String name, Class[] types, Object[] args) throws ServiceException {
        try {
            return implementation.getClass().getMethod(name, types == null ? new Class[0] : types)
                    .invoke(implementation, args);
        } catch (InvocationTargetException e) {
            throw new ServiceException(name + ": " + e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ServiceException(name + ": " + e);
        }
    }
}
