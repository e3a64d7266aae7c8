package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The iExpress handler tree (handlers_iexpress.xml) behind the licence gate, with the relay service
 * setting enabled: RelayServiceHandler lists the published services (the data service of the
 * shipped config, its sample file found in the copy) under /services. The tree is
 * started without ServiceIndexHandler, so the list can only come from the relay handler.
 */
public class IexpressRelayTreeTest {

    @BeforeClass
    public static void start() throws Exception {
        File webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        String tree;
        // This tree comes from the test resources, not from the shipped handlers.xml.
        try (InputStream in = IexpressRelayTreeTest.class
                .getResourceAsStream("/com/torrerio/server/host/webapp/handlers_iexpress.xml")) {
            tree = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        // Without serviceIndexHandler, only the relay handler can answer /services.
        tree = tree.replace("<value>environmentCheckHandler</value>", "").replace("<value>serviceIndexHandler</value>", "");
        Files.write(new File(webapp, "WEB-INF/handlers.xml").toPath(), tree.getBytes(StandardCharsets.UTF_8));
        File system = new File(webapp, "WEB-INF/iserver-system.xml");
        String settings = new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8);
        // The relay service setting is added as the last element of <server>.
        Files.write(system.toPath(), settings.replace("</server>",
                "<relayService><enabled>true</enabled></relayService></server>").getBytes(StandardCharsets.UTF_8));
        File services = new File(webapp, "WEB-INF/iserver-services.xml");
        String published = new String(Files.readAllBytes(services.toPath()), StandardCharsets.UTF_8);
        // The shipped config names the sample by a path relative to the repository; the absolute
        // path in the copy is found from any working directory.
        Files.write(services.toPath(), published.replace("001_com/src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg",
                new File(webapp, "WEB-INF/data/luqiao_mysql.gpkg").getAbsolutePath()).getBytes(StandardCharsets.UTF_8));
        WebAppStartTest.start(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    @Test
    public void relayListsTheServices() throws Exception {
        String[] html = WebAppStartTest.started("/services");
        assertEquals(html[1], "200", html[0]);
        // data-luqiao is the data service published for the sample file.
        assertTrue(html[1], html[1].contains("data-luqiao"));
    }
}
