package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.server.config.BuildInSessionSetting;
import com.torrerio.server.config.RedisSessionSetting;
import com.torrerio.server.config.SQLiteSecurityInfoStorageSetting;
import com.torrerio.server.host.webapp.handlers.DefaultServerSecurityHelper;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.storages.ConnectionException;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The security API (/services/security/login, profile and tokens: SecurityHandler's Jersey servlet
 * over SecurityApplicationResource) of the shipped web application, with the administrator made by
 * the setup page's admin step; and the security manager's switches of the security storage and of
 * the session manager that the management resources call.
 */
public class SecurityLoginTest {
    private static File webapp;

    /**
     * The administrator is made through the setup page's admin step behind the licence gate; the
     * application is then started again past the gate (handlers.xml less EnvironmentCheckHandler),
     * where the security API answers beyond the login.
     */
    @BeforeClass
    public static void start() throws Exception {
        webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        File services = new File(webapp, "WEB-INF/iserver-services.xml");
        Files.write(services.toPath(), new String(Files.readAllBytes(services.toPath()), StandardCharsets.UTF_8)
                .replace("001_com/src/main/webapp/WEB-INF/data/", new File(webapp, "WEB-INF/data").getAbsolutePath() + "/")
                .getBytes(StandardCharsets.UTF_8));
        WebAppStartTest.startPastLicenceGate(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    private static String login(String password) throws Exception {
        String[] answer = WebAppStartTest.send("POST", "/services/security/login.json",
                "{\"username\":\"admin\",\"password\":\"" + password + "\"}");
        assertEquals(answer[1], "200", answer[0]);
        return answer[1];
    }

    @Test
    public void administratorLogsInWithHisPasswordOnly() throws Exception {
        assertTrue(login("Admin-123").contains("\"succeed\":true"));
        assertTrue(login("Admin-124").contains("\"succeed\":false"));
        String[] page = WebAppStartTest.get("/services/security/login");
        assertEquals(page[1], "200", page[0]);
        assertTrue(page[1], page[1].contains("<form id=\"login\""));
    }

    /**
     * Who is asking (profile): the guest without a login, holding no service to manage; the
     * administrator with his login session or with a token from the token service.
     */
    @Test
    public void profileNamesTheLoggedInUser() throws Exception {
        String guest = WebAppStartTest.get("/services/security/profile.json")[1];
        assertTrue(guest, guest.contains("\"name\":\"anonym\"") && guest.contains("\"managePermitted\":[]"));
        HttpURLConnection login = WebAppStartTest.open("POST", "/services/security/login.json",
                "{\"username\":\"admin\",\"password\":\"Admin-123\"}");
        assertEquals(200, login.getResponseCode());
        String session = null;
        for (String cookie : login.getHeaderFields().get("Set-Cookie")) {
            if (cookie.startsWith("JSESSIONID=")) {
                session = cookie.split(";")[0];
            }
        }
        HttpURLConnection profile = (HttpURLConnection) new URL(login.getURL().toString().replace("login.json", "profile.json"))
                .openConnection();
        profile.setRequestProperty("Cookie", session);
        String administrator = IOUtils.toString(profile.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(administrator, administrator.contains("\"name\":\"admin\"") && administrator.contains("\"ADMIN\""));
        String[] token = WebAppStartTest.send("POST", "/services/security/tokens.json",
                "{\"userName\":\"admin\",\"password\":\"Admin-123\",\"clientType\":\"NONE\",\"expiration\":60}");
        assertEquals(token[1], "200", token[0]);
        String byToken = WebAppStartTest.get("/services/security/profile.json?token=" + token[1])[1];
        assertTrue(byToken, byToken.contains("\"name\":\"admin\""));
    }

    /**
     * Logout (the LogoutFilter of shiro.ini on /services/security/logout) ends the session's login
     * and redirects to the application root: the same session is the guest afterwards.
     */
    @Test
    public void logoutEndsTheLogin() throws Exception {
        String session = sessionOf(WebAppStartTest.open("POST", "/services/security/login.json",
                "{\"username\":\"admin\",\"password\":\"Admin-123\"}"));
        assertTrue(profile(session).contains("\"name\":\"admin\""));
        HttpURLConnection logout = (HttpURLConnection) new URL(WebAppStartTest.root + "/services/security/logout")
                .openConnection();
        logout.setInstanceFollowRedirects(false);
        logout.setRequestProperty("Cookie", session);
        assertEquals(302, logout.getResponseCode());
        assertTrue(logout.getHeaderField("Location"), logout.getHeaderField("Location").endsWith("/iserver/"));
        String guest = profile(session);
        assertTrue(guest, guest.contains("\"name\":\"anonym\""));
    }

    /** The administrator's login session sees the configuration: the shipped services are listed. */
    @Test
    public void administratorsSessionListsTheServices() throws Exception {
        String session = sessionOf(WebAppStartTest.open("POST", "/services/security/login.json",
                "{\"username\":\"admin\",\"password\":\"Admin-123\"}"));
        HttpURLConnection services = (HttpURLConnection) new URL(WebAppStartTest.root + "/services.json")
                .openConnection();
        services.setRequestProperty("Cookie", session);
        String list = IOUtils.toString(services.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(list, list.contains("map-world"));
    }

    /**
     * The built-in realm's users in the security storage: a user added by the administrator through
     * the management REST (/manager/security/users) is read back there and logs in with his password.
     */
    @Test
    public void userAddedThroughTheManagementLogsIn() throws Exception {
        String admin = sessionOf(WebAppStartTest.open("POST", "/services/security/login.json",
                "{\"username\":\"admin\",\"password\":\"Admin-123\"}"));
        HttpURLConnection add = WebAppStartTest.open("POST", "/manager/security/users.json",
                "{\"name\":\"alice\",\"password\":\"Alice-123\",\"roles\":[\"PUBLISHER\"]}", admin);
        assertEquals(IOUtils.toString(add.getErrorStream() == null ? add.getInputStream() : add.getErrorStream(),
                StandardCharsets.UTF_8), 201, add.getResponseCode());
        HttpURLConnection read = (HttpURLConnection) new URL(WebAppStartTest.root + "/manager/security/users/alice.json")
                .openConnection();
        read.setRequestProperty("Cookie", admin);
        String alice = IOUtils.toString(read.getInputStream(), StandardCharsets.UTF_8);
        assertTrue(alice, alice.contains("\"PUBLISHER\""));
        String session = sessionOf(WebAppStartTest.open("POST", "/services/security/login.json",
                "{\"username\":\"alice\",\"password\":\"Alice-123\"}"));
        assertTrue(profile(session).contains("\"name\":\"alice\""));
    }

    /**
     * A role's permissions sent with it through the management REST (/manager/security/roles) are
     * kept in the service permissions of the storage: read back with the role, and replaced when the
     * role is altered.
     */
    @Test
    public void roleKeepsItsPermissions() throws Exception {
        String admin = sessionOf(WebAppStartTest.open("POST", "/services/security/login.json",
                "{\"username\":\"admin\",\"password\":\"Admin-123\"}"));
        HttpURLConnection add = WebAppStartTest.open("POST", "/manager/security/roles.json",
                "{\"name\":\"VIEWER\",\"permissions\":{\"publishEnabled\":true,"
                        + "\"instanceAccessPermissions\":{\"permitted\":[\"map-world/rest\"],\"denied\":[]}}}", admin);
        assertEquals(201, add.getResponseCode());
        String role = role("VIEWER", admin);
        assertTrue(role, role.contains("\"publishEnabled\":true") && role.contains("\"map-world/rest\""));
        HttpURLConnection alter = WebAppStartTest.open("PUT", "/manager/security/roles/VIEWER.json",
                "{\"name\":\"VIEWER\",\"permissions\":{\"publishEnabled\":false,"
                        + "\"instanceAccessPermissions\":{\"permitted\":[],\"denied\":[\"map-world/wms130\"]}}}", admin);
        assertEquals(200, alter.getResponseCode());
        role = role("VIEWER", admin);
        assertTrue(role, role.contains("\"publishEnabled\":false") && role.contains("\"map-world/wms130\"")
                && !role.contains("\"map-world/rest\""));
    }

    private static String role(String name, String session) throws Exception {
        HttpURLConnection read = (HttpURLConnection) new URL(WebAppStartTest.root + "/manager/security/roles/" + name + ".json")
                .openConnection();
        read.setRequestProperty("Cookie", session);
        return IOUtils.toString(read.getInputStream(), StandardCharsets.UTF_8);
    }

    private static String sessionOf(HttpURLConnection login) throws Exception {
        assertEquals(200, login.getResponseCode());
        for (String cookie : login.getHeaderFields().get("Set-Cookie")) {
            if (cookie.startsWith("JSESSIONID=")) {
                return cookie.split(";")[0];
            }
        }
        throw new AssertionError("no session cookie");
    }

    private static String profile(String session) throws Exception {
        HttpURLConnection profile = (HttpURLConnection) new URL(WebAppStartTest.root + "/services/security/profile.json")
                .openConnection();
        profile.setRequestProperty("Cookie", session);
        return IOUtils.toString(profile.getInputStream(), StandardCharsets.UTF_8);
    }

    /**
     * The tunnel: an AES key and IV sealed with the server's public key open a tunnel
     * (TunnelResource); a request sealed with them and sent to the tunnel's address is opened by
     * TunnelFilter, answered by the server, and its status and body come back sealed with the same key.
     */
    @Test
    public void tunnelCarriesASealedRequest() throws Exception {
        String[] key = WebAppStartTest.get("/services/security/tunnel/v1/publickey.json");
        assertEquals(key[1], "200", key[0]);
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(JSON.parseObject(key[1]).getString("publicKey"))));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWITHSHA-256ANDMGF1PADDING");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        String aesKey = "0123456789abcdef";
        String iv = "tunnel-iv-12";
        String sealedKey = Base64.getEncoder().encodeToString(rsa.doFinal((aesKey + iv).getBytes(StandardCharsets.UTF_8)));
        HttpURLConnection create = (HttpURLConnection) new URL(WebAppStartTest.root + "/services/security/tunnel/v1/tunnels.json")
                .openConnection();
        create.setRequestMethod("POST");
        create.setRequestProperty("Content-Type", "text/plain");
        create.setDoOutput(true);
        create.getOutputStream().write(sealedKey.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, create.getResponseCode());
        String tunnelUrl = JSON.parseObject(IOUtils.toString(create.getInputStream(), StandardCharsets.UTF_8))
                .getString("tunnelUrl");
        HttpURLConnection tunnel = (HttpURLConnection) new URL(tunnelUrl).openConnection();
        tunnel.setRequestMethod("POST");
        tunnel.setRequestProperty("Content-Type", "application/json");
        tunnel.setDoOutput(true);
        tunnel.getOutputStream().write(seal(Cipher.ENCRYPT_MODE, aesKey, iv, ("{\"url\":\"" + WebAppStartTest.root
                + "/services/security/profile.json\",\"method\":\"GET\"}").getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, tunnel.getResponseCode());
        JSONObject answer = JSON.parseObject(new String(seal(Cipher.DECRYPT_MODE, aesKey, iv,
                IOUtils.toByteArray(tunnel.getInputStream())), StandardCharsets.UTF_8));
        assertEquals(answer.toJSONString(), 200, answer.getIntValue("status"));
        assertTrue(answer.toJSONString(), answer.getString("data").contains("\"name\":\"anonym\""));
    }

    /** AES-GCM with the tunnel's key and IV; sealed text travels as Base64. */
    private static byte[] seal(int mode, String aesKey, String iv, byte[] content) throws Exception {
        Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
        aes.init(mode, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, iv.getBytes(StandardCharsets.UTF_8)));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encode(aes.doFinal(content));
        }
        return aes.doFinal(Base64.getDecoder().decode(content));
    }

    /** The token page, and a token refused for a wrong password with the message of the case. */
    @Test
    public void tokenServiceRefusesAWrongPassword() throws Exception {
        String[] page = WebAppStartTest.get("/services/security/tokens");
        assertEquals(page[1], "200", page[0]);
        assertTrue(page[1], page[1].contains("<form id=\"tokens\""));
        String[] refused = WebAppStartTest.send("POST", "/services/security/tokens.json",
                "{\"userName\":\"admin\",\"password\":\"Admin-124\",\"clientType\":\"NONE\",\"expiration\":60}");
        assertEquals(refused[1], "400", refused[0]);
        assertTrue(refused[1], refused[1].contains("username or password error"));
    }

    /** The server's security helper finds the administrator, and no user of an unknown name. */
    @Test
    public void securityHelperTellsWhetherAUserExists() {
        DefaultServerSecurityHelper helper = new DefaultServerSecurityHelper();
        assertTrue(helper.userExistOrNot("admin"));
        assertFalse(helper.userExistOrNot("nobody"));
    }

    /** A new storage holds none of the old one's users; rolled back, the administrator is there again. */
    @Test
    public void securityStorageIsSwitchedAndRolledBack() throws Exception {
        Manager manager = Manager.getInstance();
        SQLiteSecurityInfoStorageSetting other = new SQLiteSecurityInfoStorageSetting();
        File otherDirectory = Files.createTempDirectory("storage").toFile();
        other.securityFileURI = "jdbc:sqlite:" + new File(otherDirectory, "security.db").getAbsolutePath();
        other.permissionFileURI = "jdbc:sqlite:" + new File(otherDirectory, "services.db").getAbsolutePath();
        SQLiteSecurityInfoStorageSetting shipped = new SQLiteSecurityInfoStorageSetting();
        shipped.securityFileURI = "jdbc:sqlite:" + new File(webapp, "WEB-INF/iserver-security.db").getAbsolutePath();
        shipped.permissionFileURI = "jdbc:sqlite:" + new File(webapp, "WEB-INF/iserver-services.db").getAbsolutePath();
        try {
            manager.resetStorageSetting(other);
            assertTrue(login("Admin-123").contains("\"succeed\":false"));
        } finally {
            manager.rollBackStorage(shipped);
        }
        assertTrue(login("Admin-123").contains("\"succeed\":true"));
    }

    /**
     * Checking logins made elsewhere needs shiro's own sessions (cookie SSESSIONID); a Redis
     * session store that cannot be reached is refused and the sessions stay as they were.
     */
    @Test
    public void sessionSettingIsApplied() throws Exception {
        Manager manager = Manager.getInstance();
        RedisSessionSetting redis = new RedisSessionSetting();
        try (ServerSocket free = new ServerSocket(0)) {
            redis.port = free.getLocalPort();
        }
        redis.timeout = 2000;
        try {
            manager.resetSessionSetting(redis);
            fail("no Redis on port " + redis.port);
        } catch (ConnectionException expected) {
            // The session manager is unchanged.
        }
        BuildInSessionSetting checked = new BuildInSessionSetting();
        checked.checkLoggedInAnotherPlace = true;
        manager.resetSessionSetting(checked);
        try {
            HttpURLConnection connection = WebAppStartTest.open("POST", "/services/security/login.json",
                    "{\"username\":\"admin\",\"password\":\"Admin-123\"}");
            assertEquals(200, connection.getResponseCode());
            String cookies = String.valueOf(connection.getHeaderFields().get("Set-Cookie"));
            assertTrue(cookies, cookies.contains("SSESSIONID="));
        } finally {
            manager.resetSessionSetting(new BuildInSessionSetting());
        }
    }
}
