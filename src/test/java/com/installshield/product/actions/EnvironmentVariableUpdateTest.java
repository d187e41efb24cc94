/*
 * Each test builds WizardServices on a fresh temp directory and sets the update to prepend "/x" to
 * VXML_TEST_PATH through SystemUtilService. It checks that uninstall undoes install only while the
 * variable still holds what install left.
 */
package com.installshield.product.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.system.SystemUtilService;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;

public class EnvironmentVariableUpdateTest {
    SystemUtilService env;
    /**
     * JUnit makes a new instance for each test, so every test starts from an unused update.
     */
    EnvironmentVariableUpdate update = new EnvironmentVariableUpdate();

    @Before
    public void setUp() throws Exception {
        WizardServices services = new WizardServices(Files.createTempDirectory("env").toFile());
        env = (SystemUtilService) services.getService(SystemUtilService.NAME);
        update.setServices(services);
        update.setVariableName("VXML_TEST_PATH");
        update.setVariableValue("/x");
        update.setOperation(EnvironmentVariableUpdate.PREPEND);
    }

    @Test
    public void prependIsReversed() throws Exception {
        env.setEnvironmentVariable("VXML_TEST_PATH", "/a");
        // install and uninstall are called with null here, so they need no argument for this case.
        update.install(null);
        // The new value goes in front, joined by the platform separator, e.g. "/x:/a" on Unix.
        assertEquals("/x" + File.pathSeparator + "/a", env.getEnvironmentVariable("VXML_TEST_PATH"));
        update.uninstall(null);
        assertEquals("/a", env.getEnvironmentVariable("VXML_TEST_PATH"));
    }

    @Test
    public void variableCreatedByInstallIsDeleted() throws Exception {
        update.install(null);
        update.uninstall(null);
        // The variable did not exist before install, so uninstall deletes it.
        assertNull(env.getEnvironmentVariable("VXML_TEST_PATH"));
    }

    @Test
    public void valueChangedSinceInstallIsLeft() throws Exception {
        update.install(null);
        // The value no longer matches what install wrote, so uninstall leaves "/b" alone.
        env.setEnvironmentVariable("VXML_TEST_PATH", "/b");
        update.uninstall(null);
        assertEquals("/b", env.getEnvironmentVariable("VXML_TEST_PATH"));
    }
}
