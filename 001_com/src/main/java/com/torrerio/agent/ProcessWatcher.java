/*
 * Supervises a launched server process for the daemon: a wrapped launcher factory builds and
 * starts the process, and awaitConnection blocks the caller until markReady runs, a restart fails,
 * or a timeout measured from lastStartTime passes. The handler from createCommunicationHandler
 * drives the state: an accepted connection disposes the launcher, an accept failure marks ready,
 * and a communication failure runs the pending command once. markRestartPending changes that
 * pending command from quit-and-mark-ready to restartIServer. Two monitors are shared: lock guards
 * ready, and commandLock guards pendingCommand.
 */
package com.torrerio.agent;

import com.torrerio.services.util.DelegatingErrorHandlingCallable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.slf4j.cal10n.LocLogger;

class ProcessWatcher {

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(
			ProcessWatcher.class, resourceManager);

	private long waitTime;
	private Socket socket;
	// iserver listen port
	private volatile int iServerPort = 8090;
	private volatile IServerLauncherFactory launcherFactory;
	private volatile IServerLauncher launcher;
	/**
	 * Start of the current timeout window in milliseconds; after disposeLauncher it is
	 * Long.MAX_VALUE, so now - lastStartTime is negative and awaitConnection cannot time out until
	 * the next wrapped start resets it.
	 */
	private volatile long lastStartTime;

	/**
	 * Guarded by lock; nothing in this class sets it back to false, so once set, later
	 * awaitConnection calls return at once.
	 */
	private boolean ready = false;
	private Object lock = new Object();
	private long restartDelay;
	/**
	 * Default pending action, so a communication failure before any restart is requested ends the
	 * wait.
	 */
	private ProcessWatcherCommand startFailedCommand = new ProcessWatcherCommand() {

		public void execute() {
			logger.warn("staring iserver failed. quit.");
			markReady();
		}
	};
	private ProcessWatcherCommand restartCommand = new ProcessWatcherCommand() {

		public void execute() {
			restartIServer();
		}
	};
	/**
	 * Guarded by commandLock; the action runPendingCommand runs on the next communication failure.
	 */
	private ProcessWatcherCommand pendingCommand = startFailedCommand;
	private Object commandLock = new Object();
	// communication failed command
	private ProcessWatcherCommand runPendingCommand = new ProcessWatcherCommand() {

		public void execute() {
			ProcessWatcherCommand command;
			// Swaps in the no-op under the lock so concurrent failures run the pending action only
			// once, then runs it outside the lock so a slow restart does not hold commandLock.
			synchronized (commandLock) {
				command = pendingCommand;
				pendingCommand = ProcessWatcherCommandImpl.DoNothingCommand.INSTANCE;
			}
			command.execute();
		}
	};

	/**
	 * Milliseconds slept before each wrapped start; an unset or unparsable environment value, e.g.
	 * "abc", gives 10000.
	 */
	private static final long restartWaitTime;
	static {
		String value = System.getenv("SuperMapServerDaemonWaitToRestart");
		long v = 10000;
		if (value != null) {
			try {
				v = Long.parseLong(value);
			} catch (NumberFormatException e) {
				v = 10000;
			}
		}
		restartWaitTime = v;
	}

	public ProcessWatcher(long pWaitTime) {
		waitTime = pWaitTime;
		restartDelay = restartWaitTime;
		lastStartTime = System.currentTimeMillis();
	}

	int getIServerPort() {
		return iServerPort;
	}

	/**
	 * Built with 8090 because iServerPort's initializer runs first; updateIServerPort keeps both
	 * ports in step.
	 */
	private ConfirmStop confirmStop = new ConfirmStop(iServerPort);
	private DelegatingErrorHandlingCallable<Boolean> confirmStopCallable = new DelegatingErrorHandlingCallable<>(
			confirmStop, new DelegatingErrorHandlingCallable.ErrorHandler() {

				public void handleError(Throwable t) {
					logger.debug("confirm stopped exception.", t);
				}
			}, false);

	/**
	 * Runs when the connection is accepted: re-arms the start-failed action, disposes any current
	 * launcher and suspends the awaitConnection timeout.
	 */
	private void disposeLauncher() {
		synchronized (commandLock) {
			pendingCommand = startFailedCommand;
		}
		IServerLauncher launcher = this.launcher;
		if (launcher != null) {
			launcher.dispose();
		}
		lastStartTime = Long.MAX_VALUE;
	}

