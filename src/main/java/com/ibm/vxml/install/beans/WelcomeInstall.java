package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.service.custom.GenericCustomService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Locale;
import java.util.ResourceBundle;

public class WelcomeInstall extends com.installshield.wizard.WizardPanel
{
	protected void createUI(WizardBeanEvent event)
	{
		java.util.Locale locale = Locale.getDefault ();
    	java.util.ResourceBundle res = ResourceBundle.getBundle ("com.ibm.vxml.install.beans.MsgResources", locale);
    	java.util.ResourceBundle pres = ResourceBundle.getBundle ("com.installshield.product.i18n.ProductResources", locale);
		try 
		{
		  	// installdir is reset to empty each time this panel's UI is created.
		  	System.setProperty("installdir","");
	    		
			GenericCustomService productInfo = (GenericCustomService)getWizard().getServices().getService("ProductInfo");							

		    String productName = (String)productInfo.invokeMethod("getProductName", null, null);
		    String productVersion = (String)productInfo.invokeMethod("getProductVersion", null, null);
		    
            String copyright = res.getString("IBMCopyright");
            // The notice is two bundle strings joined with no separator between them.
            String notice = res.getString("NoticeString")+res.getString("WarningInstMsg");
            String legal = res.getString("IBMLegalMsg");		                
            String warning = pres.getString("WelcomePanel.warning");
		   	    	    	  
		  	// All strings are fetched before the superclass UI is created, so a missing resource
		  	// key throws before the panel is touched and is only logged.
		  	super.createUI(event);
			
			getContentPane().setLayout(new BorderLayout());
			
			Panel panel = new Panel(new BorderLayout());
	        Panel tmpPanel2 = new Panel(new GridLayout(4, 0));
	        Panel tmpPanel1 = new Panel(new FlowLayout(FlowLayout.LEFT, 1, 1));

			Component tmpLbl = new FlowLabel(productName+" "+productVersion);
	        tmpLbl.setFont(new Font("Helvitica", Font.PLAIN, 12));
	        tmpPanel1.add(tmpLbl);
	        
	        tmpLbl = new FlowLabel(copyright);
	        tmpLbl.setFont(new Font("Helvitica", Font.PLAIN, 11));

			tmpPanel1.add(tmpLbl);        
	        tmpPanel2.add(tmpPanel1);
        	
	        tmpLbl = new FlowLabel(notice);
			tmpLbl.setFont(new Font("Helvitica", Font.PLAIN, 11));
			tmpPanel2.add(tmpLbl);
	        
            tmpLbl = new FlowLabel(legal);
	        tmpLbl.setFont(new Font("Helvitica", Font.PLAIN, 11));
			tmpPanel2.add(tmpLbl);        
		
            tmpLbl = new FlowLabel(warning);
			tmpLbl.setFont(new Font("Helvitica", Font.PLAIN, 11));
			tmpPanel2.add(tmpLbl);        

			panel.add(tmpPanel2, BorderLayout.CENTER);

			getContentPane().add(panel, BorderLayout.CENTER);	
		} 
		catch (java.lang.Exception e) 
		{
			logEvent (this, "err", e);
		}
	}
	
	public boolean queryExit(WizardBeanEvent evt)
	{	
		java.util.ResourceBundle res = ResourceBundle.getBundle ("com.ibm.vxml.install.beans.MsgResources", 
														Locale.getDefault ()); 
		
		String message = res.getString ("InstallDirNotOK");
		String title = res.getString ("InstallDirNotOKTitle");
		String buttons[] = new String [] { "*" + res.getString ("OKLabel")}; 
		
		// The dialog is built before the check but shown only when the install directory check
		// fails.
		MessageDialog  md = new MessageDialog (MessageDialog.getParentFrame (getContentPane ()),
													message, title, buttons);
		
		if (installDirOK() == false)
		{
			md.setVisible (true);
			// Ends the whole installer with status 0 instead of returning false, so the wizard
			// never continues after this point.
			System.exit(0); 
		}

		String osVersion = System.getProperty("os.name");
		// Admin rights are checked only when os.name is exactly one of these two strings; any
		// other name skips the check.
		if((osVersion.equals("Windows NT")) ||
			(osVersion.equals("Windows 2000")))
		{
			try
		   	{		   		
				String filepath = ".\\install\\tools\\checkadmin";
				String args[] = { filepath};
				Runtime runtime = Runtime.getRuntime();	
			    Process process = runtime.exec(args);
		
			    process.waitFor();
				// A non-zero exit from checkadmin also ends the installer; an exception while
				// running it is only logged, and queryExit carries on.
				if(process.exitValue() != 0)
				{
					message = res.getString ("InstCheckAdminMsg");
					title =  res.getString ("CheckAdminFailedTitle");
					MessageDialog nd = new MessageDialog (MessageDialog.getParentFrame (getContentPane ()),
													message, title, buttons);
					nd.setVisible (true);
					System.exit(0); 
				}		
				
				
		   	}
		    catch(java.lang.Exception e)
		    {
				logEvent(this,"err", e);
		    } 
		}
		
		// Verify there is enough disk space to install
		if(checkFreeDiskSpace() == false)
		{
			// Returning false keeps the wizard on this panel, after checkFreeDiskSpace has shown
			// its own dialog.
			return false;
		}

		return true;
	}
	
