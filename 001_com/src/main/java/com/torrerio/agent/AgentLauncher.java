/*
 * Serves as the command-line entry point for the agent. -daemon hands control to ServerDaemon.
 * Otherwise it resolves the agent home, applies an optional log4j file, reads a properties file
 * and prepares the workers, web and data directories. With -start it builds and starts an Agent,
 * then blocks until a stop command arrives on the shutdown port. With -stop it sends that command
 * to a running agent on the same port. The two factory fields are package-visible and not final,
 * so other code in the package can change how agents and stop-command endpoints are created.
 */
package com.torrerio.agent;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.cal10n.LocLogger;

public class AgentLauncher {
    private static final String maxWorkerCountKey = "maxWorkerCount";
    private static final String portKey = "port";
    private static ResourceManager resourceManager = new ResourceManager("resource.Agent");
    private static LocLogger logger = LogUtil.getLocLogger(AgentLauncher.class, resourceManager);

    /**
     * Creates the two ends of the stop protocol, both bound to the same shutdown port read from
     * the properties.
     */
    static interface CommandFactory {
        StopCommandSender newStopCommandSender(int port);

        StopCommandReceiver newStopCommandReceiver(int port);
    }

    private static class DefaultCommandFactory implements CommandFactory {

        @Override
        public StopCommandSender newStopCommandSender(int port) {

            return new StopCommandSender(port);
        }

        @Override
        public StopCommandReceiver newStopCommandReceiver(int port) {
            return new StopCommandReceiver(port);
        }

    }

    static interface AgentFactory {
        Agent newAgent();
    }

    private static class DefaultAgentFactory implements AgentFactory {

        @Override
        public Agent newAgent() {
            return new Agent();
        }
    }

    static AgentFactory agentFactory = new DefaultAgentFactory();
    static CommandFactory commandFactory = new DefaultCommandFactory();

    public static void main(String[] args) throws Exception {
        CommandLineParser parser = new BasicParser();
        Options opt = new Options();
        opt.addOption("start", false, "start agent");
        opt.addOption("stop", false, "stop agent");
        opt.addOption("daemon", false, "start daemon");
        opt.addOption("config", true, "properties file path");
        CommandLine cli = parser.parse(opt, args);
        // The daemon path returns before any home directory, log configuration or properties file
        // is touched.
        if (cli.hasOption("daemon")) {
            ServerDaemon.start();
            return;
        }
        String agentHome = AgentUtil.resolveAgentHome();
        File log4jFile = new File(agentHome, "iserver-agent-log4j.properties");
        if (log4jFile.exists()) {
            System.out.println("using log4j config :" + log4jFile.getAbsolutePath());
            PropertyConfigurator.configure(log4jFile.getAbsolutePath());
        }
        File agentHomeDirectory = new File(agentHome);
        // Precedence is the -config option, then the agent.config system property, then
        // iserver-agent.properties resolved against the working directory.
        String configurationFile = System.getProperty("agent.config");
        if (cli.hasOption("config")) {
            configurationFile = cli.getOptionValue("config");
        }
        if (StringUtils.isBlank(configurationFile)) {
            configurationFile = "iserver-agent.properties";
        }
        File iserverAgentProperties = new File(configurationFile);

        String clusterURL = null;
        String agentId = null;
        int maxWorkerCount = 0;
        int shutdownPort = 0;
        String token = null;
        try (InputStream inStream = new FileInputStream(iserverAgentProperties)) {
            // Keys missing from the file fall back to this defaults table, so an absent
            // maxWorkerCount reads as 2 and an absent port as 8899.
            Properties info = new Properties(defaultProperties());
            info.load(inStream);
            clusterURL = info.getProperty("clusterURL", "");
            if (StringUtils.isEmpty(clusterURL)) {
                throw new IllegalStateException("clusterURL is null.");
            }
            // A value of 0 or below becomes 2, while a non-numeric value throws
            // NumberFormatException out of main.
            String maxWorkerCountStr = info.getProperty(maxWorkerCountKey, "-1");
            if (StringUtils.isNotEmpty(maxWorkerCountStr)) {
                maxWorkerCount = Integer.parseInt(maxWorkerCountStr);
            }
            if (maxWorkerCount <= 0) {
                maxWorkerCount = 2;
            }
            // A non-numeric port throws NumberFormatException; zero or a negative port is rejected
            // explicitly.
            shutdownPort = Integer.parseInt(info.getProperty(portKey));
            if (shutdownPort <= 0) {
                throw new IllegalStateException("shutdown port error.");
            }
            File workersHome = new File(agentHomeDirectory, "workers");
            // A single-level mkdir is enough because resolveAgentHome has already created the
            // agent home.
            if (!workersHome.exists() && !workersHome.mkdir()) {
                throw new IllegalStateException("workers directory create failed.");
            }
            File agentWebHomeDirectory = new File(agentHomeDirectory, Agent.AGENT_WEB_DIRECTORY);
            // The bundled worker.zip is unpacked only when the web directory is missing, so an
            // existing directory is left as it is on later runs.
            if (!agentWebHomeDirectory.exists()) {
                if (!agentWebHomeDirectory.mkdirs()) {
                    throw new IllegalStateException("agent web directory create failed.");
                }
                InputStream zipStream = Thread.currentThread().getContextClassLoader()
                        .getResourceAsStream("com/torrerio/agent/worker.zip");
                try {
                    ZipUtil.decompress(zipStream, agentWebHomeDirectory);
                } finally {
                    IOUtils.closeQuietly(zipStream);
                }
            }
            File agentDataHomeDirectory = new File(agentHomeDirectory, Agent.DATA_DIRECTORY);
            // mkdir suffices here because the agentweb parent was created by the mkdirs call for
            // the web directory on first run.
            if (!agentDataHomeDirectory.exists() && !agentDataHomeDirectory.mkdir()) {
                throw new IllegalStateException("agent data diectory create failed.");
            }
            agentId = info.getProperty("agentId");
            if (StringUtils.isBlank(agentId)) {
                throw new IllegalStateException("agentId is null.");
            }
            token = info.getProperty("token");
        }

        if (cli.hasOption("start")) {
            // Both the receiver and the agent are obtained through the factory fields, so
            // replacing those fields changes what this path uses.
            StopCommandReceiver stopCommandReceiver = commandFactory.newStopCommandReceiver(shutdownPort);
            Agent agent = agentFactory.newAgent();
            agent.setHome(agentHomeDirectory);
            agent.setClusterService(clusterURL);
            agent.setMaxWorkerCount(maxWorkerCount);
            agent.setId(agentId);
            agent.setToken(token);

            agent.start();
            // If agent.start() throws, it does so before this try, so shutdown() is not called for
            // a partly started agent.
            try {
                logger.info("Agent " + agentId + " started at HOME :" + agentHomeDirectory.getAbsolutePath()
                        + ", port: " + shutdownPort);
                logger.info("Agent is reportting to :" + clusterURL);
                logger.info("Agent's max workerCount is " + maxWorkerCount);

                // Blocks the main thread until a stop command arrives, and the finally block then
                // shuts the agent down.
                stopCommandReceiver.waitForStopCommand();
            } finally {
                agent.shutdown();
            }
        } else if (cli.hasOption("stop")) {
            StopCommandSender stopCommandSender = commandFactory.newStopCommandSender(shutdownPort);
            stopCommandSender.sendStopCommand();
            logger.info("Agent stopped");
        }
    }

    private static Properties defaultProperties() {
        Properties info = new Properties();
        info.put(maxWorkerCountKey, "2");
        info.put(portKey, "8899");
        return info;
    }
}
