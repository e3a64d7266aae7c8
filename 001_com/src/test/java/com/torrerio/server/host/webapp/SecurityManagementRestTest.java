package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import keycloak.KeycloakServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The security settings of the management REST (/manager/security/... and an instance's authorisation,
 * ManagementServlet over managerResources.xml) in the shipped web application past the licence gate,
 * with the administrator made by the setup page's admin step (SQLite storage), and the instance authorisation
 * enforced on the services.
 */
public class SecurityManagementRestTest {
    private static String admin;
    private static File webapp;
    private static HttpServer qq;

    @BeforeClass
    public static void start() throws Exception {
        // A stand-in for the QQ sign-in service on loopback (the address the QQ client reads from
        // OAUTH_QQ), named localhost as a host other than the server's: it hands the token of any
        // code, the open id of that token and a nickname.
        qq = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        qq.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = path.endsWith("/token") ? "access_token=token-1&expires_in=7776000"
                    : path.endsWith("/me") ? "callback( {\"client_id\":\"abc\",\"openid\":\"open-1\"} );"
                    : "{\"nickname\":\"Penguin\",\"figureurl_qq_1\":\"\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        qq.start();
        System.setProperty("OAUTH_QQ", "http://localhost:" + qq.getAddress().getPort());
        webapp = WebAppStartTest.copy();
        WebAppStartTest.startPastLicenceGate(webapp);
        admin = SecurityStorageJobs.session("admin", "Admin-123");
        // asked before any Keycloak setting, as a new user may: the settings of the tests below still take
        guest("/keycloak-login", null).getResponseCode();
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        qq.stop(0);
    }

