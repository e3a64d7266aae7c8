package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Offline licences of mobile clients (MobileLicenseHandler's /services/mobileLicenses/, the Jersey
 * application MobileLicenseJaxrsApplication) past the licence gate: a client's request is kept as
 * unauthorised and read back; authorising it needs the server's own licence (its expiry bounds
 * the client's), which is refused here; so is an online licence (/services/onLineLicense).
 */
public class MobileLicenseTest {

    @BeforeClass
    public static void start() throws Exception {
        // A copy of the web application, started past the licence gate.
        WebAppStartTest.startPastLicenceGate(WebAppStartTest.copy());
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    @Test
    public void offLineRequestIsKeptAndItsAuthorisationNeedsTheLicence() throws Exception {
        // A new UUID each run, so the request is always new.
        String uuid = UUID.randomUUID().toString();
        String[] posted = WebAppStartTest.send("POST", "/services/mobileLicenses/.json",
                "{\"UUID\":\"" + uuid + "\",\"licensePeriod\":\"30\",\"clientDesc\":\"phone\",\"type\":\"MOBILE\"}");
        assertEquals(posted[1], "200", posted[0]);
        // childUrl is the address of the kept request.
        String childUrl = JSON.parseObject(posted[1]).getString("childUrl");
        assertTrue(childUrl, childUrl.endsWith("/services/mobileLicenses/" + uuid));
        String[] read = WebAppStartTest.get("/services/mobileLicenses/" + uuid + ".json");
        assertEquals(read[1], "200", read[0]);
        assertTrue(read[1], read[1].contains(uuid) && read[1].contains("\"licensePeriod\":\"30\""));
        String[] authorised = WebAppStartTest.send("PUT", "/services/mobileLicenses/" + uuid + ".json", "true");
        // no licensed edition, so no expiry date bounds the client's end date
        assertEquals(authorised[1], "500", authorised[0]);
        // A negative licence period is refused as a bad request.
        String[] negative = WebAppStartTest.send("POST", "/services/mobileLicenses/.json",
                "{\"UUID\":\"" + uuid + "\",\"licensePeriod\":\"-1\",\"type\":\"MOBILE\"}");
        assertEquals(negative[1], "400", negative[0]);
    }

    /**
     * An online licence of a mobile client (/services/onLineLicense, a request with the isMobile
     * header) takes a connection of those the server's licence allows, none here: refused.
     */
    @Test
    public void onLineLicenceOfAMobileClientIsRefused() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebAppStartTest.root + "/services/onLineLicense.json")
                .openConnection();
        // The isMobile header marks the request as a mobile client's.
        connection.setRequestProperty("isMobile", "true");
        assertEquals(403, connection.getResponseCode());
        // With a status of 400 or above, the body comes from the error stream.
        String refusal = IOUtils.toString(connection.getErrorStream(), StandardCharsets.UTF_8);
        assertTrue(refusal, refusal.contains("full connection"));
    }

    /** The licence types the management REST reports (/manager/license): every edition and module refused. */
    @Test
    public void licenceTypesAreAllRefused() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebAppStartTest.root + "/manager/license.json").openConnection();
        // The management REST needs an admin's session.
        connection.setRequestProperty("Cookie", SecurityStorageJobs.session("admin", "Admin-123"));
        assertEquals(200, connection.getResponseCode());
        JSONObject types = JSON.parseObject(IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8));
        // FALSE and not just false: a missing key gives null and fails here.
        assertEquals(Boolean.FALSE, types.getBoolean("iServerStandard"));
        for (String type : types.keySet()) {
            // No edition or module starting with iServer is reported as allowed.
            assertFalse(types.toString(), type.startsWith("iServer") && types.getBooleanValue(type));
        }
    }
}
