/*
 * Builds a wizard panel that checks install prerequisites, shows each result as a status/detail
 * row, and blocks navigation when a hard failure is found. createUI runs four checks in a fixed
 * order: the operating system (checkOS, check2ksp2), the running JRE's vendor and version, a prior
 * voice product (isVVInstalled), and the installed product version (isVSInstalled). Each check
 * fills a status label and a response text. The checks share state through fields: errorCounter
 * counts failures and warnings, OsNameString collects the OS name plus service pack text, and
 * installedVersion/serverInstalled are set by isVSInstalled and read back by createUI. Registry
 * values come from an external regquery tool whose output getKeyValue parses.
 */
package com.ibm.vxml.install.beans;

import com.installshield.wizard.Wizard;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.custom.GenericCustomService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This is a WizardPanel bean that verifies that the install
 * prerequisites are met
 *
 */
public class SdkInstallChecks extends WizardPanel {

/************************************************
 *                    DATA_MEMBER               *
 ************************************************/

	// enumerators
	static final int OSERROR = 0;
	/**
	 * Result codes shared by checkOS, check2ksp2, isVSInstalled and the switches in createUI; each
	 * value is distinct so switch cases cannot collide, and FAIL (4) is separate from OSERROR (0).
	 */
	static final int NTSPERROR = 3;
  static final int W2KSPERROR = 5;
	static final int WARN = 1;
	static final int PASS = 2;
  static final int FAIL = 4;
	
	// check strings for operating system results. Default to English.
	String StrPass = "PASS!"; 
	/**
	 * Default status texts; createUI replaces all three with localized strings before any row is
	 * built, and every row compares its status against StrPass to choose between dark green and
	 * red.
	 */
	String StrFail = "FAIL!";
	String StrWarn = "WARNING";
  /**
   * Set as a side effect of isVSInstalled and read afterwards by createUI; if the service call
   * fails it keeps its previous value, initially "", which isVSInstalled maps to FAIL.
   */
  String installedVersion = "";
  /**
   * Reset to "" by createUI, set to os.name by checkOS, then extended with registry text by
   * check2ksp2 or checkSP6a; shown as the OS detail cell.
   */
  String OsNameString;
  /**
   * Starts at zero and is only ever incremented; a WARN result counts here just like a failure, so
   * zero at 439 means every check passed.
   */
  int errorCounter = 0;
  /**
   * Set by isVSInstalled from the ProductInfo service; chooses between server and SDK messages and
   * labels for installed versions starting with "1.5".
   */
  boolean serverInstalled = false;

/************************************************
 *                    METHOD                    *
 ************************************************/

	// called when the panel is entered; always allows it to be shown
	public boolean entered(WizardBeanEvent event)
	{
		if (errorCounter == 0)
      return true;
    else
      return true;
	}

	// enables the navigation buttons
	public void enableButtons (WizardBeanEvent event) {
		// Only the AWT interface exposes a navigation controller here; under any other interface
		// the buttons keep their state.
		if (event.getUserInterface() instanceof AWTWizardUI) {
			AWTWizardUI wizardUI = (AWTWizardUI) event.getUserInterface ();
			wizardUI.getNavigationController ().back ().setEnabled (true);
			wizardUI.getNavigationController ().next ().setEnabled (true);
  	}
  }

	// disables the navigation buttons
	public void disableButtons (WizardBeanEvent event) {
		if (event.getUserInterface() instanceof AWTWizardUI) {
			AWTWizardUI wizardUI = (AWTWizardUI) event.getUserInterface ();
			wizardUI.getNavigationController ().back ().setEnabled (false);
			wizardUI.getNavigationController ().next ().setEnabled (false);
  	} 
	}

