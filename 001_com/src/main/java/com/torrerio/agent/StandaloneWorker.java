/*
 * Runs an iserver web application in a separate JVM and controls it over a loopback socket, with
 * one side for the parent and one for the child. On the parent side, startWorkerProcess writes the
 * cluster reporter, port and log paths into the unpacked webapp. It then opens a one-shot loopback
 * listener and launches this class's main with the settings passed in environment variables. The
 * child connects back, starts Jetty and replies with its port or FAILED, then blocks until the
 * parent sends STOP. While running, config changes and data files received by the parent are
 * written into the child's webapp and data directories.
 */
package com.torrerio.agent;

import com.torrerio.server.config.ClusterReporterConfig;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.impl.XMLConfigImpl;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.security.Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.cal10n.LocLogger;

/**
 * webapp可运行状态的描述。
 */
class StandaloneWorker implements ConfigReceiver.ConfigHandler, ConfigReceiver.DataHandler,
        ConfigReceiver.WorkerInitializer {

    private static final String appName = "iserver";

    /**
     * Used as the line terminator in both directions of the parent/child protocol; it falls back
     * to "\r\n" when the system property is not set.
     */
    private static final String lineSeparator = System.getProperty("line.seperator", "\r\n");
    private static final String charsetName = "UTF-8";
    /**
     * Any line the child reads ends its wait and triggers shutdown, so the command's text is not
     * checked on the child side.
     */
    private static final String stopCommand = "STOP" + lineSeparator;
    /**
     * The parent matches this with startsWith against a line read without its terminator, so
     * "FAILED" matches the full constant.
     */
    private static final String failedResponse = "FAILED" + lineSeparator;

    /**
     * 本类的main方法需要读取的环境变量名称。
     */
    private static final String daemonPortEnv = "daemonport";
    private static final String webappEnv = "webapp";
    private static final String contextEnv = "context";
    private static final String portEnv = "port";
    private static final String ipEnv = "ip";

    /**
     * Appended under the worker id, so each worker gets its own copy of the unpacked webapp.
     */
    private static final String webappDirSuffix = "/webapps/iserver";

    private static final String adminUser = "admin";

    private static final String loopbackAddress = "127.0.0.1";

    private static final ResourceManager resources = new ResourceManager(
            "resource.Agent");

    private static final LocLogger logger = LogUtil.getLocLogger(
            StandaloneWorker.class,
            resources);

    private String webappPath;
    private String contextPath;
    private ServerSocket serverSocket;
    /**
     * Written by the accept thread and read by the starting thread after the latch is released,
     * hence volatile.
     */
    private volatile Socket clientSocket;
    private BufferedReader reader;
    private BufferedWriter writer;
    /**
     * Holds the requested port until the child replies, then the port the child reports.
     */
    private int port = -1;
    private Thread outputThread;
    private String workerId;
    private boolean started = false;
    private Config config;
    /**
     * Receives initConfig and initData calls; it must be set through setInitializer before those
     * calls are made.
     */
    private ConfigReceiver.WorkerInitializer initializer;
    private File dataSourceDirectory;
    private File dataDirectory;

    /**
     * A null id gets a random UUID. The bundled worker.zip is unpacked into
     * webapp/<id>/webapps/iserver; for example, webapp "/opt/w" with id "a1" gives
     * "/opt/w/a1/webapps/iserver". The stored path is canonical.
     */
    public StandaloneWorker(String webapp, String contextPath, int port, String id) throws IOException {
        if (id == null) {
            this.workerId = UUID.randomUUID().toString();
        } else {
            this.workerId = id;
        }

        File webappDir = new File(webapp, workerId + webappDirSuffix);

        //解压webapp目录
        InputStream worker = Thread.currentThread().getContextClassLoader().getResourceAsStream("com/torrerio/agent/worker.zip");
        try {
            ZipUtil.decompress(worker, webappDir);
        } finally {
            closeQuietly(worker);
        }

        this.webappPath = webappDir.getCanonicalPath();
        this.contextPath = contextPath;
        this.port = port;
    }

    /**
     * Namespaces the environment variables shared by parent and child; for example, "port" becomes
     * "com.torrerio.agent.StandaloneWorker.port".
     */
    private static String qualifiedKey(String localKey) {
        return StandaloneWorker.class.getName() + "." + localKey;
    }

    /**
     * Child-process entry point. Stdout and stderr are redirected (append mode) to worker.out in
     * the working directory. It reads the daemon ip, daemon port, listening port, context and
     * webapp from the qualified environment variables. It then connects back to the parent, starts
     * Jetty, makes sure an admin user exists, and replies with the listening port. On any startup
     * exception it replies FAILED instead.
     */
    public static void main(String[] argv) throws IOException, InterruptedException {
        try (OutputStream fileOutputStream = new FileOutputStream("worker.out", true)) {
            PrintStream ps = new PrintStream(fileOutputStream, true, charsetName);
            System.setOut(ps);
            System.setErr(ps);

            loadLogConfig();

            logger.info("started");

            int daemonPort = Integer.parseInt(readEnv(daemonPortEnv));
            String ip = readEnv(ipEnv);
            int listeningPort = Integer.parseInt(readEnv(portEnv));
            try (Socket daemonSocket = new Socket(ip, daemonPort)) {
                try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                        daemonSocket.getOutputStream(),
                        charsetName))) {
                    String context = readEnv(contextEnv);
                    String webappDir = readEnv(webappEnv);

                    logger.info("context:" + context);
                    logger.info("webapp:" + webappDir);

                    final JettyUtil util = new JettyUtil(webappDir, context, listeningPort);
                    try {
                        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                                daemonSocket.getInputStream(),
                                charsetName))) {
                            try {
                                util.start();
                                ensureAdminUser();
                            } catch (Exception ex) {
                                logger.warn("StandaloneWorker.exception", ex);
                                // The writer is closed here, so the "stopped" write in shutdown
                                // then fails with an IOException that is only logged at debug
                                // level.
                                writer.write(failedResponse);
                                writer.flush();
                                writer.close();
                                return;
                            }
                            // The parent parses this line as an integer to learn the port the
                            // webapp listens on.
                            writer.write(Integer.toString(listeningPort) + lineSeparator);
                            writer.flush();
                            // blocks until the daemon sends the stop command or disconnects
                            reader.readLine();
                        }
                    } finally {
                        // Runs after a stop request, a disconnect, a startup failure or an
                        // exception, and always ends the JVM.
                        shutdown(fileOutputStream, ps, daemonSocket, writer, util);
                    }
                }
            }
        }
    }

    /**
     * Jetty is stopped on a separate thread joined for at most 30 seconds, so a hanging stop
     * cannot keep the process alive. Afterwards it tries to send "stopped" (which the parent's
     * stop reads), closes every stream quietly and calls System.exit(0) whether or not the stop
     * finished.
     */
    private static void shutdown(final OutputStream fileOutputStream, final PrintStream ps, Socket daemonSocket, final BufferedWriter writer, final JettyUtil util) throws InterruptedException, IOException {
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    logger.warn("StandaloneWorker.stopping....");
                    util.stop();
                    logger.warn("StandaloneWorker.stopped");
                } catch (Exception e) {
                    logger.warn("StandaloneWorker.stop.exception\n", e);
                }
            }
        };

        try {
            th.start();
            th.join(30000L);
        } finally {
            try {
                writer.write("stopped" + lineSeparator);
                writer.flush();
            } catch (IOException e) {
                logger.debug("exception is thrown when write the stopped response", e);
            }
            closeQuietly(writer);
            closeQuietly(daemonSocket);
            closeQuietly(ps);
            closeQuietly(fileOutputStream);
            System.exit(0);
        }
    }

    /**
     * Null-tolerant close; failures are logged at debug level only, so cleanup continues with the
     * next resource.
     */
    private static void closeQuietly(Closeable obj) {
        try {
            if (obj != null) {
                obj.close();
            }
        } catch (Exception e) {
            logger.debug("exception is thrown when close the " + obj, e);
        }
    }

    /**
     * Polls every 500 ms for up to 180 seconds until Manager.getInstance() is non-null. It then
     * creates the admin user only when none exists yet.
     */
    private static void ensureAdminUser() throws InterruptedException {
        // The web application starts its handler tree on its own startup thread
        // (StartingWrapperFilter); SecurityHandler publishes the security manager once it has started.
        long end = System.currentTimeMillis() + 180000L;
        while (Manager.getInstance() == null && System.currentTimeMillis() < end) {
            Thread.sleep(500L);
        }
        if (Manager.getInstance().isAdminExistsOrNot() == false) {
            Manager.getInstance().addAdminUser(adminUser, appName);
        }
    }

    /**
     * Configures log4j for the child from a bundled properties resource, before the first log call
     * in main.
     */
    private static void loadLogConfig() throws IOException {
        final InputStream resourceAsStream = Thread.currentThread()
                .getContextClassLoader().getResourceAsStream("com/torrerio/agent/iserver-agent-log4j.properties");
        try {
            Properties props = new Properties();
            props.load(resourceAsStream);
            PropertyConfigurator.configure(props);
        } finally {
            resourceAsStream.close();
        }
    }

    private static String readEnv(String key) {
        return System.getenv(qualifiedKey(key));
    }

    public String getWebappPath() {
        return this.webappPath;
    }

    public Config getConfig() {
        return this.config;
    }

    public boolean isStarted() {
        return started;
    }

    public String getId() {
        return workerId;
    }

    public int getPort() {
        return this.port;
    }

    /**
     * Both iserver-system.xml and web.xml must be listed in WEB-INF. If WEB-INF does not exist,
     * list() returns null and ArrayUtils.contains yields false.
     */
    public boolean isValid() {
        File web_infDir = new File(this.webappPath, "WEB-INF");
        String[] fileNames = web_infDir.list();

        return ArrayUtils.contains(fileNames, "iserver-system.xml") && ArrayUtils.contains(fileNames, "web.xml");
    }

    public void setDataSourceDirectory(File dataSourceDir) {
        this.dataSourceDirectory = dataSourceDir;
    }

    public void setDataDirectory(File dataDir) {
        this.dataDirectory = dataDir;
    }

    /**
     * Mirrors a saved file into the data directory at the same relative path. For example,
     * dataSourceDirectory /src and file /src/a/b.txt copy to dataDirectory/a/b.txt. Both
     * directories must have been set first. A copy failure is logged, with the stack trace only at
     * debug level, and is not rethrown.
     */
    @Override
    public void fileSaved(File file) {
        URI relativeUri = this.dataSourceDirectory.toURI().relativize(file.toURI());
        String relativePath = relativeUri.getPath();

        File dataFile = new File(this.dataDirectory, relativePath);
        try {
            FileUtils.copyFile(file, dataFile);
        } catch (IOException e) {
            logger.warn(resources.getMessage(
                    "StandaloneWorker.fileSaved.CopyFileFailed",
                    new String[]{file.getAbsolutePath(), dataFile.getAbsolutePath()}));
            logger.debug(resources.getMessage(
                    "StandaloneWorker.fileSaved.CopyFileFailed",
                    new Object[]{file.getAbsolutePath(), dataFile.getAbsolutePath()}), e);
        }
    }

    /**
     * The archive is unpacked into a folder named after its base name, under the path that toDir
     * has relative to the data source directory. For example, toDir /src/maps and file x.zip give
     * dataDirectory/maps/x. The folder is created when missing, and failures are logged, not
     * thrown.
     */
    @Override
    public void fileUnzipped(File file, String toDir, boolean recreateDir) {
        URI relativeUri = this.dataSourceDirectory.toURI().relativize(new File(toDir).toURI());
        String relativePath = relativeUri.getPath();

        File dataParentPath = new File(this.dataDirectory, relativePath);
        File dataFile = new File(dataParentPath, FilenameUtils.getBaseName(file.getName()));
        try {
            if (!dataFile.exists() && !dataFile.mkdirs()) {
                throw new IOException(resources.getMessage(
                        "StandaloneWorker.fileUnzipped.MakeTargetDirectoryFailed",
                        new String[]{file.getAbsolutePath(), dataFile.getAbsolutePath()}));
            }
            ZipUtil.decompress(file, dataFile);
        } catch (IOException e) {
            logger.warn(resources.getMessage(
                    "StandaloneWorker.fileUnzipped.DecompressFileFailed",
                    new String[]{file.getAbsolutePath(), dataFile.getAbsolutePath()}));
            logger.debug(resources.getMessage(
                    "StandaloneWorker.fileUnzipped.DecompressFileFailed",
                    new String[]{file.getAbsolutePath(), dataFile.getAbsolutePath()}), e);
        }
    }

    /**
     * The add, update and remove methods below all go straight to the config writer. The config is
     * only set by startWorkerProcess, so they must be called after it.
     */
    @Override
    public void addInterfaceSetting(InterfaceSetting setting) {
        this.getConfig().getWriter().addInterfaceSetting(setting);
    }

    @Override
    public void addComponentSetting(ComponentSetting setting) {
        this.getConfig().getWriter().addComponentSetting(setting);
    }

    @Override
    public void addProviderSettingSet(ProviderSettingSet settingSet) {
        this.getConfig().getWriter().addProviderSettingSet(settingSet);
    }

    @Override
    public void addProviderSetting(ProviderSetting setting) {
        this.getConfig().getWriter().addProviderSetting(setting);
    }

    @Override
    public void updateInterfaceSetting(String originalName, InterfaceSetting newSetting) {
        this.getConfig().getWriter().updateInterfaceSetting(originalName, newSetting);
    }

    @Override
    public void updateComponentSetting(String originalName, ComponentSetting newSetting) {
        this.getConfig().getWriter().updateComponentSetting(originalName, newSetting);
    }

    @Override
    public void updateProviderSettingSet(String originalName, ProviderSettingSet newSettingSet) {
        this.getConfig().getWriter().updateProviderSettingSet(originalName, newSettingSet);
    }

    @Override
    public void updateProviderSetting(String originalName, ProviderSetting newSetting) {
        this.getConfig().getWriter().updateProviderSetting(originalName, newSetting);
    }

    @Override
    public void removeInterfaceSetting(String originalName) {
        this.getConfig().getWriter().removeInterfaceSetting(originalName);
    }

    @Override
    public void removeComponentSetting(String originalName) {
        this.getConfig().getWriter().removeComponentSetting(originalName);
    }

    @Override
    public void removeProviderSettingSet(String originalName) {
        this.getConfig().getWriter().removeProviderSettingSet(originalName);
    }

    @Override
    public void removeProviderSetting(String originalName) {
        this.getConfig().getWriter().removeProviderSetting(originalName);
    }

    @Override
    public void initConfig() {
        this.initializer.initConfig();
    }

    @Override
    public void initData() {
        this.initializer.initData();
    }

    public void setInitializer(ConfigReceiver.WorkerInitializer initializer) {
        this.initializer = initializer;
    }

    /**
     * Makes sure a started child is sent STOP when this object is finalized; stop returns at once
     * if it was never started.
     */
    @Override
    protected void finalize() throws Throwable {
        this.stop();
        super.finalize();
    }

    /**
     * Does nothing before startWorkerProcess has built the config. Otherwise it sets every
     * reporter to the given flag and writes the whole list back as the cluster reporter
     * configuration.
     */
    void setReportersEnabled(boolean enabled) {
        if (config == null) {
            return;
        }

        List<ReporterSetting> reporterSettings = config.getRepoterSettings();
        for (ReporterSetting reporterSetting : reporterSettings) {
            reporterSetting.enabled = enabled;
        }

        ConfigWriter configWriter = config.getWriter();
        ClusterReporterConfig clusterReporterConfig = new ClusterReporterConfig();
        clusterReporterConfig.reporters = reporterSettings;
        configWriter.updateClusterReporter(clusterReporterConfig);
    }

    /**
     * Returns at once when already started. The config is prepared before the listener opens, so
     * the child starts from the updated files. Success leaves reader and writer connected to the
     * child and started true. On failure the child process is destroyed and an
     * IllegalStateException carries any output captured from the child.
     */
    void startWorkerProcess(final String managerUrl, String agentId) throws InvalidConfigException, IOException, InterruptedException, BrokenBarrierException, TimeoutException {
        if (started) {
            return;
        }
        this.config = prepareConfig(webappPath, managerUrl, port);

        // Port 0 picks a free ephemeral port on loopback only; the chosen port reaches the child
        // through the daemonport variable.
        serverSocket = new ServerSocket(0, 0, InetAddress.getByName(loopbackAddress));
        int daemonPort = serverSocket.getLocalPort();
        final CountDownLatch ready = new CountDownLatch(1);
        // Both threads meet at the barrier, so the accept thread is running before the child is
        // launched. Each side gives up after one minute with a TimeoutException or
        // BrokenBarrierException.
        final CyclicBarrier barrier = new CyclicBarrier(2);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    barrier.await(1L, TimeUnit.MINUTES);
                    // Only one connection is accepted. The listener is closed in the finally
                    // block, and the latch is counted down even on failure, leaving clientSocket
                    // null.
                    clientSocket = serverSocket.accept();
                } catch (Exception e) {
                    logger.warn("StandaloneWorker.exception", e);
                } finally {
                    ready.countDown();
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        logger.warn("StandaloneWorker.IOException", e);
                    }
                }
            }
        };
        t.setName("StandaloneWorker-listen");
        t.start();

        barrier.await(1L, TimeUnit.MINUTES);

        List<String> commands = new ArrayList<>();
        commands.add(Tool.findJava());
        commands.add("-cp");
        commands.add(System.getProperty("java.class.path"));
        commands.add("-DagentId=" + agentId);
        commands.add(StandaloneWorker.class.getName());

        ProcessBuilder pb = new ProcessBuilder(commands);
        pb.environment().put(qualifiedKey(daemonPortEnv), Integer.toString(daemonPort));
        pb.environment().put(qualifiedKey(webappEnv), this.webappPath);
        pb.environment().put(qualifiedKey(contextEnv), this.contextPath);
        pb.environment().put(qualifiedKey(portEnv), Integer.toString(port));
        pb.environment().put(qualifiedKey(ipEnv), loopbackAddress);
        // Merges the child's stderr into stdout so a single stream has to be drained.
        pb.redirectErrorStream(true);
        Process process = pb.start();
        final InputStream inputStream = process.getInputStream();

        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        final AtomicBoolean capturing = new AtomicBoolean(true);
        // Keeps draining the child's output so it cannot block on a full pipe. It polls
        // available() and yields when nothing is ready. Bytes are kept only while capturing is
        // true, for use in the error messages.
        outputThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        int available = inputStream.available();

                        if (available == 0) {
                            Thread.yield();
                            continue;
                        }
                        byte[] buffer = new byte[available];
                        inputStream.read(buffer);

                        if (capturing.get()) {
                            output.write(buffer);
                        }
                    }
                } catch (Exception e) {
                    logger.warn("StandaloneWorker.exception", e);
                }
            }
        };

        outputThread.setName("StandaloneWorker-readoutput");
        outputThread.start();

        try {
            // A false result means the child did not connect within one minute.
            if (ready.await(1L, TimeUnit.MINUTES) == false) {
                throw new IllegalStateException(
                        "等待子进程连接超时，子进程输出信息为："
                                + new String(output.toByteArray(), charsetName));
            }
            if (this.clientSocket == null) {
                throw new IllegalStateException(
                        "等待子进程连接时发生错误，子进程输出信息为："
                                + new String(output.toByteArray(), charsetName));
            }
            reader = new BufferedReader(new InputStreamReader(
                    clientSocket.getInputStream(),
                    charsetName));
            writer = new BufferedWriter(new OutputStreamWriter(
                    clientSocket.getOutputStream(),
                    charsetName));
            // The child's first line is either its listening port or FAILED. A null line (the
            // child closed the connection) makes parseInt throw, which the RuntimeException branch
            // handles by destroying the process.
            String line = reader.readLine();
            if (line != null && failedResponse.startsWith(line)) {
                throw new IllegalStateException(
                        "在子进程中启动webapp失败，子进程输出信息为："
                                + new String(output.toByteArray(), charsetName));
            }
            this.port = Integer.parseInt(line);
            this.started = true;
        } catch (RuntimeException e) {
            process.destroy();
            throw e;
        } catch (Exception e) {
            process.destroy();
            throw new IllegalStateException(
                    "在子进程中启动webapp失败，子进程输出信息为："
                            + new String(output.toByteArray(), charsetName), e);
        } finally {
            // Runs on success and on failure: output is no longer buffered, and the drain thread
            // is told to end.
            capturing.set(false);
            outputThread.interrupt();
        }
    }

    /**
     * Sends STOP and waits for the child's reply line ("stopped", or null when it disconnects)
     * before closing the connection. A SocketException is logged and still clears started. Any
     * other IOException propagates and leaves started true.
     */
    void stop() throws IOException {
        if (started == false) {
            return;
        }
        try {
            this.outputThread.interrupt();
            writer.write(stopCommand);
            writer.flush();
            reader.readLine();

            writer.close();
        } catch (SocketException e) {
            logger.warn(e.getMessage(), e);
        }
        started = false;
    }

    /**
     * Loads the XML config from WEB-INF and replaces the cluster reporters with one enabled
     * reporter at managerUrl. It sets the first host info, which must be a WebappHostInfo, to the
     * given port. It also rewrites iserver-log4j.properties so both file appenders log under the
     * webapp; for example, /w/WEB-INF/iserver-log4j.properties gives /w/logs/iserver.log.
     */
    private Config prepareConfig(String webappPath, String managerUrl, int port) throws InvalidConfigException, IOException {
        File configDir = new File(webappPath, "WEB-INF");
        XMLConfigImpl config = new XMLConfigImpl(configDir.getCanonicalPath());
        ConfigWriter writer = config.getWriter();
        ClusterReporterConfig clusterReporter = new ClusterReporterConfig();
        clusterReporter.reporters = new ArrayList<>();
        ReporterSetting reporter = new ReporterSetting();
        reporter.address = managerUrl;
        reporter.enabled = true;
        clusterReporter.reporters.add(reporter);
        writer.updateClusterReporter(clusterReporter);
        WebappHostInfo webappHostInfo = (WebappHostInfo) config.getHostInfos().get(0);
        webappHostInfo.port = port;
        writer.updateHostInfo(webappHostInfo);
        File log4jFile = new File(new File(configDir.getCanonicalPath()), "iserver-log4j.properties");
        FileInputStream fileInputStream = new FileInputStream(log4jFile);
        Properties properties = new Properties();
        try {
            properties.load(fileInputStream);
        } finally {
            closeQuietly(fileInputStream);
        }
        properties.setProperty("log4j.appender.FFilter.File", new File(log4jFile.getParentFile().getParentFile(), "logs/iserver.log").getAbsolutePath());
        properties.setProperty("log4j.appender.OPFilter.File", new File(log4jFile.getParentFile().getParentFile(), "logs/iserverOperation.log").getAbsolutePath());
        FileOutputStream fileOutputStream = new FileOutputStream(log4jFile);
        try {
            properties.store(fileOutputStream, null);
        } finally {
            closeQuietly(fileOutputStream);
        }
        return config;
    }
}
