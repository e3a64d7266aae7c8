/*
 * Finds or creates the agent home directory and returns its canonical path.
 */
package com.torrerio.agent;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;

class AgentUtil {
    public static final String TAG_ENV_AGENT_HOME = "AGENT_HOME";
    static final String agentHomeProperty = "agenthome";

    /**
     * Lookup order is the AGENT_HOME environment variable, then the agenthome system property,
     * then agentHome under the server home, then agentHome relative to the working directory.
     */
    static String resolveAgentHome() throws IOException {
        String env = System.getenv("AGENT_HOME");
        if (StringUtils.isBlank(env)) {
            env = System.getProperty("agenthome");
        }
        String home;
        File agentDirectory;
        if (StringUtils.isBlank(env)) {
            home = Tool.getIserverHome();
            if (StringUtils.isNotBlank(home)) {
                agentDirectory = new File(home, "agentHome");
            } else {
                env = "agentHome";
                agentDirectory = new File(env);
            }
        } else {
            agentDirectory = new File(env);
        }
        // A path that exists but is a plain file is rejected rather than overwritten.
        if ((agentDirectory.exists()) && (!agentDirectory.isDirectory())) {
            throw new IllegalArgumentException(env + " is not directory.");
        }
        if (!agentDirectory.exists()) {
            // mkdirs also creates any missing parent directories, so a deep AGENT_HOME path works
            // on first use.
            if (!agentDirectory.mkdirs()) {
                throw new IllegalArgumentException(env + " not exist.");
            }
        }
        return agentDirectory.getCanonicalPath();
    }
}