	/** Method used to create wizard UI */
	protected void createUI (WizardBeanEvent evt) {
    
		
    // used for the JRE check
    String jreVendor=System.getProperty("java.vendor");
    String jreVer=System.getProperty("java.version");
    String jreRoot=System.getProperty("java.home");
		String jreErrMsg = "";
		String MsgCCINonSupport = "";
		String errMsg = "";
    String uninstallMsg = "";
		
		// Localization of messages
		ResourceBundle MsgResources = ResourceBundle.getBundle( "com.ibm.vxml.install.beans.MsgResources" , Locale.getDefault() );

    // ResourceBundle.getString throws MissingResourceException for an absent key, which would
    // abort createUI before the panel is built.
    StrPass = MsgResources.getString("InstCheckPass");
	  StrFail = MsgResources.getString("InstCheckFail");
	  StrWarn = MsgResources.getString("WarningTitle");

    Wizard wiz = getWizard();

		// The superclass builds the base panel first; the layout is replaced afterwards so the
		// content pane uses BorderLayout.
		super.createUI(evt);

		getContentPane().setLayout( new BorderLayout() );
		//1st panel - for the icon Label
		Container ContentPanel = new Panel( new BorderLayout() );
		//set the panel for the status info.
		GridLayout grid = new GridLayout( 0, 2 );
		// Zero rows with two columns lets rows grow without limit; each check adds exactly one
		// status cell and then one detail cell, so adding them in pairs keeps every row aligned.
		Container infoPanel = new Panel( grid );
		String responseText;
		String status = "";
    Font textFont = new Font("Helvitica", Font.PLAIN, 11);
		infoPanel.setFont( textFont );
    // Cleared before checkOS because check2ksp2 appends to it.
    OsNameString = "";
    // Operating System check.
    int retCode = checkOS();
		// Only the OS check sets errMsg, which becomes the top message when errorCounter is
		// non-zero; the later checks put their text in separate variables. A WARN result also
		// increments errorCounter but, by the test at 476, does not disable the buttons.
		switch ( retCode )
		{
			case OSERROR:
        ++errorCounter;
	    	status = StrFail;
	    	errMsg = MsgResources.getString("instErrNotWin");
   	  	break;
			case WARN:
        ++errorCounter;
        status = StrWarn;
	    	errMsg = MsgResources.getString("instWarnWin");
        break;
      case NTSPERROR:
        ++errorCounter;
        status = StrFail;
        errMsg = MsgResources.getString("instErrWinNT");
        break;
      case W2KSPERROR:
        ++errorCounter;
        status = StrFail;
			  errMsg = MsgResources.getString("instErrWin2K");
        break;
      case PASS:
	    	status = StrPass;
	    	break;
	    default:
	    	break;
		}

		//add status text
		Container boxOSStatus = new Panel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
		Component compStatus = new Label( status );
		compStatus.setFont(new Font("Monospaced", Font.BOLD | Font.ITALIC, 11));
		// Any status other than StrPass, including StrWarn or an empty string from the default
		// case, is drawn in red.
		if (status.equals(StrPass)) 
			compStatus.setForeground( new Color (0, 127, 0) ); 
		else
			compStatus.setForeground( Color.red);
		
		boxOSStatus.add( compStatus );

		String strOSLabel = MsgResources.getString("opsyslabel");
		Component compOSLabel = new Label( strOSLabel );
		boxOSStatus.add( compOSLabel );

		infoPanel.add( boxOSStatus );

		//add response text
    responseText = OsNameString;
		Container boxOS = new Panel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
		compOSLabel = new Label( responseText );
		boxOS.add( compOSLabel);
		infoPanel.add( boxOS );

		//-----------------------Java Sun check--------------------------------------------//

    int jreRetCode;
    // Passing requires an exact vendor match and a version starting with "1.3.1"; for example
    // "1.3.0_05" from the same vendor takes the FAIL branch.
    if( (jreVendor.equals("Sun Microsystems Inc.")) && (jreVer.startsWith("1.3.1")) )
	  {
			jreRetCode = PASS;
	 	}
	  else
	  {
			jreRetCode = FAIL;
	    ++errorCounter;
      jreErrMsg = MsgResources.getString("instErrIBMJRE");
	  }

		// Both branches show the raw version string; only the status text and colour differ.
		switch (jreRetCode)
		{
			case PASS:
	    	status = StrPass;
	   		responseText = jreVer;
	   		break;

			case FAIL:
			default:
	    	status = StrFail;
	    	responseText = jreVer; //JRE 1.3 required.
				break;
		}

		//add status text
		Container boxJStatus = new Panel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
		compStatus = new Label( status );
		compStatus.setFont(new Font("Monospaced", Font.BOLD | Font.ITALIC, 11));

	 	if (status.equals(StrPass))
			compStatus.setForeground( new Color (0, 127, 0) );
	 	else
			compStatus.setForeground( Color.red );

		boxJStatus.add( compStatus );

		String strWebSphereLabel = MsgResources.getString("javalabel");
		Component compJavaLabel = new Label( strWebSphereLabel );
		boxJStatus.add( compJavaLabel );

		infoPanel.add( boxJStatus );

		// The detail text uses the vendor's first word; vendor "Acme Corp" with version "1.3.1"
		// gives "Acme JRE 1.3.1", and a vendor with no space is used whole.
		int pos = jreVendor.indexOf(' ');
		if (pos < 0)
			pos = jreVendor.length();
    responseText = new String(jreVendor.substring(0, pos) + " JRE "
			+ jreVer);

		Container boxJ = new Panel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
		compJavaLabel = new Label( responseText);
		boxJ.add( compJavaLabel);
		infoPanel.add( boxJ );

		//-----------------------ViaVoice Custom Controls check -------------------------//
		// check if viavoice is already installed or not
		boolean VVInstalled = isVVInstalled(wiz);
		// A true result is a hard failure: it increments errorCounter, adds the message shown at
		// 456, and disables the buttons at 476.
		if (VVInstalled)
		{
			// printing a message saying this machine has a previous version of Via Voice installed
			strWebSphereLabel = MsgResources.getString("previousversion");
			status = StrFail;
	 	  ++errorCounter;
			MsgCCINonSupport = MsgResources.getString("ViaVoiceCCInstError");
		}
		else
		{
			strWebSphereLabel = MsgResources.getString("nopreviousversion");
			status = StrPass;
		}

		//add status text
		Container boxCCIStatus = new Panel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
		compStatus = new Label( status );
		compStatus.setFont(new Font("Monospaced", Font.BOLD | Font.ITALIC, 11));
	 	if (status.equals(StrPass))
			compStatus.setForeground( new Color (0, 127, 0) );
	 	else
			compStatus.setForeground( Color.red );
		boxCCIStatus.add( compStatus );
		String viavoiceLabel = MsgResources.getString("viavoicelabel");
		Component compCCILabel = new Label ( viavoiceLabel );
		boxCCIStatus.add( compCCILabel );
		infoPanel.add( boxCCIStatus );
		// The detail cell reuses the version-text variable filled in the branch above.
		responseText = strWebSphereLabel;
		compCCILabel = new Label( responseText );
		Container boxCCI = new Panel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
		boxCCI.add( compCCILabel );
		infoPanel.add( boxCCI );

		//-----------------------Voice Version check------------------------------------//
    int vsRetCode = isVSInstalled(wiz);
    // Cleared so that an unexpected code leaves the status empty, which is drawn in red.
    status = "";
    switch (vsRetCode)
		{
			case FAIL:
            ++errorCounter;
				status = StrFail;
				// Default text is the version plus "installed"; for a version of "0" the text is
				// rebuilt from whichever other product is found first, checking
				// isSpeechTechInstalled before isWVSVRInstalled.
				responseText = installedVersion + MsgResources.getString("prodinstalled");
        // Tested by prefix in this order: "0", "1.0", "2.0", "1.5", then anything else; for
        // example "1.5.1" with serverInstalled true picks the server uninstall message, and "4.0"
        // falls to the generic message.
        if (installedVersion.startsWith("0"))
        {
          if (isSpeechTechInstalled(wiz))
          {
            String instVer = SpeechTechInstalledVer();
            responseText= "SpeechTech_" + instVer + MsgResources.getString("prodinstalled");
            uninstallMsg = MsgResources.getString("verxxUninstallMsg");
          }
          else if (isWVSVRInstalled(wiz))
          {
            String instVer = WVSVRInstalledVer();
            responseText= "WVS_for_VR_" + instVer + MsgResources.getString("prodinstalled");
            uninstallMsg = MsgResources.getString("verxxUninstallMsg");
          }
        }
        else if (installedVersion.startsWith("1.0"))
        {
          uninstallMsg = MsgResources.getString("ver10UninstallMsg");
        }
			  else if (installedVersion.startsWith("2.0"))
			  {
          uninstallMsg = MsgResources.getString("ver20UninstallMsg");
        }
			  else if (installedVersion.startsWith("1.5"))
        {
          if (serverInstalled)
          {
            uninstallMsg = MsgResources.getString("srvver15UninstMsg");
          }
          else
          {
			      uninstallMsg = MsgResources.getString("verxxUninstallMsg");
          }
			  }
			  else
			  {
            uninstallMsg = MsgResources.getString("verxxUninstallMsg");
        }
				break;

			case PASS:
				status = StrPass;
				responseText = MsgResources.getString("prodnotinstalled");
				break;

			// Only a version starting with "3.1" reaches here; it shows a reinstall warning and
			// counts in errorCounter but does not disable the buttons.
			case WARN:
            ++errorCounter;
				status = StrWarn;
				responseText = installedVersion + MsgResources.getString("prodinstalled");
        uninstallMsg = MsgResources.getString("reinstallWarning");
        break;

			default:
				break;
		}

		//add status text
		Container boxVersionStatus = new Panel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
		Component compVersionStatus = new Label( status );
		compVersionStatus.setFont(new Font("Monospaced", Font.BOLD | Font.ITALIC, 11));
		if (status.equals(StrPass))
			compVersionStatus.setForeground( new Color (0, 127, 0) );
		else
			compVersionStatus.setForeground( Color.red );
		boxVersionStatus.add( compVersionStatus );

    // The label depends only on the version prefix: "1.5" picks the server or SDK label by
    // serverInstalled, and every other value, including "0", uses the combined label.
    if (installedVersion.startsWith("1.5"))
    {
      if (serverInstalled)
      {
        strWebSphereLabel = MsgResources.getString("srvlabel");
      }
      else
      {
        strWebSphereLabel = MsgResources.getString("sdklabel");
      }
    }
    else
    {
      strWebSphereLabel = MsgResources.getString("srvsdklabel");
    }


		Component compVersionLabel = new Label(strWebSphereLabel );
		boxVersionStatus.add( compVersionLabel);
		infoPanel.add( boxVersionStatus );

		//add response text
		Label compStrWebSphereLabel = new Label ( responseText );
		Container boxVersion = new Panel( new FlowLayout( FlowLayout.LEFT, 1, 1 ) );
		boxVersion.add( compStrWebSphereLabel );

		infoPanel.add( boxVersion );
		
		//add the infoPanel into the Content panel
		ContentPanel.add( infoPanel, BorderLayout.NORTH );


    // Placeholder; it is replaced in both branches below.
    FlowLabel errorMsgLabel = new FlowLabel(" ");
    //--------------------Warning and error msgs -----------------------//
    
    //added error messages to errMsgPanel
		Container errMsgPanel = new Panel( new BorderLayout() );
    Container box = new Panel( new BorderLayout() );
    // With any failure or warning the OS message errMsg is shown, which is empty when the OS check
    // passed; the other checks' messages appear in their own labels below.
    if (errorCounter == 0)
    {
      String InstOKMsg =MsgResources.getString("instOKMessage");
      errorMsgLabel = new FlowLabel(InstOKMsg);
      errorMsgLabel.setFont(new Font("Helvitica", Font.PLAIN, 11));
    }
    else
    {
	    errorMsgLabel = new FlowLabel(errMsg);
      errorMsgLabel.setFont(new Font("Helvitica", Font.PLAIN, 11));
    }

    box.add( errorMsgLabel, BorderLayout.CENTER);
    errMsgPanel.add(box, BorderLayout.NORTH );

    // ViaVoice message
    Container box2 = new Panel( new BorderLayout() );
    // Empty unless the prior-product check at 293 failed.
    errorMsgLabel = new FlowLabel(MsgCCINonSupport);
    errorMsgLabel.setFont(new Font("Helvitica", Font.PLAIN, 11));
    box2.add( errorMsgLabel, BorderLayout.CENTER );
    errMsgPanel.add(box2, BorderLayout.CENTER);

    // uninstall message and JRE message
    Container UninstWarnPanel = new Panel( new BorderLayout() );
    // The uninstall message goes in the centre and the JRE message below it; either may be empty.
    errorMsgLabel = new FlowLabel(uninstallMsg);
    errorMsgLabel.setFont(new Font("Helvitica", Font.PLAIN, 11));
    UninstWarnPanel.add( errorMsgLabel, BorderLayout.CENTER );

    errorMsgLabel = new FlowLabel(jreErrMsg);
    errorMsgLabel.setFont(new Font("Helvitica", Font.PLAIN, 11));
    UninstWarnPanel.add( errorMsgLabel, BorderLayout.SOUTH );
	  errMsgPanel.add(UninstWarnPanel, BorderLayout.SOUTH);
	  
		//add the warning msgs panel and the content panel to the object
		ContentPanel.add( errMsgPanel, BorderLayout.SOUTH );
		getContentPane().add( ContentPanel, BorderLayout.CENTER );

		// Navigation is blocked only for OS errors, a failed version check, a prior product, or a
		// JRE outside vendor and "1.3" prefix. This JRE test is looser than the one at 236, so a
		// same-vendor "1.3.0" shows FAIL above yet leaves the buttons enabled. WARN results never
		// disable them.
		if ((retCode == NTSPERROR) || (retCode == W2KSPERROR) || (retCode == OSERROR) || !jreVer.startsWith("1.3") || !jreVendor.equals("Sun Microsystems Inc.") || (vsRetCode == FAIL) || (VVInstalled) )
				disableButtons( evt );
		else
				enableButtons( evt );
	
	}   