    /**
     * With password protection on, more wrong passwords than allowed lock a user; the administrator unlocks and locks
     * him again, but cannot lock himself.
     */
    @Test
    public void wrongPasswordsLockAUserTheAdministratorUnlocks() throws Exception {
        assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/passwordprotectedsetting.json",
                "{\"userPasswordErrorCounterSetting\":{\"passwordErrorProtectEnable\":true,\"lockedTime\":1800000,"
                        + "\"periodLength\":600000,\"allowFailCountPerPeriod\":2},\"passwordDiffCount\":0}", admin));
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/users.json",
                "{\"name\":\"bobby\",\"password\":\"Bobby-123\",\"roles\":[\"PUBLISHER\"]}", admin));
        login("bobby", "Bobby-124");
        login("bobby", "Bobby-125");
        login("bobby", "Bobby-126");
        String locked = login("bobby", "Bobby-123");
        assertTrue(locked, locked.contains("User was locked: bobby"));
        assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/userunlocked.json", "bobby", admin));
        assertTrue(login("bobby", "Bobby-123").contains("\"succeed\":true"));
        assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/userlocked.json", "bobby", admin));
        assertTrue(login("bobby", "Bobby-123").contains("User was locked: bobby"));
        assertEquals(403, WebAppStartTest.open("PUT", "/manager/security/userlocked.json", "admin", admin).getResponseCode());
    }

    /** A token rule added is listed and read by its id, altered, and removed. */
    @Test
    public void tokenRuleIsAddedAlteredAndRemoved() throws Exception {
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/tokenrule.json",
                "{\"ruleName\":\"local\",\"ruleInstances\":[\"map-world/rest\"],\"clientIps\":[\"127.0.0.1\"]}", admin));
        JSONObject listed = JSON.parseArray(read("/manager/security/tokenrule.json")).getJSONObject(0);
        assertEquals("local", listed.getString("ruleName"));
        String rule = "/manager/security/tokenrule/" + listed.getString("id") + ".json";
        assertTrue(read(rule).contains("\"127.0.0.1\""));
        assertEquals(200, SecurityStorageJobs.send("PUT", rule,
                "{\"ruleName\":\"loopback\",\"ruleInstances\":[\"map-world/rest\"],\"clientHosts\":[\"localhost\"]}", admin));
        String altered = read(rule);
        assertTrue(altered, altered.contains("\"loopback\"") && altered.contains("\"localhost\"") && !altered.contains("127.0.0.1"));
        assertEquals(200, bodiless("DELETE", rule).getResponseCode());
        assertEquals("[]", read("/manager/security/tokenrule.json"));
    }

    /** The users of the storage a page at a time, and found by a keyword. */
    @Test
    public void usersAreReadAPageAtATime() throws Exception {
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/users.json",
                "{\"name\":\"carol\",\"password\":\"Carol-123\",\"roles\":[]}", admin));
        JSONObject page = JSON.parseObject(read("/manager/security/usersv811.json?pageSize=1&currentPage=1&orderBy=USERNAME"));
        assertEquals(1, page.getJSONArray("content").size());
        assertEquals("admin", page.getJSONArray("content").getJSONObject(0).getString("name"));
        JSONObject found = JSON.parseObject(read("/manager/security/usersv811.json?keywords=%5B%22caro%22%5D"));
        assertEquals(1, found.getIntValue("total"));
        assertEquals("carol", found.getJSONArray("content").getJSONObject(0).getString("name"));
    }

    /**
     * An instance made private to the publishers keeps that authorisation, and the shiro.ini rule of /services/**
     * enforces it: a publisher gets the service, another user and the guest are refused.
     */
    @Test
    public void instanceAuthorisationIsKeptAndEnforced() throws Exception {
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/users.json",
                "{\"name\":\"peter\",\"password\":\"Peter-123\",\"roles\":[\"PUBLISHER\"]}", admin));
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/users.json",
                "{\"name\":\"ursula\",\"password\":\"Ursula-123\",\"roles\":[]}", admin));
        String capabilities = "/services/map-world/wms130?SERVICE=WMS&REQUEST=GetCapabilities";
        assertEquals(200, answer(capabilities, null));
        assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/instances/map-world/wms130/authorize.json",
                "{\"permittedRoles\":[\"PUBLISHER\"],\"deniedRoles\":[]}", admin));
        JSONObject authorisation = JSON.parseObject(read("/manager/instances/map-world/wms130/authorize.json"));
        assertEquals("PRIVATE", authorisation.getString("type"));
        assertEquals("[\"PUBLISHER\"]", authorisation.getJSONArray("permittedRoles").toJSONString());
        assertFalse(read("/manager/instances/map-world/rest/authorize.json").contains("PRIVATE"));
        assertEquals(200, answer(capabilities, SecurityStorageJobs.session("peter", "Peter-123")));
        assertEquals(401, answer(capabilities, SecurityStorageJobs.session("ursula", "Ursula-123")));
        assertEquals(302, answer(capabilities, null));
        assertEquals(200, answer("/services/map-world/wms111?SERVICE=WMS&REQUEST=GetCapabilities", null));
    }

    /**
     * On the shipped configuration (no storageSetting: the storage of shiro.ini) the storage chosen through the
     * management REST is switched to, written and read back.
     */
    @Test
    public void storageSettingIsWritten() throws Exception {
        File info = new File(webapp, "WEB-INF/iserver-security.db");
        File services = new File(webapp, "WEB-INF/iserver-services.db");
        assertEquals(204, bodiless("GET", "/manager/security/storagesetting.json").getResponseCode());
        assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/storagesetting.json",
                "{\"type\":\"SQLITE\",\"securityFileURI\":\"jdbc:sqlite:" + info + "\",\"permissionFileURI\":\"jdbc:sqlite:"
                        + services + "\"}", admin));
        assertTrue(read("/manager/security/storagesetting.json").contains("\"jdbc:sqlite:" + info + "\""));
        String system = new String(Files.readAllBytes(new File(webapp, "WEB-INF/iserver-system.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(system, system.contains("jdbc:sqlite:" + services));
    }

    /**
     * The administrator's record that the setup page's admin step wrote into iserver-system.xml (his name, the MD5
     * digest of his password): the password page changes it on the old password only. The management login at
     * /manager/login, which reads it, is sent to the security login while security is on (AcessControlVerifier).
     */
    @Test
    public void passwordPageChangesTheAdministratorsRecord() throws Exception {
        File system = new File(webapp, "WEB-INF/iserver-system.xml");
        String before = new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8);
        assertTrue(before, before.contains("<userName>admin</userName>") && before.contains(digest("Admin-123")));
        assertEquals(400, WebAppStartTest.open("PUT", "/manager/passwordsetting.json",
                "{\"oldPassword\":\"Admin-124\",\"newPassword\":\"Admin-456\"}", admin).getResponseCode());
        assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/passwordsetting.json",
                "{\"oldPassword\":\"Admin-123\",\"newPassword\":\"Admin-456\"}", admin));
        String after = new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8);
        assertTrue(after, after.contains(digest("Admin-456")) && !after.contains(digest("Admin-123")));
        HttpURLConnection login = WebAppStartTest.open("POST", "/manager/login.json",
                "{\"userName\":\"admin\",\"password\":\"Admin-456\"}", admin);
        login.setInstanceFollowRedirects(false);
        assertEquals(303, login.getResponseCode());
        assertTrue(login.getHeaderField("Location").endsWith("/iserver/services/security/login"));
    }

    /** The MD5 digest of a password as the record holds it: signed decimals joined by ", ". */
    private static String digest(String password) throws Exception {
        StringBuilder text = new StringBuilder();
        for (byte value : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
            text.append(text.length() == 0 ? "" : ", ").append(value);
        }
        return text.toString();
    }

    /** An OAuth login added, listed and removed; the OAuth meta tags put and read back. */
    @Test
    public void oAuthSettingsAreKept() throws Exception {
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/oauthconfig.json",
                "{\"loginType\":\"QQ\",\"clientID\":\"abc\",\"clientSecret\":\"def\",\"enabled\":true}", admin));
        JSONObject added = JSON.parseArray(read("/manager/security/oauthconfig.json")).getJSONObject(0);
        assertEquals("QQ", added.getString("loginType"));
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/oauthconfigdelete.json",
                "[\"" + added.getString("id") + "\"]", admin));
        assertEquals("[]", read("/manager/security/oauthconfig.json"));
        // none stored: the empty text (Restlet's warning of a 200 without entity goes to the servlet context's log)
        assertEquals("", read("/manager/security/oauthmetaconfig.json"));
        String meta = "<meta property=\"qq:admins\" content=\"123\"/>";
        assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/oauthmetaconfig.json", meta, admin));
        assertEquals(meta, read("/manager/security/oauthmetaconfig.json"));
    }

    /**
     * A QQ login: the login address sends the browser to the sign-in service with the login's client id
     * and callback; the callback exchanges the code for the QQ user's open id, which no user has yet, so
     * the first-login page names it and the administrator binds it with his password; the next QQ
     * login of a new session logs him in at the callback.
     */
    @Test
    public void qqLoginIsBoundToAUserAndLogsHimIn() throws Exception {
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/oauthconfig.json",
                "{\"loginType\":\"QQ\",\"clientID\":\"abc\",\"clientSecret\":\"def\",\"redirectDomain\":\"127.0.0.1\","
                + "\"enabled\":true}", admin));
        String id = JSON.parseArray(read("/manager/security/oauthconfig.json")).getJSONObject(0).getString("id");

        HttpURLConnection start = guest("/services/security/login/qq?configid=" + id, null);
        assertEquals(302, start.getResponseCode());
        String authorize = start.getHeaderField("Location");
        assertTrue(authorize, authorize.startsWith(System.getProperty("OAUTH_QQ") + "/oauth2.0/authorize"));
        assertTrue(authorize, authorize.contains("?client_id=abc&"));
        assertTrue(authorize, authorize.contains("&redirect_uri=http://127.0.0.1:" + WebAppStartTest.port()
                + "/iserver/services/security/login/qq/callback&"));
        String session = start.getHeaderField("Set-Cookie").split(";")[0];
        String state = authorize.substring(authorize.indexOf("&state=") + 7);

        HttpURLConnection callback = guest("/services/security/login/qq/callback?code=code-1&state=" + state, session);
        assertEquals(302, callback.getResponseCode());
        assertTrue(callback.getHeaderField("Location"), callback.getHeaderField("Location").endsWith("/services/security/login/qq/first"));
        JSONObject first = JSON.parseObject(IOUtils.toString(guest("/services/security/login/qq/first.json", session)
                .getInputStream(), StandardCharsets.UTF_8));
        assertEquals("open-1", first.getString("openId"));
        assertEquals("Penguin", first.getJSONObject("userInfo").getString("nickName"));
        assertEquals(200, SecurityStorageJobs.send("POST", "/services/security/login/bind.json", "{\"openID\":\"open-1\","
                + "\"loginType\":\"qq\",\"username\":\"admin\",\"password\":\"Admin-123\"}", session));

        HttpURLConnection again = guest("/services/security/login/qq?configid=" + id, null);
        String newSession = again.getHeaderField("Set-Cookie").split(";")[0];
        String newState = again.getHeaderField("Location").substring(again.getHeaderField("Location").indexOf("&state=") + 7);
        HttpURLConnection loggedIn = guest("/services/security/login/qq/callback?code=code-2&state=" + newState, newSession);
        assertTrue(loggedIn.getHeaderField("Location"), loggedIn.getHeaderField("Location").endsWith("/services/security/login/notfirst"));
        String profile = IOUtils.toString(guest("/services/security/profile.json", newSession).getInputStream(), StandardCharsets.UTF_8);
        assertTrue(profile, profile.contains("\"name\":\"admin\""));
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/oauthconfigdelete.json", "[\"" + id + "\"]", admin));
    }

    /** A bind in a session that no OAuth sign-in began (it keeps no open id) is refused, even with the user's password. */
    @Test
    public void bindWithoutAnOAuthSignInIsRefused() throws Exception {
        assertEquals(201, SecurityStorageJobs.send("POST", "/manager/security/users.json",
                "{\"name\":\"owen\",\"password\":\"Owen-123\",\"roles\":[]}", admin));
        assertEquals(403, WebAppStartTest.open("POST", "/services/security/login/bind.json", "{\"openID\":\"open-9\","
                + "\"loginType\":\"qq\",\"username\":\"owen\",\"password\":\"Owen-123\"}").getResponseCode());
    }

    /**
     * An LDAP login set through the management REST (/manager/security/ldap) on a directory of loopback: a user of
     * the directory logs in with his password only, and his profile has the roles its role mapping gives his group.
     */
    @Test
    public void ldapLoginMapsTheUsersGroupToRoles() throws Exception {
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.setSchema(null);
        config.addAdditionalBindCredentials("cn=admin", "Secret-1");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        directory.add("dn: uid=lily,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: lily", "cn: Lily", "sn: Lee",
                "userPassword: Lily-123");
        directory.add("dn: cn=mappers,dc=example,dc=com", "objectClass: posixGroup", "cn: mappers", "gidNumber: 500",
                "memberUid: lily");
        directory.startListening();
        String ldap = "{\"url\":\"ldap://127.0.0.1:" + directory.getListenPort() + "\",\"systemUsername\":\"cn=admin\","
                + "\"systemPassword\":\"Secret-1\",\"rootDN\":\"dc=example,dc=com\",\"roleMapping\":\"{mappers=[PUBLISHER]}\",";
        try {
            assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/ldap.json", ldap + "\"enabled\":true}", admin));
            assertEquals("[\"mappers\"]", read("/manager/security/ldaproles.json"));
            assertTrue(login("lily", "Lily-124").contains("\"succeed\":false"));
            String profile = IOUtils.toString(guest("/services/security/profile.json", SecurityStorageJobs.session("lily",
                    "Lily-123")).getInputStream(), StandardCharsets.UTF_8);
            assertTrue(profile, profile.contains("\"name\":\"lily\"") && profile.contains("\"PUBLISHER\""));
        } finally {
            SecurityStorageJobs.send("PUT", "/manager/security/ldap.json", ldap + "\"enabled\":false}", admin);
            directory.shutDown(true);
        }
    }

    /**
     * A Keycloak login set through the management REST (/manager/security/keycloakconfig) on the stand-in of
     * stubs/keycloak: /keycloak-login sends the browser to the realm's login page, which refuses a wrong password
     * and sends the right one back to the server's callback with a code; the profile of the session is the
     * account's, with the roles of its role attribute.
     */
    @Test
    public void keycloakLoginTakesTheRolesOfTheRoleAttribute() throws Exception {
        KeycloakServer keycloak = new KeycloakServer("gis", "iserver", "Secret-2");
        keycloak.addAccount("kate", "Kate-123", "PUBLISHER");
        keycloak.start(0);
        String setting = "{\"baseUri\":\"" + keycloak.baseUri() + "\",\"realm\":\"gis\",\"clientId\":\"iserver\","
                + "\"secret\":\"Secret-2\",\"roleAttribute\":\"roles\",\"maxClockSkew\":30,";
        try {
            assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/keycloakconfig.json",
                    setting + "\"enable\":true}", admin));
            String[] login = keycloakLogin(keycloak, "gis");
            HttpURLConnection refused = signIn(login[1], "kate", "Kate-124");
            assertEquals(200, refused.getResponseCode());
            assertTrue(IOUtils.toString(refused.getInputStream(), StandardCharsets.UTF_8).contains("Invalid username or password."));
            assertEquals(302, callback(login, "kate", "Kate-123").getResponseCode());
            String profile = IOUtils.toString(guest("/services/security/profile.json", login[0]).getInputStream(),
                    StandardCharsets.UTF_8);
            assertTrue(profile, profile.contains("\"name\":\"kate\"") && profile.contains("\"PUBLISHER\""));
        } finally {
            SecurityStorageJobs.send("PUT", "/manager/security/keycloakconfig.json", setting + "\"enable\":false}", admin);
            keycloak.stop();
        }
    }

    /**
     * Each Keycloak setting after the first takes effect: moved to a second Keycloak server, the login goes through
     * it (its login page, token and keys); switched off, /keycloak-login sends nobody to Keycloak and /callback logs
     * nobody in, not even with the code of a login begun before.
     */
    @Test
    public void keycloakSettingsAfterTheFirstTakeEffect() throws Exception {
        KeycloakServer first = new KeycloakServer("gis", "iserver", "Secret-2");
        KeycloakServer second = new KeycloakServer("maps", "iserver2", "Secret-3");
        second.addAccount("liam", "Liam-123", "PUBLISHER");
        first.start(0);
        second.start(0);
        String setting = "{\"baseUri\":\"" + second.baseUri() + "\",\"realm\":\"maps\",\"clientId\":\"iserver2\","
                + "\"secret\":\"Secret-3\",\"roleAttribute\":\"roles\",\"maxClockSkew\":30,";
        try {
            assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/keycloakconfig.json", "{\"baseUri\":\""
                    + first.baseUri() + "\",\"realm\":\"gis\",\"clientId\":\"iserver\",\"secret\":\"Secret-2\","
                    + "\"roleAttribute\":\"roles\",\"maxClockSkew\":30,\"enable\":true}", admin));
            keycloakLogin(first, "gis");
            assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/keycloakconfig.json",
                    setting + "\"enable\":true}", admin));
            String[] login = keycloakLogin(second, "maps");
            assertEquals(302, callback(login, "liam", "Liam-123").getResponseCode());
            assertTrue(IOUtils.toString(guest("/services/security/profile.json", login[0]).getInputStream(),
                    StandardCharsets.UTF_8).contains("\"name\":\"liam\""));

            String[] begun = keycloakLogin(second, "maps");
            assertEquals(200, SecurityStorageJobs.send("PUT", "/manager/security/keycloakconfig.json",
                    setting + "\"enable\":false}", admin));
            assertEquals(401, guest("/keycloak-login", null).getResponseCode());
            assertEquals(401, callback(begun, "liam", "Liam-123").getResponseCode());
            String profile = IOUtils.toString(guest("/services/security/profile.json", begun[0]).getInputStream(),
                    StandardCharsets.UTF_8);
            assertFalse(profile, profile.contains("liam"));
        } finally {
            SecurityStorageJobs.send("PUT", "/manager/security/keycloakconfig.json", setting + "\"enable\":false}", admin);
            first.stop();
            second.stop();
        }
    }

    /** A Keycloak login begun at /keycloak-login: its session cookie and the login page of the server it is sent to. */
    private static String[] keycloakLogin(KeycloakServer keycloak, String realm) throws Exception {
        HttpURLConnection start = guest("/keycloak-login", null);
        assertEquals(302, start.getResponseCode());
        String session = null;
        for (String cookie : start.getHeaderFields().get("Set-Cookie")) {
            session = cookie.startsWith("JSESSIONID=") ? cookie.split(";")[0] : session;
        }
        String page = start.getHeaderField("Location");
        assertTrue(page, page.startsWith(keycloak.baseUri() + "/realms/" + realm + "/protocol/openid-connect/auth?"));
        return new String[] { session, page };
    }

    /** The account signed in on the login page of a login begun, and the server's callback that Keycloak sends it to, asked in the login's session. */
    private static HttpURLConnection callback(String[] login, String user, String password) throws Exception {
        String callback = signIn(login[1], user, password).getHeaderField("Location");
        assertTrue(callback, callback.startsWith(WebAppStartTest.root + "/callback?"));
        return guest(callback.substring(WebAppStartTest.root.length()), login[0]);
    }

    /** The form of a Keycloak login page sent with an account, following no redirect. */
    private static HttpURLConnection signIn(String page, String user, String password) throws Exception {
        HttpURLConnection form = (HttpURLConnection) new URL(page).openConnection();
        form.setInstanceFollowRedirects(false);
        form.setRequestMethod("POST");
        form.setDoOutput(true);
        form.getOutputStream().write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        return form;
    }

    /** A GET that follows no redirect, in a session (its cookie, or null: a new one). */
    private static HttpURLConnection guest(String path, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebAppStartTest.root + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Accept", "application/json");
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;
    }

    private static String login(String user, String password) throws Exception {
        HttpURLConnection login = WebAppStartTest.open("POST", "/services/security/login.json",
                "{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}");
        return IOUtils.toString(login.getInputStream(), StandardCharsets.UTF_8);
    }

    /** The status of a GET in a session (its cookie, or null: the guest). */
    private static int answer(String path, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebAppStartTest.root + path).openConnection();
        connection.setInstanceFollowRedirects(false);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection.getResponseCode();
    }

    private static String read(String path) throws Exception {
        HttpURLConnection connection = bodiless("GET", path);
        assertEquals(path, 200, connection.getResponseCode());
        return IOUtils.toString(connection.getInputStream(), StandardCharsets.UTF_8);
    }

    /** A request without body in the administrator's session. */
    private static HttpURLConnection bodiless(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(WebAppStartTest.root + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Cookie", admin);
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }
}
