package com.torrerio.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PrepareAgent from its start (home in the agenthome system property): the Jetty jars the agent
 * runs its workers with are copied into the home's lib directory; a jar already there is kept.
 */
public class PrepareAgentTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void theJettyJarsAreCopiedIntoTheLibDirectory() throws Exception {
        File lib = home.newFolder("lib");
        // A file that is not a real jar, already at one of the target names; the last assertion
        // shows the copy left it as it was.
        File kept = new File(lib, "jetty-xml.jar");
        Files.write(kept.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        // PrepareAgent finds its home only through this system property, and the test never clears
        // it afterwards.
        System.setProperty("agenthome", home.getRoot().getAbsolutePath());

        PrepareAgent.main(new String[0]);

        // Exactly one file per name in jarNames: the kept jar counts as one, and nothing else is
        // written into lib.
        assertEquals(PrepareAgent.jarNames.length, lib.list().length);
        try (JarFile server = new JarFile(new File(lib, "jetty-server.jar"))) {
            assertNotNull(server.getEntry("org/eclipse/jetty/server/Server.class"));
        }
        try (JarFile webapp = new JarFile(new File(lib, "jetty-webapp.jar"))) {
            assertNotNull(webapp.getEntry("org/eclipse/jetty/webapp/WebAppContext.class"));
        }
        assertEquals("kept", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
    }
}