  /**
   * Reads the product version from the ProductInfo service, then queries registry values with the
   * external tool. When the version is "0" it reads a counter, and if that counter is "0" it
   * deletes a registry key, so this check has a side effect. Otherwise it reads a release value.
   * Result: false for an empty or "0" value, true for any other value except the one matched at
   * 554, which needs a non-empty product version to return true.
   */
  public boolean isVVInstalled(Wizard wiz)
  {
            
    String version = "";
    String ctrValue = "";
    String verValue = "";
    Runtime rt = Runtime.getRuntime();
    int exitStat = 0;
    Process proc = null;
    String[] regQueryCounters = new String[]
    { ".\\install\\tools\\regquery",     "-root",
    "HKEY_LOCAL_MACHINE", "-key",
    "\"Software\\IBM\\VoiceType\\Install\\Counters\"", "-value",
    "ProductCtr" };

    String[] regQueryVersionRelease = new String[]
    { ".\\install\\tools\\regquery",     "-root",
    "HKEY_LOCAL_MACHINE", "-key",
    "\"Software\\IBM\\VoiceType\\Install\\Version\"", "-value",
    "Release" };

    String[] regQueryProductVer = new String[]
    { ".\\install\\tools\\regquery",     "-root",
    "HKEY_LOCAL_MACHINE", "-key",
    "\"Software\\IBM\\ViaVoice Product\\Install\"", "-value",
    "Version" };
      
      // If the service lookup fails, version stays "" rather than "0", so the release query in the
      // else branch runs instead of the counter query.
      try
      {
      GenericCustomService pi = (GenericCustomService) wiz.getServices().getService( "ProductInfo");
      version = (String) pi.invokeMethod( "getInstalledVersion", null, null );
      }
      catch (Exception e)
		  {
				logEvent(this, "err", e);
		  }
      
          try
          {
          proc = rt.exec(regQueryProductVer);
          // The tool's exit status is stored but never consulted; the reply text alone decides the
          // outcome, and it is read only after the process exits.
          exitStat = proc.waitFor();
          verValue = new String(getKeyValue( proc.getInputStream()) );
          if (version.equals("0") )
          {
            proc = rt.exec(regQueryCounters);
            exitStat = proc.waitFor();
            ctrValue = new String(getKeyValue( proc.getInputStream()) );
            if (ctrValue.equals("0"))
            {
                  String[] regDel= new String[]
                            { ".\\install\\tools\\regdelete",     "-root",     "HKEY_LOCAL_MACHINE",
                          "-parent", "\"Software\\IBM\"", "-key", "VoiceType" };
                  proc = rt.exec(regDel);
                  exitStat = proc.waitFor();
            }
          }
          else
          {
            proc = rt.exec(regQueryVersionRelease);
            exitStat = proc.waitFor();
            ctrValue = new String(getKeyValue( proc.getInputStream()) );
          }
        }
        catch (Exception e)
		    {
				  logEvent(this, "err", e);
		    }
          // Not-found replies from getKeyValue are normalized to "" so the tests below treat them
          // as absent.
          if (isNotFound(ctrValue)) ctrValue = "";
          if (isNotFound(verValue)) verValue = "";
          if(ctrValue.equals("0") || ctrValue.equals("") || ctrValue.equals(null) ) return false;
          if( !ctrValue.equals("7.0.0.10") ) return true;
          if( verValue.equals("") || verValue.equals(null) ) return false;
          return true;
	  }

