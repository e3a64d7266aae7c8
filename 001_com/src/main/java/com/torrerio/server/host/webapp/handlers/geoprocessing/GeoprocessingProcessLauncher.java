/*
 * Launches the geoprocessing server as a separate JVM child process and restarts it when it exits.
 * start runs call on the calling thread through a FutureTask. Under the lock, call binds a
 * loopback ServerSocket on the listen port and exports an RMI registry on that same socket. It
 * then builds the java command line, classpath and environment, starts the process and hands it to
 * a ProcessWatcher. Each acquired resource is pushed onto closeables, and the list is reversed
 * afterwards so closeAll releases the newest first. setStartParam must be called before start, and
 * the watcher's exit callback either restarts the process or disposes the server.
 */
package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.google.common.collect.Lists;
import com.torrerio.server.host.webapp.handlers.processlauncher.ProcessExitHandler;
import com.torrerio.server.host.webapp.handlers.processlauncher.ProcessWatcher;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.JavaVersion;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;

public class GeoprocessingProcessLauncher implements ProcessExitHandler, Callable<GeoprocessingProcessLauncher> {
    private static final String encoding = "UTF-8"; //$NON-NLS-1$
    private static final String socketListenPortEnv = "GP_SOCKET_LISTEN_PORT"; //$NON-NLS-1$
    /**
     * Separator between classpath entries, taken from the path.separator system property with ';'
     * as fallback; it is also used to split setting.conflictJars into prefixes.
     */
    private static final String pathSeparator = System.getProperties().getProperty("path.separator", ";");//$NON-NLS-2$

    private static final String serverJarName = "geoprocessing-server.jar";

    private static final String logsDirName = "geoprocessing_logs"; //$NON-NLS-1$
    private static final String logExtension = ".log"; //$NON-NLS-1$
    private static final String dash = "-"; //$NON-NLS-1$
    private static final String slash = "/"; //$NON-NLS-1$
    // 默认的server entry
    private static final String mainClassName = "com.torrerio.sps.server.SpsServerApplication";//$NON-NLS-1$
    // 要绑定逻辑下的插件包前缀
    private static final String layerPluginPrefix = "iobjects-layer-plugin";
    private static final String dsfPrefix = "iobjects-dsf";
    private static final String vectorPyramidPrefix = "iobjects-vectorpyramid";

    private static final ResourceManager resources = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(GeoprocessingProcessLauncher.class, resources);
    /**
     * Like GP_SOCKET_LISTEN_PORT, the debug, task cache, cluster RPC and Python socket names are
     * read from this process's environment as overrides and then set on the child with the
     * resolved value; GP_LOG_PATH is only set on the child.
     */
    private static final String debugPortEnv = "GP_DEBUG_PORT";
    private static final String taskCachePathEnv = "GP_TASK_CACHE_PATH";
    private static final String logPathEnv = "GP_LOG_PATH";

    private static final String clusterRpcPortEnv = "GP_CLUSTER_RPC_PORT";

    private static final String clusterRpcServerIpEnv = "GP_CLUSTER_RPC_SERVER_IP";

    private static final String pythonSocketPortEnv = "GP_PYTHON_SOCKET_PORT";

    //调试端口号起始数
    private AtomicInteger debugPortCounter = new AtomicInteger(51576);

    //额外的环境变量
    private Map<String, String> extraEnvironment = new HashMap<>();

    /**
     * Path handed to the child's -XX:ErrorFile; it is set anew for each created process, and
     * logCrashReport reads it when the closeables are closed.
     */
    private File crashLogFile;
    private ProcessWatcher processWatcher;
    /**
     * The current child process, replaced on every start; stop waits on it.
     */
    private Process process;
    private FutureTask<GeoprocessingProcessLauncher> startTask;
    /**
     * Cleanup actions in acquisition order while starting; call reverses them so closeAll runs the
     * newest first, and closeAll empties the list afterwards.
     */
    private List<Closeable> closeables = Lists.newLinkedList();
    /**
     * Guards closeables: startup in call and closeAll both hold it, so a close from another thread
     * cannot interleave with a start in progress.
     */
    private final Object lock = new Object();

