package com.torrerio.server.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.wfs.WFSConfig;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The interface context built from the shipped configuration and a request URL.
 */
public class DefaultInterfaceContextTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void requestUnderATwoSegmentUriBaseFindsItsInterface() throws Exception {
        File configDir = home.newFolder("WEB-INF");
        File shipped = new File("src/main/webapp/WEB-INF");
        Files.copy(new File(shipped, "iserver-services.xml").toPath(), new File(configDir, "iserver-services.xml").toPath());
        String system = FileUtils.readFileToString(new File(shipped, "iserver-system.xml"), StandardCharsets.UTF_8);
        FileUtils.writeStringToFile(new File(configDir, "iserver-system.xml"),
                system.replace("uriBase=\"/services\"", "uriBase=\"/iserver/services\""), StandardCharsets.UTF_8);

        DefaultInterfaceContext context = new DefaultInterfaceContext(configDir.getAbsolutePath(),
                new URL("http://localhost:8090/iserver/services/data-none/wfs100"));

        assertEquals("1.0.0", context.getConfig(WFSConfig.class).version);
    }
}
