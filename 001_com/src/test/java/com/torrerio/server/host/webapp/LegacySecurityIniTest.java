package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;

import org.apache.commons.io.FileUtils;
import org.apache.shiro.authc.credential.DefaultPasswordService;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.sqlite.JDBC;

/**
 * A config directory of an older server, whose shiro.ini (7.0 layout: no [properties], users with
 * their password hash and roles in [users]) SecurityHandler takes over at start: ShiroIniUtil
 * merges it into the current shiro.ini and SecurityInfoImporter moves its users and roles into the
 * security storage.
 */
public class LegacySecurityIniTest {

    @BeforeClass
    public static void start() throws Exception {
        File webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        // A hash made by Shiro's password service, as the older shiro.ini holds it.
        String hash = new DefaultPasswordService().encryptPassword("Old-123");
        // The older layout: no [properties], and each user as "name = hash,role,role".
        Files.write(new File(webapp, "WEB-INF/shiro.ini").toPath(), ("[users]\nolduser = " + hash
                + ",ADMIN,SYSTEM\n[roles]\nADMIN = *\n").getBytes(StandardCharsets.UTF_8));
        File handlers = new File(webapp, "WEB-INF/handlers.xml");
        String tree = new String(Files.readAllBytes(handlers.toPath()), StandardCharsets.UTF_8);
        Files.write(handlers.toPath(), tree.replace("<value>environmentCheckHandler</value>", "")
                .getBytes(StandardCharsets.UTF_8));
        // The SQLite JDBC driver is registered before start so DriverManager can find it for a
        // SQLite URL.
        DriverManager.registerDriver(new JDBC());
        WebAppStartTest.start(webapp);
        // One request to / before the tests, so the start, in which the old users are taken over,
        // is done first.
        WebAppStartTest.started("/");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    @Test
    public void userOfTheOlderShiroIniLogsIn() throws Exception {
        String[] right = WebAppStartTest.send("POST", "/services/security/login.json",
                "{\"username\":\"olduser\",\"password\":\"Old-123\"}");
        assertEquals(right[1], "200", right[0]);
        assertTrue(right[1], right[1].contains("\"succeed\":true"));
        String[] wrong = WebAppStartTest.send("POST", "/services/security/login.json",
                "{\"username\":\"olduser\",\"password\":\"Old-124\"}");
        // A wrong password is refused, so the stored hash is checked and not every password is let
        // in.
        assertTrue(wrong[1], wrong[1].contains("\"succeed\":false"));
    }
}
