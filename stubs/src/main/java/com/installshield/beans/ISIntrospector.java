// Stand-in for the installer framework's ISIntrospector, over java.beans.Introspector (which
// takes a bean's BeanInfo class where there is one).
package com.installshield.beans;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;

public class ISIntrospector {
    public static BeanInfo getBeanInfo(Class beanClass) throws IntrospectionException {
        return Introspector.getBeanInfo(beanClass);
    }

    public static BeanInfo getBeanInfo(Class beanClass, Class stopClass) throws IntrospectionException {
        return Introspector.getBeanInfo(beanClass, stopClass);
    }
}
