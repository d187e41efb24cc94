package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.custom.GenericCustomService;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Creates the base Win32 registry default entries for ViaVoice Base
**/
public class AddEngineWinRegistryKey extends WizardAction
{
  /**
   * Creates the registry keys under SOFTWARE and fills them with default directory, audio device
   * and version values built from the product destination. Any failure inside the try stops the
   * remaining writes and is only logged. Keys and values written before the failure stay in place.
   */
  public void execute( WizardBeanEvent evt )
  {
    // The bundle must provide the ViaVoiceCCDir key. All getString calls run before the first
    // createKey, so a missing key throws before anything is written to the registry.
    ResourceBundle bundle = null;
    String bundleName = "com.ibm.vxml.install.beans.MsgResources";
    String dialogMsg   = "";

    // Get the resources properties object
    bundle = ResourceBundle.getBundle( bundleName,
                                       Locale.getDefault() );
    // Get an access to the properties in bean/resources file.
    InstallResources ires = new InstallResources();

    // Starts empty and is replaced by the short form of the product destination. Every directory
    // string below begins with it.
    String targetDirName = "";

    // All path strings are built before the first registry call, so a failing service lookup or
    // bundle read leaves the registry untouched.
    try
    {
      // Get an access to the product.info custom service
      GenericCustomService service =
        (GenericCustomService)getWizard().getServices().getService( "ProductInfo" );

      // get the product location
      targetDirName = (String)service.invokeMethod( "getProductDestination",
                                                    null,
                                                    null );

      // Get the short path name
      targetDirName = ShortPath.getShortPath( targetDirName, "" );

      // get the product name:
      String product_name_and_version = (String)service.invokeMethod("getProductName",
                                                                     null,
                                                                     null);

      // Get the ViaVoice Directories:
      String ViaVoice_Bin_Dir = targetDirName + "\\"
                + bundle.getString( "ViaVoiceCCDir" ) + "\\Bin";
      // Each directory is targetDirName, a backslash, the ViaVoiceCCDir bundle value and a suffix.
      // With targetDirName "C:\PROGRA~1\APP" and a bundle value "VV", this gives
      // "C:\PROGRA~1\APP\VV\Temp".
      String ViaVoice_Temp_Dir = targetDirName + "\\"
                + bundle.getString( "ViaVoiceCCDir" ) + "\\Temp";
      String ViaVoice_Help_Dir = targetDirName + "\\"
                + bundle.getString( "ViaVoiceCCDir" ) + "\\Help";
      // %L is stored literally. Nothing in this class replaces it, so the SpeechBar, Map and
      // Topics paths reach the registry with the placeholder still in them.
      String ViaVoice_SpeechBar_Dir = targetDirName + "\\"
                + bundle.getString( "ViaVoiceCCDir" ) + "\\Vocabs\\Langs\\%L\\SpeechBar";
      String ViaVoice_Map_Dir = targetDirName + "\\"
                + bundle.getString( "ViaVoiceCCDir" ) + "\\Vocabs\\Langs\\%L\\Map";
      String ViaVoice_Topics_Dir = targetDirName + "\\"
                + bundle.getString( "ViaVoiceCCDir" ) + "\\Vocabs\\Langs\\%L\\Topics";
      // Base is the same prefix with no suffix. The Bin, Temp and Help paths are this value plus
      // one more segment.
      String ViaVoice_Base_Dir = targetDirName + "\\"
                + bundle.getString( "ViaVoiceCCDir" );

      // Get the Windows Registry Service.
      Win32RegistryService windowsRegistryService = (Win32RegistryService) getService( "win32RegistryService" );

      // Create the registry entries
      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM",                             // parent
                                        "VoiceType" );                               // key

      // Keys are created top-down: every parent path passed here was created by an earlier call,
      // starting with VoiceType. Any new key must come after the call that creates its parent.
      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType",                  // parent
                                        "Engine" );                                  // key

      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType",                  // parent
                                        "Audio" );                                  // key

      // Devices must exist before StdLineInJack and StdMicJack are created beneath it.
      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Audio",                  // parent
                                        "Devices" );                                  // key

      windowsRegistryService.createKey( 4,               // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices",            // parent
                                        "StdLineInJack" );                                     // key

      windowsRegistryService.createKey( 4,               // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices",            // parent
                                        "StdMicJack" );                                        // key

      // Directories, General and Version under Audio receive the directory, hardware and release
      // values that are set further down.
      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Audio",                  // parent
                                        "Directories" );                                     // key

      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Audio",                  // parent
                                        "General" );                                         // key

      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Audio",                  // parent
                                        "Version" );                                         // key

      // Control and its subkeys follow the same parent-before-child order as Audio above.
      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType",                  // parent
                                        "Control" );                                  // key

      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Control",               // parent
                                        "Directories" );                                 // key

      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Control",               // parent
                                        "Languages" );                                 // key

      // Engine\General, Control\Languages and Control\General are created here but receive no
      // values in this method.
      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Control",               // parent
                                        "General" );                                 // key

      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Engine",                  // parent
                                        "Directories" );                                     // key

      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Engine",                  // parent
                                        "General" );                                         // key

      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Engine",                  // parent
                                        "Languages" );                                         // key

      // EN_US is the only language key created, and no value is written into it here.
      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Engine\\Languages",                  // parent
                                        "EN_US" );                                         // key

      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType",                  // parent
                                        "Dictation" );                                  // key
      // Dictation needs its Directories subkey so that the Bin and Base values below have a key to
      // go into.
      windowsRegistryService.createKey( 4,     // Root
                                        "SOFTWARE\\IBM\\VoiceType\\Dictation",                  // parent
                                        "Directories" );                                  // key

      // Input Parameter Values:
      // win32RegistryService.ROOT               --> Registry root.
      // win32RegistryService.keyPath            --> Key path.
      // win32RegistryService.value              --> Name of the value
      // win32RegistryService.overwriteExisting  --> set to false is the value is already exists and want to keep it.
      // win32RegistryService.overwriteExisting  --> set to true if the value is already exists and want to overwrite it.
      // win32RegistryService.value              --> Value for the attribute

      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Engine\\Directories",             // Key path
                                             "Bin",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_Bin_Dir );                      // New Value

      // Engine\Directories and Dictation\Directories each get the same Bin and Base pair. A
      // changed path must be changed in both places.
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Engine\\Directories",             // Key path
                                             "Base",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_Base_Dir );                      // New Value

      // set32BitValue takes no keep-existing flag, unlike setStringValue, so the numeric entries
      // pass no choice about an existing value.
      windowsRegistryService.set32BitValue( 4,     // Root
                                                "SOFTWARE\\IBM\\VoiceType\\Dictation",             // Key path
                                                "UsageCtr",             // Value
                                                1 );                      // New Value

      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Dictation\\Directories",             // Key path
                                             "Bin",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_Bin_Dir );                      // New Value

      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Dictation\\Directories",             // Key path
                                             "Base",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_Base_Dir );                      // New Value

      // Both device keys get the same ten values. They differ only in AudioSetupDeviceType and
      // EnrollDeviceType, which are LineIn here and Microphone under StdMicJack.
      // DictationDeviceType is Microphone in both.
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "AudioDevInfoVersion",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "1.0");                      // New Value
      // An empty string is still written, so the value exists with no data rather than being
      // absent.
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "AudioSetupDevice",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "");                                         // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "AudioSetupDeviceType",             // Value
                                             false,                                            // Keep the existing(if any)
                                              "LineIn");                               // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "AudioSetupDisableRefresh",             // Value
                                              0);                      // New Value
      // The Java int -1 has all 32 bits set.
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "DefaultRecordLevel",             // Value
                                              -1);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "DictationDevice",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "AUDMME.DLL");                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "DictationDeviceType",             // Value
                                             false,                                            // Keep the existing(if any)
                                              "Microphone");                               // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "EnrollDevice",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "");                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "EnrollDeviceType",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "LineIn");                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdLineInJack",             // Key path
                                             "EnrollSamplingRate",             // Value
                                              8);                      // New Value

      // Mirror of the StdLineInJack block. Keep the two in step when a shared device value
      // changes.
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "AudioDevInfoVersion",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "1.0");                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "AudioSetupDevice",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "");                                         // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "AudioSetupDeviceType",             // Value
                                             false,                                            // Keep the existing(if any)
                                              "Microphone");                               // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "AudioSetupDisableRefresh",             // Value
                                              0);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "DefaultRecordLevel",             // Value
                                              -1);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "DictationDevice",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "AUDMME.DLL");                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "DictationDeviceType",             // Value
                                             false,                                            // Keep the existing(if any)
                                              "Microphone");                               // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "EnrollDevice",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "");                                              // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "EnrollDeviceType",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "Microphone");                                              // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Devices\\StdMicJack",             // Key path
                                             "EnrollSamplingRate",             // Value
                                              8);                      // New Value

      // Data here takes ViaVoice_Bin_Dir, while Data under Control\Directories below takes the
      // SpeechBar path.
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Directories",             // Key path
                                             "Data",             // Value
                                             false,                                        // Keep the existing(if any)
                                              ViaVoice_Bin_Dir);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Directories",             // Key path
                                             "Temp",             // Value
                                             false,                                        // Keep the existing(if any)
                                              ViaVoice_Temp_Dir);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "FirstTime",             // Value
                                              1);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "FirstTimeAudioAdjust",             // Value
                                              1);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "HwAvail",             // Value
                                              0);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "HwInst",             // Value
                                              0);                      // New Value
      // InputCard, OutputCard, MicOrLine and SpeechDelay are written as strings holding digits,
      // not as 32-bit values. Switching to set32BitValue would change the stored type that readers
      // of the key see.
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "InputCard",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "0");                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "InputDeviceType",             // Value
                                              0);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "MicOrLine",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "1");                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "MicPrototypes",             // Value
                                              0);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "MicType",             // Value
                                              0);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "MwaveGain",             // Value
                                             32767);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "OEMId",             // Value
                                             false,                                        // Keep the existing(if any)
                                             "");                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "OrderAdapter",             // Value
                                              0);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "OutputCard",             // Value
                                             false,                                        // Keep the existing(if any)
                                             "0");                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "PlayLevel",             // Value
                                             16383);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "RecordLevel",             // Value
                                             65535);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "ShowAudioDialog",             // Value
                                             1);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "SpeechDelay",             // Value
                                             false,                                        // Keep the existing(if any)
                                              "0");                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "SysMasterRecGain",             // Value
                                             0);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "SysMicRecGain",             // Value
                                             0);                      // New Value
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "SysValid",             // Value
                                             0);                      // New Value
      // VTMicRecGain takes -1, like DefaultRecordLevel on the device keys, while the two Sys gains
      // above take 0.
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\General",             // Key path
                                             "VTMicRecGain",             // Value
                                             -1);                      // New Value
      // Release is a fixed string here and is not read from the ProductInfo service.
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Audio\\Version",             // Key path
                                             "Release",             // Value
                                             false,                                        // Keep the existing(if any)
                                             "9.1.0.10");                      // New Value
      // UsageCtr starts at 1 on Control, matching the Dictation key above.
      windowsRegistryService.set32BitValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Control",             // Key path
                                             "UsageCtr",             // Value
                                             1);                      // New Value
      // Control\Directories repeats the Base and Bin paths used for Engine and Dictation. It adds
      // Help and the three %L paths.
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Control\\Directories",             // Key path
                                             "Base",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_Base_Dir);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Control\\Directories",             // Key path
                                             "Bin",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_Bin_Dir);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Control\\Directories",             // Key path
                                             "Data",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_SpeechBar_Dir);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Control\\Directories",             // Key path
                                             "Help",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_Help_Dir);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Control\\Directories",             // Key path
                                             "Map",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_Map_Dir);                      // New Value
      windowsRegistryService.setStringValue( 4,     // Root
                                             "SOFTWARE\\IBM\\VoiceType\\Control\\Directories",             // Key path
                                             "Topics",             // Value
                                             false,                                        // Keep the existing(if any)
                                             ViaVoice_Topics_Dir);                      // New Value
    }
    catch( Exception e )
    {
      // Logs and returns normally, so the wizard goes on with later actions even when only some
      // entries were written.
      logEvent( this, "err", e );
    }
  }

  /**
   * This method is called by the wizard builder to locate any
   * services that this bean requires to be on the target machine.
   */
  public void build( WizardBuilderSupport support )
  {
    // The name must match the string that execute passes to getService.
    support.putRequiredService( "win32RegistryService" );
  }
}
