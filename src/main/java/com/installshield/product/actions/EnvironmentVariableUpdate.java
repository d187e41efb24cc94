/*
 * Changes one named environment variable at install time and undoes that change at uninstall,
 * working through the system utility service looked up by name. install reads the live value,
 * saves it in variableValueBeforeInstall, works out the new value from the chosen operation, and
 * then sets or deletes the variable. uninstall depends on that saved value. It strips the inserted
 * text with removeValue or restores the saved value, but it writes only when the live value still
 * shows the install change. Service failures are logged rather than thrown.
 */
package com.installshield.product.actions;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.File;
import java.io.IOException;

public class EnvironmentVariableUpdate extends ProductAction 
{
	
	/**
	 * Operation codes for setOperation; a code outside 1 to 4 matches no switch case, so install
	 * leaves value as "" and sets the variable to an empty string.
	 */
	public static final int PREPEND=1;
	public static final int APPEND=2;
	public static final int REPLACE = 3;
	public static final int DELETE = 4;
	
	private String variableName="";
	private String variableValue="";
	private int operation=EnvironmentVariableUpdate.APPEND;
	private boolean includePathSeparator=true;
	/**
	 * Holds whatever the service returned just before install, null when it reported no such
	 * variable; uninstall uses null to delete instead of restore.
	 */
	private String variableValueBeforeInstall = null;
	private boolean isRebootRequired = false;


public EnvironmentVariableUpdate() {
}



/**
 * Registers the bean info class and the service that install and uninstall look up; an IOException
 * is only logged.
 */
public void build(ProductBuilderSupport b) 
{
	try{ 
		b.putClass(loadClass("com.installshield.product.actions.EnvironmentVariableUpdateBeanInfo").getName()); 
		b.putRequiredService("systemUtilService"); 
	}
	catch(IOException e){
		logEvent(this, "err", e);
	}
}

public boolean getIncludePathSeparator() 
{
	return includePathSeparator;
}


public int getOperation() 
{
	return operation;
}


public String getVariableName() 
{
	return variableName;
}


public String getVariableValue() 
{
	return variableValue;
}

public String getVariableValueBeforeInstall() 
{
	return variableValueBeforeInstall;
}

public void install(ProductActionSupport a) 
{
    String name=resolveString(getVariableName());

    try{
        SystemUtilService s=(SystemUtilService)getService("systemUtilService");
        String originalValue = s.getEnvironmentVariable(name); 
        // Saved before any change, because uninstall needs it to restore REPLACE and DELETE and to
        // tell a variable it created from one that already existed.
        setVariableValueBeforeInstall(originalValue);
        String value = "";

        // determine what the installed value will be
		switch(getOperation())
		{
			// With ":" as separator, prepending "a" to "b" gives "a:b", and with no existing
			// variable it gives "a:".
			case PREPEND : {
				value = resolveString(getVariableValue());
				// A null resolved value is treated as empty so the concatenation below still
				// yields a string.
				if(value == null) value = "";
				if(getIncludePathSeparator()) value += File.pathSeparator;
				if(originalValue != null) value += originalValue;
			
				break;
			}
			// With ":" as separator, appending "a" to "b" gives "b:a"; with no existing variable
			// value starts as "" and the result is ":a".
			case APPEND : {
				if (originalValue != null) {
					value = originalValue;
					if (value == null) value = "";
				}
				if (getIncludePathSeparator()) value += File.pathSeparator;
				value += resolveString(getVariableValue());
				
				break;
			}
			case REPLACE : {
				value = resolveString(getVariableValue());
				
				break;	
			}
			case DELETE: {
				// Null is the signal below to delete the variable rather than set it.
				value = null;
				
				break;	
			}
		}

        // make the resource changes
		if (value == null){
			s.deleteEnvironmentVariable(name);
		} else {
			s.setEnvironmentVariable(name, value);
		}
        // The reboot flag is passed on only after the variable change has been requested.
        s.setRebootRequired(isRebootRequired());
    }
    catch(ServiceException e){
        logEvent(this, "err", e);
    }
}

public boolean isRebootRequired() 
{
	return isRebootRequired;
}

static Class loadClass(String className) {
    try  {
      return Class.forName(className);
    }catch (ClassNotFoundException e){
      throw new NoClassDefFoundError(e.getMessage());
    }
}


/**
 * Compares a variable value with a target string and returns a new value with one occurrence of target removed.
 * If start is true the first occurrence of the target is removed, otherwise the last occurrence.
 * If there is no match, null is returned.
 * 
 */
private String removeValue(String originalValue, String target, boolean start){
	String newValue = null;
	if (originalValue != null) {
		//if the value matches replace with empty string
		if (originalValue.equals(target)) {
			// An exact match returns "" rather than null, so callers can tell "all text removed"
			// from "no match".
			newValue = "";
		} else {
			//else remove the match, if there is one
			int index = 0;
			if (start) {
				index = originalValue.indexOf(target);
			} else {
				index = originalValue.lastIndexOf(target);
			}

			// Example with start true: original "p1;p2;p3" and target "p2;" give index 3 and end
			// 6, so the result is "p1;" + "p3" = "p1;p3".
			if (index == 0){
				//the target is at the very start of the value
				newValue = originalValue.substring(target.length());
			} else if (index > 0) { 
				int endOfValuePayload = index+target.length();
				newValue = originalValue.substring(0, index); //  "path1;"
				// When the target ends the value there is no tail to append.
				if (endOfValuePayload < originalValue.length()) {
					newValue += originalValue.substring(endOfValuePayload); //"path1;path3"
				}
			}
		}
	}
	 
	 return newValue;
}

public void setIncludePathSeparator(boolean newIncludePathSeparator) 
{
	includePathSeparator = newIncludePathSeparator;
}


public void setOperation(int newOperation) 
{
	operation = newOperation;
}


public void setRebootRequired(boolean newValue) 
{
	isRebootRequired = newValue;
}

public void setVariableName(String newVariableName) 
{
	variableName = newVariableName;
}


public void setVariableValue(String newVariableValue) 
{
	variableValue = newVariableValue;
}

public void setVariableValueBeforeInstall(String newVbi) 
{
	variableValueBeforeInstall = newVbi;
}

/**
 * Reverses install using the operation and variableValueBeforeInstall.
 */
public void uninstall(ProductActionSupport a) 
{
	String name=resolveString(getVariableName());
	try{
		// Cleared when the live value no longer holds what install wrote, which blocks any write
		// below.
		boolean installedValueOverwritten = true;
		SystemUtilService s=(SystemUtilService)getService("systemUtilService");
		String originalValue = s.getEnvironmentVariable(name); 
		String value = "";
		String targetValue = resolveString(getVariableValue());

		// determine what the uninstall value will be
		switch(getOperation())
		{
			case PREPEND : {
				String temp = targetValue;
				// Install put value plus separator at the front, so the first occurrence of that
				// same text is removed.
				if(getIncludePathSeparator()) temp += File.pathSeparator;
				value = removeValue (originalValue,temp, true );
				// If removal leaves "" and no variable existed before install, the variable is
				// deleted instead of set to empty.
				if (value == null){
					installedValueOverwritten = false;
				} else 	if (value.length() == 0 && getVariableValueBeforeInstall() == null){
					//we created the var so we need to delete it
					value = null;
				}
			
				break;
			}
			case APPEND: {
				String temp = targetValue;
				// Install put separator plus value at the end, so the last occurrence of that text
				// is removed.
				if(getIncludePathSeparator()) temp =File.pathSeparator + targetValue;
				value = removeValue (originalValue,temp, false );
				if (value == null){
					installedValueOverwritten = false;
				} else 	if (value.length() == 0 && getVariableValueBeforeInstall() == null){
					//we created the var so we need to delete it
					value = null;
				}

				break;
			}
			case REPLACE: {
				// Restores only if the variable still equals the installed value; a saved null
				// then deletes it.
				if (originalValue != null && originalValue.equals (targetValue)) {
					value = getVariableValueBeforeInstall();
				}else {
					installedValueOverwritten = false;
				}
				break;
			}
			case DELETE: {
				// Restores the saved value only if the variable is still absent.
				if (originalValue == null) {
					value = getVariableValueBeforeInstall();
				} else {
					installedValueOverwritten = false;
				}
			}
		}

		// make the resource changes
		if(installedValueOverwritten) {
			if (value == null){
				s.deleteEnvironmentVariable(name);
			} else {
				s.setEnvironmentVariable(name, value);
			}
			s.setRebootRequired(isRebootRequired());
		} else {
			logEvent(this, "msg1", "Could not uninstall update of environment variable \"" + name + "\" because the value has been modified since install");
		}
	}
	catch(ServiceException e){
		logEvent(this, "err", e);
	}
}
}
