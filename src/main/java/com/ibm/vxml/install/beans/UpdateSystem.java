package com.ibm.vxml.install.beans;

import com.installshield.wizard.service.file.FileService;

import java.util.Locale;
import java.util.ResourceBundle;

public class UpdateSystem extends com.installshield.wizard.WizardAction
{
	String destName ="";

	public void execute(com.installshield.wizard.WizardBeanEvent event)
			{
    	java.util.ResourceBundle res = ResourceBundle.getBundle ("com.ibm.vxml.install.beans.MsgResources",
																Locale.getDefault());  
		getState().setStatusDescription(res.getString("SystemUpdateMsg"));

		try 
		{
			destName = System.getProperty("uninstalldir", "");	
			String exePath= "";
			if(destName.equals(""))
			{
				exePath = ".\\install\\tools\\syschange.exe";
			}
			else
			{
				exePath = destName+"\\uninstall\\syschange.exe";
			}

			String[] args = {exePath};	

			
		   	FileService fileService = (FileService)getService(FileService.NAME);
		   	
		   	// A missing tool is skipped without any message.
		   	if(fileService.fileExists(exePath))
		   	{										
				Runtime.getRuntime().exec(args).waitFor();
			}
		}
		catch (Exception e)
		{
			logEvent(this,"err", e); 
		}
	}	
}
