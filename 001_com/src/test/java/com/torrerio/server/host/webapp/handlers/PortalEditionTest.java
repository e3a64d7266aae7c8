package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.monitor.MonitorMQSendTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal edition: the product type iPortal (the system property iserver.producttype, set
 * before this test's JVM loads the server), the shipped web application with the portal's handler
 * (its standalone Spring file) in the tree of handlers.xml and its settings iportal.xml (the
 * portal database on SQLite), started past the licence gate. The portal's REST API answers under
 * /web; a service the server publishes is harvested into the portal; the service proxy, switched
 * on through the portal's settings, serves a registered service on its own port.
 */
public class PortalEditionTest {
    static {
        System.setProperty("iserver.producttype", "iPortal");
    }

    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    static String admin;

    @BeforeClass
    public static void start() throws Exception {
        start("<dbType>SQLITE</dbType><driverClass>org.sqlite.JDBC</driverClass><jdbcUrl>jdbc:sqlite:"
                + new File(home.getRoot(), "iportal.db").getAbsolutePath() + "</jdbcUrl>");
    }

    /**
     * The portal edition started past the gate, its database the one of the given settings (the
     * elements of dataSourceConnectionPoolInfo in iportal.xml); the administrator logged in.
     */
    static void start(String database) throws Exception {
        WebAppStartTest.startPastLicenceGate(copy(database));
        admin = ManagementRestTest.login("admin", "Admin-123");
    }

    /**
     * A copy of the web application as the portal edition: the portal's handler in the tree of
     * handlers.xml, its settings iportal.xml on the database of the given settings.
     */
    static File copy(String database) throws Exception {
        File webapp = WebAppStartTest.copy();
        WebAppStartTest.edit(new File(webapp, "WEB-INF/handlers.xml"),
                "<value>publisherHandler</value>", "<value>publisherHandler</value><value>iportalWebHandler</value>",
                "</beans>", "<bean id=\"iportalWebHandler\" class=\"com.torrerio.server.host.webapp.handlers.HandlerInfo\">"
                        + "<property name=\"standalone\" value=\"true\"/>"
                        + "<property name=\"classPath\" value=\"com/torrerio/iportal/web/handlers/iportalWebHandler.xml\"/>"
                        + "</bean></beans>");
        String settings = new String(Files.readAllBytes(new File("src/main/resources/com/torrerio/server/config/default_iportal.xml")
                .toPath()), StandardCharsets.UTF_8);
        settings = settings.replaceFirst("(?s)<dataSourceConnectionPoolInfo>.*</dataSourceConnectionPoolInfo>",
                Matcher.quoteReplacement("<dataSourceConnectionPoolInfo>" + database + "</dataSourceConnectionPoolInfo>"));
        Files.write(new File(webapp, "WEB-INF/iportal.xml").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        return webapp;
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    static JSONObject get(String path, String cookie) throws Exception {
        StringBuilder answer = new StringBuilder();
        assertEquals(answer.toString(), 200, ManagementRestTest.send("GET", path, null, cookie, answer));
        return new JSONObject(answer.toString());
    }

    /**
     * The first request registers this server's map services as portal maps; a logged-in user
     * creates a map, which he then finds; a visitor may not create one.
     */
    @Test
    public void mapsAreRegisteredCreatedAndFoundThroughThePortalRest() throws Exception {
        JSONArray registered = get("/web/maps.json?keywords=%5B%22world%22%5D", admin).getJSONArray("content");
        assertTrue(registered.toString(), registered.length() > 0);
        assertTrue(registered.toString(), registered.getJSONObject(0).getJSONArray("layers").toString().contains("/services/map-world/"));

        String map = "{\"title\":\"quay\",\"center\":{\"x\":116.4,\"y\":39.9},\"level\":3}";
        StringBuilder created = new StringBuilder();
        assertEquals(created.toString(), 200, ManagementRestTest.send("POST", "/web/maps.json", map, admin, created));
        String id = new JSONObject(created.toString()).getString("newResourceID");
        JSONObject quay = get("/web/maps/" + id + ".json", admin);
        assertEquals("quay", quay.getString("title"));
        assertEquals("admin", quay.getString("userName"));
        assertEquals(116.4, quay.getJSONObject("center").getDouble("x"), 0);
        JSONArray found = get("/web/maps.json?keywords=%5B%22qua%22%5D", admin).getJSONArray("content");
        assertEquals(found.toString(), 1, found.length());
        assertEquals(id, String.valueOf(found.getJSONObject(0).getInt("id")));
        // the portal's page of the maps found (its template)
        StringBuilder page = new StringBuilder();
        assertEquals(page.toString(), 200, ManagementRestTest.send("GET", "/web/maps.html?keywords=%5B%22qua%22%5D", null, admin, page));
        assertTrue(page.toString(), page.toString().contains("<html>") && page.toString().contains("quay"));

        assertEquals(401, ManagementRestTest.send("POST", "/web/maps.json", map, null));
    }

    /**
     * A map is found by its owner, not by another user nor a visitor, until he shares it with
     * everybody (GUEST).
     */
    @Test
    public void aMapSharedWithEverybodyIsFoundByOthers() throws Exception {
        assertEquals(200, ManagementRestTest.send("POST", "/web/users.json", "{\"name\":\"erin\",\"nickname\":\"Erin\",\"password\":\"Erin-1234\"}", null));
        String erin = ManagementRestTest.login("erin", "Erin-1234");
        String id = create("/web/maps.json", "{\"title\":\"reef\"}");
        String search = "/web/maps.json?keywords=%5B%22reef%22%5D";
        assertEquals(0, get(search, erin).getJSONArray("content").length());
        assertEquals(0, get(search, null).getJSONArray("content").length());
        StringBuilder shared = new StringBuilder();
        assertEquals(shared.toString(), 200, ManagementRestTest.send("PUT", "/web/maps/" + id + "/sharesetting.json",
                "[{\"entityType\":\"USER\",\"entityName\":\"GUEST\",\"permissionType\":\"READ\"}]", admin, shared));
        assertTrue(shared.toString(), new JSONObject(shared.toString()).getBoolean("succeed"));
        JSONArray found = get(search, erin).getJSONArray("content");
        assertEquals(found.toString(), 1, found.length());
        assertEquals(id, String.valueOf(found.getJSONObject(0).getInt("id")));
        assertEquals(1, get(search, null).getJSONArray("content").length());
        StringBuilder setting = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/web/maps/" + id + "/sharesetting.json", null, admin, setting));
        assertTrue(setting.toString(), setting.toString().contains("\"GUEST\""));
    }

    /** The administrator's POST of the body to the portal path: the new resource's id. */
    private static String create(String path, String body) throws Exception {
        StringBuilder created = new StringBuilder();
        assertEquals(created.toString(), 200, ManagementRestTest.send("POST", path, body, admin, created));
        JSONObject result = new JSONObject(created.toString());
        assertTrue(created.toString(), result.getBoolean("succeed"));
        return result.getString("newResourceID");
    }

    /** The ids of the content of a page of the portal path. */
    private static String ids(String path) throws Exception {
        JSONArray content = get(path, admin).getJSONArray("content");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < content.length(); i++) {
            ids.append(content.getJSONObject(i).get("id")).append(' ');
        }
        return ids.toString();
    }

    /** A group, an application, a scene and a service directory, each created and then listed. */
    @Test
    public void groupsAppsScenesAndDirectoriesAreCreatedAndListed() throws Exception {
        String group = create("/web/groups.json",
                "{\"groupName\":\"crew\",\"isPublic\":true,\"resourceSharer\":\"MEMBER\",\"isNeedCheck\":false}");
        assertTrue(ids("/web/groups.json").contains(group + " "));
        assertEquals("admin", get("/web/groups/" + group + ".json", admin).getJSONObject("basicInfo").getString("creator"));
        // its creator is its first member
        JSONArray members = get("/web/groups/" + group + "/members.json", admin).getJSONArray("content");
        assertEquals(members.toString(), 1, members.length());
        assertTrue(members.toString(), members.getJSONObject(0).toString().contains("\"admin\""));
        // the portal refuses an application whose address does not answer
        String app = create("/web/apps.json", "{\"appName\":\"viewer\",\"type\":\"WEBAPP\",\"address\":\"http://127.0.0.1:"
                + WebAppStartTest.port() + "/iserver/services.json\"}");
        assertTrue(ids("/web/apps.json").contains(app + " "));
        assertEquals(400, ManagementRestTest.send("POST", "/web/apps.json",
                "{\"appName\":\"lost\",\"type\":\"WEBAPP\",\"address\":\"http://127.0.0.1:1/lost\"}", admin));
        String scene = create("/web/scenes.json", "{\"name\":\"city\",\"url\":\"http://127.0.0.1/realspace\"}");
        assertTrue(ids("/web/scenes.json").contains(scene + " "));
        String directory = create("/web/directories.json", "{\"dirName\":\"roads\",\"dirType\":\"SERVICE\"}");
        assertTrue(ids("/web/directories.json").contains(directory + " "));
    }

    /**
     * A visitor registers as a portal user and logs in; the administrator invites him into a group,
     * and the invitation reaches him as a message that needs his attention.
     */
    @Test
    public void aRegisteredUserIsInvitedIntoAGroupAndGetsAMessage() throws Exception {
        StringBuilder registered = new StringBuilder();
        assertEquals(registered.toString(), 200, ManagementRestTest.send("POST", "/web/users.json",
                "{\"name\":\"bob\",\"nickname\":\"Bob\",\"password\":\"Bob-12345\"}", null, registered));
        assertEquals("Bob", get("/web/users/bob.json", admin).getString("nickname"));
        String bob = ManagementRestTest.login("bob", "Bob-12345");

        String group = create("/web/groups.json",
                "{\"groupName\":\"divers\",\"isPublic\":true,\"resourceSharer\":\"MEMBER\",\"isNeedCheck\":true}");
        StringBuilder invited = new StringBuilder();
        assertEquals(invited.toString(), 200, ManagementRestTest.send("POST", "/web/groups/" + group + "/members/inviteinfo.json",
                "{\"inviteNames\":[\"bob\"],\"inviteReason\":\"dive\"}", admin, invited));
        assertTrue(invited.toString(), new JSONObject(invited.toString()).getBoolean("succeed"));
        StringBuilder count = new StringBuilder();
        assertEquals(count.toString(), 200, ManagementRestTest.send("GET", "/web/mycontent/message/attentioncount.json", null, bob, count));
        assertEquals("1", count.toString().trim());
        JSONArray messages = get("/web/mycontent/message.json", bob).getJSONArray("content");
        assertEquals(messages.toString(), 1, messages.length());
        assertTrue(messages.toString(), messages.toString().contains("divers"));
    }

    /**
     * A user sets his password question; as a visitor he then finds he has one, a wrong answer is
     * not accepted, and the right one resets his password, with which he logs in.
     */
    @Test
    public void aForgottenPasswordIsResetByTheSecurityQuestion() throws Exception {
        assertEquals(200, ManagementRestTest.send("POST", "/web/users.json", "{\"name\":\"dora\",\"nickname\":\"Dora\",\"password\":\"Dora-1234\"}", null));
        String dora = ManagementRestTest.login("dora", "Dora-1234");
        StringBuilder set = new StringBuilder();
        assertEquals(set.toString(), 200, ManagementRestTest.send("PUT", "/web/mycontent/account/pwdquestion.json",
                "{\"pwdQuestion\":\"first ship\",\"pwdAnswer\":\"Argo\"}", dora, set));
        assertTrue(set.toString(), new JSONObject(set.toString()).getBoolean("succeed"));

        StringBuilder has = new StringBuilder();
        assertEquals(has.toString(), 200, ManagementRestTest.send("POST", "/web/users/dora/hasquestion.json", "{}", null, has));
        StringBuilder wrong = new StringBuilder();
        assertEquals(wrong.toString(), 200, ManagementRestTest.send("POST", "/web/users/dora/isanswer.json",
                "{\"pwdQuestion\":\"first ship\",\"pwdAnswer\":\"Titanic\"}", null, wrong));
        assertTrue(wrong.toString(), !new JSONObject(wrong.toString()).getBoolean("succeed"));
        StringBuilder reset = new StringBuilder();
        assertEquals(reset.toString(), 200, ManagementRestTest.send("PUT", "/web/users/dora/password.json", "{\"passwordQuestion\":"
                + "{\"pwdQuestion\":\"first ship\",\"pwdAnswer\":\"Argo\"},\"newPassword\":\"Dora-5678\"}", null, reset));
        assertTrue(reset.toString(), new JSONObject(reset.toString()).getBoolean("succeed"));
        assertEquals("Dora", get("/web/mycontent/account.json", ManagementRestTest.login("dora", "Dora-5678")).getString("nickname"));
    }

    /** The tags of the maps, counted. */
    @Test
    public void mapTagsAreCounted() throws Exception {
        create("/web/maps.json", "{\"title\":\"pier\",\"tags\":[\"coast\"]}");
        create("/web/maps.json", "{\"title\":\"beach\",\"tags\":[\"coast\"]}");
        StringBuilder tags = new StringBuilder();
        assertEquals(tags.toString(), 200, ManagementRestTest.send("GET", "/web/tags.json?searchType=MAP", null, admin, tags));
        JSONArray counted = new JSONArray(tags.toString());
        int coast = -1;
        for (int i = 0; i < counted.length(); i++) {
            if ("coast".equals(counted.getJSONObject(i).getString("tag"))) {
                coast = counted.getJSONObject(i).getInt("counts");
            }
        }
        assertEquals(tags.toString(), 2, coast);
    }

    /**
     * The administrator previews a home page customisation and saves the preview; the page's
     * script and style files are asked for by their postfixes (.js, .css).
     */
    @Test
    public void theHomePageCustomisationIsPreviewedSavedAndServed() throws Exception {
        String id = create("/web/homeconfig/preview.json", "{\"jsContent\":\"var banner = 'quay';\",\"cssContent\":\".banner { color: blue; }\"}");
        StringBuilder script = new StringBuilder();
        assertEquals(script.toString(), 200, ManagementRestTest.send("GET", "/web/homeconfig/js/homeConfig_preview.js", null, admin, script));
        assertEquals("var banner = 'quay';", script.toString());
        StringBuilder saved = new StringBuilder();
        assertEquals(saved.toString(), 200, ManagementRestTest.send("PUT", "/web/homeconfig/preview/save.json", id, admin, saved));
        assertTrue(saved.toString(), new JSONObject(saved.toString()).getBoolean("succeed"));
        StringBuilder style = new StringBuilder();
        assertEquals(style.toString(), 200, ManagementRestTest.send("GET", "/web/homeconfig/css/homeConfig.css", null, null, style));
        assertEquals(".banner { color: blue; }", style.toString());
        // the static files of the portal's pages keep their postfixes
        assertEquals(200, ManagementRestTest.send("GET", "/web/static/startupstatic/img/logo_with_text.png", null, null));
    }

    /** A data item registered, its file uploaded and downloaded. */
    @Test
    public void aDataFileIsUploadedAndDownloaded() throws Exception {
        String csv = "name,x,y\ndock,116.3,39.9\n";
        String id = upload("points.csv", "UNKNOWN", csv.getBytes(StandardCharsets.UTF_8));

        JSONObject item = get("/web/mycontent/datas/" + id + ".json", admin);
        assertEquals("OK", item.getString("status"));
        HttpURLConnection download = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/web/datas/" + id + "/download").openConnection();
        download.setRequestProperty("Cookie", admin);
        assertEquals(200, download.getResponseCode());
        try (InputStream in = download.getInputStream()) {
            assertEquals(csv, IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }

    /** Editing the details of an uploaded data item keeps the size of its file. */
    @Test
    public void editingADataItemKeepsTheSizeOfItsFile() throws Exception {
        String id = upload("quays.csv", "UNKNOWN", "name,x,y\nquay,116.4,39.9\npier,116.5,39.8\n".getBytes(StandardCharsets.UTF_8));
        long size = get("/web/mycontent/datas/" + id + ".json", admin).getLong("size");
        assertEquals(200, ManagementRestTest.send("PUT", "/web/mycontent/datas/" + id + ".json",
                "{\"fileName\":\"quays.csv\",\"type\":\"UNKNOWN\",\"description\":\"quays\"}", admin));
        JSONObject item = get("/web/mycontent/datas/" + id + ".json", admin);
        assertEquals("quays", item.getString("description"));
        assertEquals(size, item.getLong("size"));
    }

    /** A part of a data file downloaded with a Range header: the length sent is the part's. */
    @Test
    public void aRangeOfADataFileIsDownloaded() throws Exception {
        String csv = "name,x,y\nquay,121.5,31.2\n";
        String id = upload("ranged.csv", "UNKNOWN", csv.getBytes(StandardCharsets.UTF_8));

        HttpURLConnection download = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/web/datas/" + id + "/download").openConnection();
        download.setRequestProperty("Cookie", admin);
        download.setRequestProperty("Range", "bytes=0-3");
        assertEquals(206, download.getResponseCode());
        assertEquals("4", download.getHeaderField("Content-Length"));
        try (InputStream in = download.getInputStream()) {
            assertEquals("name", IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }

    /**
     * A data item of the administrator registered and its file uploaded as a multipart form, as the
     * portal's page sends it; its id.
     */
    private static String upload(String fileName, String type, byte[] content) throws Exception {
        StringBuilder added = new StringBuilder();
        assertEquals(added.toString(), 200, ManagementRestTest.send("POST", "/web/mycontent/datas.json",
                "{\"fileName\":\"" + fileName + "\",\"type\":\"" + type + "\"}", admin, added));
        String id = new JSONObject(added.toString()).getString("childID");
        String boundary = "portal-upload";
        HttpURLConnection upload = (HttpURLConnection) new URL("http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/web/mycontent/datas/" + id + "/upload.json").openConnection();
        upload.setRequestMethod("POST");
        upload.setRequestProperty("Cookie", admin);
        upload.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        upload.setDoOutput(true);
        try (OutputStream out = upload.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, upload.getResponseCode());
        return id;
    }

    /** An MBTiles file of one tile, its map named as given. */
    private static File mbtiles(String name) throws Exception {
        File mbtiles = home.newFile(name + ".mbtiles");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + mbtiles.getAbsolutePath());
                Statement statement = connection.createStatement()) {
            statement.execute("create table metadata (name text, value text)");
            statement.execute("insert into metadata values ('name', '" + name + "')");
            statement.execute("create table tiles (zoom_level integer, tile_column integer, tile_row integer, tile_data blob)");
            statement.execute("insert into tiles values (0, 0, 0, x'89504e47')");
        }
        return mbtiles;
    }

    /**
     * An uploaded MBTiles file is published through the portal (PUT .../publish): the portal hands
     * it to the publisher of its node, here this server (/publisher/insert), the data item's
     * service becomes PUBLISHED and its address serves the map.
     */
    @Test
    public void anUploadedDataItemIsPublishedAsAMapService() throws Exception {
        String id = upload("quay.mbtiles", "MBTILES", Files.readAllBytes(mbtiles("quay").toPath()));

        StringBuilder published = new StringBuilder();
        assertEquals(published.toString(), 200, ManagementRestTest.send("PUT", "/web/mycontent/datas/" + id + "/publish.json?serviceType=RESTMAP",
                "{}", admin, published));
        JSONObject service = null;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            JSONArray services = get("/web/mycontent/datas/" + id + ".json", admin).optJSONArray("dataItemServices");
            service = services == null || services.length() == 0 ? null : services.getJSONObject(0);
            if (service != null && !"PUBLISHING".equals(service.getString("serviceStatus"))) {
                break;
            }
        }
        assertTrue(String.valueOf(service), service != null && "PUBLISHED".equals(service.getString("serviceStatus")));
        HttpURLConnection maps = (HttpURLConnection) new URL(service.getString("address") + "/maps.json").openConnection();
        assertEquals(service.getString("address"), 200, maps.getResponseCode());
        try (InputStream in = maps.getInputStream()) {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("\"name\":\"quay\""));
        }
    }

    /**
     * The administrator switches the service proxy on (PUT /web/iportalsetting: the portal handler
     * starts it on the port given). A map service of this server registered through the portal then
     * gets an address under the proxy and, shared with everybody, is served by the proxy on its own
     * port; an address the proxy does not know is not.
     */
    @Test
    public void aRegisteredServiceIsServedByTheServiceProxy() throws Exception {
        int proxyPort = MonitorMQSendTest.freePort();
        JSONObject settings = get("/web/iportalsetting.json", admin);
        settings.getJSONObject("serviceProxy").put("enable", true).put("port", proxyPort);
        StringBuilder updated = new StringBuilder();
        assertEquals(updated.toString(), 200, ManagementRestTest.send("PUT", "/web/iportalsetting.json", settings.toString(), admin, updated));
        assertTrue(updated.toString(), new JSONObject(updated.toString()).getBoolean("succeed"));

        String world = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/map-world/rest";
        String id = create("/web/services.json", "{\"type\":\"SUPERMAP_REST\",\"metadata\":{\"distInfo\":{\"onLineSrc\":"
                + "{\"linkage\":\"" + world + "\"}},\"dataIdInfo\":{\"dataIdent\":{\"idCitation\":{\"resTitle\":\"world\"},"
                + "\"idAbs\":\"the world\"}}},\"authorizeSetting\":[{\"entityType\":\"USER\",\"entityName\":\"GUEST\","
                + "\"permissionType\":\"READ\"}]}");
        String proxied = get("/web/services/" + id + ".json", admin).getString("proxiedUrl");
        assertTrue(proxied, proxied.startsWith("http://127.0.0.1:" + proxyPort + "/"));

        HttpURLConnection maps = (HttpURLConnection) new URL(proxied + "/maps.json").openConnection();
        assertEquals(200, maps.getResponseCode());
        try (InputStream in = maps.getInputStream()) {
            assertTrue(IOUtils.toString(in, StandardCharsets.UTF_8).contains("\"name\":\"world\""));
        }
        HttpURLConnection unknown = (HttpURLConnection) new URL("http://127.0.0.1:" + proxyPort + "/iserver/services/unknown/rest")
                .openConnection();
        assertEquals(404, unknown.getResponseCode());

        // the administrator checks the registered service
        StringBuilder checked = new StringBuilder();
        assertEquals(checked.toString(), 200, ManagementRestTest.send("PUT", "/web/services/" + id + "/checkstatus.json",
                "{\"checkStatus\":\"FAILED\",\"verifyReason\":\"moved\"}", admin, checked));
        assertTrue(checked.toString(), new JSONObject(checked.toString()).getBoolean("succeed"));
        StringBuilder status = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/web/services/" + id + "/checkstatus.json", null, admin, status));
        assertEquals("FAILED", status.toString().trim());
    }

    /** A map with a layer of this server's map service gets a thumbnail (ImageMagick), which is served. */
    @Test
    public void aMapOfThisServerGetsItsThumbnail() throws Exception {
        double half = 20037508.342789244;
        String extent = "{\"leftBottom\":{\"x\":" + -half + ",\"y\":" + -half + "},\"rightTop\":{\"x\":" + half + ",\"y\":" + half + "}}";
        String id = create("/web/maps.json", "{\"title\":\"globe\",\"epsgCode\":3857,\"resolution\":" + 2 * half / 256 + ",\"extent\":"
                + extent + ",\"layers\":[{\"type\":\"SUPERMAP_REST\",\"layerType\":\"BASE_LAYER\",\"url\":\"http://127.0.0.1:"
                + WebAppStartTest.port() + "/iserver/services/map-world/rest/maps/world\",\"bounds\":" + extent + "}]}");
        JSONObject globe = get("/web/maps/" + id + ".json", admin);
        for (long end = System.currentTimeMillis() + 30000; globe.isNull("thumbnail") && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
            globe = get("/web/maps/" + id + ".json", admin);
        }
        String thumbnail = globe.optString("thumbnail");
        assertTrue(thumbnail, thumbnail.endsWith("/resources/thumbnail/map" + id + ".png"));
        // its address as a page's browser asks for it (the "/.." of the placeholder resolved)
        HttpURLConnection image = (HttpURLConnection) new java.net.URI(thumbnail).normalize().toURL().openConnection();
        assertEquals(thumbnail, 200, image.getResponseCode());
        try (InputStream in = image.getInputStream()) {
            assertEquals(200, javax.imageio.ImageIO.read(in).getWidth());
        }
    }

    /**
     * A map service published on this server while the administrator is logged in
     * (/publisher/insert adds its component) is harvested into the portal's registered services.
     */
    @Test
    public void aServicePublishedOnTheServerIsHarvestedIntoThePortal() throws Exception {
        File mbtiles = mbtiles("harbour");
        Storage storage = StorageManager.getInstance().getStorageInstance();
        String dataId = storage.create();
        try (InputStream in = new FileInputStream(mbtiles)) {
            storage.add(dataId, in, null, mbtiles.length());
        }
        String parameter = "{\"dataID\":\"" + dataId + "\",\"fileName\":\"harbour.mbtiles\",\"dataType\":\"MBTILES\","
                + "\"serviceID\":\"map-harbour\",\"serviceType\":\"RESTMAP\"}";
        StringBuilder inserted = new StringBuilder();
        assertEquals(inserted.toString(), 200, ManagementRestTest.send("POST", "/publisher/insert.json", parameter, admin, inserted));

        String services = "/web/services.json?keywords=%5B%22harbour%22%5D";
        JSONArray harvested = get(services, admin).getJSONArray("content");
        for (long end = System.currentTimeMillis() + 30000; harvested.length() == 0 && System.currentTimeMillis() < end;) {
            Thread.sleep(200);
            harvested = get(services, admin).getJSONArray("content");
        }
        assertEquals(harvested.toString(), 1, harvested.length());
        assertTrue(harvested.toString(), harvested.getJSONObject(0).getString("linkPage").endsWith("/services/map-harbour/rest"));
    }
}
