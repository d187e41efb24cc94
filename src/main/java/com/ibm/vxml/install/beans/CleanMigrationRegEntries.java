package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.custom.GenericCustomService;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Runs the migration registry cleanup tool
**/
public class CleanMigrationRegEntries extends WizardAction
{
  /**
   * Runs the migration cleanup tool and waits for it. The tool path is relative, so it resolves
   * against the working directory of the wizard process, not against targetDirName.
   */
  public void execute( WizardBeanEvent evt )
  {
    // Get an access to the resources
    // (messages), language specific
    ResourceBundle bundle = ResourceBundle.getBundle( "com.ibm.vxml.install.beans.MsgResources",
                                                      Locale.getDefault() );

    String dialogMsg   = "";
    String targetDirName = "";

    String [] what2delete = { "" };

    Runtime r = Runtime.getRuntime();
    String[] cmd = null;

    try
    {
      // Get an access to the product.info custom service
      GenericCustomService service = (GenericCustomService)getWizard().getServices().getService( "ProductInfo" );

      // get the product location
      targetDirName = (String)service.invokeMethod( "getProductDestination", null, null );

      // Get the short path name
      targetDirName = ShortPath.getShortPath( targetDirName, "" );
    }
    catch( Exception err )
    {
      logEvent( this, "err", err );
    }

    // This is a separate try from the lookup above, so the tool still runs when the product
    // destination cannot be read.
    try
    {
      // delete the registry entry:
      cmd = new String[1];
      cmd[0] = ".\\install\\tools\\migrationregdelete";
      Process proc = r.exec(cmd);
      // Blocks until the tool exits, so later actions see its changes.
      int cpx = proc.waitFor();
    }
    catch( Exception e )
    {
      logEvent( this, "err", e );
    }


  }
}