  public int isVSInstalled( Wizard wiz )
  {
      try
      {
      GenericCustomService pi = (GenericCustomService) wiz.getServices().getService( "ProductInfo");
      //retrieve the currently installed version; "0" if not installed
      installedVersion = (String) pi.invokeMethod( "getInstalledVersion", null, null );
      serverInstalled = ((Boolean) pi.invokeMethod( "isServerInstalled", null, null )).booleanValue();
   	  }
      catch (Exception e)
		  {
				logEvent(this, "err", e);
		  }
      // Only "0" with neither other product present returns PASS, and only a "3.1" prefix returns
      // WARN; every other value, including "" and the prefixes tested at 599, returns FAIL.
      if (installedVersion.equals("0"))
      { // installedVersion is not installed check for Speech Technology 2.x and WVS/VR
        if (isSpeechTechInstalled(wiz) || isWVSVRInstalled(wiz))
        {  // Speech Technology or WVS/VR is installed return 4
          return FAIL;
        } 
        else
        { // return 2
          return PASS;
        }
      }
      else if (installedVersion.startsWith("1.0") )
      { // installedVersion 1.0   return 4 
        return FAIL;
      }
      else if (installedVersion.startsWith("1.5") )
      { // installedVersion 1.5   return 4 
        return FAIL;
      }
      else if (installedVersion.startsWith("2.0") )
      { // installedVersion 2.0   return 4 
        return FAIL;
      }
      else if (installedVersion.startsWith("3.1") )
      { // installedVersion 3.1   return 1 
        return WARN;
      }
      else if (installedVersion.startsWith("Cisco_2.0") || installedVersion.startsWith("Dialogic_2.0"))
      { // Cisco or Dialogic 2.0   return 4 
        return FAIL;
      }
      else
      { // any other version   return 4 
        return FAIL;
      }
  }
 
