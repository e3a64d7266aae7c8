package com.torrerio.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PreCacheControllerTest {

    /**
     * "-precache N" run in a folder with the shipped server config and ICache.xml reads both,
     * takes the default application and asks its map service for the maps; the service's licence
     * check refuses, so no tile is made.
     */
    @Test
    public void precacheStopsAtTheMapServiceLicence() throws Exception {
        Path dir = Files.createTempDirectory("precache");
        // The files are copied so that the child process finds them in its working folder, the
        // temp dir.
        for (String name : new String[] { ServiceHost.CONFIG_FILE, "ICache.xml" }) {
            Files.copy(new File("host", name).toPath(), dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        // A separate JVM with this test's class path, run in that folder, so that its relative
        // paths resolve there.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), PreCacheController.class.getName(), "-precache", "2")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().close(); // the key it waits for at the end
        // Read to the end before waitFor, so that a full output pipe cannot block the child.
        // Stderr is merged into this stream.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertTrue(output, output.contains("application1"));
        assertTrue(output, output.contains("MapService.MapService.initialize.admissonjudgement.fail"));
        // No output folder means that no tile was written.
        assertFalse(Files.exists(dir.resolve("output")));
    }
}
