package com.ibm.vxml.install.beans;

import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductException;
import com.installshield.wizard.service.system.SystemUtilService;

/**
 * This bean extends the ProductAction class.  It sets the environment
 * variable varName to varValue on install.  A value starting with "$P("
 * is resolved and converted to its short path name.  On uninstall the
 * variable is cleared on Windows 95/98 only.
 */

public class SetEnvironmentVariable extends ProductAction
{

    // Variables
    private String varName = "";
    private String varValue = "";

    // Constructor
    public SetEnvironmentVariable() {}

    // Get/Set Methods

    public String getVarName()
    {
        return this.varName; 
    }
    public void setVarName(String varName)
    {
        this.varName = varName; 
    }

    public String getVarValue()
    {
		return this.varValue;
    }
    
	public void setVarValue(String varValue)
	{
		this.varValue = varValue;
	}

    // translate void methods
    protected String translateValue(String val)
    {
		String s = val;
		// Only values starting with "$P(" are resolved and shortened. All others are passed on
		// literally, with no resolution.
		if(val.startsWith("$P("))
			s =  ShortPath.getShortPath(resolveString(val), "").trim();
		return s;
    }
    
    /**
     * Resolves only the span from the open brace through the close brace, inclusive. It then
     * splices that back between the unchanged prefix and suffix and shortens the whole. For
     * "X;$P(dir);Y" with positions 2 and 8, only "$P(dir)" is resolved.
     */
    protected String getValue(String val, int openbracePosition, int closebracePosition)
    {
	String newVal = "";

	String translated = resolveString(val.substring(openbracePosition, closebracePosition+1));

	String longval = new String(val.substring(0,openbracePosition) + translated + val.substring(closebracePosition+1));

	//Now convert the long value to the short value
	//specified by $P( 8.3 )
	return ShortPath.getShortPath(longval, "");
		
    }
    
    /** Sets the environment variable on install */
    public void install(ProductActionSupport ps) throws ProductException {

	// Called outside the try, so an exception from translation is not logged here and passes to
	// the caller.
	String tempValue = translateValue(varValue);
      	try
      	{
	    SystemUtilService util = (SystemUtilService) getService( "systemUtilService" );
	    util.setEnvironmentVariable(varName,tempValue);
      	}
	catch (Exception e)
	{
	    logEvent(this, "err", "Problem setting " + varName + " environment variable with value: " + tempValue );
	    logEvent(this, "err", e);
	}
    }

    /** Clears the environment variable on uninstall */
    public void uninstall(ProductActionSupport ps) throws ProductException {

	//We only try unsetting the environment variable on Windows 95/98
	String osVersion = System.getProperty("os.name");
	// Needs an exact name match. On every other system the variable is left set after uninstall.
	// Clearing means setting it to "".
	if (osVersion.equals("Windows 95") || osVersion.equals("Windows 98"))
	{
	    try
      	    {
 	    	SystemUtilService util = (SystemUtilService) getService( "systemUtilService" );
	 	util.setEnvironmentVariable(varName,"");
      	    }
	    catch (Exception e)
	    {
	        logEvent(this, "err", "Problem unsetting " + varName + " environment variable" );
	        logEvent(this, "err", e);
	    }
	}
    }
}
