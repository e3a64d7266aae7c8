package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Management resources of resource/rest/managerResources.xml, asked by the administrator of the
 * shipped server started past the licence gate: a published service instance, the server's
 * HTTP cache switch, KML styles, global properties, the cluster's service filters, a service
 * thumbnail, the scheduled restart, the tile workers, tile storages and cache schemes.
 */
public class ManagementSettingsRestTest {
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
    public void instanceOfAPublishedService() throws Exception {
        String instance = get("/manager/instances/map-world/rest.json");
        assertTrue(instance, instance.contains("\"componentName\":\"map-world\""));
        assertTrue(instance, instance.contains("\"interfaceName\":\"rest\""));
    }

    @Test
    public void httpCacheSwitchIsKept() throws Exception {
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/httpcache.json", "false", admin));
        assertEquals("false", get("/manager/httpcache.json"));
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/httpcache.json", "true", admin));
        assertEquals("true", get("/manager/httpcache.json"));
    }

    @Test
    public void kmlStyleAddedIsListedAndRead() throws Exception {
        assertEquals(201, ManagementRestTest.send("POST", "/manager/kmlstyles.json", "{\"id\":\"red\"}", admin));
        assertEquals(400, ManagementRestTest.send("POST", "/manager/kmlstyles.json", "{\"id\":\"red\"}", admin));
        assertTrue(get("/manager/kmlstyles.json").contains("\"id\":\"red\""));
        assertTrue(get("/manager/kmlstyles/red.json").contains("\"id\":\"red\""));
        assertEquals(404, ManagementRestTest.send("GET", "/manager/kmlstyles/blue.json", null, admin));
    }

    @Test
    public void globalPropertySetIsRead() throws Exception {
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/properties/colour.json", "green", admin));
        assertEquals("green", get("/manager/properties/colour.json"));
        assertTrue(get("/manager/properties.json").contains("\"colour\":\"green\""));
    }

    @Test
    public void clusterServiceFilterAddedIsListed() throws Exception {
        assertEquals(201, ManagementRestTest.send("POST", "/manager/cluster/servicefilters.json", "{\"name\":\"f1\"}", admin));
        assertTrue(get("/manager/cluster/service.json").contains("\"name\":\"f1\""));
        assertTrue(get("/manager/cluster/servicefilters/f1.json").contains("\"name\":\"f1\""));
    }

    @Test
    public void thumbnailOfAServiceIsAPng() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/manager/thumbnails/map-world.png").openConnection();
        connection.setRequestProperty("Cookie", admin);
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            byte[] head = Arrays.copyOf(IOUtils.toByteArray(in), 4);
            assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
        }
    }

    @Test
    public void scheduledRestartSettingIsKept() throws Exception {
        String setting = "{\"enabled\":false,\"restartTime\":{\"hour\":4,\"minute\":30},\"dayOfWeek\":\"SUN\"}";
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/scheduledrestart.json", setting, admin));
        String read = get("/manager/scheduledrestart.json");
        assertTrue(read, read.contains("\"restartTime\":{\"hour\":4,\"minute\":30}"));
        assertTrue(read, read.contains("\"dayOfWeek\":\"SUN\""));
    }

    @Test
    public void tileWorkerStatesNameTheServersOwnWorker() throws Exception {
        String states = get("/manager/tileworkerstates.json");
        Matcher id = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(states);
        assertTrue(states, states.contains("\"local\":true") && id.find());
        assertTrue(get("/manager/tileworkerstates/" + id.group(1) + ".json").contains("\"connectionState\":\"CONNECTED\""));
        assertEquals(404, ManagementRestTest.send("GET", "/manager/tileworkerstates/nobody.json", null, admin));
    }

    @Test
    public void tileStorageAddedIsListedAndRemoved() throws Exception {
        String storage = "{\"id\":\"tiles1\",\"tileSourceInfo\":{\"type\":\"MongoDB\",\"serverAdresses\":[\"127.0.0.1:27017\"],\"database\":\"tiles\"}}";
        assertEquals(400, ManagementRestTest.send("POST", "/manager/tilestorages.json", storage.replace("tiles1", "_tiles1"), admin));
        assertEquals(201, ManagementRestTest.send("POST", "/manager/tilestorages.json", storage, admin));
        assertTrue(get("/manager/tilestorages.json").contains("\"id\":\"tiles1\""));
        assertEquals(200, ManagementRestTest.send("DELETE", "/manager/tilestorages/tiles1.json", null, admin));
        assertEquals("[]", get("/manager/tilestorages.json"));
    }

    @Test
    public void cacheSchemeWrittenIsListedAndRead() throws Exception {
        assertTrue(get("/manager/precachescheme.json").contains("WebMercator.xml"));
        String scheme = "{\"schemeFileNames\":[\"levels.xml\"],\"schemeInfos\":[{\"scales\":[\"1:295829355.4545656\"],"
                + "\"cacheBounds\":[\"-180\",\"-90\",\"180\",\"90\"],\"cacheImageType\":\"PNG\",\"isTransparent\":true}]}";
        assertEquals(400, ManagementRestTest.send("PUT", "/manager/precachescheme.json", scheme.replace("levels.xml", "../levels.xml"), admin));
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/precachescheme.json", scheme, admin));
        String read = get("/manager/precachescheme.json?selectedSchemeFileName=levels&tabIndex=1");
        assertTrue(read, read.contains("\"scales\":[\"1:295829355.4545656\"]"));
        assertTrue(read, read.contains("\"cacheBounds\":[\"-180\",\"-90\",\"180\",\"90\"]"));
        assertTrue(read, read.contains("\"isTransparent\":true"));
    }
}
