/*
 * Removes the Outloud component during uninstall. execute finds the folder holding IsUninst.exe
 * from the $D(lib) path, and runs it against the component's uninstall log when that log exists
 * under the destination. It then runs ttsclean.exe from the destination's uninstall folder if that
 * file is present, waiting for each process to finish. If the destination cannot be resolved, or
 * anything throws, uninstFailed deletes the component's registry key using the destName field that
 * execute set. getValue turns whatever an input stream has ready into a trimmed string.
 */
package com.ibm.vxml.install.beans;

import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class UninstallOutloud extends com.installshield.wizard.WizardAction
{
	String destName ="";

	public void execute(com.installshield.wizard.WizardBeanEvent event)
	{ 
		ResourceBundle res = ResourceBundle.getBundle ("com.ibm.vxml.install.beans.MsgResources", 
															Locale.getDefault());  
		String [] args = {""};
		getState().setStatusDescription(res.getString("UninstVVOutloudTitle"));

		try 
		{
			SystemUtilService systemUtilService = (SystemUtilService)getService(SystemUtilService.NAME);
			String lib = resolveString("$D(lib)");
			String isuDir="";
			String isuPath="";
	
			// Every path segment starting with "System" is dropped and the rest rejoined with
			// backslashes, so C:\WINNT\System32 gives C:\WINNT.
			StringTokenizer st = new StringTokenizer(lib, "\\");
			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				if(!token.startsWith("System"))
				{
					if(isuDir.equals(""))
						isuDir = token;
					else
						isuDir = isuDir + "\\" + token;
				}
			}

			String isuInstallDir = isuDir;

		  	GenericCustomService productInfo = (GenericCustomService)getWizard().getServices().getService("ProductInfo");							
			destName = (String)productInfo.invokeMethod("getProductDestination", null, null);
		    
		    destName = ShortPath.getShortPath(destName, destName);
		    // An empty short path ends the action here, after logging and removing the registry
		    // key.
		    if(destName.equals(""))
		    {
		    		logEvent(this,"err", res.getString("ViaVoiceOutloudInstFailed"));
					uninstFailed();
		    		return;
		    }
		    
		    String outloudDir = destName + "\\" + res.getString("ViaVoiceOutloudDir");
		    String uninstallDir = destName + "\\uninstall";

			InstallResources installResources = new InstallResources();
			String vvoutloudISU = installResources.getValue("VV_OUTLOUD_ISU");
		    	
		    // IsUninst.exe comes from the lib-derived folder, while the log it reads is <outloud
		    // dir>\<VV_OUTLOUD_ISU value>, with -y and -a passed after it.
		    args = new String[] {isuInstallDir + "\\" + "IsUninst.exe" , "-f\"" + outloudDir + "\\" + vvoutloudISU + "\"",
		    					"-y","-a"};	
		    					 
		    FileService fileService = (FileService)getService(FileService.NAME);

			if(fileService.fileExists(outloudDir + "\\" + vvoutloudISU))
			{				
				Runtime.getRuntime().exec(args).waitFor();
			}
			
			args = new String[] {uninstallDir + "\\ttsclean.exe"};
			if(fileService.fileExists(uninstallDir + "\\ttsclean.exe"))
			{				
				Runtime.getRuntime().exec(args).waitFor();
			}
		}		
		
		catch (java.lang.Exception e)
		{
			logEvent(this,"err", e); 
			logEvent(this,"err", res.getString("ViaVoiceCCFailed"));
			uninstFailed();
		}
	}


    public void uninstFailed () 
    {
    	String[] args = {""};
	    Runtime runtime = Runtime.getRuntime();	

		try
		{ 
			// Runs the regdelete tool from the destination's uninstall folder to remove the
			// component's key under HKEY_LOCAL_MACHINE\Software.
			args = new String[] {destName + "\\uninstall\\regdelete", "-root", "HKEY_LOCAL_MACHINE", "-parent",
								"\"Software\\IBM\"",
						   		"-key", "\"ViaVoice Outloud 5.0\""};
		
			runtime.exec(args).waitFor();
		}		
		catch (Exception e)
		{
			logEvent(this,"err", e); 
		}
	}		


	public String getValue(InputStream is)
	{
	    String stdoutString = "";
	    try
	    {
			InputStreamReader stdoutReader;
	     	// Reads only what available() reports at this moment, in a single read call; with
	     	// nothing ready the result is an empty string.
	     	int count = is.available();
		
			if(count >0)
			{	
				stdoutReader = new InputStreamReader(is);
				// The extra slot stays '\0', and trim() below strips it along with surrounding
				// whitespace, since trim removes every char at or below a space.
				char[] dest = new char[count +1]; //+1 for no limit char
				stdoutReader.read( dest, 0, count);
				stdoutString = new String(dest);
			}
	    }	
    	catch (Exception e)
		{
			logEvent(this,"err", e); 
		}
	    stdoutString = stdoutString.trim();
	    return stdoutString;
	}

}
