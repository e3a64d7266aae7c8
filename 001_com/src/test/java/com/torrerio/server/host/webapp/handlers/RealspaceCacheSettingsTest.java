package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.torrerio.server.host.webapp.WebAppStartTest;

import java.sql.DriverManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 3D cache settings of the management API (RealspaceCacheReuseResource and
 * RealspaceCacheKeyResource in resource/rest/managerResources.xml), asked by the administrator of
 * the shipped server started past the licence gate.
 */
public class RealspaceCacheSettingsTest {
    private static String admin;

    @BeforeClass
    public static void start() throws Exception {
        WebAppStartTest.startPastLicenceGate(WebAppStartTest.copy());
        admin = ManagementRestTest.login("admin", "Admin-123");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    private static String get(String path) throws Exception {
        StringBuilder answer = new StringBuilder();
        assertEquals(answer.toString(), 200, ManagementRestTest.send("GET", path, null, admin, answer));
        return answer.toString();
    }

    @Test
    public void cacheReuseSwitchIsKeptAndTheAccessKeyStays() throws Exception {
        assertEquals("false", get("/manager/realspacecachereuse.json"));
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/realspacecachereuse.json", "true", admin));
        assertEquals("true", get("/manager/realspacecachereuse.json"));

        // The access key is drawn at the first request and kept in the configuration.
        String key = get("/manager/realspacecachekey.json");
        assertFalse(key, key.isEmpty());
        assertEquals(key, get("/manager/realspacecachekey.json"));
    }
}
