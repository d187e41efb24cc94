/*
 * Removes the installed product tree piece by piece: it resolves the install location, builds the
 * two speech-engine directory paths from resource-bundle names, then deletes known subdirectories
 * and files one at a time before removing the install root itself. Each deletion has its own try
 * block, so a failure on one entry does not stop the ones after it. The outer try only catches
 * failures from path resolution and service lookup, which happen before any deletion starts.
 */
package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.system.SystemUtilService;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Clean Stage Product files
**/
public class CleanInstallDir extends WizardAction
{
  public void execute( WizardBeanEvent evt )
  {
    // Get an access to the resources
    // (messages), language specific
    ResourceBundle bundle = ResourceBundle.getBundle( "com.ibm.vxml.install.beans.MsgResources",
                                                      Locale.getDefault() );

    // The status text is set before any deletion, so the wizard shows the update message while the
    // slow removals run.
    getState().setStatusDescription( bundle.getString( "SystemUpdateMsg" ) );

    try
    {
      // Resolves the product's absolute install location through the wizard's string resolver; for
      // example, if it resolves to C:\WVS and the bundle's ViaVoiceCCDir entry is ViaVoice,
      // VoiceTypeDir becomes C:\WVS\ViaVoice.
      String mainDir = resolveString("$P(absoluteInstallLocation)");
      String OutloudDir = mainDir + "\\" + bundle.getString( "ViaVoiceOutloudDir" );
      String VoiceTypeDir = mainDir + "\\" + bundle.getString( "ViaVoiceCCDir" );

      SystemUtilService systemUtilService =
         (SystemUtilService)getService( "systemUtilService" );

      // Delete the installed files; failures of single entries are ignored
      String libDir = resolveString("$D(lib)");

      // One file service instance is fetched here and reused for every deletion below.
      FileService fileService =(FileService)getService( "fileService" );

      try
      {
        fileService.deleteDirectory(mainDir + "\\lib", false, true);
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteDirectory(mainDir + "\\bin", false, true);
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteDirectory(mainDir + "\\samples", false, true);
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteDirectory(mainDir + "\\jmf2.0", false, true);
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteDirectory(mainDir + "\\docs", false, true);
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteDirectory(mainDir + "\\uninstall", false, true);
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteDirectory(mainDir + "\\license", false, true);
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteDirectory(VoiceTypeDir, false, true);
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteDirectory(OutloudDir, false, true);
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteFile(mainDir + "\\envsetup.bat");
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteFile(mainDir + "\\envsetup.properties");
      }
      catch (Exception boo)
      {
      }

      try
      {
        // This file is removed from the directory resolved from $D(lib), not from mainDir, so the
        // final removal of mainDir does not reach it.
        fileService.deleteFile(libDir + "\\setnote.cpl");
      }
      catch (Exception boo)
      {
      }

      try
      {
        fileService.deleteFile(mainDir + "\\install.log");
      }
      catch (Exception boo)
      {
      }

      try
      {
        // The install root is removed last, after each named child directory and file has already
        // been attempted.
        fileService.deleteDirectory(mainDir, false, true);
      }
      catch (Exception boo)
      {
      }
    }
    catch( Exception e )
    {
      // Only reached when resolving paths, reading bundle entries or obtaining services throws,
      // because every deletion swallows its own exception.
      logEvent( this, "err", e );
    }
  }
}
