package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Copy license files from the lap directory in temp to
 * the install directory
 */

public class CopyLicenseFiles extends WizardAction
{
  /**
   * Copies the files in the temporary lapdir\license folder into license under the install
   * directory, then removes all of lapdir. Nothing happens when the license folder is absent.
   */
  public void execute( WizardBeanEvent evt )
  {
    ResourceBundle bundle = ResourceBundle.getBundle( "com.ibm.vxml.install.beans.MsgResources",
                                                      Locale.getDefault() );
    getState().setStatusDescription( bundle.getString( "SystemUpdateMsg" ) );

    String javadir = System.getProperty("java.home");

    // Get the new add lap directory (in tmp)
    String tmpdir = System.getProperty("java.io.tmpdir");
    // For java.io.tmpdir "C:\Temp" this is "C:\Temp\lapdir", and the files are read from
    // "C:\Temp\lapdir\license\".
    String targetdir = tmpdir + "\\lapdir";

    // Get the new install directory
    String installDirName = resolveString("$P(absoluteInstallLocation)");

    // Make sure the install directory is 8.3 format.
    installDirName = ShortPath.getShortPath( installDirName, "" );
    // Trimmed so that stray spaces do not end up inside the license paths built from it.
    installDirName = installDirName.trim();

    String ViaVoiceInstallDir = installDirName + "\\"
              + bundle.getString( "ViaVoiceCCDir" );

    try
    {
      FileService fs = (FileService)getService( "fileService" );
      // determine if lap directory exist in the temp dir:
      if (fs.fileExists(targetdir + "\\license\\"))
      {
        File dir = new File(targetdir + "\\license\\");
        // list() returns null when the path cannot be read as a directory. The length access then
        // throws into the catch below.
        String [] fileList = dir.list();
        int lsize = fileList.length;

        // create the license dir. in the installation dir:
        fs.createDirectory(installDirName + "\\license");
        // copy the license files:
        for (int x=0;x<lsize;x++)
        {
          fs.copyFile(targetdir + "\\license\\" +  fileList[x], installDirName + "\\license\\" + fileList[x], true);
        }
        // Reached only after every copy succeeds. A failed copy jumps to the catch and leaves
        // lapdir in place.
        fs.deleteDirectory( targetdir, false, true);
      }
    }
    catch( Exception e )
    {
      logEvent( this, "err", e );
    }
  }
}
