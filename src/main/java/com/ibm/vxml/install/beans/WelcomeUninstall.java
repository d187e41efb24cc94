/*
 * Builds the uninstaller's welcome panel and guards leaving it. createUI asks the ProductInfo
 * custom service for the product name, version and destination, then fills destName and
 * shortDestName and lays out localized labels. queryExit reuses both fields to find
 * checkadmin.exe, may end the process, and otherwise asks the user to confirm. build registers
 * ProductInfo and the helper classes the panel loads at run time.
 */
package com.ibm.vxml.install.beans;

import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.service.file.FileService;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * InstallShield Welcome Panel replacement for the uninstaller
 * com.ibm.vxml.install.beans.WelcomeUninstall
 */


public class WelcomeUninstall extends com.installshield.wizard.WizardPanel
{

	public WelcomeUninstall()
	{
	}

	/**
	 * Install directory from ProductInfo, set in createUI and read by queryExit, which sees an
	 * empty string if createUI never reached the assignment.
	 */
	String destName = "";
	/**
	 * First holds the shortPath result, then is replaced by ShortPath.getShortPath when destName
	 * is non-empty.
	 */
	String shortDestName = "";
	
	/**
	 * Paths of 50 characters or fewer are returned unchanged. Longer ones become the first three
	 * characters, "...", and the tail from the last backslash, cut to "\..." plus its last 15
	 * characters when the tail is longer than 15. Example: a 60-character path
	 * "C:\...\VeryLongDirectoryName01" has a 24-character tail and gives
	 * "C:\...\...DirectoryName01". A long path with no backslash makes lastIndexOf return -1 and
	 * substring throw.
	 */
	public String shortPath(String pathName)
	{
	        String retPath;
	        if (pathName.length() > 50) 
	        {
  	             retPath = pathName.substring(0, 3) + "...";
  	             String endPath = pathName.substring(pathName.lastIndexOf('\\'), pathName.length());
		     int endPathLength = endPath.length();

  	             if (endPathLength > 15)
  	             {
  	                  endPath = "\\..." + endPath.substring(endPathLength - 15, endPathLength);
  	             }
  	             retPath += endPath;
	        }
	        else
	             retPath = pathName;

	        return retPath;
	}


	protected void createUI (
		com.installshield.wizard.WizardBeanEvent event)
	{
		ResourceBundle resources = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources", Locale.getDefault());

                String productName = "";
                String productVersion = "";

		try
		{
			com.installshield.wizard.service.custom.GenericCustomService productInfo = (com.installshield.wizard.service.custom.GenericCustomService)getWizard().getServices().getService( "ProductInfo" );

			productName = (String)productInfo.invokeMethod("getProductName", null, null);
			productVersion = (String)productInfo.invokeMethod("getProductVersion", null, null);
			destName = (String)productInfo.invokeMethod( "getProductDestination", null, null );
			// A null destination makes shortPath throw here; the catch below logs it and the panel
			// gets no content.
			shortDestName = shortPath(destName);
			String UninstallMsg1 = resources.getString("UninstallMsg1");
			String UninstallMsg2 = resources.getString("UninstallMsg2");
                        
                        // Uses the shortPath form, before shortDestName is overwritten below.
                        String uninstallMessage = UninstallMsg1 + " " + "\"" + shortDestName + "\"" + "  " + UninstallMsg2;

                   if(destName != null && !destName.equals(""))
                   {
                      // The overwrite only reaches later readers: the uninstalldir system property
                      // and the checkadmin message in queryExit.
                      shortDestName = ShortPath.getShortPath(destName, destName); 
                      System.setProperty("uninstalldir", shortDestName);
                   }
                        
			// The parent's UI is built first, then the content pane layout is replaced so the
			// message panel can fill its center.
			super.createUI( event );
			getContentPane().setLayout( new BorderLayout() );
			java.awt.Container panel = new Panel(new BorderLayout());
			// Six rows with a derived column count; five components are added, so one row stays
			// empty.
			Panel uninstMsgPanel = new Panel(new GridLayout( 6, 0 ));
			
			Panel panelWID = new Panel(new FlowLayout( FlowLayout.LEFT, 1 , 1));
			FlowLabel label = new com.installshield.wizard.awt.FlowLabel(productName + " " + productVersion);
			label.setFont(new Font("Helvitica", Font.PLAIN, 12));
			panelWID.add(label);
			FlowLabel ibmcopyright = new com.installshield.wizard.awt.FlowLabel(resources.getString("IBMCopyright"));
			ibmcopyright.setFont(new Font("Helvitica", Font.PLAIN, 11));
			panelWID.add(ibmcopyright);
			uninstMsgPanel.add(panelWID);
			
			label = new com.installshield.wizard.awt.FlowLabel(resources.getString("UninstallMsg3"));
			label.setFont(new Font("Helvitica", Font.PLAIN, 12));
			uninstMsgPanel.add(label);
			
			label = new com.installshield.wizard.awt.FlowLabel(resources.getString("UninstallLangMsg"));
			label.setFont(new Font("Helvitica", Font.PLAIN, 12));
			uninstMsgPanel.add(label);
			
			label = new com.installshield.wizard.awt.FlowLabel(uninstallMessage);
			label.setFont(new Font("Helvitica", Font.PLAIN, 12));
			uninstMsgPanel.add(label);
			
			label = new com.installshield.wizard.awt.FlowLabel(resources.getString("uninstallMessage"));
			label.setFont(new Font("Helvitica", Font.PLAIN, 12));
			uninstMsgPanel.add(label);
	    
			panel.add(uninstMsgPanel, java.awt.BorderLayout.CENTER);

			getContentPane().add( panel, java.awt.BorderLayout.CENTER );

		}
		catch (Exception e)
		{
			// A missing resource key or service is only logged, so the panel may appear partly
			// built.
			logEvent( this, "err", e );
		}
		
	}  // end createUI



