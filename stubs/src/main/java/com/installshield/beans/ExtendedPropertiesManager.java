// Stand-in for the installer framework's ExtendedPropertiesManager: the types of extra property
// sets a bean class may carry. Nothing in this code registers one, so no key has a type.
package com.installshield.beans;

import java.util.Collections;
import java.util.Enumeration;

public class ExtendedPropertiesManager {
    public Class getExtendedPropertiesType(Class beanClass, Object key) throws NoSuchExtendedPropertiesException {
        throw new NoSuchExtendedPropertiesException(String.valueOf(key));
    }

    public Enumeration extendedPropertiesKeys(Class beanClass) {
        return Collections.emptyEnumeration();
    }
}
