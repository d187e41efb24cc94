/*
 * Lets the user pick one or more languages and, on leaving the panel, runs one external Java
 * installer per chosen language. createUI labels ten check boxes from MsgResources and enables
 * each only when its installer jar exists, preselecting the first available one. queryExit
 * resolves the destination, requires at least one choice and enough disk space, and merges the
 * chosen locale codes into the list from envsetup.properties. It then launches each installer
 * through launchLanguageInstall, which blocks until the child exits. Results are handed on through
 * the installdir and locales system properties, and the navigation buttons stay disabled while
 * installers run.
 */
package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.WizardPanel;
import com.installshield.wizard.awt.AWTWizardUI;
import com.installshield.wizard.awt.FlowLabel;
import com.installshield.wizard.awt.MessageDialog;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;

public class InstallLauncher extends WizardPanel
    implements ActionListener {
  
  /**
   * These initial boxes are replaced by localized ones in createUI; queryExit reads whichever
   * instances the fields hold at that time.
   */
  JCheckBox usButton = new JCheckBox("US English", true);
  JCheckBox ukButton = new JCheckBox("UK English");
  JCheckBox grButton = new JCheckBox("German");
  JCheckBox frButton = new JCheckBox("French");
  JCheckBox caButton = new JCheckBox("Canadian French");
  JCheckBox brButton = new JCheckBox("Brazilian Portuguese");
  JCheckBox itButton = new JCheckBox("Italian");
  JCheckBox esButton = new JCheckBox("Spanish");
  JCheckBox zhButton = new JCheckBox("Simplified Chinese");
  JCheckBox jpButton = new JCheckBox("Japanese");
  /**
   * Set in queryExit and kept between calls, so an earlier value survives if a later ProductInfo
   * lookup fails.
   */
  String destName = "";
  /**
   * Jar paths are relative to the process working directory with Windows separators; each one
   * decides whether its box is enabled and becomes the classpath of its child process.
   */
  String installfile_en_US = ".\\sdkinst_en.jar";
  String installfile_en_GB = ".\\sdkinst_enGB.jar";
  String installfile_fr_FR = ".\\sdkinst_fr.jar";
  String installfile_de_DE = ".\\sdkinst_de.jar";
  String installfile_ja_JP = ".\\sdkinst_jp.jar";
  String installfile_zh_CN = ".\\sdkinst_zh.jar";
  String installfile_es_ES = ".\\sdkinst_es.jar";
  String installfile_it_IT = ".\\sdkinst_it.jar";
  String installfile_fr_CA = ".\\sdkinst_frCA.jar";
  String installfile_pt_BR = ".\\sdkinst_ptBR.jar";

  /**
   * Back, next and cancel are toggled together, and only under the AWT interface.
   */
  public void enableButtons(WizardBeanEvent evt) {
    if (evt.getUserInterface() instanceof AWTWizardUI) {
      AWTWizardUI userInterface = (AWTWizardUI) evt.getUserInterface();
      userInterface.getNavigationController().back().setEnabled(true);
      userInterface.getNavigationController().next().setEnabled(true);
      userInterface.getNavigationController().cancel().setEnabled(true);
    }
  }

  public void disableButtons(WizardBeanEvent evt) {
    if (evt.getUserInterface() instanceof AWTWizardUI) {
      AWTWizardUI userInterface = (AWTWizardUI) evt.getUserInterface();
      userInterface.getNavigationController().back().setEnabled(false);
      userInterface.getNavigationController().next().setEnabled(false);
      userInterface.getNavigationController().cancel().setEnabled(false);
    }
  }

  protected void createUI(WizardBeanEvent evt) {
    ResourceBundle msgres = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources",
                                                     Locale.getDefault());
    try {

      // Each box uses its localized label as its action command, but actionPerformed ignores
      // events; selection is read straight from the boxes in queryExit.
      usButton = new JCheckBox(msgres.getString("en_US_Label"));
      usButton.setActionCommand(msgres.getString("en_US_Label"));
      ukButton = new JCheckBox(msgres.getString("en_GB_Label"));
      ukButton.setActionCommand(msgres.getString("en_GB_Label"));
      grButton = new JCheckBox(msgres.getString("de_DE_Label"));
      grButton.setActionCommand(msgres.getString("de_DE_Label"));
      frButton = new JCheckBox(msgres.getString("fr_FR_Label"));
      frButton.setActionCommand(msgres.getString("fr_FR_Label"));
      brButton = new JCheckBox(msgres.getString("pt_BR_Label"));
      brButton.setActionCommand(msgres.getString("pt_BR_Label"));
      caButton = new JCheckBox(msgres.getString("fr_CA_Label"));
      caButton.setActionCommand(msgres.getString("fr_CA_Label"));
      jpButton = new JCheckBox(msgres.getString("ja_JP_Label"));
      jpButton.setActionCommand(msgres.getString("ja_JP_Label"));
      itButton = new JCheckBox(msgres.getString("it_IT_Label"));
      itButton.setActionCommand(msgres.getString("it_IT_Label"));
      esButton = new JCheckBox(msgres.getString("es_ES_Label"));
      esButton.setActionCommand(msgres.getString("es_ES_Label"));
      zhButton = new JCheckBox(msgres.getString("zh_CN_Label"));
      zhButton.setActionCommand(msgres.getString("zh_CN_Label"));
      usButton.addActionListener(this);
      ukButton.addActionListener(this);
      grButton.addActionListener(this);
      frButton.addActionListener(this);
      caButton.addActionListener(this);
      brButton.addActionListener(this);
      esButton.addActionListener(this);
      itButton.addActionListener(this);
      jpButton.addActionListener(this);
      zhButton.addActionListener(this);
      super.createUI(evt);

      getContentPane().setLayout(new BorderLayout());

                  Container outer_panel = new Panel(new BorderLayout());

            Container center_panel = new Panel(new FlowLayout(FlowLayout.LEFT,1,1));
            // Three rows by two columns: two blank spacers, then the two check box columns, then
            // two more blanks.
            Container panel2 = new Panel(new GridLayout(3, 2));

                    FlowLabel blankLabel = new FlowLabel("");
                    FlowLabel blankLabel2 = new FlowLabel("");
            panel2.add(blankLabel);
            panel2.add(blankLabel2);
                    String messageLabel = msgres.getString("langSelectMessage");
                    Component comp1 =
                    new FlowLabel(messageLabel);

                     comp1.setFont(new Font("Helvitica", Font.BOLD, 12));

            center_panel.add(comp1);

          FileService fileService;
          fileService = (FileService)this.getService("fileService");
          // A box is enabled only when its jar exists, so a missing jar leaves the language
          // visible but unselectable.
          if ( fileService.fileExists(installfile_en_US))
            usButton.setEnabled(true);
          else
            usButton.setEnabled(false);
          if ( fileService.fileExists(installfile_en_GB))
            ukButton.setEnabled(true);
          else
            ukButton.setEnabled(false);
          if ( fileService.fileExists(installfile_de_DE))
            grButton.setEnabled(true);
          else
            grButton.setEnabled(false);
          if ( fileService.fileExists(installfile_fr_FR))
            frButton.setEnabled(true);
          else
            frButton.setEnabled(false);
          if ( fileService.fileExists(installfile_es_ES))
            esButton.setEnabled(true);
          else
            esButton.setEnabled(false);
         if ( fileService.fileExists(installfile_it_IT))
            itButton.setEnabled(true);
          else
            itButton.setEnabled(false);
          if ( fileService.fileExists(installfile_ja_JP))
            jpButton.setEnabled(true);
          else
            jpButton.setEnabled(false);
          if ( fileService.fileExists(installfile_zh_CN))
            zhButton.setEnabled(true);
          else
            zhButton.setEnabled(false);
          if ( fileService.fileExists(installfile_pt_BR))
            brButton.setEnabled(true);
          else
            brButton.setEnabled(false);
          if ( fileService.fileExists(installfile_fr_CA))
            caButton.setEnabled(true);
          else
            caButton.setEnabled(false);
          // Only the first enabled box in this fixed order is preselected. If no jar exists,
          // nothing is selected and queryExit will refuse to continue.
          if (usButton.isEnabled())
             usButton.setSelected(true);
          else if (ukButton.isEnabled())
            ukButton.setSelected(true);
          else if(grButton.isEnabled())
            grButton.setSelected(true);
          else if(frButton.isEnabled())
            frButton.setSelected(true);
          else if (esButton.isEnabled())
            esButton.setSelected(true);
          else if (caButton.isEnabled())
            caButton.setSelected(true);
          else if(brButton.isEnabled())
            brButton.setSelected(true);
          else if(itButton.isEnabled())
            itButton.setSelected(true);
          else if(jpButton.isEnabled())
            jpButton.setSelected(true);
          else if(zhButton.isEnabled())
            zhButton.setSelected(true);
       // GridLayout(0, 1) gives one column with a row per added box, five boxes in each column.
       Container panel2_1 = new Panel(new GridLayout(0, 1));
      Container panel2_2 = new Panel(new GridLayout(0, 1));

      panel2_1.add(usButton);
      panel2_1.add(ukButton);
      panel2_1.add(grButton);
      panel2_1.add(frButton);
      panel2_1.add(caButton);
       panel2_2.add(brButton);
      panel2_2.add(esButton);
      panel2_2.add(itButton);
      panel2_2.add(jpButton);
      panel2_2.add(zhButton);
       panel2.add(panel2_1);
      panel2.add(panel2_2);
            panel2.add(new FlowLabel(""));
            panel2.add(new FlowLabel(""));

            center_panel.add(panel2);
            outer_panel.add(center_panel, BorderLayout.CENTER);

            getContentPane().add(outer_panel, BorderLayout.CENTER);
    }
    catch (Exception e) {
        // Any exception, such as a missing resource key, is logged and leaves the panel partly
        // built.
        logEvent(this, "err", e);
        }
  }
  /**
   * Nothing happens on a click, so the boxes are independent and several languages can be chosen
   * at once.
   */
  public void actionPerformed(ActionEvent event) {
  }

  /**
   * Reads a child process's output stream to its end on a daemon thread, so the child never blocks
   * on a full pipe.
   */
  static void drain(final InputStream in) {
    Thread t = new Thread() {
      public void run() {
        try {
          byte[] buf = new byte[1024];
          // Bytes read are discarded; only emptying the stream matters.
          while (in.read(buf) != -1) {
          }
        }
        catch (IOException e) {
        }
        finally {
          try {
            in.close();
          }
          catch (IOException e) {
          }
        }
      }
    };
    // As a daemon thread it cannot keep the JVM alive if the child never closes its stream.
    t.setDaemon(true);
    t.start();
  }

  /**
   * Returning false keeps the wizard on this panel. The destination is resolved and published
   * first, then the selection count is checked. Buttons are disabled before the space check and
   * the installers, and every path after that point re-enables them.
   */
  public boolean queryExit(WizardBeanEvent evt) {
      int numLangChecked = 0;
      ResourceBundle msgres = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources",
                                                       Locale.getDefault());
    String dialogCaption = "";
    String dialogMessage = "";
    String[] captions = { "*" + msgres.getString("OKLabel")};

    try {
        GenericCustomService service = (GenericCustomService) getWizard().
            getServices().getService("ProductInfo");

        destName = (String) service.invokeMethod(
            "getProductDestination", null, null);

    }
    catch (Exception e) {
        logEvent(this, "err", e);
    }

    // Falls back to the wizard's install location when ProductInfo yields null or empty, or failed
    // before any value was stored.
    if (destName == null || destName.equals(""))
      destName = resolveString("$P(absoluteInstallLocation)");

    // Published as a JVM system property so later code in this process can read the destination.
    System.setProperty("installdir", destName);

    if(usButton.isSelected())
            numLangChecked++;
          if(ukButton.isSelected())
          numLangChecked++;
          if(grButton.isSelected())
          numLangChecked++;
          if(frButton.isSelected())
          numLangChecked++;
          if(esButton.isSelected())
          numLangChecked++;
          if(itButton.isSelected())
          numLangChecked++;
          if(jpButton.isSelected())
          numLangChecked++;
          if(zhButton.isSelected())
          numLangChecked++;
          if(brButton.isSelected())
          numLangChecked++;
          if(caButton.isSelected())
          numLangChecked++;

    // With nothing ticked, a dialog explains why and the wizard stays here; the buttons were not
    // yet disabled, so nothing needs restoring.
    if(numLangChecked == 0) {
            dialogMessage = msgres.getString("langSelectMsg");
            dialogCaption = msgres.getString("noLangSelectedMsg");


            MessageDialog dialog = new MessageDialog(MessageDialog.
                    getParentFrame(getContentPane()),
                    dialogMessage,
                    dialogCaption, captions);
            dialog.setVisible(true);
        return false;
    }

    disableButtons(evt);


    try {
            FileService fileService = (FileService) this.getService("fileService");
            // The destination directory is created before the space check and before any installer
            // runs.
            if (!fileService.fileExists(destName))
            fileService.createDirectory(destName);

          // The number of chosen languages scales the space required; on a shortfall the user has
          // already seen the dialog.
          if (!checkFreeDiskSpace(destName, numLangChecked)) {
            enableButtons(evt);
            return false;
          }

          // Start from the locales already recorded in envsetup.properties.
          String localeList = "";
		  String language = "";


          Properties p = new Properties();
          int noEnvSetupProps = 0;

        // An existing envsetup.properties supplies the starting locale list, so codes recorded
        // there are kept; the stream is closed even if load fails.
        if (fileService.fileExists(destName+"\\envsetup.properties")) {
            FileInputStream in = new FileInputStream(destName + "\\" +
                                           "envsetup.properties");
            try {
              p.load(in);
            }
            finally {
              in.close();
            }
            localeList = p.getProperty("locales","");
            noEnvSetupProps = 1;
          }

        // Each chosen language adds its code once and then runs its installer synchronously, so
        // installers run one after another in this order. indexOf is a substring test, so a code
        // already anywhere in the list is not added twice. Example: from an empty list with en_US
        // and de_DE ticked the list becomes ",en_US" and then ",en_US,de_DE".
        if ( usButton.isSelected()) {
            if (localeList.indexOf("en_US") == -1)
              localeList = localeList + "," + "en_US";
            language = "-Dlang=en_US";
            launchLanguageInstall(language, installfile_en_US);
        }
          if (ukButton.isSelected()) {
             if( localeList.indexOf("en_GB") == -1)
              localeList = localeList + "," + "en_GB";
          language = "-Dlang=en_GB";
          launchLanguageInstall(language,installfile_en_GB);
          }
          if (grButton.isSelected()) {
             if( localeList.indexOf("de_DE") == -1)
              localeList = localeList + "," + "de_DE";
          language = "-Dlang=de_DE";
          launchLanguageInstall(language,installfile_de_DE);
       }
          if (frButton.isSelected()) {
              if (localeList.indexOf("fr_FR") == -1)
              localeList = localeList + "," + "fr_FR";
             language = "-Dlang=fr_FR";
             launchLanguageInstall(language,installfile_fr_FR);
          }
          if (esButton.isSelected()) {
             if( localeList.indexOf("es_ES") == -1)
              localeList = localeList + "," + "es_ES";
          language = "-Dlang=es_ES";
          launchLanguageInstall(language,installfile_es_ES);
       }

          if (itButton.isSelected()) {
             if( localeList.indexOf("it_IT") == -1)
              localeList = localeList + "," + "it_IT";
          language = "-Dlang=it_IT";
          launchLanguageInstall(language,installfile_it_IT);
       }
          if (jpButton.isSelected()) {
             if( localeList.indexOf("ja_JP") == -1)
              localeList = localeList + "," + "ja_JP";
           language = "-Dlang=ja_JP";
          launchLanguageInstall(language,installfile_ja_JP);
          }
          if (zhButton.isSelected()) {
             if( localeList.indexOf("zh_CN") == -1)
              localeList = localeList + "," + "zh_CN";
           language = "-Dlang=zh_CN";
          launchLanguageInstall(language,installfile_zh_CN);
          }
          if (caButton.isSelected()) {
              if (localeList.indexOf("fr_CA") == -1)
                  localeList = localeList + "," + "fr_CA";
              language = "-Dlang=fr_CA";
              launchLanguageInstall(language, installfile_fr_CA);
          }

          if (brButton.isSelected()) {
             if( localeList.indexOf("pt_BR") == -1)
              localeList = localeList + "," + "pt_BR";
           language = "-Dlang=pt_BR";
          launchLanguageInstall(language,installfile_pt_BR);
         }
           // Strips the comma left by appending to an empty list, e.g. ",en_US,de_DE" becomes
           // "en_US,de_DE"; only one leading and one trailing comma are removed.
           if (localeList.startsWith(","))
            localeList = localeList.substring(1, localeList.length());
          if (localeList.endsWith(","))
            localeList = localeList.substring(0, localeList.length() - 1);
            
          // Set only when the whole block succeeds; an exception skips it, yet queryExit still
          // returns true.
          System.setProperty("locales", localeList);
    }
      catch (Exception e) {
          logEvent(this, "err", e);
      }
    enableButtons(evt);
    return true;
  }

  /**
   * Runs "java <language> -Dinstalldir=<dir> -classpath <jar> run" as a child process and waits
   * for it. The directory comes from the wizard's install location passed through
   * ShortPath.getShortPath, not from destName. Any failure is logged, and the caller goes on to
   * the next language.
   */
  public void launchLanguageInstall(String language, String installJar) {


    try {
      Runtime runtime = Runtime.getRuntime();
      Process process = null;

      String absLocation = resolveString("$P(absoluteInstallLocation)");
      String installdir = ShortPath.getShortPath(absLocation, "");

      String destDir = "-Dinstalldir=" + installdir;

        // An argument array needs no shell splitting; "run" follows the classpath, so the java
        // launcher takes it as the main class name.
        String[] execParams = {"java", language, destDir, "-classpath",installJar,"run"};
        // The parts are printed with no spaces between them, so the logged line cannot be run as
        // shown.
        System.out.println("Launcher cmd "+execParams[0] + execParams[1] + execParams[2] +
                           execParams[3] + execParams[4] + execParams[5]
                           );
        process = runtime.exec(execParams);
        // Both streams are drained on their own threads so the child cannot stall on a full pipe
        // while waitFor blocks this thread.
        drain(process.getInputStream());
        drain(process.getErrorStream());

      process.waitFor();
    }
    catch (Exception e) {
        logEvent(this, "err", e);
    }
  }

    /**
     * Checks two drives. The lib directory's drive needs 0x2800000 bytes (40 MB) free. The install
     * drive needs 80 MB plus 20 MB per chosen language, and 40 MB more when both are the same
     * drive. Shortfall texts for both drives are joined into one dialog, and the method returns
     * true only when no message was built.
     */
    public boolean checkFreeDiskSpace(String destdir, int numChecked) {
      long freeSpace;
      String rootDir = "";
      String instDrive = "";
      boolean returnValue = false;
      ResourceBundle msgres = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources",
          Locale.getDefault());
      String errorMsg = "";
      String errorMsgInfo1 = "";
      String fs, dr, dl;
      long rootSpace = 0;
      String title = msgres.getString("ErrorTitle");
      String[] captions = { "*" + msgres.getString("OKLabel")};


      // Called outside the try, so an exception here reaches the caller instead of producing the
      // InvalidPath message.
      String dir = ShortPath.getShortPath(destdir, "");

      try {
          String installDirLib = resolveString("$D(lib)");
          int PosColon = installDirLib.indexOf(':');
          // Keeps the drive letter and colon, e.g. "C:\\x\\lib" gives "C:"; with no colon indexOf
          // gives -1, the increment makes it 0, and rootDir is empty.
          rootDir = installDirLib.substring(0,++PosColon);

          FileService fs1 = (FileService) getService("fileService");
          freeSpace = fs1.getPartitionFreeSpace(rootDir);
          rootSpace = 0x2800000; //Install requires 40Mb on the lib drive too

          // Integer division by 0x100000 (1,048,576) shows whole megabytes, rounded down.
          fs = (freeSpace / 0x100000) + " " + msgres.getString("MBytesLabel");
          dr = (rootSpace / 0x100000) + " " + msgres.getString("MBytesLabel");

          if (freeSpace < rootSpace) {
            errorMsgInfo1 = msgres.getString("instErrFreespace4") + " " +
                rootDir + ".\n";
            instDrive = rootDir;

            errorMsg = errorMsgInfo1 + msgres.getString(
                "instErrFreespace5");

            errorMsg = errorMsg + "\n" + " ";

            errorMsg = errorMsg + "\n";
            errorMsg = errorMsg + msgres.getString("spaceAvailable") + " " + fs +
                "\n";
            errorMsg = errorMsg + msgres.getString("spaceRequired") + dr + "\n\n\n";

          }

          // The same prefix extraction on the short install path; a path without a colon yields an
          // empty drive string.
          instDrive = dir.substring(0, dir.indexOf(':') + 1);
          freeSpace = fs1.getPartitionFreeSpace(instDrive);

          long diskSpace1 = 0x5000000;
          // Example: three languages need 0x5000000 + 3 × 0x1400000 = 80 + 60 = 140 MB, or 180 MB
          // when the lib directory shares the drive.
          long diskSpace2 = 0x1400000 * numChecked;
          long diskSpaceTot = (diskSpace1 + diskSpace2);
            // The drive comparison is exact and case-sensitive.
            if (rootDir.equals(instDrive))
              diskSpaceTot = diskSpaceTot + 0x2800000; //add 40MB when lib and install share a drive
          fs = (freeSpace / 0x100000) + " " + msgres.getString("MBytesLabel");
          dl = diskSpaceTot / 0x100000 + " " + msgres.getString("MBytesLabel");

          if (freeSpace < diskSpaceTot) {

            errorMsg = errorMsg + msgres.getString("instErrFreespace1") + "\"" + dir +
                "\"" + "\n";

            errorMsg = errorMsg + msgres.getString("instErrFreespace2");

            errorMsg = errorMsg + "\n";

            errorMsg = errorMsg +
                msgres.getString("instErrFreespace3");
            errorMsg = errorMsg + "\n\n\n";
            errorMsg = errorMsg + msgres.getString("spaceAvailable") + " " + fs +
                "\n";
            errorMsg = errorMsg + msgres.getString("spaceRequired") +
                dl + "\n";
          }

      }
      catch (Exception e) {
        // Any failure while checking the drives is reported as an invalid path.
        errorMsg = msgres.getString("InvalidPath");
      }

      // Any non-empty message, whether from a shortfall or the exception path, shows one dialog
      // and makes the result false.
      if(!errorMsg.equals("")) {
        // Some error occurred, display errormessage
        MessageDialog dialog = new MessageDialog(MessageDialog.
                                                  getParentFrame(
            getContentPane()),
            errorMsg,
            title, captions);
        dialog.setVisible(true);
      }
      else
       returnValue = true;

      return returnValue;
    }

  /**
   * Build-time step: registers ProductInfo as the custom service the panels look up by that name
   * and hands the listed helper classes to the builder support; failures are logged instead of
   * stopping the build.
   */
  public void build(WizardBuilderSupport support) {
      try {
          super.build(support);

          support.putCustomService("ProductInfo",
                                   "com.ibm.vxml.install.beans.ProductInfo");
          support.putClass("/com/ibm/vxml/install/beans/InstallResourcesBase");
          support.putClass("/com/ibm/vxml/install/beans/Debug");
          support.putClass("/com/ibm/vxml/install/beans/ShortPath");
      }
      catch (Exception e) {
          logEvent(this, "err", e);
      }
  }
}
