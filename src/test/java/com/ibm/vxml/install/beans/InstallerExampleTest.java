/*
 * Runs examples/installer/run.sh under bash, pointing CP at target/classes, and collects stdout
 * and stderr in a .txt file beside the temp directory. The text is split at the "#### uninstall"
 * marker into the install and uninstall halves, which the tests search for expected lines. The
 * script runs once for all tests in @BeforeClass, except in the last test, which runs it again
 * with a scripted regquery tool.
 */
package com.ibm.vxml.install.beans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs the README's installer example (install, then uninstall) and checks what the beans did. */
public class InstallerExampleTest {
    /**
     * Set once in runExample and only read by the tests.
     */
    static File dir;
    static String install, uninstall;

    @BeforeClass
    public static void runExample() throws Exception {
        dir = Files.createTempDirectory("installer").toFile();
        ProcessBuilder pb = new ProcessBuilder("bash", "examples/installer/run.sh", dir.getPath());
        pb.environment().put("CP", new File("target/classes").getAbsolutePath());
        File out = new File(dir.getParentFile(), dir.getName() + ".txt");
        // The tests judge the run by its output text alone; the exit status is not looked at.
        pb.redirectErrorStream(true).redirectOutput(out).start().waitFor();
        String[] parts = Files.readString(out.toPath()).split("#### uninstall");
        install = parts[0];
        // If the marker is absent, uninstall is empty and the uninstall tests fail when they look
        // for their sections.
        uninstall = parts.length > 1 ? parts[1] : "";
    }

    @Test
    public void installFillsRegistryEnvsetupLicenseAndPath() {
        assertTrue(install, install.contains("-- registry: 21 keys, 56 values"));
        assertTrue(install, install.contains("registry: 4\\SOFTWARE\\IBM\\VoiceType\\Audio\\Version|Release = 9.1.0.10"));
        assertTrue(install, install.contains("   C:\\vxml\\envsetup.bat\n"));
        assertTrue(install, install.contains("   C:\\vxml\\envsetup.properties\n"));
        assertTrue(install, install.contains("file: copied C:\\TEMP\\lapdir\\license\\LA_en to C:\\vxml\\license\\LA_en"));
        // The path separator right after C:\vxml\bin shows the directory was put in front of the
        // earlier PATH.
        assertTrue(install, install.contains("   PATH = C:\\vxml\\bin" + File.pathSeparator));
        assertTrue(install, install.contains("== FinishInstallDev"));
    }

    @Test
    public void destinationPanelRejectsBadPathThenTakesGoodOne() {
        int rejected = install.indexOf("Invalid Character in Destination Path");
        int taken = install.indexOf("product: installLocation=C:\\vxml");
        // The rejection must appear, and appear before the install location is accepted, so the
        // panel refused the bad path and then took the good one.
        assertTrue(install, rejected > 0 && taken > rejected);
        assertFalse(install, install.contains("installLocation=C:\\bad|path"));
    }

    @Test
    public void uninstallRemovesWhatInstallMade() {
        assertTrue(uninstall, uninstall.contains("== FinishUninstall"));
        // Only the file listing from "-- files:" to the end is checked, since earlier lines may
        // still name C:\vxml.
        String files = uninstall.substring(uninstall.indexOf("-- files:"));
        assertFalse(uninstall, files.contains("C:\\vxml"));
        assertFalse(uninstall, uninstall.substring(uninstall.indexOf("-- environment:")).contains("C:\\vxml\\bin"));
    }

    @Test
    public void uninstallRestoresVariablesThatInstallReplacedOrDeleted() {
        assertTrue(install, install.contains("environment: VTK_MODE=dev") && install.contains("environment: VTK_OLD deleted"));
        // Takes just the environment listing, which ends where the product section begins.
        String environment = uninstall.substring(uninstall.indexOf("-- environment:"), uninstall.indexOf("-- product:"));
        // Install set VTK_MODE to dev and deleted VTK_OLD. Uninstall must bring back their earlier
        // values, prod and legacy.
        assertTrue(uninstall, environment.contains("   VTK_MODE = prod\n") && environment.contains("   VTK_OLD = legacy\n"));
    }

    @Test
    public void registryQueryThatFindsNoKeyMeansNoEarlierSpeechEngine() throws Exception {
        // A regquery tool that answers as on a machine without the speech engine; the beans start
        // it by its Windows name, which is found through "." in PATH.
        File other = Files.createTempDirectory("installer").toFile();
        // On a POSIX file system the backslashes stay inside one file name, matching the
        // Windows-style command the beans run.
        File regquery = new File(other, ".\\install\\tools\\regquery");
        Files.writeString(regquery.toPath(), "#!/bin/sh\necho KEY NOT FOUND\n");
        Files.setPosixFilePermissions(regquery.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
        ProcessBuilder pb = new ProcessBuilder("bash", "examples/installer/run.sh", other.getPath());
        pb.environment().put("CP", new File("target/classes").getAbsolutePath());
        // "." goes last, so the usual tools are still found first.
        pb.environment().put("PATH", System.getenv("PATH") + File.pathSeparator + ".");
        File out = new File(other.getParentFile(), other.getName() + ".txt");
        pb.redirectErrorStream(true).redirectOutput(out).start().waitFor();
        String output = Files.readString(out.toPath());
        // Only the output between these two panel headings is searched.
        String checks = output.substring(output.indexOf("== SdkInstallChecks"), output.indexOf("== CustomDestinationPanel"));
        assertTrue(checks, checks.contains("No earlier version of the speech engine is installed."));
    }
}