    // GP 的启动参数，包含引用的服务 IP 等信息。
    private GeoprocessingStartParam startParam;

    // GP 的系统配置
    private GeoprocessingSetting setting;
    //服务间通讯端口
    private int listenPort;
    /**
     * Receives dispose when the child cannot be restarted.
     */
    private GeoprocessingServer server;
    // 上次重启时间
    private Long lastRestartTime = null;

    /**
     * The setting supplies the ports, main class entry and conflicting jar prefixes used while
     * building the process.
     */
    GeoprocessingProcessLauncher(GeoprocessingSetting setting) {
        this.setting = setting;
    }

    public void setGeoprocessingServer(GeoprocessingServer server) {
        this.server = server;
    }

    /**
     * FutureTask.run executes call synchronously, so get returns the launcher at once or rethrows
     * the startup failure wrapped in an ExecutionException; on any failure every resource acquired
     * so far is closed before the exception propagates.
     */
    public GeoprocessingProcessLauncher start() throws Exception {
        startTask = new FutureTask<GeoprocessingProcessLauncher>(this) {
            @Override
            protected void setException(Throwable t) {
                super.setException(t);
            }
        };
        startTask.run();
        boolean normalComplete = false;
        try {
            GeoprocessingProcessLauncher launcher = startTask.get();
            normalComplete = true;
            return launcher;
        } finally {
            if (!normalComplete) {
                closeAll();
            }
        }
    }

    /**
     * The finally block reverses closeables even when startup throws. After a full start the list
     * [crash report, socket, registry, watcher] becomes [watcher, registry, socket, crash report],
     * so closeAll releases the newest resource first.
     */
    public GeoprocessingProcessLauncher call() throws Exception {
        synchronized (lock) {
            try {
                return startServices();
            } finally {
                Collections.reverse(closeables);
            }
        }
    }

    private GeoprocessingProcessLauncher startServices() throws Exception {

        // Added first so that, after the reversal, the crash report is logged last, once the
        // watcher and sockets have been released.
        closeables.add(new Closeable() {
            @Override
            public void close() throws IOException {
                logCrashReport();
            }
        });

        // 计算 port
        listenPort = getPortFromEnv(setting.socketListenPort, socketListenPortEnv);
        // A port of 0 from both the setting and the environment means unset and falls back to
        // 18097; a non-numeric environment value falls back to the setting instead.
        if (listenPort == 0) {
            listenPort = 18097;
        }

        // 启动server socket，等待客户端连接
        ServerSocket serverSocket = new ServerSocket(listenPort, 0, InetAddress.getLoopbackAddress());
        // 能关闭的直接放入到closeables，不能的用Closeable封装一下，优雅的关闭。
        if (serverSocket instanceof Closeable) {
            closeables.add(serverSocket);
        } else {
            closeables.add(new Closeable() {
                @Override
                public void close() throws IOException {
                    if (serverSocket != null)
                        serverSocket.close();
                }
            });
        }

        // 获取注册对象，返回的是 Registry 类型上的远程引用类型
        final Registry registry = LocateRegistry.createRegistry(listenPort, null/* 默认客户端的Socket工厂 */, new RMIServerSocketFactory() {
            @Override
            public ServerSocket createServerSocket(int port) throws IOException {
                // Every socket request from the registry gets the same loopback socket bound
                // above, so the registry listens only on the loopback address at listenPort and
                // that socket is closed along with the other resources.
                return serverSocket;
            }
        });
        closeables.add(new Closeable() {
            @Override
            public void close() throws IOException {
                // Passing true unexports the registry even if calls to it are still pending or in
                // progress.
                UnicastRemoteObject.unexportObject(registry, true);
            }
        });

        process = createProcess();
        // The watcher reports the child's exit through exited, which drives the restart logic.
        processWatcher = new ProcessWatcher(process, this);
        closeables.add(processWatcher);
        processWatcher.start();
        return this;
    }

