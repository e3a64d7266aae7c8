package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.processing.jobserver.StreamingServiceServer;
import com.torrerio.processing.jobserver.commontypes.StreamingJobSetting;
import com.torrerio.processing.jobserver.impl.StreamingJobManager;
import com.torrerio.processing.jobserver.streaming.StreamingServiceBeanContainer;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.commontypes.SparkJobInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Streaming jobs through the shipped web application started past the licence gate, with the Spark
 * cluster of iserver-system.xml (element sparkServer) on a standalone master at a loopback port
 * that accepts connections, and a Spark home whose bin/spark-submit (the Spark host is not here)
 * records the command line it is given. SparkClusterServiceHandler publishes the manager of that
 * setting (its Spark information service answers the master address) and StreamingHandler the
 * streaming server; behind the streaming licence a streaming job
 * is submitted through the job manager the streaming server builds, and reaches spark-submit.
 */
public class StreamingJobSubmitTest {
    private static ServerSocket master;
    private static File sparkHome;

    @BeforeClass
    public static void start() throws Exception {
        master = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        sparkHome = Files.createTempDirectory("spark").toFile();
        File submit = new File(sparkHome, "bin/spark-submit");
        FileUtils.writeStringToFile(submit, "#!/bin/sh\necho \"$@\" > \"$(dirname \"$0\")/../submitted.tmp\"\n"
                + "mv \"$(dirname \"$0\")/../submitted.tmp\" \"$(dirname \"$0\")/../submitted\"\n", StandardCharsets.UTF_8);
        assertTrue(submit.setExecutable(true));
        File webapp = Files.createTempDirectory("webapp").toFile();
        FileUtils.copyDirectory(new File("src/main/webapp"), webapp);
        File system = new File(webapp, "WEB-INF/iserver-system.xml");
        String text = new String(Files.readAllBytes(system.toPath()), StandardCharsets.UTF_8);
        Files.write(system.toPath(), text.replace("</server>", "<sparkServer><enabled>true</enabled><masterAddress>"
                + masterAddress() + "</masterAddress><sparkHome>" + sparkHome.getAbsolutePath()
                + "</sparkHome></sparkServer></server>").getBytes(StandardCharsets.UTF_8));
        WebAppStartTest.startPastLicenceGate(webapp);
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        master.close();
    }

    private static String masterAddress() {
        return "spark://127.0.0.1:" + master.getLocalPort();
    }

    @Test
    public void streamingJobReachesSparkSubmit() throws Exception {
        assertNotNull(WebAppStartTest.servletContext().getAttribute(StreamingServiceServer.class.getName()));
        SparkServerManager manager = (SparkServerManager) WebAppStartTest.servletContext()
                .getAttribute(SparkServerManager.class.getName());
        SparkServerSetting setting = manager.getSparkServerSetting();
        assertEquals(masterAddress(), setting.masterAddress);
        // The Spark information service of the cluster members (/services/sparkinfo/rest).
        String[] address = WebAppStartTest.get("/services/sparkinfo/rest/v1/sparkMasterAddress.json");
        assertEquals(address[1], "200", address[0]);
        assertTrue(address[1], address[1].contains(masterAddress()));

        StreamingJobManager jobManager = new StreamingJobManager(setting.sparkHome, setting.masterAddress,
                setting.configDirOfYarn, new StreamingServiceBeanContainer.StreamingServicesJarManager(), manager);
        StreamingJobSetting job = new StreamingJobSetting();
        job.mainClass = StreamingServiceBeanContainer.streamingServiceMainClass;
        job.appName = "traffic";
        job.args = new String[] { "/data/traffic.json" };
        job.sparkLogFile = new File(sparkHome, "traffic.log");
        try {
            SparkJobInfo info = jobManager.addJobSync(job);
            assertNotNull(info.id);
            File submitted = new File(sparkHome, "submitted");
            for (long end = System.currentTimeMillis() + 30000; !submitted.exists() && System.currentTimeMillis() < end;) {
                Thread.sleep(100);
            }
            String command = FileUtils.readFileToString(submitted, StandardCharsets.UTF_8);
            assertTrue(command, command.contains("--master " + masterAddress()));
            assertTrue(command, command.contains("--name traffic"));
            assertTrue(command, command.contains("--class com.torrerio.bdt.streaming.StreamingRunner"));
            assertTrue(command, command.contains("bdt-streaming-9.0.0.jar /data/traffic.json"));
            jobManager.killJob(info.id);

            // A master that no longer accepts connections is refused before anything is launched.
            master.close();
            try {
                jobManager.addJobSync(job);
                fail("submitted without a master");
            } catch (IllegalStateException expected) {
                assertEquals("failed to connection to spark!", expected.getMessage());
            }
        } finally {
            jobManager.dispose();
        }
    }
}
