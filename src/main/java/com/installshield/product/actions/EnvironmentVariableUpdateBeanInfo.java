/*
 * Supplies the java.beans property descriptors for EnvironmentVariableUpdate, six properties in
 * all. The descriptor array is built on the first call to getPropertyDescriptors and reused on
 * later calls.
 */
package com.installshield.product.actions;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class EnvironmentVariableUpdateBeanInfo extends SimpleBeanInfo {
	/**
	 * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers do
	 * not have to handle it.
	 */
	static Class loadClass(String className) {
        try  {
	      return Class.forName(className);
		}catch (ClassNotFoundException e){
		  throw new NoClassDefFoundError(e.getMessage());
		}
	  }


	/**
	 * Cached descriptor array; null until the first successful build.
	 */
	private PropertyDescriptor[] descriptors = null;

	// bean class, loaded on first use
	static Class environmentVariableUpdateClass ;
	
/**
 * Get Property Descriptors 
 */
public PropertyDescriptor[] getPropertyDescriptors() {
	if (descriptors == null){
		try{
			descriptors = new PropertyDescriptor[6];
			// The two-argument PropertyDescriptor constructor finds getX or isX and setX on the
			// bean class, so "rebootRequired" resolves to isRebootRequired and setRebootRequired.
			descriptors[0]=new PropertyDescriptor("variableName",( environmentVariableUpdateClass!=null)?environmentVariableUpdateClass:( environmentVariableUpdateClass=loadClass("com.installshield.product.actions.EnvironmentVariableUpdate")));
			descriptors[1]=new PropertyDescriptor("variableValue",( environmentVariableUpdateClass!=null)?environmentVariableUpdateClass:( environmentVariableUpdateClass=loadClass("com.installshield.product.actions.EnvironmentVariableUpdate")));
			descriptors[2]=new PropertyDescriptor("operation",( environmentVariableUpdateClass!=null)?environmentVariableUpdateClass:( environmentVariableUpdateClass=loadClass("com.installshield.product.actions.EnvironmentVariableUpdate")));
			descriptors[3]=new PropertyDescriptor("includePathSeparator",( environmentVariableUpdateClass!=null)?environmentVariableUpdateClass:( environmentVariableUpdateClass=loadClass("com.installshield.product.actions.EnvironmentVariableUpdate")));
			descriptors[4]=new PropertyDescriptor("variableValueBeforeInstall",( environmentVariableUpdateClass!=null)?environmentVariableUpdateClass:( environmentVariableUpdateClass=loadClass("com.installshield.product.actions.EnvironmentVariableUpdate")));
			// Marks the value recorded at install time as hidden, since install fills it in rather
			// than the user.
			descriptors[4].setHidden(true);
			descriptors[5]=new PropertyDescriptor("rebootRequired",( environmentVariableUpdateClass!=null)?environmentVariableUpdateClass:( environmentVariableUpdateClass=loadClass("com.installshield.product.actions.EnvironmentVariableUpdate")));
		}catch (Exception e){
			// Any failure, such as a missing accessor, surfaces as an Error with no message.
			throw new java.lang.Error();
		}
	}
	
	return descriptors;
	}
}