  // Check for installation of Speech Technology 2.x
  public boolean isSpeechTechInstalled(Wizard wiz)
  {
    String majorMiner = "";
    String pathname = "";
		try
		{
			// Uses the passed wizard's services, whereas the matching version reader at 643 uses
			// this panel's own getServices.
			WizardServices services = wiz.getServices();
			Win32RegistryService win32RegistryService = (Win32RegistryService)services.getService("win32RegistryService");
    	majorMiner = win32RegistryService.getStringValue(4,
    							"SOFTWARE\\IBM\\Voice Server\\SpeechTechnology",
								"Version", false);
    	// Matches a leading "2." only: "2.1" is true, while "20.0" and "3.0" are false. A
    	// ServiceException gives false; other exceptions propagate to the caller.
    	if (majorMiner.startsWith("2."))
      { // installedVersion starts with 2.  return true 
        return true;
      }
    	else
      {
        return false;
      }
    }
		catch (ServiceException e)
		{
			return false;
		}
  }

  // Returns the installed Speech Technology 2.x version, or "" if none
  public String SpeechTechInstalledVer()
  {
    String majorMiner = "";
    String pathname = "";
		try
		{
			WizardServices services = getServices();
			Win32RegistryService win32RegistryService = (Win32RegistryService)services.getService("win32RegistryService");
		    majorMiner = win32RegistryService.getStringValue(4,
    							"SOFTWARE\\IBM\\Voice Server\\SpeechTechnology",
								"Version", false);
    	// Returns the raw registry value so createUI can show it in the product row; any value the
    	// check at 621 would reject yields "".
    	if (majorMiner.startsWith("2."))
     	{ // installedVersion starts with 2.  return it
       	return majorMiner;
        }
    	else
        {
        	return "";
        }
    }
		catch (ServiceException e)
		{
			return "";
		}
  }