	/**
	 * Polls confirmStop every 3 seconds until it returns true or waitTime passes; with waitTime
	 * 180000 it gives up after about 183 seconds. An interrupt restores the flag and returns
	 * early.
	 */
	private void waitUntilStopped() {
		long start = System.currentTimeMillis();
		while (!confirmStopCallable.call()) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			if (System.currentTimeMillis() - start > waitTime) {
				break;
			}

		}

	}

	void setRestartDelay(long value) {
		restartDelay = value;
	}

	/**
	 * Each launcher's start sleeps restartDelay, waits for confirmStop, then stamps lastStartTime;
	 * an interrupted sleep becomes IllegalStateException.
	 */
	void setLauncherFactory(final IServerLauncherFactory factory) {
		this.launcherFactory = new IServerLauncherFactory() {

			public IServerLauncher newLauncher() {
				IServerLauncher r = factory.newLauncher();
				return new IServerLauncherWrapper(r) {
					@Override
					public void start() throws IOException {
						try {
							Thread.sleep(restartDelay);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							throw new IllegalStateException(e);
						}
						waitUntilStopped();
						lastStartTime = System.currentTimeMillis();
						super.start();
					}
				};
			}
		};
	}

	ServerDaemonCommunication.Handler createCommunicationHandler() {
		ProcessWatcherCommandImpl.ServerDaemonCommunicationHandler r = new ProcessWatcherCommandImpl.ServerDaemonCommunicationHandler();
		r.setBuilderFactory(new ProcessWatcherCommandImpl.DefaultProcessWatcherCommandBuilderFactory(
				this));
		r.setAcceptedCommand(new ProcessWatcherCommand() {

			public void execute() {
				disposeLauncher();
			}
		});
		r.setAcceptFailedCommand(new ProcessWatcherCommand() {

			public void execute() {
				markReady();
			}
		});
		r.setCommunicationFailedCommand(runPendingCommand);
		return r;
	}

	/**
	 * If start throws, the failure is logged and ready is set, so a caller in awaitConnection
	 * stops waiting.
	 */
	private void restartIServer() {
		IServerLauncher launcher = this.launcher;
		if (launcher != null) {
			launcher.dispose();
		}
		this.launcher = launcherFactory.newLauncher();

		DelegatingErrorHandlingCallable.invokeQuietly(
				new Callable<Void>() {
					public Void call() throws IOException {
						ProcessWatcher.this.launcher.start();
						return null;
					}
				},
				new DelegatingErrorHandlingCallable.ErrorHandler() {

					public void handleError(Throwable t) {
						logger.warn("restart iserver failed.", t);
						synchronized (lock) {
							ready = true;
							lock.notifyAll();
						}
					}
				});
	}

	/**
	 * After each wake the time since lastStartTime is checked before ready is re-tested; e.g.
	 * lastStartTime 0, waitTime 180000 and a wake at 180001 throws TimeoutException.
	 */
	void awaitConnection() throws InterruptedException, TimeoutException {
		synchronized (lock) {
			while (!ready) {
				lock.wait(waitTime);
				long now = System.currentTimeMillis();
				if (now - lastStartTime > waitTime) {
					throw new TimeoutException("wait iserver connect time out.");
				}
			}
		}
	}

	public void dispose() {
		Socket socket = this.socket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// ignored.
			}
		}
	}

	void markReady() {
		synchronized (lock) {
			ready = true;
			lock.notifyAll();
		}
	}

	public void updateIServerPort(int port) {
		iServerPort = port;
		confirmStop.setPort(port);
	}

	/**
	 * One-shot: only the next launcher gets the scheduledRestart environment flag, because
	 * newLauncher restores previousFactory in its finally block, even if creation fails.
	 */
	void enableScheduledRestart() {
		final IServerLauncherFactory previousFactory = launcherFactory;
		launcherFactory = new IServerLauncherFactory() {

			public IServerLauncher newLauncher() {
				try {
					return new IServerLauncherWrapper(previousFactory
							.newLauncher()) {
						@Override
						public void start() throws IOException {
							this.builder()
									.environment()
									.put("com.torrerio.server.scheduledRestart",
											"true");
							super.start();
						}
					};
				} finally {
					launcherFactory = previousFactory;
				}
			}
		};
	}

	/**
	 * Makes the next communication failure restart the server instead of ending the wait.
	 */
	void markRestartPending() {
		synchronized (commandLock) {
			pendingCommand = restartCommand;
		}
	}
}
