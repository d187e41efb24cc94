/*
 * Wizard condition that checks whether an installed version beginning with "3.1" was reported, and
 * sets the product's install location to match. If such a version exists and ProductInfo gives a
 * non-empty previous install folder, installLocation in /product.xml is set to that folder and the
 * condition is true. In every other case the location is set to the currently resolved
 * absoluteInstallLocation and the condition is false. Any exception makes it false; a null version
 * throws before any location is set.
 */
package com.ibm.vxml.install.beans;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.custom.GenericCustomService;

public class VS20InstalledCondition extends com.installshield.wizard.WizardBeanCondition
{
	public VS20InstalledCondition()
  	{
  	}

  	public boolean evaluateTrueCondition()  
  	{   
		try 
		{

			WizardServices services = getWizardBean().getWizard().getServices();
			GenericCustomService productInfo = (GenericCustomService)services.getService("ProductInfo");									
	    	ProductService productService = (ProductService)services.getService(ProductService.NAME);
			// This is resolved up front so that each false branch can restore the default
			// location.
			String currentInstallLocation = services.resolveString("$P(absoluteInstallLocation)"); 

	    	String vsVersion = (String)productInfo.invokeMethod("getInstalledVersion", null, null);
	    	
	    	
	    	if (vsVersion.startsWith("3.1"))
			{
				String absVS = (String)productInfo.invokeMethod("getPreviousProductInstallDir", null, null);
				if (absVS == null || absVS.equals(""))
				{
						productService.setProductBeanProperty("/product.xml",
																"product",
																"installLocation",	
																currentInstallLocation);
						return false;
				}
						
				productService.setProductBeanProperty("/product.xml",
														"product",
														"installLocation", 
														absVS);

	            return true;
			}
			else
			{
					productService.setProductBeanProperty("/product.xml",
														"product",
														"installLocation", 
														currentInstallLocation);

					return false;
				
			}
		}
		catch (Exception e)
	    {
			return false;
	    }
    }
	
	
	
	/**
	 * Returns a name for the bean (which defaults to the class name).
	 */
	public String defaultName() {
		return "VS20Installed Wizard Condition";
	}

	/**
 	 * Returns a short description of this bean.
 	 */
	public String describe() {
		return "Returns true if version 3.1 is already installed.";
	}
}