  public boolean isWVSVRInstalled(Wizard wiz)
  { 
    String majorMiner = "";
    String pathname = "";
		try
		{
			WizardServices services = wiz.getServices();
			Win32RegistryService win32RegistryService = (Win32RegistryService)services.getService("win32RegistryService");
    	majorMiner = win32RegistryService.getStringValue(4,
    							"SOFTWARE\\IBM\\Voice Server\\VoiceResponse",
								"Version", false);
	    // Accepts values starting with "2." or "3."; for example "3.1" is true and "4.0" is false.
	    if ( majorMiner.startsWith("2.") || majorMiner.startsWith("3."))
      { // WVS/VR installedVersion starts with 2.x or 3.x return true 
        return true;
      }
    	else
      {
        return false;
      }
    }
		catch (ServiceException e)
		{
		  return false;
		}
  }

  public String WVSVRInstalledVer()
  {   
    String majorMiner = "";
    String pathname = "";
		try
		{
			WizardServices services = getServices();
			Win32RegistryService win32RegistryService = (Win32RegistryService)services.getService("win32RegistryService");
    	majorMiner = win32RegistryService.getStringValue(4,
    							"SOFTWARE\\IBM\\Voice Server\\VoiceResponse",
								"Version", false);
			// Applies the same prefix test as isWVSVRInstalled, so the version shown at 346 agrees
			// with that check.
			if (majorMiner.startsWith("2.") || majorMiner.startsWith("3."))
      { // installedVersion starts with 2.x or 3.x return it 
        return majorMiner;
      }
    	else
      {
        return "";
      }
    }
		catch (ServiceException e)
		{
			return "";
		}
  }

