/*
 * Copies the Jetty jars listed in jarNames from classpath resources into the agent home's lib
 * folder, creating the folder if needed and keeping any jar already there. main resolves the home
 * through AgentUtil and exits with status 1 on IOException.
 */
package com.torrerio.agent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 构造Agent的依赖
 *
 */
public class PrepareAgent {

    static String[] jarNames = new String[] {"jetty-continuation.jar", "jetty-deploy.jar", "jetty-http.jar",
        "jetty-io.jar", "jetty-security.jar", "jetty-server.jar", "jetty-servlet.jar", "jetty-util.jar",
        "jetty-webapp.jar", "jetty-xml.jar"};

    public static void main(String[] args) {
        try {
            String home = AgentUtil.resolveAgentHome();
            extractLibs(new File(home));
        } catch (IOException e) {
            System.exit(1);
        }
    }

    static void extractLibs(File agentHome) throws IOException {

        File libDir = new File(agentHome, "lib");
        if (!libDir.exists() && !libDir.mkdirs()) {
            // If the lib directory is missing and cannot be created, extraction stops before any
            // jar is written.
            throw new IllegalStateException();
        }

        for (String jarName : jarNames) {

            File jarFile = new File(libDir, jarName);
            if (jarFile.exists()) {
                continue;
            }

            // The name is relative, so Class.getResourceAsStream looks under
            // com/torrerio/agent/resource, beside PrepareAgent's package.
            String resourcePath = "resource/" + jarName;
            try (InputStream input = PrepareAgent.class.getResourceAsStream(resourcePath);
                    OutputStream output = new FileOutputStream(jarFile)) {
                IOUtils.copy(input, output);
            }

        }
    }
}
