package com.torrerio.server.host.webapp;

import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Starts or reconnects to a child server process and follows its line-based status over a socket.
 * restartIServerAndWaitConnect opens an ephemeral listening socket and either reports its port to
 * the daemon port from ServerDaemon or runs the startup script with that port in the environment.
 * It then waits up to connectTimeout for the process to connect back. watch reads that connection
 * until end of stream or a Restart or Interrupte line. The socket and reader set by the first call
 * are used by watch, so watch must follow a successful restart.
 */
class ProcessWatcher {

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(ProcessWatcher.class,resourceManager);
	/**
	 * Ends the port text written by writeBackPort. It comes from the system property named here,
	 * or is "\r\n" when that property is unset.
	 */
	private static final String lineSeparator = System.getProperty(
			"line.seperator", "\r\n");
	/**
	 * Delay in milliseconds (30 seconds) that watch sleeps after a Restart line before returning.
	 */
	private static final long restartDelay = 30000l;

	/**
	 * Milliseconds that restartIServerAndWaitConnect waits for the connect-back before a
	 * TimeoutException.
	 */
	private long connectTimeout;
	/**
	 * Runs the blocking accept so that the caller can bound the wait with a timeout.
	 */
	private ExecutorService waitExecutor = Executors
			.newSingleThreadExecutor(new NamedThreadFactory("WaitConnectThread"));
	/**
	 * Connection from the started process. It is set by restartIServerAndWaitConnect, then closed
	 * and cleared by watch.
	 */
	private Socket socket;
	private BufferedReader outputReader;
	/**
	 * Only the first restart may hand its port to the daemon; every later restart launches the
	 * script itself.
	 */
	private boolean firstLaunch;

	public ProcessWatcher(long connectTimeout) {
		this.connectTimeout = connectTimeout;
		this.firstLaunch = true;
	}