  /**
   * Reads whatever the stream reports as available; a not-found reply is returned unchanged for
   * callers to test with isNotFound. Any other reply yields the trimmed text after the first '=',
   * so "X= abc " gives "abc". A reply with no '=', or with '=' as its first character, yields "".
   * Read errors are swallowed, and an empty reply returns "".
   */
  public String getKeyValue(InputStream in) 
  {

			String cReturn = "";

	    try 
	    {
	        // available() counts only bytes already buffered, so output that has not yet arrived
	        // is not read.
	        int dataSize = in.available();

	        if (dataSize > 0)
	        {
	            // read the data into an array
	            InputStreamReader reader = new InputStreamReader(in);
	            // extra byte for string terminator blank
	            char[] data = new char[dataSize+1];
	            int read = reader.read(data, 0, dataSize);

	            // build the string
	            cReturn = new String(data, 0, read);
	        }
	    }
	    catch (Exception e) {}


	    if (isNotFound(cReturn))
	    {
	        return (cReturn);
	    }

			String cReturnValue = "";

			int n = cReturn.indexOf ('=');
			if (n > 0)
			{
				cReturnValue = cReturn.substring (n + 1, cReturn.length());
				cReturnValue = cReturnValue.trim();
			}  

			return (cReturnValue);
	}

	// The registry tools' reply when the key or value is absent; getKeyValue returns it as it is.
	static boolean isNotFound(String reply)
	{
	    // Matches by prefix or suffix, so replies with leading text before the prefix still count
	    // when they end with the suffix.
	    return reply.startsWith("KEY NOT FOUND") || reply.endsWith("Not Found");
	}


	// checks the operating system; on Windows 2000 also checks the service pack level
	
	protected int checkOS()
	{
    // Results are limited to PASS, WARN and OSERROR. Any non-Windows name, any "Windows NT" name,
    // and any other Windows name such as "Windows XP" give OSERROR. Only names starting with
    // "Windows 2000" reach the service pack check.
    int retCode = PASS;
		String osName = System.getProperty("os.name");
		OsNameString = new String(osName);

		if (!osName.startsWith("Windows"))
    // not windows.
			retCode = OSERROR;
		else if (osName.startsWith("Windows 2000"))
    {
      // A FAIL from check2ksp2 becomes WARN, so a Windows 2000 system without the required service
      // pack, or one whose registry query failed, warns without disabling the buttons.
      retCode = check2ksp2();
      switch (retCode)
      {
          case PASS:
              return PASS;
          case WARN:
              return WARN;
          case FAIL:
              return WARN;
          default:
              return OSERROR;
      }
    }
		else if (osName.startsWith("Windows NT"))
    {
        return OSERROR;
    }
		else
    {
        retCode = OSERROR;
    }
		return retCode;
	}

