/*
 * Starts the daemon side of the server pair. It configures logging, binds a loopback listening
 * socket and sends that socket's port to the server at the port given in the environment over a
 * one-shot connection. It then blocks until the server connects back and the ProcessWatcher
 * reports ready or times out. Traffic on the listening channel is handled on a selector dispatcher
 * thread, and the watcher's handler decides whether a lost connection ends the wait or restarts
 * the server. The channel, dispatcher and selector opened in start are closed before it returns.
 */
package com.torrerio.agent;

import com.torrerio.server.host.webapp.ServerDaemonUtil;
import com.torrerio.services.util.DefaultSelectedKeysHandler;
import com.torrerio.services.util.DelegatingErrorHandlingCallable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.SelectionKeyDispatcher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.cal10n.LocLogger;

public class ServerDaemon {

	private static final String startFailedMessage = "start ServerDaemon failed.";
    /**
     * Three minutes in milliseconds; used both for the accept wait and as the watcher's wait time.
     */
    private static final long waitTimeout = 180000;
	private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	private static final LocLogger logger = LogUtil.getLocLogger(
			ServerDaemon.class, resourceManager);

	public static void start() {
		InputStream is = Thread.currentThread().getContextClassLoader()
				.getResourceAsStream("daemonlog.properties");
		try {
			if (is != null) {
				// Logging is configured only when daemonlog.properties is on the context class
				// path.
				PropertyConfigurator.configure(is);
			}
		} finally {
			IOUtils.closeQuietly(is);
		}
		logger.debug("starting ServerDaemon.");
		Selector selector = null;
		try (ServerSocketChannel channel = ServerSocketChannel.open()){
			selector = Selector.open();
			final int iserverPort = ServerDaemonUtil.getLiteningPortFromEnv();
			logger.info("iserver is listening on port " + iserverPort);
			// A non-positive server port ends start here; the channel and selector are still
			// closed.
			if (iserverPort <= 0) {
				return;
			}
			channel.configureBlocking(false);
			channel.socket().setReuseAddress(true);
			int port = ServerDaemonUtil.getDemonProcessPortFromEnv();
			// A negative configured port becomes 0, so the system picks a free port, read back
			// below.
			if (port < 0) {
				port = 0;
			}
			channel.socket().bind(new InetSocketAddress("127.0.0.1", port));
            final int localPort = channel.socket().getLocalPort();
			final DefaultSelectedKeysHandler keysHandler = new DefaultSelectedKeysHandler(
					selector);
			final ProcessWatcher watcher = new ProcessWatcher(waitTimeout);
			// The launcher variant is chosen from the os.name property, and each is given the
			// daemon's bound port.
			watcher.setLauncherFactory(System.getProperty("os.name")
					.toLowerCase().contains("windows") ? new WindowsLauncherFactory(localPort)
					: new NotWindowsLauncherFactory(localPort));
			final ServerDaemonCommunication communication = new ServerDaemonCommunication(
					channel, keysHandler, watcher.createCommunicationHandler());
			final SelectionKeyDispatcher dispatcher = new SelectionKeyDispatcher(
					selector, keysHandler, "ServerDaemon");
			dispatcher.start();
			try {
				final AtomicBoolean failed = new AtomicBoolean(false);
				// If the port message fails, start logs and returns, and the dispatcher is stopped
				// in the finally block below.
				DelegatingErrorHandlingCallable.invokeQuietly(new Callable<Void>(){

					public Void call() throws IOException, InterruptedException, TimeoutException {
						sendPortMessage(keysHandler, iserverPort,localPort);
						return null;
					}
				}, new DelegatingErrorHandlingCallable.ErrorHandler(){

					public void handleError(Throwable t) {
						failed.set(true);
						logger.warn(startFailedMessage, t);
					}
				});
				if (failed.get()) {
					return;
				}
				// Blocks first for the server to connect, then for the watcher; no error handler
				// is passed here.
				DelegatingErrorHandlingCallable.invokeQuietly(new Callable<Void>(){

					public Void call() throws Exception {
						communication.awaitAccept(waitTimeout);
						watcher.awaitConnection();
						return null;
					}
				});
			} finally {
				dispatcher.stop();
			}
		} catch (ClosedChannelException e) {
			logger.warn(startFailedMessage, e);
		} catch (IOException e) {
			logger.warn(startFailedMessage, e);
		} finally {
			closeSelector(selector);
		}
	}

	private static void sendPortMessage(
			DefaultSelectedKeysHandler selectedKeysHandler, int iserverPort, int localPort)
			throws IOException {
		// The length goes out through write(int), which keeps only its low eight bits, so the
		// receiver reads one byte and then that many bytes of the serialized port.
		try (Socket socket = new Socket("127.0.0.1", iserverPort)){
			try (OutputStream os = socket.getOutputStream()){
				byte[] bytes = SerializationUtils.serialize(localPort);
				os.write(bytes.length);
				os.write(bytes);
				os.flush();
			}			
		}
	}

	/**
	 * Null when Selector.open failed, so there is nothing to close.
	 */
	private static void closeSelector(Selector selector) {
		if (selector == null) {
			return;
		}
		try {
			selector.close();
		} catch (IOException e) {
			logger.debug("Selector.close() throws IOException", e);
		}
	}

}
