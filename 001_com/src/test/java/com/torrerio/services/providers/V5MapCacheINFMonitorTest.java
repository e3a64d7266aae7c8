package com.torrerio.services.providers;

import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The watch on a V5 map cache folder: one monitor per folder, shared by the caches on it, scans
 * until the last of them lets it go.
 */
public class V5MapCacheINFMonitorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theScanGoesOnWhileAnotherCacheHoldsTheMonitor() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        String path = folder.getRoot().getAbsolutePath();
        Object first = new Object();
        Object second = new Object();
        V5MapCacheINFMonitor.getInstance(path, first);
        V5MapCacheINFMonitor.getInstance(path, second);
        Thread scan = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("V5MapCacheINFMonitor".equals(thread.getName()) && !before.contains(thread)) {
                scan = thread;
            }
        }
        V5MapCacheINFMonitor.remove(path, first);
        scan.join(2000);
        assertTrue(scan.isAlive());
        V5MapCacheINFMonitor.remove(path, second);
    }
}