	public boolean installDirOK() 
	{
		com.installshield.wizard.service.file.FileService fileService;
		// This becomes 1 as soon as any checked path is missing; all nine checks still run.
		int IFign = 0;

		try 
		{
			fileService = (com.installshield.wizard.service.file.FileService)getService(com.installshield.wizard.service.file.FileService.NAME);			

			if(fileService.fileExists(".\\install") == false)
			{
				IFign = 1;
			}			
			
			if(fileService.fileExists(".\\install\\jre131") == false)
			{	
				IFign = 1;
			}	
			
		    if(fileService.fileExists(".\\install\\tools\\regquery.exe") == false)
		    {	
				IFign = 1;
			}
		    
		    if(fileService.fileExists(".\\install\\tools\\regdelete.exe") == false)
		    {		    
			    IFign = 1;
		    }
		
		    if(fileService.fileExists(".\\install\\tools\\dosname.exe") == false)
		    {		    
			    IFign = 1;
		    }
		    
		    if(fileService.fileExists(".\\install\\tools\\checkadmin.exe") == false)
		    {		    
			    IFign = 1;
		    }
		    
		    if(fileService.fileExists(".\\install\\tools\\getdrivetype.exe") == false)
		    {		    
			    IFign = 1;
		    }
			
		    if(fileService.fileExists(".\\install\\tools\\ttsclean.exe") == false)
		    {		    
			    IFign = 1;
		    }

		    if(fileService.fileExists(".\\readme.txt") == false)
		    {		    
			    IFign = 1;
		    }
		   	
		}
		catch (java.lang.Exception e)
		{
			logEvent(this,"err", e); 
		}
		// If fileService throws partway through, only the checks already done count, so the result
		// can still be true.
		if (IFign == 0)
			return true;
		return false;
	
	} // end of installDirOK()

	public boolean checkFreeDiskSpace()
	{
		java.util.ResourceBundle res = ResourceBundle.getBundle ("com.ibm.vxml.install.beans.MsgResources", 
														Locale.getDefault ());
		String availableFreeSpace;
		String requiredFreeSpace;
		String message = "";
		String title = "";
		String buttons[] = null;
		MessageDialog  md;

        long requiredFreeSpace1 = 0;  


		message = "";
		title = res.getString ("ErrorTitle");
		buttons = new String [] { "*" + res.getString ("OKLabel")};
	
		try
		{	
			String temp;
			String driveLetter;
			long freeSpace;

        	temp = resolveString("$D(lib)");
        	int colon;
        	
        	// The drive is everything up to and including the first colon, so C:\WINNT\System32
        	// gives C:. Without a colon, indexOf returns -1 and the drive becomes the empty
        	// string.
        	colon = temp.indexOf ((int)':');
       		driveLetter = temp.substring(0, colon+1);
        	
			com.installshield.wizard.service.file.FileService fileService = 
				(com.installshield.wizard.service.file.FileService)getService(com.installshield.wizard.service.file.FileService.NAME);			
        	freeSpace = fileService.getPartitionFreeSpace (driveLetter);
        	// 40 MB is 41,943,040 bytes; the comparison below is made in bytes.
        	requiredFreeSpace1 = 40 * 1024 * 1024;

			// Both figures are shown in whole megabytes by integer division, so 30,000,000 free
			// bytes display as 28 and still fail the 40 MB test.
			availableFreeSpace = (freeSpace/(1024*1024)) + " " + res.getString ("MBytesLabel");
			requiredFreeSpace = (requiredFreeSpace1/(1024*1024)) + " " + res.getString ("MBytesLabel");

		  	if (freeSpace < requiredFreeSpace1)
		  	{

				message = res.getString("instErrFreespace4") +" "+ driveLetter +".\n"+
							res.getString("instErrFreespace5") + "\n"+
          					 " " + "\n" +
							res.getString("spaceAvailable") +" "+ availableFreeSpace + "\n" +
							res.getString("spaceRequired") + requiredFreeSpace + "\n\n\n";  
        	}
		}

		catch (java.lang.Exception e)
		{
			logEvent(this,"err", e); 
		}
		
		// message is filled only when space is short, so an exception while checking lets the
		// install go on.
		if (!message.equals("")) 
		{
	  		md = new MessageDialog (MessageDialog.getParentFrame (getContentPane ()),
													message, title, buttons);
     		md.setVisible (true);
			return false;

		}
		else 
			return true;
	}
	
	/**
	 * Builds the software part of the JavaBean.
	 *
	 * @param support com.installshield.wizard.WizardBuilderSupport
	 */
	public void build(WizardBuilderSupport support) 
	{
		try
		{
			super.build(support);
			// Registers ProductInfo under the name the other beans look up with
			// getService("ProductInfo"), and packs three helper classes into the built installer.
			support.putCustomService("ProductInfo", "com.ibm.vxml.install.beans.ProductInfo");

			support.putClass("com/ibm/vxml/install/beans/InstallResourcesBase");
			support.putClass("com/ibm/vxml/install/beans/Debug");
		    support.putClass("com/ibm/vxml/install/beans/ShortPath");
		}
		catch (java.lang.Exception e)
		{
			logEvent(this,"err", e); 
		}
		
	}}
