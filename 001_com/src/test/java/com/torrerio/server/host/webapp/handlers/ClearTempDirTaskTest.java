package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The daily cleaning of the output directory's temp folder, as BasicHandler schedules it for the
 * server's configuration: at the set time, entries older than a day go, newer ones stay.
 */
public class ClearTempDirTaskTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Read when the instance is made, before the test changes it, so that stop can put the
     * JVM-wide home back for the tests that follow.
     */
    private final String previousHome = Tool.getIserverHome();

    @After
    public void stop() {
        // The scheduled task and the iserver home are static state. Both are reset so that no
        // timer or home outlives this test.
        ClearTempDirTask.destroy();
        Tool.setIserverHome(previousHome);
    }

    @Test
    public void entriesOlderThanADayAreDeletedAtTheSetTime() throws Exception {
        File configDir = home.newFolder("WEB-INF");
        File shipped = new File("src/main/webapp/WEB-INF");
        for (String name : new String[] { "iserver-system.xml", "iserver-services.xml" }) {
            Files.copy(new File(shipped, name).toPath(), new File(configDir, name).toPath());
        }
        File temp = home.newFolder("output", "temp");
        File old = new File(temp, "old.png");
        File recent = new File(temp, "recent.png");
        Files.write(old.toPath(), new byte[] { 1 });
        Files.write(recent.toPath(), new byte[] { 2 });
        // Two days old, past the one-day limit. The recent file keeps the current time and must
        // survive.
        old.setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        // The task finds output/temp under this home.
        Tool.setIserverHome(home.getRoot().getAbsolutePath());

        XMLConfigImpl config = new XMLConfigImpl(configDir.getAbsolutePath());
        Calendar at = Calendar.getInstance();
        // Set two seconds ahead so the time is still to come when clearFileTimed schedules it.
        // Calendar carries into the minute and hour: 10:59:59 becomes 11:00:01.
        at.add(Calendar.SECOND, 2);
        ClearTempDirTask.setHour(at.get(Calendar.HOUR_OF_DAY));
        ClearTempDirTask.setMinute(at.get(Calendar.MINUTE));
        ClearTempDirTask.setSecond(at.get(Calendar.SECOND));
        ClearTempDirTask.clearFileTimed(config);

        // The deletion runs on the task's own thread, so this polls every 200 ms for up to 15 s.
        long deadline = System.currentTimeMillis() + 15000;
        while (old.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