  protected int check2ksp2()
  {
    String strServicePack = "";
    String[] regQueryCSDVersion = new String[]
      { ".\\install\\tools\\regquery",  "-root",  "HKEY_LOCAL_MACHINE",  "-key",  "\"SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\"",  "-value",  "CSDVersion" };
    String[] regQueryWindows2kHotfixQ246009 = new String[]
      { ".\\install\\tools\\regquery",  "-root",  "HKEY_LOCAL_MACHINE",  "-key",  "\"SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Hotfix\\Q246009\"" };

    String osVersion = System.getProperty("os.name");
    strServicePack = "";
    // Requires an exact name match, although checkOS matched by prefix; for example "Windows 2000
    // Server" returns FAIL here, which checkOS turns into WARN.
    if( !osVersion.equals("Windows 2000") )
    {
      return FAIL;
    }
    
    try
    {
      int servicePackLevel = 0;
      Runtime rt = Runtime.getRuntime();
      Process proc = rt.exec(regQueryCSDVersion);
      int exitStatus = proc.waitFor();
      String regReturn = getKeyValue(proc.getInputStream());
      // The raw reply is appended to the OS detail text before it is parsed, so the row shows the
      // service pack text even when the level is too low.
      OsNameString = OsNameString + (new String((" " + regReturn)));
      // Requiring an index above zero means a reply that begins with "Pack" is treated as having
      // no service pack.
      int indexOfPack = regReturn.indexOf("Pack");
      if( indexOfPack > 0)
      {
        // Skips "Pack" plus one separator character. For example, "Service Pack 3" has "Pack" at
        // index 8, so the text from index 13 is "3", which gives PASS. Level 1 gives WARN and 0
        // gives FAIL. Non-numeric text throws, is caught, and returns FAIL.
        servicePackLevel = Integer.parseInt(regReturn.substring(indexOfPack + 5, regReturn.length()));
        if( servicePackLevel >= 2 )
        {
          return PASS;
        }
        else if( servicePackLevel == 1 )
        {
          return WARN;
        }
        else
        {
          return FAIL;
        }

      }
    }
    catch (Exception e)
    {
      Debug.print("Error retrieving Windows Version.");
    }
    return FAIL;
  }

	/**
	 * Applies only when os.version is exactly "4.0", and appends that version to OsNameString even
	 * when it returns false. Above level 6 it returns true. At exactly 6 it also requires the
	 * hotfix key to exist and then appends "a". Any lower level, missing "Pack" text, or absent
	 * key returns false. A parse error is caught and returns false.
	 */
	protected boolean checkSP6a()
	{
    String strServicePack = "";
		boolean SP6aInstalled = false;
		String[] regQueryCSDVersion = new String[]
		{ ".\\install\\tools\\regquery",  "-root",  "HKEY_LOCAL_MACHINE",  "-key",  "\"SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\"",  "-value",  "CSDVersion" };
		String[] regQueryWindowsNT4SP6HotfixQ246009 = new String[]
		{ ".\\install\\tools\\regquery",  "-root",  "HKEY_LOCAL_MACHINE",  "-key",  "\"SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion\\Hotfix\\Q246009\"" };

		String osVersion = System.getProperty("os.version");
		strServicePack = "";
    OsNameString = OsNameString + (new String((" " + osVersion)));
   	if( !osVersion.equals("4.0") )
	{
		return false;
	}
		
				try
				{
					int servicePackLevel = 0;
	        Runtime rt = Runtime.getRuntime();
	        Process proc = rt.exec(regQueryCSDVersion);
	        int exitStatus = proc.waitFor();
	        String regReturn = getKeyValue(proc.getInputStream());
          OsNameString = OsNameString + (new String((" " + regReturn)));
	        int indexOfPack = regReturn.indexOf("Pack");
	        if( indexOfPack > 0)
	        {   
	            servicePackLevel = Integer.parseInt(regReturn.substring(indexOfPack + 5, regReturn.length()));
	            if( servicePackLevel > 6 )
	            {
	                SP6aInstalled = true;
	            }
	            else if( servicePackLevel == 6 )
	            {
	                // Queries the key without a -value argument, so only the presence of the key
	                // is tested, not any value inside it.
	                proc = rt.exec(regQueryWindowsNT4SP6HotfixQ246009);
	                exitStatus = proc.waitFor();
	                regReturn = getKeyValue(proc.getInputStream());
	                if( regReturn.trim().startsWith("KEY NOT FOUND") )
	                {
	                	SP6aInstalled = false;
	                	return false;
	                }
                    OsNameString = OsNameString + (new String("a"));
	      
	                SP6aInstalled = true;
	      
	            }
	            else
	            {
	                SP6aInstalled = false;
	                return false;
	            }
	   
	        }
	        else
	        {
	            SP6aInstalled = false;
	            return false;
	        }
	    }
	    catch (Exception e)
            {
				Debug.print("Error retrieving Windows Version.");
	    }
	    return SP6aInstalled;
	}

}
