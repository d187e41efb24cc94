package com.ibm.vxml.install.beans;

import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

public class UninstallLanguages extends com.installshield.wizard.WizardAction
{
	String destName ="";

	public void execute(com.installshield.wizard.WizardBeanEvent event)
	{ 
    	java.util.ResourceBundle res = ResourceBundle.getBundle ("com.ibm.vxml.install.beans.MsgResources", 
																Locale.getDefault());  
		String [] args = {""};
		getState().setStatusDescription(res.getString("uninstallLanguages"));

		try 
		{	
			GenericCustomService productInfo = (GenericCustomService)getWizard().getServices().getService("ProductInfo");							
			destName = (String)productInfo.invokeMethod("getProductDestination", null, null);
			
			Runtime runtime = Runtime.getRuntime();	
			Process process = null;


		   	FileService fileService = (FileService)getService(FileService.NAME);

		   	String uninstallDir = destName+"\\uninstall\\";
		   	String installdir = "-Dinstalldir="+destName;
		   	
		   	if(fileService.fileExists(uninstallDir))
		   	{
		   		File av = new File(uninstallDir);
		   		String[] dirs = av.list();
		   		for(int i = 0; i< dirs.length ;i++)
		   		{
		   			if(fileService.isDirectory(uninstallDir + dirs[i]))
			   		{		   			
	    				if (!dirs[i].startsWith("main"))
			   			{
							File voice_files = new File(uninstallDir + dirs[i]);
							String[] files = voice_files.list();
							for(int j = 0; j< files.length; j++)
							{
								if(files[j].endsWith("jar"))
								{
									// The child JVM gets the destination as the installdir system
									// property and starts the class named run, with that one jar
									// as its whole classpath.
									args = new String[] {"java", installdir, "-classpath", uninstallDir + dirs[i] + "\\" + files[j], "run"};
									process = runtime.exec(args);
									InstallLauncher.drain(process.getInputStream());
									InstallLauncher.drain(process.getErrorStream());
									// Waiting here makes the language uninstallers run strictly
									// one at a time, in listing order.
									process.waitFor();	
								}
							}
						}
					}								
		   		}
		   	}			
		}
		catch (Exception e)
		{
			logEvent(this,"err", e); 
		}
	}	
}