	/**
	 * Returns true only when the user picks the first option, Yes. Before asking, it ends the JVM
	 * with status 0 if checkadmin.exe is absent under destName, or if on Windows NT or 2000
	 * checkadmin exits non-zero. It relies on createUI having set destName and shortDestName.
	 */
	public boolean queryExit (
		com.installshield.wizard.WizardBeanEvent event)
	{
		ResourceBundle resources = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources", Locale.getDefault());

		String checkAdminTitle = resources.getString("UninstCheckAdminErrTitle");
		String checkAdminMsg1 = resources.getString("CheckAdminFileMsg1");
		String checkAdminMsg2 = resources.getString("CheckAdminFileMsg2");
		String checkAdminMsg = checkAdminMsg1 + shortDestName + "\\uninstall\\checkadmin.exe" + checkAdminMsg2;

		String[] optionLabels2 = new String[]{"*" + resources.getString("OKLabel")};
		MessageDialog checkAdminDialog = new com.installshield.wizard.awt.MessageDialog( com.installshield.wizard.awt.MessageDialog.getParentFrame(getContentPane()), checkAdminMsg, checkAdminTitle, optionLabels2 );

		// check for existence of checkadmin.exe

		try
		{
			if(!((FileService) getService("fileService")).fileExists(destName + "\\uninstall\\checkadmin.exe"))
			{
				checkAdminDialog.setVisible( true );
				System.exit(0);
			}	                  

			String os = System.getProperty("os.name");

			// Exact name match only; other Windows releases skip the administrator check.
			if(os.equals("Windows NT") || os.equals("Windows 2000") )
			{
				// check to see if the user is Administrator

				Runtime r = Runtime.getRuntime();

				String[] command = new String[1];
				command[0] = destName + "\\uninstall\\checkadmin";

				Process p = r.exec(command);
				// Blocks until checkadmin ends so that its exit status can be read.
				p.waitFor();

				int value = p.exitValue();

				if (value != 0)
				{

					String uninstMsg = resources.getString("UninstCheckAdminMsg");
					String msgTitle = resources.getString("CheckAdminFailedTitle");
					MessageDialog checkAdminFailedDialog = new com.installshield.wizard.awt.MessageDialog( com.installshield.wizard.awt.MessageDialog.getParentFrame(getContentPane()), uninstMsg, msgTitle, optionLabels2 );
					checkAdminFailedDialog.setVisible( true );
					System.exit(0);
				}
			}
		}
		catch (Exception e)
		{
			// A failed lookup or exec is logged and falls through to the confirmation dialog, so
			// the check is skipped instead of stopping the uninstall.
			logEvent( this, "err", e );
		}

		String uninstallMsg = "";
		String uninstDialog = "";

		String UninstallMsg1 = resources.getString("UninstallMsg1");
		String UninstallMsg2 = resources.getString("UninstallMsg2");
		String UninstallLangMsg = resources.getString("UninstallLangMsg");
		uninstDialog = resources.getString("UninstDialog");
		
		uninstallMsg = UninstallMsg1 + " " + "\"" + destName + "\"" + "\n" + UninstallMsg2 + "\n" + UninstallLangMsg + "\n" + uninstDialog;

		String msgTitle = resources.getString("WarningTitle");
		String yesLabel = resources.getString("YesLabel");
		String noLabel = resources.getString("NoLabel");

		String[] optionLabels = new String[]{yesLabel, "*"+noLabel};

		MessageDialog dialog = new com.installshield.wizard.awt.MessageDialog( com.installshield.wizard.awt.MessageDialog.getParentFrame(getContentPane()), uninstallMsg, msgTitle, optionLabels );

		dialog.setVisible( true );
		// Index 0 is yesLabel; any other result returns false.
		if ( dialog.getResult() == 0 )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Registers ProductInfo under the name createUI looks up and packs the helper classes,
	 * including ShortPath. Failures are logged, not rethrown.
	 */
	public void build (
	com.installshield.wizard.WizardBuilderSupport support )
	{
		try
		{
			super.build( support );
			support.putCustomService( "ProductInfo", "com.ibm.vxml.install.beans.ProductInfo" );
			support.putClass("/com/ibm/vxml/install/beans/InstallResourcesBase");
			support.putClass("/com/ibm/vxml/install/beans/Debug");
			support.putClass("/com/ibm/vxml/install/beans/ShortPath");
		}
		catch (Exception e)
		{
			logEvent( this, "err", e );
		}
		
	}  // end build


}
