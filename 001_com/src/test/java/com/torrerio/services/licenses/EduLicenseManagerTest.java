package com.torrerio.services.licenses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseTool;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The education licence: its setting kept as the license element of iserver-system.xml (written
 * by the config writer, read by the config), and EduLicenseManager started on it. The education
 * licence centre (a stand-in) finds no licence, so the manager takes none, the server keeps its
 * default licence mode and the licence checks still refuse; a setting given again is refused too.
 */
public class EduLicenseManagerTest {
    /**
     * A new folder for each test, so the copied config never touches the shipped file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void educationLicenceCentreFindsNoLicence() throws Exception {
        File configDir = folder.newFolder();
        // The writer changes this copy, not the shipped file.
        Files.copy(new File("src/main/webapp/WEB-INF/iserver-system.xml").toPath(), new File(configDir, "iserver-system.xml").toPath());
        XMLConfigImpl config = new XMLConfigImpl(configDir.getAbsolutePath());
        // The shipped configuration has no education licence setting.
        assertNull(config.getEduLicenseSetting());
        EduLicenseSetting setting = new EduLicenseSetting();
        setting.url = "https://127.0.0.1:8443/edu";
        setting.enabledmodules = new String[] { LicenseType.ENTERPRISE.name() };
        // Written through the writer and read back through the config, so both directions are
        // covered.
        config.getWriter().updateEduLicenseSetting(setting);
        EduLicenseSetting kept = config.getEduLicenseSetting();
        assertEquals(setting.url, kept.url);
        assertArrayEquals(setting.enabledmodules, kept.enabledmodules);

        // Creates the manager only if none is set yet; the finally block clears it again for later
        // tests.
        EduLicenseManager.initIfAbsent(config);
        EduLicenseManager manager = EduLicenseManager.getInstance();
        try {
            assertFalse(manager.isAvailable());
            assertNull(manager.getCurrentUserLicenseInfos());
            assertEquals(LicenseMode.DefaultLicense, LicenseTool.getLicenseMode());
            assertFalse(LicenseChecker.isAllowed(LicenseType.ENTERPRISE));
            try {
                manager.reset(setting);
                fail("an education licence was taken");
            } catch (EduLicenseException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("No education licence found"));
            }
            // A plain http centre is refused with its own message, before any lookup.
            setting.url = "http://127.0.0.1:8080/edu";
            try {
                manager.reset(setting);
                fail("a centre without https was taken");
            } catch (EduLicenseException e) {
                assertEquals("Edu license manager support https only", e.getMessage());
            }
            // Neither refused reset leaves the manager available.
            assertFalse(manager.isAvailable());
        } finally {
            manager.destroy();
            // Cleared so a later initIfAbsent builds a new manager instead of reusing this one.
            EduLicenseManager.setInstance(null);
        }
    }
}
