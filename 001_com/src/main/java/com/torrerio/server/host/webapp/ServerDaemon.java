/*
 * Supervises the IServer process in an endless loop. main first applies a log4j configuration from
 * daemonlog.properties on the class path when that resource exists. It then repeatedly has a
 * ProcessWatcher restart the process and wait for it to connect, watches it, and pauses five
 * seconds before the next round. The loop ends only when a call throws; the caught exceptions are
 * logged at debug level, and the watcher is disposed in every case.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.cal10n.LocLogger;

public class ServerDaemon {
    /**
     * 3 * 60 * 1000 ms, that is three minutes, passed to the ProcessWatcher constructor.
     */
    private static final long daemonWatchTimeout = 3 * 60 * 1000;
    private static ResourceManager resourceManager = new ResourceManager(
	    "com.torrerio.server.host.webapp.WebAppHost");

    private static LocLogger logger = LogUtil.getLocLogger(
	    ServerDaemon.class, resourceManager);
    public static final String ISERVER_STARTING = "Starting IServer";
    public static final String ISERVER_QUIT = "Interrupte";
    public static final String ISERVER_RESTART = "Restart";

    public static void main(String[] args) {
	InputStream inputStream = Thread.currentThread().getContextClassLoader()
		.getResourceAsStream("daemonlog.properties");
	try {
	    if (inputStream != null) {
		PropertyConfigurator.configure(inputStream);
	    }
	} finally {
	    IOUtils.closeQuietly(inputStream);
	}

	logger.debug("ServerDaemon started");
	ProcessWatcher watcher = new ProcessWatcher(daemonWatchTimeout);
	try {
	    while (true) {
		logger.debug("watcher.restartIServerAndWaitConnect()");
		watcher.restartIServerAndWaitConnect();
		watcher.watch();
		Thread.sleep(5000);
	    }
	} catch (TimeoutException e) {
	    logger.debug("DaemonExit.", e);
	} catch (InterruptedException e) {
	    logger.debug("DaemonExit.", e);
	} catch (IOException e) {
	    logger.debug("DaemonExit.", e);
	} catch (ProcessWatcher.StartIServerFailedException e) {
	    logger.debug("DaemonExit.", e);
	} catch (ProcessWatcher.IServerExitedException e) {
	    logger.debug("DaemonExit.", e);
	} finally {
	    watcher.dispose();
	}
    }

    public static int getLiteningPortFromEnv() {
	String daemonPort = System.getenv("com.torrerio.server.daemonport");
	try {
	    // Gives -1 when the variable is unset, not an integer, zero or negative; e.g. "8080"
	    // yields 8080 while "0" or "abc" yield -1.
	    return daemonPort == null ? -1 : Integer.parseInt(daemonPort) > 0 ? Integer.parseInt(daemonPort) : -1;
	} catch (NumberFormatException e) {
	    return -1;
	}
    }

}
