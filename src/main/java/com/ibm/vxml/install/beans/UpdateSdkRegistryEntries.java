package com.ibm.vxml.install.beans;

import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;

import java.io.PrintStream;
import java.util.Locale;
import java.util.ResourceBundle;

public class UpdateSdkRegistryEntries extends com.installshield.wizard.WizardAction
{
	String destName ="";

	public void execute(com.installshield.wizard.WizardBeanEvent event)
	{
    	java.util.ResourceBundle res = ResourceBundle.getBundle ("com.ibm.vxml.install.beans.MsgResources",
																Locale.getDefault());
		getState().setStatusDescription(res.getString("SystemUpdateMsg"));
		String uninstallerCmd ="";
		PrintStream ps;

		try
		{
			GenericCustomService productInfo = (GenericCustomService)getWizard().getServices().getService("ProductInfo");
			destName = (String)productInfo.invokeMethod("getProductDestination", null, null);

			/* call function to get short name */
			destName = ShortPath.getShortPath(destName, "");
		}
		catch (Exception e)
		{
			logEvent(this,"err", e);
		}

	       /*
	       HKEY_LOCAL_MACHINE\Software\Microsoft\Windows\CurrentVersion\Uninstall\IBM WebSphere Voice Server SDK
	       "UninstallString"=<destName>\\uninstall\main\\uninstall_launcher.exe
		*/

		char [] uninstall_cmd = destName.toCharArray();
		// Each backslash is copied and followed by three more, so every separator becomes four:
		// C:\VS turns into C:\\\\VS. The suffix added below uses the same four-backslash
		// separators.
		for (int i=0; i<destName.length(); i++)
		{
			uninstallerCmd = uninstallerCmd + uninstall_cmd[i];
			if (uninstall_cmd[i]=='\\')
				uninstallerCmd = uninstallerCmd + "\\\\\\";
		}
		uninstallerCmd = uninstallerCmd +"\\\\\\\\uninstall\\\\\\\\main\\\\\\\\uninstall_launcher.exe";

		int iStep = 0;  // Updating registry entries

		try
		{
			if (iStep == 0)
			{
				// The file is flushed and closed before regedit starts, so regedit reads the
				// complete entry.
				ps = new PrintStream (new java.io.BufferedOutputStream(new java.io.FileOutputStream(destName + "\\regupdate.reg")));
				ps.println("REGEDIT4");
				ps.println();
				ps.println("[HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall" +
				           "\\IBM WebSphere Voice Server SDK]");
				ps.println("\"UninstallString\"=\"" + uninstallerCmd + "\"");
				ps.println();
				ps.println();
				ps.flush();
				ps.close();

				Runtime runtime = Runtime.getRuntime();
				String regUpdate = "\"" + destName + "\\regupdate.reg" + "\"";
				String[] args = {"regedit", "-s", regUpdate};
				Process process = runtime.exec(args);
				process.waitFor();
					// The temporary .reg file is deleted only after regedit has exited.
					FileService filesys = (FileService)getService(FileService.NAME);
					filesys.deleteFile(destName+ "\\regupdate.reg");

			}

		}
		catch (Exception e)
		{
			logEvent(this,"err", e);
		}
	}
}
