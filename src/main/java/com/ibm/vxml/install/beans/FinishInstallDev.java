/*
 * Builds the closing panel of the install wizard and offers a helper that parses text read from a
 * stream. The panel stacks labels in a seven-row grid: a headline with the product name and
 * version from the ProductInfo service, two fixed messages, a warning when the OS is not Windows
 * 2000, and an error notice when install.log exists in the working directory. It also deletes the
 * langinstall environment variable.
 */
package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.ResourceBundle;

public class FinishInstallDev extends WizardPanel {

	protected void createUI(WizardBeanEvent evt) {
		ResourceBundle bundle   = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources", Locale.getDefault());
		String msgEnd1   = bundle.getString("finishInstMsg1");
		String msgEnd2   = bundle.getString("finishInstMsg2");
		String msgEnd3   = bundle.getString("finishInstDevelMsg3");
		bundle.getString("productregistration");
		String errMsg4   = bundle.getString("finishInstErrorMsg");
		String warninst  = bundle.getString("InstCompleteWarning");
		String errinst	 = bundle.getString("InstCompleteError");
		new FlowLabel(" ");
		
		String headline[] = {""};
		
		super.createUI(evt);
		getContentPane().setLayout(new BorderLayout());

		Container lastRow = new Panel(new BorderLayout());

		// Seven rows with zero columns means one column for up to seven labels, so each label gets
		// its own row.
		Container lastRow2 = new Panel(new GridLayout(7,0));

		// Any exception here is logged and skips the rest of this block. For example, if the
		// ProductInfo lookup fails, no headline, messages or OS warning are shown.
		try
			{
			GenericCustomService ps = (GenericCustomService)getWizard().getServices().getService("ProductInfo");
			String prodName = (String)ps.invokeMethod("getProductName",null,null);
			String prodVer  = (String)ps.invokeMethod("getProductVersion",null,null);

			headline[0] = msgEnd1  + " " + prodName + " " + prodVer + ".  ";
			FlowLabel headline2 = new FlowLabel(headline[0]);
			lastRow2.add(headline2);
			lastRow2.add(new FlowLabel(msgEnd2));
			lastRow2.add(new FlowLabel(msgEnd3));
			
			
			//  Show a warning if not Win 2000
			String opSystem = System.getProperty("os.name");
			System.getProperty("os.version");
			
			// The os.name value must match exactly, so any other value, such as "Windows XP", gets
			// the warning.
			if (!(opSystem.equals("Windows 2000")) )
				{
				setTitle(warninst);
				lastRow2.add(new FlowLabel(bundle.getString("instWarnWin")));
				}
			}
		catch (Exception x)	{ logEvent(this,"err",x); }

		String errLogName=".\\install.log";

		try
			{
			FileService fileService = (FileService)getService("fileService");

			//  An install.log indicates errors during the install.
			if (fileService.fileExists(errLogName))
				{
				// This runs after the OS check, so when both apply, the error title replaces the
				// warning title.
				setTitle(errinst);

				lastRow2.add(new FlowLabel(errMsg4));
				}
			}
		catch (Exception x) { logEvent(this,"err",x); }

		try
			{
			SystemUtilService service = (SystemUtilService)getService("systemUtilService");
			// Failures here are ignored, and the panel is still assembled below.
			service.deleteEnvironmentVariable("langinstall");
			}
		catch(Exception x) {}

		lastRow.add(lastRow2, BorderLayout.CENTER);

		getContentPane().add(lastRow, "Center");
	}


	public String checkForViaVoiceCCerrors(InputStream hm)
		{
		String results="";
		try
			{
			// Only what available() reports is read, in a single call, so text not yet buffered is
			// left out.
			int sizeIn=hm.available();
			if (sizeIn>0)
				{
				InputStreamReader fr=new InputStreamReader(hm);
				char[] datin=new char[sizeIn+1];
				int readIn=fr.read(datin,0,sizeIn);
				results=new String(datin,0,readIn);
				}
			}
		catch (Exception x) { logEvent(this,"err",x); }


		//  If the search string is not found then the registry key exists.. means VV CC is installed.
		String found="";

		String searchfor3="KEY NOT FOUND";
		String searchfor4="Not Found";

		// Either not-found form is returned unchanged as the raw text.
		boolean test=results.startsWith(searchfor3);
		boolean test2=results.endsWith(searchfor4);
		if (test)
			found=results;
		else if (test2)
			found=results;
		else
			{
			//  Get version of ViaVoice installed.
			String versionin="";
			// For "Version = 5.0", '=' is at index 8, so "5.0" is returned. With no '=', or '='
			// first, the result is "".
			int findit=results.indexOf('=');
			if (findit>0)
				{
				String cutStart=results.substring(findit+1, results.length());
				versionin=cutStart.trim();
				}
			results=versionin;
			found=results;
			}

		return(found);
		}
}
