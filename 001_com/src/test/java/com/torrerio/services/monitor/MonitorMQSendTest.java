package com.torrerio.services.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;
import com.torrerio.server.config.MonitorLogSetting;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.services.monitor.commontypes.MonitorLogMessage;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.log4j.Logger;
import org.apache.qpid.server.SystemLauncher;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The node monitor's sender: an AMQP 0-9-1 broker (Apache Qpid Broker-J, in process) on loopback
 * named in config/rabbitmq.properties; once the monitor's sender setting is updated as the server
 * joins it (MonitorManager with the MonitorConfigListener BasicHandler adds), an error logged in
 * the server reaches the sender's queue as a MonitorLogMessage stamped with the node's address.
 */
public class MonitorMQSendTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Started before each test and shut down after it.
     */
    private SystemLauncher broker;
    private int port;
    /**
     * Restored after each test, because the config path is static and shared with other tests.
     */
    private String previousConfigPath;

    /** A free port of this machine. */
    public static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed on return, so the port is
        // only known to be free at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The AMQP broker (in memory, user guest) started on the port, working in the folder. */
    public static SystemLauncher startBroker(int port, File workDir) throws Exception {
        SystemLauncher broker = new SystemLauncher();
        Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("type", "Memory");
        // The broker's configuration is read from qpid-config.json, a resource beside this class.
        attributes.put("initialConfigurationLocation", MonitorMQSendTest.class.getResource("qpid-config.json").toExternalForm());
        attributes.put("startupLoggedToSystemOut", false);
        Map<String, String> context = new HashMap<String, String>();
        context.put("qpid.amqp_port", String.valueOf(port));
        context.put("qpid.work_dir", workDir.getAbsolutePath());
        attributes.put("context", context);
        broker.startup(attributes);
        return broker;
    }

    @Before
    public void startBroker() throws Exception {
        port = freePort();
        broker = startBroker(port, home.newFolder("qpid"));
        // Saved before the test changes it, so stopBroker() can put it back.
        previousConfigPath = Tool.getConfigPath();
    }

    @After
    public void stopBroker() {
        Tool.setConfigPath(previousConfigPath);
        broker.shutdown();
    }

    @Test
    public void anErrorLoggedInTheServerIsSentToTheMonitorQueue() throws Exception {
        File configDir = home.newFolder("WEB-INF");
        Files.copy(new File("src/main/webapp/WEB-INF/iserver-system.xml").toPath(),
                new File(configDir, "iserver-system.xml").toPath());
        File rabbitmq = new File(configDir, "config/rabbitmq.properties");
        rabbitmq.getParentFile().mkdirs();
        // The sender reads this file under the config path; the user guest/guest is the one the
        // broker takes.
        Files.write(rabbitmq.toPath(), ("host=127.0.0.1\nport=" + port + "\nusername=guest\npassword=guest\nvirtualHost=/\n")
                .getBytes(StandardCharsets.UTF_8));
        // Set before MonitorManager is built, so the sender finds this rabbitmq.properties.
        Tool.setConfigPath(configDir.getAbsolutePath());

        MonitorManager monitorManager = new MonitorManager(new XMLConfigImpl(configDir.getAbsolutePath()));
        // The listener is added before the update, so the change to the sender setting reaches it.
        monitorManager.addMonitorManagerListener(new MonitorConfigListener(monitorManager));
        MonitorSenderConfig sender = new MonitorSenderConfig();
        sender.enabled = true;
        sender.queue = "node-monitor";
        sender.localAddress = "127.0.0.1:8090";
        sender.logSetting = new MonitorLogSetting();
        sender.logSetting.enabled = true;
        // ERROR is above the WARN threshold, so the error below is sent.
        sender.logSetting.logLevel = "WARN";
        try {
            monitorManager.getMonitorConfigManager().updateMonitorSender(sender);
            Logger.getLogger("com.torrerio.server.Node").error("disk full");

            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost("127.0.0.1");
            factory.setPort(port);
            try (Connection connection = factory.newConnection(); Channel channel = connection.createChannel()) {
                MonitorLogMessage message = null;
                // Polls for at most 10 s, 100 ms apart, because basicGet returns null on an empty
                // queue rather than waiting.
                long end = System.currentTimeMillis() + 10000;
                while (message == null && System.currentTimeMillis() < end) {
                    // autoAck true takes the message off the queue as it is read.
                    GetResponse response = channel.basicGet("node-monitor", true);
                    if (response == null) {
                        Thread.sleep(100);
                        continue;
                    }
                    Object body = SerializationUtils.deserialize(response.getBody());
                    // Bodies of other types on the queue are skipped, and polling goes on.
                    if (body instanceof MonitorLogMessage) {
                        message = (MonitorLogMessage) body;
                    }
                }
                assertNotNull(message);
                assertEquals("disk full", message.content);
                assertEquals("ERROR", message.level);
                assertEquals("127.0.0.1:8090", message.address);
            }
        } finally {
            // A copy of the setting with enabled false switches the sender off again, even when an
            // assertion failed.
            sender = new MonitorSenderConfig(sender);
            sender.enabled = false;
            monitorManager.getMonitorConfigManager().updateMonitorSender(sender);
        }
    }
}
