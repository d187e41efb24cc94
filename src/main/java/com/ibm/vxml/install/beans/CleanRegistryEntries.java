/*
 * Removes the product's Windows registry entries by running an external regdelete tool from the
 * product's uninstall directory, once per key or value. The install location comes from the
 * ProductInfo custom service and is kept in destName. Each call waits for the tool to exit before
 * the next starts, so deletions run strictly in sequence. The exit code is stored in cpx but never
 * tested, so a failed deletion does not stop the sequence, while any thrown exception skips all
 * remaining deletions and is logged. Two environment values are removed only when the operating
 * system reports itself as Windows NT or Windows 2000.
 */
package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.custom.GenericCustomService;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Removes Win32 registry entries that was added for WebSphere Voice Server
**/
public class CleanRegistryEntries extends WizardAction
{
  /**
   * Holds the install location; it stays empty until execute reads it from ProductInfo and
   * converts it to a short path.
   */
  String destName = "";

  public void execute( WizardBeanEvent evt )
  {
    String [] what2delete = { "" };

    try
    {
      // Get an access to the product.info custom service
      GenericCustomService service = (GenericCustomService)getWizard().getServices().getService( "ProductInfo" );

      // get the product name:
      String product_name = (String)service.invokeMethod("getProductName", null, null);
      String product_version = (String)service.invokeMethod("getProductVersion", null, null);

      // get the product location
      destName = (String)service.invokeMethod( "getProductDestination", null, null );

      // Get the short path name
      destName = ShortPath.getShortPath( destName, destName );

      // Get an access to the resources
      // (messages), language specific
      ResourceBundle bundle = ResourceBundle.getBundle( "com.ibm.vxml.install.beans.MsgResources",
                                                        Locale.getDefault() );

      Runtime r = Runtime.getRuntime();  // Get the current Runtime
      Process proc;
      int cpx;

      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_LOCAL_MACHINE",
                                     "-parent", "\"Software\"",
                                     "-key", "IBM_REGISTER"});
      // Blocking on waitFor keeps the tool runs from overlapping, so each deletion finishes before
      // the next one starts.
      cpx = proc.waitFor();

      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_LOCAL_MACHINE",
                                     "-parent", "\"Software\\IBM\"",
                                     "-key", "ViaVoice"});
      cpx = proc.waitFor();

      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_LOCAL_MACHINE",
                                     "-parent", "\"Software\\IBM\"",
                                     "-key", "\"ViaVoice Outloud 5.0\""});
      // The key name contains spaces, so it is passed with literal double quotes as part of the
      // argument string, as are the parent paths.
      cpx = proc.waitFor();

      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_LOCAL_MACHINE",
                                     "-parent", "\"Software\\IBM\"",
                                     "-key", "VoiceType"});
      cpx = proc.waitFor();

      // Same key as the previous call but under HKEY_CURRENT_USER, which only affects the profile
      // of the user running this action.
      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_CURRENT_USER",
                                     "-parent", "\"Software\\IBM\"",
                                     "-key", "VoiceType"});
      cpx = proc.waitFor();

      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_LOCAL_MACHINE",
                                     "-parent", "\"Software\\IBM\"",
                                     "-key", "\"WebSphere Voice Server SDK\""});
      cpx = proc.waitFor();

      // Uses -value instead of -key, so the named value IBMVSUPDATE is removed from RunOnce and
      // the RunOnce key itself is left in place.
      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_LOCAL_MACHINE",
                                     "-parent", "\"Software\\Microsoft\\Windows\\CurrentVersion\\RunOnce\"",
                                     "-value","IBMVSUPDATE"});
      cpx = proc.waitFor();

      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_LOCAL_MACHINE",
                                     "-parent", "\"Software\\IBM\"",
                                     "-key", "VoiceType"});
      cpx = proc.waitFor();

      // No -key or -value is given here; only the parent under HKEY_CLASSES_ROOT is passed to the
      // tool.
      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_CLASSES_ROOT",
                                     "-parent", "\"vxmlfile\""});
      cpx = proc.waitFor();

      proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_CLASSES_ROOT",
                                     "-parent", "\".vxml\""});
      cpx = proc.waitFor();

      String os_name = System.getProperty("os.name");
      // The comparison is exact and case-sensitive; for example, an os.name of Windows XP skips
      // both environment-value deletions.
      if (os_name.equals("Windows NT") || os_name.equals("Windows 2000"))
      {
        proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_LOCAL_MACHINE",
                                     "-parent", "\"SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\"",
                                     "-value", "IBMVS"});
        cpx = proc.waitFor();

        proc = r.exec(new String [] {  destName + "\\uninstall\\regdelete",
                                     "-root", "HKEY_LOCAL_MACHINE",
                                     "-parent", "\"SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\"",
                                     "-value", "CITRINE_COMPATIBILITY"});
        cpx = proc.waitFor();
      }
    }
    catch( Exception e )
    {
      // Any exception from the service lookup, exec or waitFor lands here, and the deletions after
      // the failing call are not attempted.
      logEvent( this, "err", e );
    }

  }
}
