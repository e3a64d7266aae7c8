package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Management resources of resource/rest/managerResources.xml, asked by the administrator of the
 * shipped server started past the licence gate: a published service instance, the server's
 * HTTP cache switch, KML styles, global properties, the cluster's service filters and a service
 * thumbnail, the server and operation logs and their settings, a backup of the configuration and its restore, the file manager, the
 * setting of the store of POST results, the scheduled restart, the tile workers, tile storages and
 * cache schemes, the 3D cache settings, the e-mail notifier setting, a cluster member, a
 * management resource as an HTML page, a component sent back, a published GeoPackage provider,
 * a published WFS provider with a data service on it, the configuration written again, the
 * administrator's token and a refusal's text.
 */
public class ManagementSettingsRestTest {
    private static String admin;
    private static File webapp;

    @BeforeClass
    public static void start() throws Exception {
        webapp = WebAppStartTest.copy();
        WebAppStartTest.startPastLicenceGate(webapp);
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

    /** A GET once it answers 200 (at most 60 s): a management request answers while the service it publishes may be starting. */
    private static String started(String path) throws Exception {
        for (long end = System.currentTimeMillis() + 60000; ManagementRestTest.send("GET", path, null, admin) != 200 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
        }
        return get(path);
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

    /** A cluster setting whose address is this server's own cluster service is kept as the local cluster. */
    @Test
    public void clusterOfThisServerIsKeptAsLocal() throws Exception {
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/cluster.json",
                "{\"enabled\":false,\"address\":\"http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/cluster\"}", admin));
        String cluster = get("/manager/cluster.json");
        assertTrue(cluster, cluster.contains("\"useLocalCluster\":true"));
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
    public void serverLogIsReadByLevel() throws Exception {
        String records = get("/manager/logs.json?count=3");
        assertTrue(records, records.startsWith("[\"") && records.contains(" INFO "));
        String errors = get("/manager/logs.json?logLevel=ERROR&count=1000");
        assertFalse(errors, errors.contains(" INFO "));
    }

    @Test
    public void operationLogFollowsItsSetting() throws Exception {
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/httpcache.json", "true", admin));
        String operations = get("/manager/logs/operation.json?count=1");
        assertTrue(operations, operations.contains("OPERATION -") && operations.contains("httpcache"));

        String setting = "[{\"logType\":\"OPERATION\",\"fileLevel\":\"WARN\"}]";
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/logconfig.json", setting, admin));
        try {
            assertTrue(get("/manager/logconfig.json").contains("\"fileLevel\":\"WARN\""));
            assertEquals(200, ManagementRestTest.send("PUT", "/manager/httpcache.json", "false", admin));
            assertEquals(operations, get("/manager/logs/operation.json?count=1"));
        } finally {
            ManagementRestTest.send("PUT", "/manager/logconfig.json", setting.replace("WARN", "INFO"), admin);
        }
    }

    @Test
    public void configurationIsBackedUp() throws Exception {
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/backup.json", "{\"backupFileName\":\"b1\"}", admin));
        assertEquals(400, ManagementRestTest.send("PUT", "/manager/backup.json", "{\"backupFileName\":\"b1\"}", admin));
        File backup = new File(new JSONObject(get("/manager/backup.json")).getString("backupDir"), "b1.zip");
        List<String> entries = new ArrayList<String>();
        try (ZipFile zip = new ZipFile(backup)) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                entries.add(entry.getName());
            }
        }
        assertTrue(entries.toString(), entries.contains("iserver-system.xml") && entries.contains("iserver-services.xml"));
    }

    @Test
    public void backupIsRestored() throws Exception {
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/properties/restoreMark.json", "before", admin));
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/backup.json", "{\"backupFileName\":\"r1\"}", admin));
        assertTrue(get("/manager/restore.json").contains("\"r1\""));
        File systemFile = new File(new File(new JSONObject(get("/manager/backup.json")).getString("backupDir")).getParentFile(),
                "iserver-system.xml");
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/properties/restoreMark.json", "after", admin));
        assertTrue(FileUtils.readFileToString(systemFile, StandardCharsets.UTF_8).contains("<restoreMark>after<"));

        assertEquals(200, ManagementRestTest.send("PUT", "/manager/restore.json", "{\"restoreFileName\":\"r1\"}", admin));
        String restored = FileUtils.readFileToString(systemFile, StandardCharsets.UTF_8);
        // the restored file is the backup's whole (it was left with the tail of the longer file
        // before: commons-io 2.11's FileWriterWithEncoding did not truncate)
        assertTrue(restored, restored.contains("<restoreMark>before<") && restored.trim().endsWith("</server>")
                && restored.indexOf("</server>") == restored.lastIndexOf("</server>"));
        for (int i = 0; i < 100 && !"before".equals(get("/manager/properties/restoreMark.json")); i++) {
            Thread.sleep(100);
        }
        assertEquals("before", get("/manager/properties/restoreMark.json"));
        assertEquals(400, ManagementRestTest.send("PUT", "/manager/restore.json", "{\"restoreFileName\":\"none\"}", admin));
    }

    @Test
    public void fileManagerListsAFolderAndTakesAnUpload() throws Exception {
        File folder = Files.createTempDirectory("file-manager").toFile();
        try {
            FileUtils.writeStringToFile(new File(folder, "a.txt"), "a", StandardCharsets.UTF_8);
            FileUtils.writeStringToFile(new File(folder, "c.jsp"), "c", StandardCharsets.UTF_8);
            String path = folder.getAbsolutePath() + "/";
            String listed = get("/manager/filemanager.json?mode=getfolder&path=" + URLEncoder.encode(path, "UTF-8"));
            assertTrue(listed, listed.contains("a.txt"));
            String info = get("/manager/filemanager/connector.json?mode=getinfo&path=" + URLEncoder.encode(path + "a.txt", "UTF-8"));
            assertTrue(info, info.contains("\"Filename\":\"a.txt\""));

            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                    + "/iserver/manager/filemanager/connector.json?mode=add&path=" + URLEncoder.encode(path, "UTF-8")).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Cookie", admin);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            connection.setDoOutput(true);
            connection.getOutputStream().write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"b.csv\"\r\n"
                    + "Content-Type: text/plain\r\n\r\nx,y\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
            assertEquals(201, connection.getResponseCode());
            assertEquals("x,y", FileUtils.readFileToString(new File(folder, "b.csv"), StandardCharsets.UTF_8));
            String denied = get("/manager/filemanager.json?mode=getinfo&path=" + URLEncoder.encode(path + "c.jsp", "UTF-8"));
            assertTrue(denied, denied.contains("\"Code\":1"));
        } finally {
            FileUtils.deleteQuietly(folder);
        }
    }

    @Test
    public void operationLogIsExportedAsZip() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/manager/logs/operation.zip").openConnection();
        connection.setRequestProperty("Cookie", admin);
        assertEquals(200, connection.getResponseCode());
        try (ZipInputStream in = new ZipInputStream(connection.getInputStream())) {
            assertEquals("iserver-operation.log", in.getNextEntry().getName());
        }
    }

    @Test
    public void repositorySettingIsApplied() throws Exception {
        JSONObject setting = new JSONObject(get("/manager/repository/setting.json"));
        setting.put("maxBytesOnHeap", "100m");
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/repository/setting.json", setting.toString(), admin));
        assertEquals("100m", new JSONObject(get("/manager/repository/setting.json")).getString("maxBytesOnHeap"));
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
        // The tile master service's timer adds the server's own worker in the background.
        String states = get("/manager/tileworkerstates.json");
        for (long end = System.currentTimeMillis() + 60000; !states.contains("\"local\":true") && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
            states = get("/manager/tileworkerstates.json");
        }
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

    @Test
    public void emailNotifierSettingIsKept() throws Exception {
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/emailnotifier.json",
                "{\"emailAddress\":\"admin@example.com\",\"smtpHost\":\"127.0.0.1\",\"level\":\"ERROR\"}", admin));
        String setting = get("/manager/emailnotifier.json");
        assertTrue(setting, setting.contains("\"emailAddress\":\"admin@example.com\"") && setting.contains("\"level\":\"ERROR\""));
    }

    @Test
    public void clusterMemberPutIsRead() throws Exception {
        // the member id is the whole last segment (ids may hold dots): asked without a postfix, JSON by default
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/cluster/members/member1", "{\"id\":\"member1\",\"port\":8090}", admin));
        String member = get("/manager/cluster/members/member1");
        assertTrue(member, member.contains("\"id\":\"member1\"") && member.contains("\"port\":8090"));
    }

    @Test
    public void managementResourceAsHtmlPage() throws Exception {
        String page = get("/manager/precachescheme.html");
        assertTrue(page, page.contains("<h1>precacheScheme</h1>") && page.contains("WebMercator"));
        assertTrue(get("/manager.html").contains("/manager/components.html\">components</a>"));
    }

    @Test
    public void componentSentBackWithItsConfigKeepsItsService() throws Exception {
        assertTrue(get("/manager/metainfo.json").contains("\"com.torrerio.services.components.MapConfig\""));
        JSONObject component = new JSONObject(get("/manager/components/map-world.json"));
        component.put("alias", "world");
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/components/map-world.json", component.toString(), admin));
        assertTrue(started("/services/map-world/rest/maps.json").contains("\"name\":\"world\""));
        String services = FileUtils.readFileToString(new File(webapp, "WEB-INF/iserver-services.xml"), StandardCharsets.UTF_8);
        assertTrue(services, services.contains("<config class=\"com.torrerio.services.components.MapConfig\""));
    }

    @Test
    public void geoPackageProviderPublishedKeepsItsFile() throws Exception {
        String file = new File("src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg").getAbsolutePath();
        String provider = "{\"name\":\"gpkg-added\",\"type\":\"com.torrerio.services.providers.GeoPackageDataProvider\","
                + "\"enabled\":true,\"config\":{\"filePath\":\"" + file + "\"}}";
        assertEquals(201, ManagementRestTest.send("POST", "/manager/providers.json", provider, admin));
        String services = FileUtils.readFileToString(new File(webapp, "WEB-INF/iserver-services.xml"), StandardCharsets.UTF_8);
        assertTrue(services, services.contains("<filePath>" + file + "</filePath>"));
    }

    /** A provider type beyond those the first descriptors named: its setting is kept and its service answers. */
    @Test
    public void wfsProviderPublishedOverTheServersOwnWfsServesItsFeatures() throws Exception {
        String wfs = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/data-luqiao/wfs100";
        assertEquals(201, ManagementRestTest.send("POST", "/manager/providers.json", "{\"name\":\"wfs-added\",\"type\":"
                + "\"com.torrerio.services.providers.WFSDataProvider\",\"enabled\":true,\"config\":{\"serviceRootURL\":\"" + wfs + "\"}}", admin));
        assertEquals(201, ManagementRestTest.send("POST", "/manager/components.json", "{\"name\":\"data-wfs\",\"type\":"
                + "\"com.torrerio.services.components.impl.DataImpl\",\"providers\":\"wfs-added\",\"interfaceNames\":\"rest\",\"enabled\":true,\"config\":{}}", admin));
        String services = FileUtils.readFileToString(new File(webapp, "WEB-INF/iserver-services.xml"), StandardCharsets.UTF_8);
        assertTrue(services, services.contains("<serviceRootURL>" + wfs + "</serviceRootURL>"));
        // the provider reads this same server's capabilities as its service starts, which the server answers only once the
        // POST, waiting for that start (2 s), has answered: the service answers a moment later
        String datasource = new JSONObject(started("/services/data-wfs/rest/data/datasources.json")).getJSONArray("childUriList").getString(0);
        String path = datasource.substring(datasource.indexOf("/services/")) + "/datasets/name/luqiao_mysql_point/features/1.json";
        assertTrue(new JSONObject(get(path)).getJSONArray("fieldValues").toString().contains("Luqiao station"));
    }

    /** A service deleted takes its provider only when no other service uses it, whatever the other's name ends with. */
    @Test
    public void serviceDeletedLeavesTheProviderAnotherServiceUses() throws Exception {
        assertEquals(201, ManagementRestTest.send("POST", "/manager/components.json", "{\"name\":\"luqiao\",\"type\":"
                + "\"com.torrerio.services.components.impl.DataImpl\",\"providers\":\"gpkg-luqiao\",\"interfaceNames\":\"rest\",\"enabled\":true,\"config\":{}}", admin));
        assertEquals(200, ManagementRestTest.send("DELETE", "/manager/services/luqiao.json", null, admin));
        assertEquals(200, ManagementRestTest.send("GET", "/manager/providers/gpkg-luqiao.json", null, admin));
    }

    @Test
    public void configurationWrittenAgainKeepsItsSize() throws Exception {
        File systemFile = new File(webapp, "WEB-INF/iserver-system.xml");
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/properties/sizeMark.json", "kept", admin));
        long size = systemFile.length();
        assertEquals(200, ManagementRestTest.send("PUT", "/manager/properties/sizeMark.json", "kept", admin));
        assertEquals(size, systemFile.length());
    }

    @Test
    public void administratorsTokenOpensTheManagement() throws Exception {
        StringBuilder token = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("POST", "/services/security/tokens.json",
                "{\"userName\":\"admin\",\"password\":\"Admin-123\",\"clientType\":\"NONE\",\"expiration\":60}", null, token));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/manager/services.json").openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + token);
        assertEquals(200, connection.getResponseCode());
    }

    @Test
    public void refusalAnswersWithItsText() throws Exception {
        StringBuilder refused = new StringBuilder();
        assertEquals(400, ManagementRestTest.send("POST", "/manager/datastores.json",
                "{\"id\":\"\",\"dataStoreInfo\":{\"type\":\"FOLDER\",\"datastoreType\":\"BIGDATAFILESHARE\",\"url\":\"/tmp\"}}", admin, refused));
        assertTrue(refused.toString(), refused.toString().contains("Datastores resource check request entity object valid data store setting id null"));
    }
}
