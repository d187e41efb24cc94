// Stand-in for the installer framework's ExtendedPropertiesManager: the types of extra property
// sets registered for a bean class (and its subclasses) under a key.
package com.installshield.beans;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ExtendedPropertiesManager {
    private final Hashtable<Class, Hashtable<Object, Class>> types = new Hashtable<>();

    public void register(Class beanClass, Object key, Class type) {
        types.computeIfAbsent(beanClass, c -> new Hashtable<>()).put(key, type);
    }

    public Class getExtendedPropertiesType(Class beanClass, Object key) throws NoSuchExtendedPropertiesException {
        for (Class c = beanClass; c != null; c = c.getSuperclass()) {
            Hashtable<Object, Class> t = types.get(c);
            if (t != null && t.containsKey(key))
                return t.get(key);
        }
        throw new NoSuchExtendedPropertiesException(String.valueOf(key));
    }

    public Enumeration extendedPropertiesKeys(Class beanClass) {
        Vector keys = new Vector();
        for (Class c = beanClass; c != null; c = c.getSuperclass())
            if (types.get(c) != null)
                keys.addAll(types.get(c).keySet());
        return keys.elements();
    }
}