    /**
     * Closes every registered resource in list order. IOExceptions are swallowed by closeQuietly
     * and RuntimeExceptions by the catch, so one failing close does not skip the rest. The list is
     * then emptied so a repeated call does nothing.
     */
    private void closeAll() {
        synchronized (lock) {
            for (Closeable closeable : closeables) {
                try {
                    IOUtils.closeQuietly(closeable);
                } catch (RuntimeException ignored) {
                }
            }
            closeables.clear();
        }
    }

    /**
     * Builds the command line as java binary, JVM options, -classpath and main class. It redirects
     * both output streams to a fresh log file, sets the child environment, writes the command and
     * environment into that log and starts the process.
     */
    private Process createProcess() throws Exception {
        List<String> args = new ArrayList<>();

        // Uses the java binary under this JVM's java.home, so the child runs on the same Java
        // installation.
        String javaFullPath = new StringBuilder().append(SystemUtils.JAVA_HOME).append(slash).append("bin").append(slash).append("java").toString();//$NON-NLS-3$
        logger.info(javaFullPath);
        args.add(javaFullPath);

        // 调试端口：环境变量优先，当前进程处于调试模式时使用默认起始端口
        int debugPort = getPortFromEnv(setting.debugPort, debugPortEnv);
        // Example: GP_DEBUG_PORT is unset and setting.debugPort is 0, but this JVM was launched
        // with a jdwp agent, so the child gets debug port 51576; with neither condition, debugPort
        // stays 0 and no debug options are added.
        if (isJdwpEnabled() && debugPort == 0) {
            debugPort = debugPortCounter.get();
        }
        if (debugPort != 0) {
            args.add("-Xdebug");
            // Suspend is y only when the system property suspendworker is true, which makes the
            // child wait for a debugger to attach before running.
            args.add("-Xrunjdwp:transport=dt_socket,server=y,suspend=" + (Boolean.getBoolean("suspendworker") ? 'y' : 'n') + ",address=" + debugPort);
            logger.warn("geoprocessing server start with debug mode, debug port is " + debugPort);
            System.err.println("geoprocessing server start with debug mode, debug port is " + debugPort);
        }

        if (StringUtils.isNotEmpty(startParam.xmx)) {
            args.add("-Xmx" + startParam.xmx);
        }

        // The version checks are wrapped so that an error while evaluating the running version
        // only skips these flags and does not stop the launch.
        try {
            // 添加自定义PermSize
            if (!SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_1_8)) {
                args.add("-XX:PermSize=" + "64m");
                args.add("-XX:MaxPermSize=" + "320m");
            }
            if (SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_1_7)) {
                args.add("-XX:-CreateMinidumpOnCrash");
            }

        } catch (Throwable e) {
            logger.warn("isJavaVersionAtLeast error", e);
        }

        // A uniquely named crash file per launch, so logCrashReport reads the report of the
        // current child and not an older one.
        crashLogFile = new File(getLogDir(), "crash_" + UUID.uuid() + ".log");
        args.add("-XX:ErrorFile=" + crashLogFile.getCanonicalPath());

        args.add("-XX:+HeapDumpOnOutOfMemoryError");
        // Heap dumps on OutOfMemoryError go into the same geoprocessing log directory.
        args.add("-XX:HeapDumpPath=" + getLogDir().getCanonicalPath());
        args.add("-Dfile.encoding=utf-8");
        args.add("-Dserver.port=" + startParam.port); // 添加 jvm 参数 server.port 设置 GP 端口
        args.add("-classpath");
        args.add(buildClassPath());

        // A non-blank setting.entry replaces the default main class.
        if (StringUtils.isNotBlank(setting.entry)) {
            args.add(setting.entry);
        } else {
            args.add(mainClassName);
        }

        File logFile = createLogFile();

        ProcessBuilder pb = new ProcessBuilder(args);
        // 方便直接看到 GP 的控制台信息
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(logFile));
        pb.redirectError(ProcessBuilder.Redirect.appendTo(logFile));
        // Passes the port actually bound, including the 18097 fallback, to the child.
        pb.environment().put(socketListenPortEnv, Integer.toString(listenPort));
        pb.environment().put("file.encoding", encoding); //$NON-NLS-1$
        pb.environment().put(debugPortEnv,Integer.toString(debugPort));
        pb.environment().put(logPathEnv, logFile.getCanonicalPath());

        // The task cache defaults to <support>/geoprocessing/tasks unless GP_TASK_CACHE_PATH is
        // non-empty in this process's environment.
        String taskCachePath = getGeoprocessingHome() + slash + "tasks";//$NON-NLS-2$
        if (StringUtils.isNotEmpty(System.getenv(taskCachePathEnv))) {
            taskCachePath = System.getenv(taskCachePathEnv);
        }
        pb.environment().put(taskCachePathEnv, taskCachePath);
        // Each port falls back to its setting value when the variable is unset or not a number.
        pb.environment().put(pythonSocketPortEnv, Integer.toString(getPortFromEnv(setting.pythonSocketPort, pythonSocketPortEnv)));
        pb.environment().put(clusterRpcPortEnv, Integer.toString(getPortFromEnv(setting.clusterRPCPort, clusterRpcPortEnv)));
        String clusterRpcServerIp = setting.clusterRPCServerIP;
        if (StringUtils.isNotEmpty(System.getenv(clusterRpcServerIpEnv))) {
            clusterRpcServerIp = System.getenv(clusterRpcServerIpEnv);
        }
        pb.environment().put(clusterRpcServerIpEnv, clusterRpcServerIp);

        // Extra entries are applied last, so they override any variable set above; null values are
        // skipped because the process environment map rejects nulls.
        if (extraEnvironment != null) {
            for (Map.Entry<String, String> entry : extraEnvironment.entrySet()) {
                String value = entry.getValue();
                if (value != null)
                    pb.environment().put(entry.getKey(), value);
            }
        }

        // Appends to the log with CRLF line endings; a write error for one environment entry is
        // ignored so the remaining entries are still written.
        try (FileWriter writer = new FileWriter(logFile.getCanonicalPath(), true)) {
            writer.write(String.join("\r\n", args));
            writer.write("\r\n");
            writer.write("\r\n");
            writer.write("process environments:");
            writer.write("\r\n");
            pb.environment().forEach((k, v) -> {
                try {
                    writer.write(k + " = " + v + "\r\n");
                } catch (IOException e) {
                }
            });
        }

        return pb.start();
    }

    /**
     * 获取环境变量值，如果没有设置或者非数字则返回给定的默认值。
     */
    private int getPortFromEnv(int defaultPort, String envName) {
        String property = System.getenv(envName);
        if (StringUtils.isNotEmpty(property)) {
            try {
                return Integer.parseInt(property);
            } catch (NumberFormatException e) {
                // Example: GP_DEBUG_PORT=abc with a default of 0 logs a warning and returns 0.
                logger.warn("can not set {0} to {1},use {2}", property, envName, defaultPort);
                return defaultPort;
            }
        }
        return defaultPort;
    }

    private static String getWebInfLibPath() {
        return Tool.getApplicationPath("WEB-INF/lib");
    }

    private String buildClassPath() throws Exception {

        String GP_JAR_PATH = getGeoprocessingHome() + slash + serverJarName;

        if (!isGPJarExists(GP_JAR_PATH)) {
            stop();
            logger.warn(serverJarName + " in path " + GP_JAR_PATH + " is not exist");
        }
        // GP 主程序及其依赖库
        StringBuilder builder = new StringBuilder(GP_JAR_PATH);
        builder.append(pathSeparator);
        builder.append(getGeoprocessingHome() + slash + "lib" + slash + "*");//$NON-NLS-2$
        builder.append(pathSeparator);
        builder.append(getSparkObjectsPath() + slash + "*");//$NON-NLS-2$
        builder.append(pathSeparator);

        // 添加 GP 所需要的其它 jar 包，需要处理一下地址
        try {
            // conflictJars holds jar name prefixes joined by the path separator. Example with ';':
            // "spark-core;guava" drops spark-core_2.11.jar and guava-19.jar from both directories.
            String[] jarNames = setting.conflictJars.split(pathSeparator);
            String jarRealtivePaths = getSparkJarsPath();
            builder.append(collectJarPaths(jarRealtivePaths, jarNames));
            String objectsJavaBinRelativePath = getObjectsJavaBinPath();
            builder.append(collectJarPaths(objectsJavaBinRelativePath, jarNames));

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        appendPluginJars(builder);
        return builder.toString();
    }

    protected boolean isGPJarExists(String GP_JAR_PATH) {
        return new File(GP_JAR_PATH).exists();
    }

    /**
     * Adds jars in WEB-INF/lib whose lower-cased name starts with one of the three plugin
     * prefixes; a missing directory, or one that cannot be listed, adds nothing.
     */
    private void appendPluginJars(StringBuilder builder) {
        // 添加逻辑下的插件Jar路径
        String webInfLibPath = getWebInfLibPath();
        File webInfLibPathdir = new File(webInfLibPath);
        if (webInfLibPathdir.exists()) {
            File[] files = webInfLibPathdir.listFiles((dir, name) -> name.toLowerCase().startsWith(layerPluginPrefix)
                    || name.toLowerCase().startsWith(dsfPrefix)
                    || name.toLowerCase().startsWith(vectorPyramidPrefix));
            if (null != files) {
                for (File temp : files) {
                    try {
                        builder.append(temp.getCanonicalPath());
                    } catch (IOException e) {
                        // 暂时不做处理
                    }
                    builder.append(pathSeparator);
                }
            }
        }
    }

    /**
     * Emits entries relative to the working directory rather than absolute paths. The child
     * inherits this JVM's working directory, so those paths resolve to the same files. Only direct
     * children of the directory are listed, and a path that is not a directory yields an empty
     * result.
     */
    private static StringBuilder collectJarPaths(String realtivePath, String[] jarNames) throws IOException {
        final StringBuilder builder = new StringBuilder();
        File file = new File(".");
        File relatieFile = new File(realtivePath);
        String subRealtivePath = Tool.getRelativePath(file.getCanonicalPath(), realtivePath);
        //统一路径分隔符
        subRealtivePath = subRealtivePath.replace("/\\",slash).replace("\\",slash).replace("//",slash);
        if (relatieFile.isDirectory()) {
            Collection<File> listFiles = FileUtils.listFiles(relatieFile, new String[]{"jar"}, false);

            for (File f : listFiles) {
                if (!startsWithAny(f.getName(), jarNames)) {
                    builder.append(subRealtivePath);
                    builder.append(slash);
                    builder.append(f.getName());
                    builder.append(pathSeparator);
                }
            }
        }
        return builder;
    }

    /**
     * Blank prefixes are ignored, so an empty conflictJars setting, which splits into one empty
     * string, excludes no jar.
     */
    private static boolean startsWithAny(String jarName, String[] jarPrefixes) {
        boolean isStartWith = false;
        if (jarPrefixes.length > 0) {
            for (String jarPrefix : jarPrefixes) {
                if (StringUtils.isNotBlank(jarPrefix) && jarName.startsWith(jarPrefix)) {
                    return true;
                }
            }
        }
        return isStartWith;
    }

    private static String getGeoprocessingHome() {
        return new StringBuilder().append(getSupportPath()).append(slash).append("geoprocessing").toString();
    }

    private static String getSparkObjectsPath() {
        return new StringBuilder().append(getSupportPath()).append(slash).append("iObjectsForSpark").toString();
    }

    private static String getSparkJarsPath() {
        return new StringBuilder().append(getSupportPath()).append(slash).append("spark").append(slash).append("jars").toString();
    }

    private static String getObjectsJavaBinPath() {
        return new StringBuilder().append(getSupportPath()).append(slash).append("objectsjava").append(slash).append("bin").toString();
    }

    /**
     * The support root is the "../../support" location resolved by Tool.getApplicationPath, with
     * backslashes turned into slashes so joined paths use a single separator.
     */
    private static String getSupportPath() {
        return Tool.getApplicationPath("../../support").replace("\\", slash);
    }

    /**
     * Detects a debug agent by scanning this JVM's launch arguments for one containing both "jdwp"
     * and "transport", ignoring case, such as -agentlib:jdwp=transport=dt_socket.
     */
    private static boolean isJdwpEnabled() {
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (StringUtils.containsIgnoreCase(arg, "jdwp") && StringUtils.containsIgnoreCase(arg, "transport")) {
                return true;
            }
        }
        return false;
    }


    /**
     * Replaces rather than merges the extra variables; the change takes effect at the next
     * createProcess, and null disables them.
     */
    void setExtraEnvironment(Map<String, String> v) {
        this.extraEnvironment = v;
    }

    /**
     * Releases resources first, then blocks until the child exits; if no process was ever created
     * it returns right after closing.
     */
    public void stop() throws Exception {
        // 首先关闭优雅关闭的对象
        closeAll();
        // 等待进程退出
        if (process != null)
            process.waitFor();
    }

    /**
     * Logs nothing if no process was created or the child JVM wrote no crash file.
     */
    private void logCrashReport() throws IOException {
        if (crashLogFile == null || !crashLogFile.exists()) {
            return;
        }
        String content = FileUtils.readFileToString(crashLogFile, "utf-8");
        logger.error("Process exception：" + SystemUtils.LINE_SEPARATOR + content);
    }

    public boolean getProcessIsAlive() {
        return process.isAlive();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            stop();
        } finally {
            super.finalize();
        }
    }

    @Override
    public void exited(int exitValue) {
        boolean restart = false;
        if (lastRestartTime == null) {
            restart = true;
            lastRestartTime = System.currentTimeMillis();
        } else {
            // 两次启动时间间隔大于2秒
            if ((System.currentTimeMillis() - lastRestartTime) > 2 * 1000) {
                restart = true;
            }
        }
        logger.warn("geoprocessing service is unexpected stop");
        if (restart) {
            try {
                lastRestartTime = System.currentTimeMillis();
                logger.warn("try restart geoprocessing service");
                // The old resources are released first so the new start can bind the listen port
                // again.
                this.closeAll();
                this.start();
            } catch (Exception e) {
                logger.warn("try restart geoprocessing service false");
                server.dispose();
            }
        } else {
            logger.warn("try restart geoprocessing service false");
            server.dispose();
        }

    }

    /**
     * Must be set before start, because createProcess reads xmx and port from it.
     */
    void setStartParam(GeoprocessingStartParam param) {
        this.startParam = param;
    }

    /**
     * Creates <app>/../../logs/geoprocessing_logs on demand; a failed mkdirs is not reported here.
     */
    private File getLogDir() {
        String logsPath = Tool.getApplicationPath("../../logs");
        File logsDir = new File(logsPath);
        File logDir = new File(logsDir, logsDirName);
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir;
    }

    /**
     * Picks the first free name: geoprocessing-<day>.log, then geoprocessing-<day>-1.log, -2 and
     * so on; example: if the base file and -1 exist, -2 is used. A creation failure is only logged
     * and the file is still returned.
     */
    private File createLogFile() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String fileName = StringUtils.join(new String[]{"geoprocessing", dash, formatter.format(new Date())});//$NON-NLS-1$
        File logFile = new File(getLogDir(), StringUtils.join(new String[]{fileName, logExtension}));//$NON-NLS-1$
        if (logFile.exists()) {
            int number = 1;
            do {
                String num = String.valueOf(number);
                logFile = new File(getLogDir(), StringUtils.join(new String[]{fileName, dash, num, logExtension}));
                number++;
            } while (logFile.exists());

        }

        try {
            logFile.createNewFile();
        } catch (IOException e) {
            logger.warn("Geoprocessing server log file create failed : " + logFile, e);
        }
        return logFile;
    }
}
