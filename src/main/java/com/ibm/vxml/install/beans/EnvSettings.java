package com.ibm.vxml.install.beans;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.service.custom.GenericCustomService;
import com.installshield.wizard.service.file.FileService;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Writes envsetup.bat, envsetup.properties and envsetup.reg into the install directory, then
 * imports the .reg file. Any failure is only logged, so the install continues.
 */
public class EnvSettings extends WizardAction {
    String destName = "";
    String productVersion = "";

    public void execute(WizardBeanEvent evt) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources", Locale.getDefault());
        String errorMsg = bundle.getString("EnvSettingsFailed");

        new InstallResources();

        getState().setStatusDescription(bundle.getString("SystemUpdateMsg"));

        try {
            GenericCustomService ps = (GenericCustomService)getWizard().getServices().getService("ProductInfo");
            productVersion = (String)ps.invokeMethod("getProductVersion",null,null);

            destName = resolveString("$P(absoluteInstallLocation)");
            // The converted path is used for every file written and every registry value below.
            destName = ShortPath.getShortPath(destName,"");

            //  Create environment variable batch files.
            createEnvsetupFiles();
            
            //  Import the generated registry file silently.
            Process cmdProcess = Runtime.getRuntime().exec(
                                                           new String [] {
                                                               "regedit",
                                                               "-s",
                                                               "\""+destName+"\\envsetup.reg"+"\""
                                                           });

            // Waiting ensures the import has finished before envsetup.reg is deleted below.
            // Without the wait, the file could be removed while regedit still reads it.
            cmdProcess.waitFor();

            //  Cleanup, delete registry file and create the temp directory.
            FileService fileService = (FileService)getService("fileService");

            // createEnvsetupFiles catches its own exceptions, so this step runs even when no files
            // were written.
            fileService.deleteFile(destName+"\\envsetup.reg");

            if (fileService.fileExists(destName+"\\viavoice"))
                fileService.createDirectory(destName+"\\viavoice\\temp");
                    

        }
        catch (Exception x) {
            logEvent(this, "err", errorMsg);
            logEvent(this, "err", x);
            logEvent(this,"err","DBG: product destination: "+destName);
        }
    }



    /////////////////////////////////////////////////////////////////////////
    //   This method creates envsetup.bat, envsetup.properties and the
    //   envsetup.reg system file.  The envsetup.reg file registers the
    //   previewer and gives an operating system user a default '.vxml'
    //   file type.
    //
    //   The envsetup.reg file is used with the operating system REGEDIT.
    //
    /////////////////////////////////////////////////////////////////////////

    public void createEnvsetupFiles() {
        //  Get environment information.
        String jrepath = ShortPath.getShortPath(System.getProperty("java.home"),"");
        // "" when the property is unset. The .reg file then registers the en_US batch file.
        String locales = System.getProperty("locales","");

        ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.vxml.install.beans.MsgResources", Locale.getDefault());
        String vvrecohome = destName+"\\"+bundle.getString("ViaVoiceCCDir");
        String vvttshome  = destName+"\\"+bundle.getString("ViaVoiceOutloudDir");


        new InstallResources();

        try {

            // Create envsetup.bat.
            PrintStream psEnvsetupBat = new PrintStream(new BufferedOutputStream(new FileOutputStream(destName+"\\envsetup.bat")));
            psEnvsetupBat.println("@set jrepath="+jrepath);
            psEnvsetupBat.println("@set vvrecohome="+vvrecohome);
            psEnvsetupBat.println("@set vvttshome="+vvttshome);
            psEnvsetupBat.println("@set locales="+locales);

            // Flush and close the output stream.
            psEnvsetupBat.flush();
            psEnvsetupBat.close();


            // Create envsetup.properties.
            //  Use forward slashes so the path can be read from the property file.
            String sptch = jrepath.replace('\\','/');

            PrintStream psJavaHome = new PrintStream(new BufferedOutputStream(new FileOutputStream(destName+"\\envsetup.properties")));
            psJavaHome.println("jrepath="+sptch);
            psJavaHome.println("version="+productVersion);
            psJavaHome.println("locales="+locales);

            // Flush and close the output stream.
            psJavaHome.flush();
            psJavaHome.close();


            //  Set string to the top level VoiceXML installation directory so
            //  that the '\' character can be escaped in the next statement.
            String destName2="";
            // Doubles every backslash, because .reg string values need them escaped. For example,
            // "C:\VXML" becomes "C:\\VXML".
            char[] dest2=destName.toCharArray();
            for (int a=0; a<destName.length(); a++)
                {
                destName2=destName2+dest2[a];
                if (dest2[a]=='\\')
                    destName2=destName2+"\\";
                }

            //  Determine vsaudio.bat to register for previewer based on locales.
            int commaIndex=locales.indexOf(',');
            String locs="";

            //  Look for comma and select proper bat file, if no comma then only
            //  one locale prompt/vocabulary was installed.
            if (commaIndex!=-1)
                //  Copy substring up to, but not including, comma.
                locs=locales.substring(0,locales.indexOf(','));
            else
                //  Nothing to do, save entire string.
                locs=locales;

            //  Now decide which .bat file to register with Previewer.
            String audbat="";

            if (locs.equals("en_GB"))
                audbat="vsaudio_en_GB.bat";
            else if (locs.equals("fr_FR"))
                audbat="vsaudio_fr_FR.bat";
            else if (locs.equals("de_DE"))
                audbat="vsaudio_de_DE.bat";
            else if (locs.equals("es_ES"))
                audbat="vsaudio_es_ES.bat";
            else if (locs.equals("it_IT"))
                audbat="vsaudio_it_IT.bat";
            else if (locs.equals("zh_CN"))
                audbat="vsaudio_zh_CN.bat";
            else if (locs.equals("ja_JP"))
                audbat="vsaudio_ja_JP.bat";
            else
                audbat="vsaudio_en_US.bat";


            //  Create the envsetup.reg file.  This file is passed to REGEDIT
            //  with the -s switch so no prompting occurs to the end user.
            PrintStream psEnvReg = new PrintStream(new BufferedOutputStream(new FileOutputStream(destName+"\\envsetup.reg")));
            // "REGEDIT4" must be the first line of the file for regedit to accept it.
            psEnvReg.println("REGEDIT4");
            psEnvReg.println();

            psEnvReg.println("[HKEY_LOCAL_MACHINE\\Software\\IBM\\WebSphere Voice Server SDK]");
            // Each "\\\\" in the literal writes one escaped backslash, so the file holds
            // C:\\VXML\\bin\\vsaudio_en_US.bat.
            psEnvReg.println("\"previewer\"=\""+destName2+"\\\\bin\\\\"+audbat+"\"");
            psEnvReg.println();
            psEnvReg.println("[HKEY_CLASSES_ROOT\\.vxml]");
            psEnvReg.println("@=\"vxmlfile\"");
            psEnvReg.println("\"Content Type\"=\"x-vxml\"");
            psEnvReg.println();
            psEnvReg.println("[HKEY_CLASSES_ROOT\\vxmlfile]");
            psEnvReg.println("@=\"VoiceXML\"");
            psEnvReg.println("[HKEY_CLASSES_ROOT\\vxmlfile\\Shell\\Open\\command]");
            // Writes \"path\" %1, so the command quotes the batch path and passes the opened file
            // as %1.
            psEnvReg.println("@=\"\\\""+destName2+"\\\\bin\\\\"+audbat+"\\\" %1\"");
            psEnvReg.println();
            psEnvReg.println();

            // Flush and close the output stream.
            psEnvReg.flush();
            psEnvReg.close();

        } catch (Exception x) { logEvent(this,"err",x); }
    }
}
