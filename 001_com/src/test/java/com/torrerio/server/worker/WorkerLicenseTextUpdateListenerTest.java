package com.torrerio.server.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LicenseTool;

import org.junit.After;
import org.junit.Test;

/**
 * A worker process handed its master's licence text, enabled modules and licence server (as the
 * master's licence text sharer calls it over RMI): it takes the text and the address, and each
 * module stays refused until the licence API itself verifies it.
 */
public class WorkerLicenseTextUpdateListenerTest {

    @After
    public void clear() {
        // The licence text and module state are static, so they are reset after each test to keep
        // later tests from inheriting this one's licence.
        LicenseTool.setLicenseTxt("");
        LicenseTool.refresh();
    }

    @Test
    public void handedModulesAreCheckedAgain() {
        new WorkerLicenseTextUpdateListener().licenseChange("<license/>",
                new String[] { LicenseType.ENTERPRISE.name(), LicenseType.SPATIAL.name() }, "127.0.0.1:5093");

        assertEquals("<license/>", LicenseTool.getLicenseTxt());
        assertEquals("127.0.0.1:5093", LicenseChecker.getMasterServerAddress());
        // Module names handed over by the master enable nothing until the licence API verifies
        // them.
        assertFalse(LicenseChecker.isAllowed(LicenseType.ENTERPRISE));
        assertFalse(LicenseChecker.isAllowed(LicenseType.SPATIAL));
        assertEquals(0, LicenseChecker.getEnablemodules().length);
    }
}
