package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.monitor.MonitorMQSendTest;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The portal edition on loopback for the Android client's tests (a process of its own, as
 * LoopbackDataServer): PortalEditionTest's copy of the web application with the portal database on
 * SQLite, its security (shiro.ini of the config directory) with the portal's CAS realm and the CAS
 * filter at /shiro-cas, the CAS setting pointed at the sign-in service whose address (the CAS
 * server's prefix) is the argument, started past the licence gate on a free port of 127.0.0.1.
 * It prints "port=N" once it serves (the portal at /iserver) and stops when its standard input ends.
 */
public class LoopbackPortalServer {
    public static void main(String[] args) throws Exception {
        // Set before the copy and the start so the web application starts as the portal edition.
        System.setProperty("iserver.producttype", "iPortal");
        File home = Files.createTempDirectory("loopback-portal").toFile();
        File webapp = PortalEditionTest.copy("<dbType>SQLITE</dbType><driverClass>org.sqlite.JDBC</driverClass><jdbcUrl>jdbc:sqlite:"
                + new File(home, "iportal.db").getAbsolutePath() + "</jdbcUrl>");
        // The port is taken before shiro.ini is written because casService below must name the
        // very port the server then starts on.
        int port = MonitorMQSendTest.freePort();
        String shiro;
        try (InputStream in = LoopbackPortalServer.class.getClassLoader().getResourceAsStream("resource/security/shiro.ini")) {
            shiro = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        // Matches the realms line of the bundled shiro.ini exactly. If that line changes, replace
        // finds nothing and the server starts without the CAS realm or filter, with no error here.
        shiro = shiro.replace("securityManager.realms = $usernamepasswordrealm", "casRealm = com.torrerio.iportal.security.IportalCasRealm\n"
                + "casRealm.iniFilePath = shiro.ini\n"
                + "casRealm.permissionDAOs = $permissionDAOs\n"
                + "casRealm.backRealm = $usernamepasswordrealm\n"
                + "casRealm.enabled = true\n"
                + "casRealm.casServerUrlPrefix = " + args[0] + "\n"
                + "casRealm.casService = http://127.0.0.1:" + port + "/iserver/shiro-cas\n"
                + "securityManager.realms = $usernamepasswordrealm, $casRealm\n"
                + "casFilter = com.torrerio.services.security.ExtendedCasFilter\n"
                + "casFilter.failureUrl = /services/security/login");
        FileUtils.writeStringToFile(new File(webapp, "WEB-INF/shiro.ini"), shiro, StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(webapp, "WEB-INF/shiroCustomUrls.ini"), "[urls]\n/shiro-cas = casFilter\n",
                StandardCharsets.UTF_8);
        WebAppStartTest.startPastLicenceGate(webapp, "handlers.xml", port);
        // The caller reads this line to learn the port. The flush gets it through the pipe before
        // the loop below blocks.
        System.out.println("port=" + port);
        System.out.flush();
        // read gives -1 only at end of stream, so this blocks until the caller closes standard
        // input.
        while (System.in.read() >= 0) {
            // runs until the caller closes its end
        }
        WebAppStartTest.stop();
        FileUtils.deleteQuietly(webapp);
        FileUtils.deleteQuietly(home);
        // Ends the process even if threads the server started are still alive.
        System.exit(0);
    }
}
