package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.monitor.MonitorMQSendTest;

import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.junit.After;
import org.junit.Test;

/**
 * The data catalog of the shipped handler tree, started past the licence gate, with an HDFS of its
 * own: the Hadoop minicluster's MiniDFSClusterManager (one data node) in a process apart, on a free
 * loopback port (its jars copied to target/minidfs by the build).
 */
public class DataCatalogHdfsShareTest {
    private Process hdfs;

    @After
    public void stop() throws Exception {
        WebAppStartTest.stop();
        if (hdfs != null) {
            hdfs.destroy();
            // waitFor holds the test until the process has ended, so its port and files are
            // released before the next test.
            hdfs.waitFor();
        }
    }

    /**
     * A folder of the HDFS holding a CSV file is registered as an HDFS share through the management
     * REST, and the catalog lists its dataset, read through the server's Hadoop client.
     */
    @Test
    public void anHdfsShareIsListedByTheCatalog() throws Exception {
        // The name node listens on this port, which the share URL names as well.
        int port = MonitorMQSendTest.freePort();
        File work = Files.createTempDirectory("hdfs").toFile();
        File written = new File(work, "hdfs-site.xml");
        hdfs = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                new File("target/minidfs").getAbsolutePath() + File.separator + "*", "org.apache.hadoop.test.MiniDFSClusterManager",
                "-format", "-nnport", String.valueOf(port), "-datanodes", "1", "-writeConfig", written.getAbsolutePath())
                .directory(work).redirectErrorStream(true).redirectOutput(new File(work, "hdfs.log")).start();
        // This waits up to 120 s, and stops early if the process has died.
        for (long end = System.currentTimeMillis() + 120000; !written.exists() && hdfs.isAlive() && System.currentTimeMillis() < end;) {
            Thread.sleep(500);
        }
        assertTrue("the HDFS did not start: " + new File(work, "hdfs.log"), written.exists());
        String share = "hdfs://127.0.0.1:" + port + "/share";
        // newInstance gives a FileSystem of its own. Closing it here leaves any cached instance
        // the server uses untouched.
        try (FileSystem files = FileSystem.newInstance(URI.create(share), new Configuration());
                OutputStream out = files.create(new Path(share + "/stations.csv"))) {
            out.write("x,y,name\n116.3,39.9,beijing\n121.4,31.2,shanghai\n".getBytes(StandardCharsets.UTF_8));
        }
        WebAppStartTest.startPastLicenceGate(WebAppStartTest.copy());
        String admin = ManagementRestTest.login("admin", "Admin-123");

        StringBuilder registered = new StringBuilder();
        int status = ManagementRestTest.send("POST", "/manager/datastores.json", "{\"id\":\"cluster\",\"dataStoreInfo\":{\"type\":\"HDFS\","
                + "\"datastoreType\":\"BIGDATAFILESHARE\",\"url\":\"" + share + "\"}}", admin, registered);
        assertEquals(registered.toString(), 201, status);
        StringBuilder datasets = new StringBuilder();
        assertEquals(datasets.toString(), 200, ManagementRestTest.send("GET", "/services/datacatalog/rest/datacatalog/sharefile.json", null, admin, datasets));
        assertTrue(datasets.toString(), datasets.toString().contains("\"cluster_stations\""));
    }
}
