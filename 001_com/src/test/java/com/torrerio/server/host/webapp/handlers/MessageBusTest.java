package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.monitor.MonitorMQSendTest;

import java.io.File;
import java.sql.DriverManager;

import org.apache.qpid.server.SystemLauncher;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The message bus of queued data edits: an AMQP 0-9-1 broker (Apache Qpid Broker-J, in process) on
 * loopback named in the messageQueue section of iserver-system.xml; the shipped web application
 * past the licence gate sets the bus up through the message queue helper of handlers.xml. An
 * added feature posted to a dataset's mqfeatures goes through the broker's queue to the data
 * service, whose outcome the message's status records (failed: the sample GeoPackage is
 * read-only), and the administrator finds the message under /manager/messages.
 */
public class MessageBusTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private SystemLauncher broker;
    private int port;

    @Before
    public void startBroker() throws Exception {
        // Each test gets a free loopback port and a broker home of its own in the temporary
        // folder.
        port = MonitorMQSendTest.freePort();
        broker = MonitorMQSendTest.startBroker(port, home.newFolder("qpid"));
    }

    @After
    public void stop() throws Exception {
        // The application is stopped before the broker it uses is shut down.
        WebAppStartTest.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
        broker.shutdown();
    }

    @Test
    public void aQueuedFeatureReachesTheDataServiceThroughTheBroker() throws Exception {
        // The administrator made on the setup page behind the gate; the bus is configured for the
        // start past the gate.
        File webapp = WebAppStartTest.copy();
        WebAppStartTest.start(webapp);
        WebAppStartTest.started("/_setup");
        // The first start only serves the setup page; its PUT makes the administrator the later
        // login needs.
        assertEquals(204, ManagementRestTest.send("PUT", "/_setup", ManagementRestTest.account("Admin-123"), null));
        WebAppStartTest.stop();
        // Cleared so that the second start does not take over the value the first start left in
        // this JVM.
        System.clearProperty(EnvironmentCheckHandler.IS_ENVCHECK_OK);
        DriverManager.registerDriver(new org.sqlite.JDBC());
        // The messageQueue section goes in before the closing server tag and points at the broker
        // of this test on its port.
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-system.xml"), "</server>",
                "<messageQueue><enabled>true</enabled><rabbitMQConfig><host>127.0.0.1</host><port>" + port
                        + "</port><userName>guest</userName><password>guest</password></rabbitMQConfig></messageQueue></server>");
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler");

        String id = postAndAwaitConsumed("dock");

        String admin = ManagementRestTest.login("admin", "Admin-123");
        StringBuilder messages = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/manager/messages.json", null, admin, messages));
        assertTrue(messages.toString(), messages.toString().contains(id));
        StringBuilder message = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/manager/messages/" + id + ".json", null, admin, message));
        assertTrue(message.toString(), message.toString().contains("dock"));

        // Stopped and started again in this JVM, the application gets a bus of its own again, not
        // the one its stop disposed.
        WebAppStartTest.stop();
        // The driver is registered again for the next start in this JVM.
        DriverManager.registerDriver(new org.sqlite.JDBC());
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler");
        // A second feature reaching the data service shows the bus of the restarted application
        // consumes again.
        postAndAwaitConsumed("quay");
    }

    /**
     * Posts an added feature to data-luqiao's mqfeatures and waits until the queue's consumer has
     * handed it to the data service (whose refusal the message's status records); its id.
     */
    private static String postAndAwaitConsumed(String name) throws Exception {
        String mqfeatures = "/services/data-luqiao/rest/data/datasources/luqiao_mysql/datasets/point/mqfeatures";
        String feature = "[{\"fieldNames\":[\"NAME\"],\"fieldValues\":[\"" + name + "\"],"
                + "\"geometry\":{\"type\":\"POINT\",\"points\":[{\"x\":116.3,\"y\":39.9}]}}]";
        StringBuilder posted = new StringBuilder();
        int created = ManagementRestTest.send("POST", mqfeatures + ".json",
                "{\"operate\":\"ADDFEATURE\",\"entity\":\"" + feature.replace("\"", "\\\"") + "\"}", null, posted);
        assertEquals(posted.toString(), 201, created);
        // If the answer has no newResourceID the pattern does not match and the whole answer is
        // kept as the id.
        String id = posted.toString().replaceAll("(?s).*\"newResourceID\":\"([^\"]+)\".*", "$1");

        // Seeded with "waitting" so the loop polls at least once; it ends when the status no
        // longer contains it.
        StringBuilder status = new StringBuilder("waitting");
        // At most 20000 ms at 200 ms a poll, about 100 requests, before the status is checked as
        // it stands.
        long end = System.currentTimeMillis() + 20000;
        while (status.toString().contains("waitting") && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            status.setLength(0);
            assertEquals(200, ManagementRestTest.send("GET", mqfeatures + "/" + id + ".json", null, null, status));
        }
        // The sample GeoPackage is read-only, so a consumed message always ends as failed here.
        assertTrue(status.toString(), status.toString().contains("\"status\":\"failed\""));
        return id;
    }
}
