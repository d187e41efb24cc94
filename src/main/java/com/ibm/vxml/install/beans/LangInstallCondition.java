package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.service.system.SystemUtilService;

/**
 * Install/Uninstall condition to check when Language Install/Uninstall have finished their tasks
 **/
public class LangInstallCondition extends WizardBeanCondition
{
    // constructor
    public LangInstallCondition() { }

    // evaluate the condition
    public boolean evaluateTrueCondition()
    {
      // Only the exact value "true" counts as finished. An empty or other value, or any exception
      // while getting the service or the variable, gives false.
      String retVal = "";
      boolean condition = true;		
			try
			{
				SystemUtilService sus = (SystemUtilService)this.getWizardBean().getWizard().getServices().getService("systemUtilService");

        retVal = sus.getEnvironmentVariable( "langinstall" );
        if (retVal.equals(null) || (retVal.equals("")))
          condition = false;					
        else if (retVal.equals("true"))
          condition = true;
			  else 
          condition = false;			
			}
			catch (Exception e) 
      { 
        condition = false;		
      }		  
      if (condition)
        // the lang install has completed
        return true;
      else
        // Language install is still in progress
        return false;	
    } // evaluateTrueCondition

    // return the name of the condition
    public String defaultName()
    {
        // Default name shown for this condition bean.
        return "LangInstall Wizard Condition";
    } // defaultName

    // return a bean description
    public String describe()
    {
        return "Returns true if lang install/uninstall has completed.";
    } // describe

} // class LangInstallCondition
