/*
 * Starts a separate daemon process that watches this server and keeps a socket link with it.
 * start() launches the daemon as a child Java process, but only when a startup script exists and
 * no agent manages this process; it passes the daemon a local listening port through the
 * environment. The daemon connects back to that port and sends its own port as a length-prefixed
 * serialized Integer. An observer then connects to that port on loopback and sends a heartbeat
 * byte every 500 ms, and the public methods send single-byte commands over the same socket.
 * connect() covers the other case, where the daemon port is already in the environment, and
 * Tool.restart decides whether stopping sends the quit command.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class ServerDaemonClient {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger logger = LogUtil.getLocLogger(ServerDaemonClient.class, resourceManager);

    /**
     * Set only by the ServerDaemonObserver constructor, as a side effect; it stays null until a
     * daemon port is known, and the command senders skip sending while it is null.
     */
    private ServerDaemonObserver observer;
    /**
     * master进程与daemon进程通信，检测master进程状态的端口
     */
    public int daemonPort = -1;

    /**
     * 是否存在startup文件
     */
    private boolean startupFileExists;
    // 是否已启动
    private volatile boolean connected = false;
    /**
     * Chooses the startup script name and whether the launch command gets the setsid prefix and
     * the trailing "&".
     */
    private boolean windows;
    // 是否由agent管理
    private boolean agentManaged;

    /**
     * Reads only system properties and the working directory, so the three flags are fixed once
     * here and later changes are not seen.
     */
    public ServerDaemonClient() {
        if (StringUtils.isNotBlank(System.getProperty("agentId", ""))) {
            agentManaged = true;
        }

        String osName = System.getProperty("os.name");
        // Any os.name that contains "windows" in any case, e.g. "Windows 10", selects startup.bat.
        this.windows = osName.toLowerCase().contains("windows");
        File wd = new File(System.getProperty("user.dir"));

        File startupFile = new File(wd, windows ? "startup.bat" : "startup.sh");
        this.startupFileExists = startupFile.exists();
        logger.debug(startupFile.getAbsolutePath() + (startupFileExists ? " exist." : " does not exist"));
    }

    /**
     * startupFile 存在才启动守护进程。 agentManaged为true时不启动守护进程，由agent管理
     */
    public void start() {
        // connected is set before the thread starts, so a repeated call returns without launching
        // a second daemon until stop() clears the flag.
        if (this.startupFileExists && !connected && !agentManaged) {
            connected = true;
            Thread startDaemon = new StartDaemonThread();
            startDaemon.start();
        }
    }

    /**
     * One-shot launcher: it opens a listener, starts the daemon child, reads the daemon's port
     * from the first connection, hands that port to a new observer and then closes its own
     * sockets.
     */
    private class StartDaemonThread extends Thread {
        private ServerSocket serverSocket;
        private Socket socket;

        public StartDaemonThread() {
            super("StartDaemon");
            // A daemon thread, so a pending accept() does not keep the JVM alive.
            setDaemon(true);
            // Runtime exceptions from the handshake, such as SerializationException or
            // IllegalStateException, end up here and are only logged at debug level.
            this.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    logger.debug("StartDaemon exception.", e);
                }
            });
        }

        @Override
        public void run() {
            try {
                try {
                    // Port 0 lets the OS pick a free port, backlog 0 means the default, and a null
                    // address binds all local interfaces; the chosen port reaches the child
                    // through the environment.
                    serverSocket = new ServerSocket(0, 0, null);
                } catch (IOException e) {
                    logger.debug("", e);
                    return;
                }

                List<String> args = new ArrayList<String>();

                if (!windows) {
                    // setsid runs the child in a new session, detached from this process's
                    // controlling terminal.
                    args.add("setsid");
                }
                args.add(this.findJavaExecutable());
                args.add("com.torrerio.agent.AgentLauncher");
                args.add("-daemon");
                // sun.java.command holds this JVM's main class and arguments, and it is passed to
                // the child as one argument.
                String javaCommandArgs = System.getProperty("sun.java.command");
                if (javaCommandArgs != null) {
                    args.add(javaCommandArgs);
                }
                // 添加这个是，在类unix平台，才会起进程，类windows平台，以前台方式运行
                if (!windows) {
                    args.add("&");
                }

                ProcessBuilder processBuilder = new ProcessBuilder(args);

                try {
                    // Probes for commons-cli on the classpath; if it is absent, the
                    // ClassNotFoundException ends the thread before any child is started.
                    Class.forName("org.apache.commons.cli.CommandLineParser");
                    StringBuilder classpath = this.buildClassPath();
                    logger.debug("CLASSPATH:" + classpath.toString());
                    // The child gets its classpath through the CLASSPATH variable rather than a
                    // -cp argument.
                    processBuilder.environment().put("CLASSPATH", classpath.toString());
                    processBuilder.environment().put(ServerDaemonUtil.ENV_DAEMONPORT_KEY,
                            String.valueOf(serverSocket.getLocalPort()));
                    // Merging stderr into stdout lets the single reader thread below drain both,
                    // so the child cannot block on a full output pipe.
                    processBuilder.redirectErrorStream(true);

                    if (logger.isDebugEnabled()) {
                        IterableUtil.iterate(processBuilder.environment().entrySet(),
                                new IterableUtil.Visitor<Map.Entry<String, String>>() {
                                    @Override
                                    public boolean visit(Map.Entry<String, String> entry) {
                                        logger.debug(entry.getKey() + "=" + entry.getValue());
                                        return false;
                                    }
                                });
                    }

                    Process p = processBuilder.start();

                    new ReadInputThread(p.getInputStream(), "ReadDaemonProcessOutput") {
                        public void run() {
                            logger.debug("reading subprocess output");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(this.inputStream));

                            try {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    logger.debug(line);
                                }
                            } catch (IOException e) {
                                logger.debug("", e);
                            } finally {
                                IOUtils.closeQuietly(reader);
                            }
                        };
                    }.start();

                    logger.debug("start ServerDaemon completed.");
                } catch (IOException e) {
                    logger.debug("start ServerDaemon failed.", e);
                    return;
                } catch (ClassNotFoundException e) {
                    logger.debug("start ServerDaemon failed.", e);
                    return;
                }

                InputStream inputStream = null;

                try {
                    // accept() blocks until the daemon calls back, and only interrupt() closing
                    // the listener unblocks it; exactly one connection is taken, then the listener
                    // is closed.
                    socket = serverSocket.accept();
                    serverSocket.close();
                } catch (IOException e) {
                    logger.debug("", e);
                    return;
                }

                try {
                    inputStream = socket.getInputStream();
                    // The payload length is one unsigned byte (0–255); a first byte of 81, for
                    // example, allocates 81 bytes.
                    int length = inputStream.read();
                    byte[] data = new byte[length];
                    int readedCount = 0;
                    int offset = 0;
                    // read() may return fewer bytes than asked. With length 81, a first read of 50
                    // leaves the next call asking for 31 bytes at offset 50.
                    while (readedCount < length) {
                        readedCount += inputStream.read(data, offset, length - readedCount);
                        offset = readedCount;
                    }
                    Object out;
                    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
                        // the daemon's port: an Integer (with its superclass Number), no other class
                        in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.Integer;java.lang.Number;!*"));
                        out = in.readObject();
                    } catch (IOException | ClassNotFoundException e) {
                        // Wrapped in the unchecked SerializationException, which the IOException
                        // handler below does not catch, so a bad payload ends the thread through
                        // the uncaught handler without a retry.
                        throw new SerializationException(e);
                    }
                    if (out instanceof Integer) {
                        daemonPort = (Integer) out;
                        logger.debug("read daemonPort:" + daemonPort);
                    } else {
                        throw new IllegalStateException("unexpect object received");
                    }
                } catch (IOException e) {
                    logger.debug("", e);
                    // A socket failure starts a fresh StartDaemonThread, which opens a new
                    // listening port and launches another child.
                    new StartDaemonThread().start();
                    return;
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }

                try {
                    // The constructor stores the observer in this client's observer field, then
                    // start() spawns the heartbeat thread with its own socket.
                    new ServerDaemonObserver(ServerDaemonClient.this, daemonPort).start();
                } catch (IOException e) {
                    logger.debug("", e);
                    return;
                }
            } finally {
                // Runs on every exit path and closes the listener and the accepted socket through
                // the overridden interrupt().
                this.interrupt();
            }
        }

        /**
         * Prefers the bundled JRE; if its bin folder holds no java or java.exe, it takes the first
         * PATH directory that does, and it falls back to the bundled path when none does.
         */
        private String findJavaExecutable() {
            String iserverJre = getBundledJavaPath();
            String result = null;
            try {
                File javaFile = new File(iserverJre);
                File binFolder = new File(javaFile.getParent());
                // 看一下 support下面有没有jre，如果有，就用support下面的。
                if (!containsJavaExecutable(binFolder.getAbsolutePath())) {
                    Map<String, String> envs = System.getenv();
                    final IterableUtil.Container<String> pathContainer = new IterableUtil.Container<String>();
                    IterableUtil.iterate(envs.entrySet(), new IterableUtil.Visitor<Map.Entry<String, String>>() {
                        @Override
                        public boolean visit(Map.Entry<String, String> entry) {
                            // The variable name is matched case-insensitively because Windows
                            // spells it "Path".
                            if ("path".equalsIgnoreCase(entry.getKey())) {
                                pathContainer.set(entry.getValue());
                                return true;
                            }
                            return false;
                        }
                    });

                    String path = pathContainer.get();
                    String[] dirs = path == null ? new String[0] : path.split(File.pathSeparator);
                    if (dirs.length != 0) {
                        for (String dir : dirs) {
                            if (this.containsJavaExecutable(dir)) {
                                // The result always ends in "java", whichever of java or java.exe
                                // matched.
                                result = new File(new File(dir), "java").getAbsolutePath();
                                break;
                            }
                        }
                    }

                    if (result == null) {
                        result = iserverJre;
                    }
                } else {
                    result = iserverJre;
                }
            } finally {
                logger.debug(result);
            }

            return result;
        }

        private String getBundledJavaPath() {
            File iserverHome = new File(Tool.getIserverHome());
            // Resolved relative to Tool.getIserverHome(): a home of /opt/x/a/b gives
            // /opt/x/a/b/../../support/jre/bin/java, and getAbsolutePath() leaves the ".."
            // segments in place.
            return new File(iserverHome, "../../support/jre/bin/java").getAbsolutePath();
        }

        /**
         * True when dir is a directory holding an entry named java or java.exe in any case; only
         * names are checked.
         */
        private boolean containsJavaExecutable(String dir) {
            File dirF = new File(dir);
            if (!dirF.isDirectory()) {
                return false;
            }

            return dirF.list(new FilenameFilter() {

                @Override
                public boolean accept(File parent, String name) {
                    if (name == null) {
                        return false;
                    }

                    if (name.equalsIgnoreCase("java")) {
                        return true;
                    }

                    if (name.equalsIgnoreCase("java.exe")) {
                        return true;
                    }

                    return false;
                }
            }).length != 0;
        }

        /**
         * Starts from java.class.path and adds the jar or directory root behind each package the
         * context class loader can locate.
         */
        private StringBuilder buildClassPath() {
            StringBuilder cps = new StringBuilder(System.getProperty("java.class.path"));
            Package[] pkgs = Package.getPackages();
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            Set<String> urls = new HashSet<String>();
            Set<String> paths = new HashSet<String>();
            for (Package pkg : pkgs) {
                // Turns a package name into a resource path, e.g. com.torrerio.server into
                // com/torrerio/server.
                String eachPkgName = pkg.getName().replace('.', '/');
                Enumeration<URL> resources = null;
                try {
                    resources = cl.getResources(eachPkgName);
                } catch (IOException e) {
                    continue;
                }

                while (resources.hasMoreElements()) {
                    URL aUrl = resources.nextElement();
                    String url = aUrl.toExternalForm();

                    // Many packages share one jar or root, so repeated URLs are skipped here and
                    // repeated roots in appendClassPathEntry.
                    if (urls.contains(url)) {
                        continue;
                    } else {
                        urls.add(url);
                    }
                    String path = aUrl.getPath();
                    // For a jar URL, getPath() still carries "file:" and "!/…";
                    // URI.create(...).getPath() strips the scheme and decodes escapes such as %20.
                    appendClassPathEntry(cps, URI.create(path).getPath(), eachPkgName, paths);
                }
            }

            return cps;
        }

        /**
         * 目前位于jar内或者位于目录内两种情况。 也有可能位于其他的打包文件里，暂不考虑，需要时需扩充
         */
        private void appendClassPathEntry(StringBuilder cps, String path, String pkgName, Set<String> paths) {
            boolean first = true;
            // "/opt/lib/x.jar!/com/torrerio" is cut after ".jar" to "/opt/lib/x.jar" and appended,
            // while "/opt/classes/com/torrerio/" is cut before the last package path to
            // "/opt/classes/" and prepended, so directory roots come ahead of existing entries.
            int jarIndex = path.toLowerCase(Locale.ENGLISH).indexOf(".jar");
            int pathIndex = path.lastIndexOf(pkgName);
            String realPath;
            if (jarIndex != -1) {
                first = true;
                realPath = path.substring(0, jarIndex + 4);
            } else if (pathIndex != -1) {
                first = false;
                realPath = path.substring(0, pathIndex);
            } else {
                return;
            }

            // Each root is added at most once, tracked in the caller's shared paths set.
            if (paths.contains(realPath)) {
                return;
            }

            logger.debug(realPath);
            paths.add(realPath);

            if (first) {
                cps.append(File.pathSeparator).append(realPath);
            } else {
                cps.insert(0, File.pathSeparator).insert(0, realPath);
            }
        }

        @Override
        public void interrupt() {
            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                } catch (IOException e) {
                }
            }
            if (this.socket != null) {
                try {
                    this.socket.close();
                } catch (IOException e) {
                }
            }

            super.interrupt();
        }
    }

    /**
     * Clearing connected lets start() launch a daemon again; the observer's stop sends the quit
     * command unless a restart is scheduled.
     */
    public void stop() {
        connected = false;

        if (observer != null) {
            observer.stop();
        }
    }

    /**
     * Holds the heartbeat loop: it connects, sends a heartbeat byte every 500 ms and exits on the
     * first I/O error or on interruption.
     */
    private static class ServerDaemonObserverThread extends Thread {
        private ServerDaemonObserver observer;

        public ServerDaemonObserverThread(ServerDaemonObserver observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                    // The new loopback connection is stored on the observer, so sendByte and the
                    // command methods reuse it.
                    observer.setSocket(new Socket("127.0.0.1", observer.getDaemonPort()));
                    logger.debug("connected to " + observer.getDaemonPort());

                    // 连接成功
                    while (!isInterrupted()) {
                        try {
                            // 500ms发一次心跳数据
                            observer.sendByte(new byte[] { ServerDaemonUtil.COMMAND_HEARTBEAT });
                            // The sleep is where an interrupt from ServerDaemonObserver.stop is
                            // noticed, through the InterruptedException below.
                            Thread.sleep(500);
                        } catch (IOException e) {
                            // 连接异常，结束与守护进程的通信
                            return;
                        }
                    }
                } catch (InterruptedException e) {
                    // Setting the flag again makes isInterrupted() true for the finally block and
                    // ends the outer loop.
                    Thread.currentThread().interrupt();
                } catch (IOException e) {
                    // 连接失败，结束与守护进程的通信
                    return;
                } finally {
                    // The quit command is sent only when the thread was interrupted and no restart
                    // is scheduled; during a scheduled restart the daemon is not told to quit.
                    if (isInterrupted() && !Tool.restart) {
                        try {
                            logger.debug("writing Interrupte message.");
                            observer.sendByte(new byte[] { ServerDaemonUtil.COMMAND_QUIT });
                            logger.debug("write Interrupte message end.");
                        } catch (IOException e) {
                            logger.debug("writing Interrupte message failed.", e);
                        }
                    }

                    if (observer.getSocket() != null) {
                        try {
                            observer.getSocket().close();
                        } catch (IOException e) {
                            logger.debug(e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * Owns the daemon socket shared by the heartbeat thread and by command calls from other
     * threads.
     */
    private static class ServerDaemonObserver {
        private ServerDaemonClient owner;
        /**
         * volatile because stop() reads the thread and socket on a different thread from the one
         * that sets them.
         */
        private volatile Thread thread;
        private int daemonPort;
        private volatile Socket socket;

        public int getDaemonPort() {
            return daemonPort;
        }

        public Socket getSocket() {
            return socket;
        }

        public void setSocket(Socket socket) {
            this.socket = socket;
        }

        public ServerDaemonObserver(ServerDaemonClient owner, int daemonPort) {
            this.owner = owner;
            this.owner.observer = this;
            this.daemonPort = daemonPort;
        }

        public void start() throws IOException {
            thread = new ServerDaemonObserverThread(this);
            thread.setDaemon(true);
            thread.setName("KeepInTouchWithDaemon");
            thread.start();
        }

        /**
         * synchronized so only one writer uses the stream at a time, which keeps a multi-byte
         * update-port frame from interleaving with a heartbeat byte.
         */
        public synchronized void sendByte(byte[] data) throws UnknownHostException, IOException {
            this.ensureConnected();
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
        }

        /**
         * Opens a connection only when none exists yet; a non-null socket is reused as it is.
         */
        private void ensureConnected() throws UnknownHostException, IOException {
            if (socket == null) {
                socket = new Socket("127.0.0.1", daemonPort);
                logger.debug("connected to " + daemonPort);
            }
        }

        /**
         * Interrupts the heartbeat thread, sends quit unless a restart is scheduled, and then
         * waits for the thread.
         */
        public void stop() {
            if (thread != null) {
                thread.interrupt();

                if (!Tool.restart) {
                    try {
                        this.sendByte(new byte[] { ServerDaemonUtil.COMMAND_QUIT });
                    } catch (IOException e) {
                        logger.debug("send quit command exception.", e);
                    }
                }

                try {
                    // Waits at most 3000 ms, so a stuck heartbeat thread cannot hold up shutdown
                    // for longer.
                    thread.join(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Joins a daemon whose port is already in the environment instead of launching one; connected
     * is set only after the observer starts.
     */
    public void connect() {
        int listeningPort = ServerDaemonUtil.getLiteningPortFromEnv();
        // A missing or non-positive port leaves the client unconnected, with observer still null.
        if (listeningPort <= 0) {
            // 无效端口号
            return;
        }
        daemonPort = listeningPort;
        try {
            new ServerDaemonObserver(this, daemonPort).start();
            this.connected = true;
        } catch (IOException e) {
            logger.debug("", e);
        }
    }

    public boolean isConnected() {
        return this.connected;
    }

    public void setScheduledRestart(boolean scheduledRestart) {
        if (scheduledRestart) {
            // Tool.restart is set before the command is sent, so a later stop() and the heartbeat
            // thread's finally block both skip the quit command; this method never sets it back to
            // false.
            Tool.setRestart(true);
        }

        if (observer != null) {
            if (scheduledRestart) {
                try {
                    observer.sendByte(new byte[] { ServerDaemonUtil.COMMAND_SCHEDULED_RESTART });
                } catch (IOException e) {
                    logger.debug(e.getMessage());
                }
            }
        }
    }

    public void updatePort(int port) {
        if (observer != null) {
            try {
                // Frame: command byte, a one-byte length, then the Java-serialized Integer, the
                // same length-then-Integer shape the handshake reads.
                byte[] portBytes = SerializationUtils.serialize(port);
                byte[] data = ArrayUtils.addAll(new byte[] { ServerDaemonUtil.COMMAND_UPDATE_PORT,
                        (byte) portBytes.length }, portBytes);
                observer.sendByte(data);
            } catch (IOException e) {
                logger.debug(e.getMessage());
            }
        }
    }

    /**
     * 初始化成功
     */
    public void initSuccess() {
        try {
            sendCommand(ServerDaemonUtil.COMMAND_STARTING_SUCCESS);
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
    }

    /**
     * Does nothing when there is no observer, so init notices sent before any daemon link exists
     * are dropped.
     */
    private void sendCommand(byte... data) throws UnknownHostException, IOException {
        if (observer == null) {
            return;
        }
        observer.sendByte(data);
    }

    /**
     * 初始化失败
     */
    public void initFailed() {
        try {
            sendCommand(ServerDaemonUtil.COMMAND_STARTING_FAILED);
        } catch (IOException e) {
            logger.debug(e.getMessage(), e);
        }
    }
}