	/**
	 * interface for string match controller used in readWhile(),to break while loop. return condition's false will break the loop,true will continue.
	 */
	private interface ReadingCondition {
		boolean continues(String line);
	}
	public void restartIServerAndWaitConnect() throws TimeoutException,
			IOException, StartIServerFailedException, IServerExitedException {

		// setup a listening socket
		ServerSocket serverSocket = new ServerSocket(0, 0, null);
		// Binding port 0 lets the system choose a free port, and that port is what the process
		// must connect back to.
		int backPort = serverSocket.getLocalPort();
		// A value of 0 or less means no daemon port is available, which forces a direct launch.
		int listeningPort = ServerDaemon.getLiteningPortFromEnv();
		// accept is already waiting on the executor thread before any process is launched.
		Future<Socket> waitTaskFuture = waitExecutor
				.submit(new WaitConnectTask(serverSocket));

		Thread backgroundThread = null;

		// daemon provide a listening port to write back our port
		if (listeningPort > 0 && firstLaunch) {
			// if fail to write back port, do start iserver process by ourself
			firstLaunch = false;
			// If the daemon cannot be reached, the code falls back to launching the script here;
			// with listeningPort 0 the else branch launches directly.
			boolean success = writeBackPort(listeningPort, backPort);
			if (!success) {
				backgroundThread = startIServerProcess(backPort);
			}
		}

		else {
			// trigger service host startup
			backgroundThread = startIServerProcess(backPort);
		}
		// waiting for a connection
		try {
			// A timeout propagates as TimeoutException. A failure inside accept is unwrapped into
			// StartIServerFailedException.
			socket = waitTaskFuture.get(connectTimeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new StartIServerFailedException(e);
		} catch (ExecutionException e) {
			throw new StartIServerFailedException(e.getCause());
		} finally {
			// Runs on success, timeout and failure alike; a still-blocked accept then ends with a
			// SocketException.
			serverSocket.close();
		}

		if (backgroundThread != null) {
			backgroundThread.interrupt();
		}

		outputReader = new BufferedReader(new InputStreamReader(
				socket.getInputStream()));
		final AtomicBoolean interrupted = new AtomicBoolean(false);

		// Skips each "Starting IServer" line. The first other line, or null at end of stream, ends
		// the wait, and an Interrupte line is also recorded.
		readWhile(outputReader, new ReadingCondition() {

			@Override
			public boolean continues(String line) {
				if ("Interrupte".equals(line)) {
					interrupted.set(true);
				}
				return "Starting IServer".equals(line);
			}
		});

		if (interrupted.get())
			throw new IServerExitedException();
	}

	/**
	 * Passes each line to condition until it returns false. At end of stream the line is null, so
	 * every condition must handle null.
	 */
	private void readWhile(BufferedReader reader, ReadingCondition condition) throws IOException {
	  String line = reader.readLine();
      while (condition.continues(line)) {
        line = reader.readLine();
      }
	}

	private Thread startIServerProcess(int backPort) throws IOException {
		logger.info("restarting iserver.");

		// ProcessBuilder uses this same list, so the entries added below are what start() runs.
		List<String> command = new ArrayList<String>();
		ProcessBuilder processBuilder = new ProcessBuilder(command);

		// Passes the connect-back port to the launched process through its environment.
		processBuilder.environment().put(
				"com.torrerio.server.daemonport", String.valueOf(backPort));
		boolean windows = System.getProperty("os.name").toLowerCase()
				.contains("windows");
		if (windows) {
			command.add("cmd");
			command.add("/c");
		} else {
			command.add("sh");
		}

		// The script is resolved in user.dir; if it is missing, FileNotFoundException is thrown
		// before any process starts.
		File workingDir = new File(System.getProperty("user.dir"));
		File startFile = new File(workingDir, windows ? "startup.bat"
				: "startup.sh");
		if (!startFile.exists()) {
			throw new FileNotFoundException(startFile.getAbsolutePath()
					+ " not exit.");
		}
		command.add(startFile.getCanonicalPath());

		// Merges stderr into stdout so one ReadInputThread drains all output.
		processBuilder.redirectErrorStream(true);
		Process process = processBuilder.start();

		Thread thread = new ReadInputThread(process.getInputStream(),
				"ReadIServerOutput");
		thread.start();
		return thread;
	}

	/**
	 * Logs each line at debug until null, Restart or Interrupte (in any case). Read errors are
	 * logged and swallowed, and the socket and reader are always closed afterward. After Restart
	 * it returns after restartDelay, Interrupte throws IServerExitedException, and a plain end of
	 * stream returns at once.
	 */
	public void watch() throws InterruptedException, IServerExitedException {
		BufferedReader reader = outputReader;
		// Containers let the anonymous condition set flags, since the captured locals must be
		// effectively final.
		final IterableUtil.Container<Boolean> restartFlag = new IterableUtil.Container<Boolean>();
		restartFlag.set(false);
		boolean interrupted = false;
		try {
		  final IterableUtil.Container<Boolean> interruptedFlag = new IterableUtil.Container<Boolean>();
		  interruptedFlag.set(false);
		  readWhile(reader, new ReadingCondition() {
		    
		    @Override
		    public boolean continues(String line) {
		      logger.debug(line);
		      if("Interrupte".equalsIgnoreCase(line)){
		        interruptedFlag.set(true);
		      }else if("Restart".equalsIgnoreCase(line)){
		        restartFlag.set(true);
		      }
		      // Continues only on a real line that is neither keyword, so null, Restart and
		      // Interrupte each end the loop.
		      return line!=null && !"Interrupte".equalsIgnoreCase(line) && !"Restart".equalsIgnoreCase(line);
		    }
		  });
		  interrupted = interruptedFlag.get();
		} catch (Exception e){
			logger.debug("read socket input stream failed.",e);
		}finally{
			try {
				socket.close();
			} catch (IOException e) {
			}
			IOUtils.closeQuietly(reader);
			socket = null;
		}

		if(restartFlag.get()){
          Thread.sleep(restartDelay);
        }else if(interrupted){
          throw new IServerExitedException();
        }
	}


	/**
	 * Stops the accept thread and closes the current socket if there is one. Reading socket once
	 * into s keeps the null check and the close on the same object.
	 */
	public void dispose() {
		waitExecutor.shutdownNow();
		Socket s;
		if ((s = socket) != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}


	private static boolean writeBackPort(int listeningPort, int backPort) {
		boolean success = false;
		if (listeningPort > 0) {
			Socket controllerSocket = null;
			OutputStream outputStream = null;
			try {
				controllerSocket = new Socket("127.0.0.1", listeningPort);
				outputStream = controllerSocket.getOutputStream();
				outputStream.write(String.valueOf(backPort).getBytes("utf-8"));
				outputStream.write(lineSeparator.getBytes("utf-8"));
				outputStream.flush();
				success = true;
				logger.debug("write back port " + backPort);

			} catch (UnknownHostException e) {
				logger.debug("connect to listening port failed", e);
			} catch (IOException e) {
				logger.debug("connect to listening port failed", e);
			} finally {
				if (controllerSocket != null)
					try {
						controllerSocket.close();
					} catch (IOException e) {
					}
				IOUtils.closeQuietly(outputStream);
			}
		}
		return success;
	}
	
	/**
	 * Blocks in accept until the process connects, or until the socket is closed after a timeout.
	 */
	private static class WaitConnectTask implements Callable<Socket> {

		private ServerSocket serverSocket;

		public WaitConnectTask(ServerSocket serverSocket) {
			this.serverSocket = serverSocket;
		}

		@Override
		public Socket call() throws Exception {
			return serverSocket.accept();
		}
	}
	
	/**
	 * Wraps the cause of a failed or interrupted wait for the connect-back.
	 */
	public static class StartIServerFailedException extends Exception {

		private static final long serialVersionUID = 4106354947711205403L;

		public StartIServerFailedException(Throwable e) {
			super(e);
		}

	}

	/**
	 * Signals that the process reported Interrupte, either during startup or while being watched.
	 */
	public static class IServerExitedException extends Exception {

		private static final long serialVersionUID = -4868059409617411697L;

	}
}
