/*
 * Holds the English text of the installer's dialogs as key and value pairs. getContents hands the
 * static table to ListResourceBundle, which builds its lookup from it on the first request for a
 * key. getString then returns the text of a key, or throws MissingResourceException when the key
 * is absent. Being the class of the bare bundle name, it is the last bundle that
 * ResourceBundle.getBundle falls back to for any locale. It is also the parent that any
 * locale-specific bundle of the same base name defers to for keys it lacks.
 */
package com.ibm.vxml.install.beans;

import java.util.ListResourceBundle;

/**
 * English messages of the installer beans, read under the bundle name
 * "com.ibm.vxml.install.beans.MsgResources".
 */
public class MsgResources extends ListResourceBundle {
  /**
   * ListResourceBundle calls this to load its entries. It returns the shared static array itself,
   * so every instance of the class reads the same rows.
   */
  public Object[][] getContents()
  {
    return contents;
  }

/**
 * Each row is a key and its text. Keys are case-sensitive, so langSelectMessage and langSelectMsg
 * are two separate entries. If a key were repeated, one row's text would hide the other's. A null
 * key or value makes ListResourceBundle throw when it loads the table. Every value is a String, so
 * getString works for all keys. Some values begin or end with a space, as in the CheckAdminFileMsg
 * and InstCanceledMsg pairs, which read as two halves around a name; trimming them runs words
 * together. The limits stated in DirLevelError and PathTooLong are only text, and nothing here
 * checks a path.
 */
static Object[][] contents = {
  // welcome, legal and common labels
  {"IBMCopyright", "(C) Copyright IBM Corp. All rights reserved."},
  {"NoticeString", "This program is protected by copyright law and international treaties. "},
  {"WarningInstMsg", "Close all other programs before you continue."},
  {"IBMLegalMsg", "Use of this program is subject to the terms of its license agreement."},
  {"OKLabel", "OK"},
  {"YesLabel", "Yes"},
  {"NoLabel", "No"},
  {"ErrorTitle", "Error"},
  {"WarningTitle", "Warning"},
  {"MBytesLabel", "MB"},
  {"SystemUpdateMsg", "Updating the system..."},
  // install media and administrator checks
  {"InstallDirNotOK", "The installation files are incomplete. Run the installer from the folder that holds the install folder."},
  {"InstallDirNotOKTitle", "Installation files missing"},
  {"InstCheckAdminMsg", "You must have administrator rights to install this product."},
  {"CheckAdminFailedTitle", "Administrator rights required"},
  {"CheckAdminFileMsg1", "The file "},
  {"CheckAdminFileMsg2", " is missing. The uninstaller cannot go on."},
  {"UninstCheckAdminErrTitle", "Uninstall error"},
  {"UninstCheckAdminMsg", "You must have administrator rights to uninstall this product."},
  // disk space
  {"instErrFreespace1", "There is not enough free space to install into "},
  {"instErrFreespace2", "Free some space on that drive,"},
  {"instErrFreespace3", "or choose another destination."},
  {"instErrFreespace4", "There is not enough free space on drive"},
  {"instErrFreespace5", "Free some space on that drive and run the installer again."},
  {"spaceAvailable", "Space available:"},
  {"spaceRequired", "Space required: "},
  // prerequisite checks
  {"InstCheckPass", "PASS!"},
  {"InstCheckFail", "FAIL!"},
  {"opsyslabel", "Operating system:"},
  {"javalabel", "Java runtime:"},
  {"viavoicelabel", "Speech engine:"},
  {"srvlabel", "Server:"},
  {"sdklabel", "SDK:"},
  {"srvsdklabel", "Server or SDK:"},
  {"instErrNotWin", "This product needs Windows 2000."},
  {"instWarnWin", "This product is supported on Windows 2000 only."},
  {"instErrWinNT", "Windows NT needs Service Pack 6a."},
  {"instErrWin2K", "Windows 2000 needs Service Pack 2 or later."},
  {"instErrIBMJRE", "This product needs the Java runtime shipped with it."},
  {"instOKMessage", "All checks passed. Click Next to continue."},
  {"previousversion", "An earlier version of the speech engine is installed."},
  {"nopreviousversion", "No earlier version of the speech engine is installed."},
  {"ViaVoiceCCInstError", "Uninstall the earlier speech engine before you install this product."},
  {"prodinstalled", " is installed."},
  {"prodnotinstalled", "No earlier version is installed."},
  {"ver10UninstallMsg", "Uninstall version 1.0 before you install this product."},
  {"ver20UninstallMsg", "Uninstall version 2.0 before you install this product."},
  {"verxxUninstallMsg", "Uninstall the installed version before you install this product."},
  {"srvver15UninstMsg", "Uninstall the version 1.5 server before you install this product."},
  {"reinstallWarning", "The installed version will be replaced."},
  // destination
  {"NoPathEntered", "Enter a destination folder."},
  {"InvalidPath", "The destination path is not valid."},
  {"NoDirInPath", "Enter a folder, not only a drive."},
  {"DirLevelError", "The destination path has too many folder levels (at most 5)."},
  {"PathTooLong", "The destination path is longer than 100 characters."},
  {"DriveError", "The destination must be on a local hard disk."},
  // languages
  {"langSelectMessage", "Select the languages to install:"},
  {"langSelectMsg", "Select at least one language."},
  {"noLangSelectedMsg", "No language selected"},
  {"en_US_Label", "US English"},
  {"en_GB_Label", "UK English"},
  {"de_DE_Label", "German"},
  {"fr_FR_Label", "French"},
  {"fr_CA_Label", "Canadian French"},
  {"pt_BR_Label", "Brazilian Portuguese"},
  {"it_IT_Label", "Italian"},
  {"es_ES_Label", "Spanish"},
  {"zh_CN_Label", "Simplified Chinese"},
  {"ja_JP_Label", "Japanese"},
  // engine folders (bare folder names under the install folder)
  {"ViaVoiceCCDir", "viavoice"},
  {"ViaVoiceOutloudDir", "outloud"},
  {"EnvSettingsFailed", "The environment settings could not be written."},
  // end of install
  {"finishInstMsg1", "Setup has installed"},
  {"finishInstMsg2", "Click Finish to exit."},
  {"finishInstDevelMsg3", "Run envsetup.bat in the install folder to set up the environment."},
  {"finishInstErrorMsg", "Errors were found; see install.log."},
  {"productregistration", "Please register your product."},
  {"InstCompleteWarning", "Install complete, with warnings"},
  {"InstCompleteError", "Install complete, with errors"},
  {"InstCanceledMsg1", "The installation of "},
  {"InstCanceledMsg2", " was cancelled."},
  // uninstall
  {"UninstallMsg1", "This will remove the product from"},
  {"UninstallMsg2", "and all of its files."},
  {"UninstallMsg3", "Close all programs that use the product."},
  {"UninstallLangMsg", "All installed languages are removed too."},
  {"uninstallMessage", "Click Next to uninstall."},
  {"UninstDialog", "Do you want to go on?"},
  {"uninstallLanguages", "Removing the languages..."},
  {"UninstVVOutloudTitle", "Removing the text-to-speech engine..."},
  {"ViaVoiceOutloudInstFailed", "The text-to-speech engine could not be found."},
  {"ViaVoiceCCFailed", "The speech engine could not be removed."},
  {"finishUninstMsg1", "Setup has removed"},
  {"finishUninstMsg2", "Click Finish to exit."},
  {"uninstWarning", "Files you created in the install folder are not removed."},
  {"uninstError", "Errors were found; see uninstall.log."},
};
}
