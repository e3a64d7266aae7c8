/*
 * Launches the distributed analyst worker as a separate JVM and tracks its lifetime. start() runs
 * call() on the caller's thread through a FutureTask, and call() builds the java command line and
 * environment from the AnalystStartParam and starts the process. It then attaches a
 * ProcessWatcher, which reports the exit back through exited(), and a ReadOutputThread, which
 * reads the child's standard output. Each resource opened during launch is added to closeables,
 * the list is reversed when launch ends, and releaseResources() closes them after a failed launch
 * or on stop(). The worker's class path comes either from this JVM's own class path or from the
 * web application's WEB-INF and support directories, and setStartParam must be called before
 * start().
 */
package com.torrerio.server.host.webapp.handlers.distributeanalyst;

import com.google.common.base.Charsets;
import com.google.common.collect.Lists;
import com.torrerio.server.host.webapp.handlers.processlauncher.ProcessExitHandler;
import com.torrerio.server.host.webapp.handlers.processlauncher.ProcessWatcher;
import com.torrerio.server.host.webapp.handlers.processlauncher.ReadOutputThread;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.UUID;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.JavaVersion;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.cal10n.LocLogger;

public class AnalysisProcessLauncher implements ProcessExitHandler, Callable<AnalysisProcessLauncher> {
    private static final String ENCODING_NAME = "UTF-8";
    private static final String DAEMON_PORT_ENV = "daemonport";
    private static final ResourceManager commonTypesResource = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(AnalysisProcessLauncher.class, commonTypesResource);
    /**
     * Fixed JDWP port given to the child in debug mode; nothing in this class changes it.
     */
    private AtomicInteger debugPort = new AtomicInteger(51575);
    /**
     * Extra environment variables copied into the child after the fixed ones, so an entry with the
     * same name overrides them; setEnvironments may replace the map with null, which
     * buildWorkerProcess allows for.
     */
    private Map<String, String> environments = new HashMap<String, String>();
    /**
     * Path given to the child as -XX:ErrorFile; logCrashOutput reads it back into the log when
     * resources are released.
     */
    private File logFile;
    private Process process;
    private ProcessWatcher processWatcher;
    private FutureTask<AnalysisProcessLauncher> launchTask;
    /**
     * Resources to close, held in the order they were opened; call() reverses the list so
     * releaseResources closes the last-opened one first.
     */
    private List<Closeable> closeables = Lists.newLinkedList();
    /**
     * Guards closeables, so the launch in call() and releaseResources() never work on the list at
     * the same time.
     */
    private Object lock = new Object();
    /**
     * A relative default, resolved against the working directory; it is used only on Windows when
     * the JVM class path is reused.
     */
    private String tempJarsDir = "target/temp_jars";
    private AnalystStartParam startParam;

    public AnalysisProcessLauncher setTempJarsDir(String tempJarsDir) {
        this.tempJarsDir = tempJarsDir;
        return this;
    }

    public String getTempJarsDir() {
        return tempJarsDir;
    }

    /**
     * FutureTask.run() executes call() synchronously, so get() returns at once with this launcher
     * or throws ExecutionException wrapping the launch failure. On failure every resource opened
     * so far is closed; if the output reader saved any child output, that text is written to
     * error.txt in the working directory and an IllegalStateException carrying it replaces the
     * original exception, otherwise the ExecutionException propagates.
     */
    public AnalysisProcessLauncher start() throws Exception {
        launchTask = new FutureTask<AnalysisProcessLauncher>(this) {
            @Override
            protected void setException(Throwable e) {
                super.setException(e);
            }
        };
        launchTask.run();// 需要确保在父线程运行
        boolean launchSuccess = false;
        try {
            AnalysisProcessLauncher analysisProcessLauncher = launchTask.get();
            launchSuccess = true;
            return analysisProcessLauncher;
        } finally {
            //启动失败了，就立即结束 analyst 的进程，避免进程继续驻留，需要抛出异常
            if (!launchSuccess) {
                releaseResources();
                String content = null;
                if (outputReader != null) {
                    content = outputReader.savedToString(Charsets.UTF_8);
                    if (StringUtils.isNotEmpty(content)) {
                        FileUtils.writeStringToFile(new File("error.txt"), content, Charsets.UTF_8);
                        //noinspection ThrowFromFinallyBlock
                        throw new IllegalStateException("启动失败，子进程输出信息：" + content);
                    }
                }
            }
        }
    }

    @Override
    public AnalysisProcessLauncher call() throws Exception {
        // Holds the lock for the whole launch, so a concurrent releaseResources() waits until
        // every resource has been registered.
        synchronized (lock) {
            try {
                return launchWorker();
            } finally {
                // Saving stops whether or not launch succeeded, so start() sees only output
                // captured during launch.
                try {
                    if (outputReader != null) {
                        outputReader.stopSave();
                    }
                }//起码要保证客户端关闭操作的顺序与打开操作的相反。要争取处理所有异常
                finally {
                    // The reversal runs even when stopSave throws; with the registration order in
                    // launchWorker the list becomes reader, watcher, crash logger, so the crash
                    // file is read after the watcher and reader are closed.
                    Collections.reverse(closeables);//按后进先出处理
                }
            }
        }
    }

    /** 实际进行启动进程的逻辑 */
    private AnalysisProcessLauncher launchWorker() throws Exception {
        // Registered before the process is built, so even a failed pb.start() leaves a closer in
        // the list; logCrashOutput returns quietly when no crash file was written.
        closeables.add(new Closeable() {
            @Override
            public void close() throws IOException {
                logCrashOutput();
            }
        });
        process = buildWorkerProcess();
        // The watcher gets this launcher as its exit handler, which is how a child exit reaches
        // exited().
        processWatcher = new ProcessWatcher(process, this);
        closeables.add(processWatcher);
        processWatcher.start();

        InputStream inputStream = process.getInputStream();
        outputReader = new ReadOutputThread(inputStream);
        closeables.add(outputReader);
        outputReader.setName("AnalysisProcessLauncher-readoutput");
        outputReader.start();
        return this;
    }

    private ReadOutputThread outputReader;

    /**
     * IOUtils.closeQuietly swallows IOException and the catch swallows runtime exceptions, so one
     * failing close does not stop the rest; clearing the list makes a second call do nothing.
     */
    private void releaseResources() {
        synchronized (lock) {
            for (Closeable closeable : closeables) {
                try {
                    IOUtils.closeQuietly(closeable);
                }
                catch (RuntimeException e) {
                    // 忽略，继续关闭其余资源
                }
            }
            closeables.clear();
        }
    }

    /**
     * JVM options must precede -cp and the main class name, so arguments go in this order: java
     * path, optional debug flags, heap size, encoding, version-dependent flags, error file, class
     * path, main class.
     */
    private Process buildWorkerProcess() throws Exception {
        List<String> args = new ArrayList<String>();
        String javaPath = SystemUtils.JAVA_HOME + File.separatorChar + "bin" + File.separatorChar + "java";
        logger.info(javaPath);
        args.add(javaPath);//会自动加上.exe或不加
        if (isDebugMode()) {
            args.add("-Xdebug");
            // suspend=y only when the system property suspendworker is "true"
            // (Boolean.getBoolean); the child then waits for a debugger before running main.
            args.add("-Xrunjdwp:transport=dt_socket,server=y,suspend=" + (Boolean.getBoolean("suspendworker") ? 'y' : 'n') + ",address=" + debugPort.get());
            logger.warn("worker start with debug mode, debug port is " + debugPort.get());
            System.err.println("worker start with debug mode, debug port is " + debugPort.get());
        }
        // startParam.xmx is appended as it stands, so "4g" gives -Xmx4g; a null startParam fails
        // here with NullPointerException.
        args.add("-Xmx" + startParam.xmx);
        args.add("-Dfile.encoding=" + ENCODING_NAME);
        // Perm-size flags are added only before Java 8, as this condition states.
        if (!SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_1_8)) {
            args.add("-XX:PermSize=64m");
            args.add("-XX:MaxPermSize=320m");
        }
        if (SystemUtils.isJavaVersionAtLeast(JavaVersion.JAVA_1_7)) {
            args.add("-XX:-CreateMinidumpOnCrash");
        }
        File logDir = new File(Tool.getApplicationPath("../../logs"));
        // A random UUID file name gives each launch its own crash file in the logs directory two
        // levels above the application path.
        logFile = new File(logDir, UUID.uuid() + ".log");
        args.add("-XX:ErrorFile=" + logFile.getCanonicalPath());
        args.add("-cp");
        args.add(findAnalysisClassPath());
        args.add("com.torrerio.processing.jobserver.bootstarp.DistributeAnalystServer");
        ProcessBuilder pb = new ProcessBuilder(args);
        // The worker port travels as an environment variable whose name is qualified with this
        // class name, for example "com.torrerio...AnalysisProcessLauncher.daemonport".
        pb.environment().put(qualifyWithClassName(DAEMON_PORT_ENV), "" + startParam.workerPort);
        pb.environment().put("file.encoding", ENCODING_NAME);//把编码设为UTF-8
        if (environments != null) {
            for (Map.Entry<String, String> entry : environments.entrySet()) {
                pb.environment().put(entry.getKey(), entry.getValue());
            }
        }
        return pb.start();
    }

    /**
     * Reuses this JVM's class path unless the code runs from a web application that has a
     * WEB-INF/lib directory.
     */
    protected String findAnalysisClassPath() throws IOException {
        if (shouldUseJvmClassPath()) {
            return getJvmClassPath();
        }
        return cacluteWorkClassPath();
    }

    private static String getWebLibDir() {
        return Tool.getApplicationPath("WEB-INF/lib");
    }

    private boolean shouldUseJvmClassPath() {
        File webLibDir = new File(getWebLibDir());
        if (!webLibDir.exists()) {
            return true;
        }
        if (!webLibDir.isDirectory()) {
            return true;
        }
        // Looks up this class's own .class resource: a URL containing WEB-INF means the class was
        // loaded from the web application, so the WEB-INF based path is built instead.
        String url = Thread.currentThread().getContextClassLoader().getResource(AnalysisProcessLauncher.class.getCanonicalName().replace(".", "/") + ".class").toString();
        if (url.contains("WEB-INF")) {
            return false;
        }
        return true;
    }

    protected String cacluteWorkClassPath() {
        String infoDir = getWebInfDir();
        StringBuffer sb = new StringBuffer(infoDir + File.separator + "classes");
        sb.append(PATH_SEPARATOR);
        sb.append(jarPaths(getSparkJarsDir()));
        sb.append(jarPathsWithPrefix(getIObjectsForSparkDir(), BDTJarNames.CORE_JAR_NAME));
        File dir = FileUtils.getFile(new File(getWebInfDir()), "lib");
        if (dir.isDirectory()) {
            sb.append(dir.getAbsolutePath() + "/*");//加通配符，使这个目录下所有的jar全部加入进去
            sb.append(PATH_SEPARATOR);
        }
        sb.append(startParam.configDirOfYarn);
        sb.append(PATH_SEPARATOR);
        return sb.toString();
    }

    private String getWebInfDir() {
        return Tool.getApplicationPath("WEB-INF");
    }

    private static String getSparkJarsDir() {
        return getSupportDir() + File.separator + "spark" + File.separator + "jars";
    }

    private static String getIObjectsForSparkDir() {
        return getSupportDir() + File.separator + "iObjectsForSpark";
    }

    private static String getSupportDir() {
        return Tool.getApplicationPath("../../support");//可能不存在这个文件夹
    }

    /**
     * 是否为 debug模式启动
     */
    public static boolean isDebugMode() {
        // Scans this JVM's own launch arguments, so a server started in debug mode starts its
        // worker in debug mode too.
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments()) {
            if (isDebugParam(arg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both substrings must appear, ignoring case: "-agentlib:jdwp=transport=dt_socket,server=y"
     * matches, while "-Xdebug" alone does not.
     */
    public static boolean isDebugParam(String paramToCheck) {
        if (StringUtils.containsIgnoreCase(paramToCheck, "jdwp") && StringUtils.containsIgnoreCase(paramToCheck, "transport")) {
            return true;
        }
        return false;
    }

    /**
     * Lists only the top level of dirName, without recursion. A blank prefix keeps every jar;
     * otherwise only names starting with prefix are kept, so prefix "bdt-all-runtime" keeps
     * "bdt-all-runtime-x.jar" and drops "bdt-streaming-x.jar".
     */
    private static StringBuffer jarPathsWithPrefix(String dirName, String prefix) {
        Collection<File> classJars = FileUtils.listFiles(new File(dirName), new String[]{"jar"}, false);
        StringBuffer sb = new StringBuffer();
        for (File classJar : classJars) {
            // 有 prefix 参数，仅添加指定的 jar，不含前缀的暂不添加
            if (StringUtils.isBlank(prefix) || matchesJarPrefix(classJar.getName(), prefix)) {
                sb.append(classJar.getPath());
                sb.append(PATH_SEPARATOR);
            }
        }
        return sb;
    }

    private static boolean matchesJarPrefix(String name, String prefix) {
        return StringUtils.isNoneBlank(prefix) && name.startsWith(prefix);
    }

    private static StringBuffer jarPaths(String dirName) {
        return jarPathsWithPrefix(dirName, null);
    }

    private String getJvmClassPath() throws IOException {
        String classPath = System.getProperty("java.class.path");
        if (!SystemUtils.IS_OS_WINDOWS) {
            return classPath;
        }
        String[] paths = classPath.split(";");//只支持windows的分号
        List<String> otherPaths = Lists.newArrayList();
        List<String> jarPaths = Lists.newArrayList();
        for (String path : paths) {
            if (path.endsWith(".jar")) {
                if (new File(path).getName().contains("jackson-databind-2.8.5")) {
                    continue;
                }
                jarPaths.add(path);
            } else {
                otherPaths.add(path);
            }
        }

        File tempJarDir = new File(getTempJarsDir());
        copyProcessJars(jarPaths, tempJarDir);
        StringBuilder sb = new StringBuilder();
        for (String otherPath : otherPaths) {
            sb.append(otherPath);
            sb.append(';');
        }
        sb.append(startParam.configDirOfYarn);
        sb.append(';');
        sb.append(tempJarDir.getAbsolutePath() + "/*");
        return sb.toString();
    }

    /** 处理第三方依赖 jars，把它们拷贝到 temp 目录 */
    private void copyProcessJars(List<String> jarPaths, File tempJarDir) throws IOException {
        // Jars found in WEB-INF/process_jar are added to the caller's list, so they are copied
        // along with the class path jars.
        File dir = FileUtils.getFile(new File(Tool.getApplicationPath("/WEB-INF")), "process_jar");
        if (dir.exists()) {
            Collection<File> extraJars = FileUtils.listFiles(dir, new String[]{"jar"}, false);
            for (File extraJar : extraJars) {
                jarPaths.add(extraJar.getAbsolutePath());
            }
        }

        // With nothing to copy, the temp directory is left untouched.
        if (CollectionUtils.isEmpty(jarPaths)) {
            return;
        }

        // An existing temp directory is emptied first, so jars from an earlier launch do not stay
        // on the wildcard class path.
        if (tempJarDir.exists()) {
            FileUtils.cleanDirectory(tempJarDir);
        } else {
            FileUtils.forceMkdir(tempJarDir);
        }

        for (String jarPath : jarPaths) {
            FileUtils.copyFileToDirectory(new File(jarPath), tempJarDir);
        }
    }

    /**
     * The platform's path.separator, or ";" when the property is absent; the WEB-INF class path
     * builder joins its entries with it.
     */
    private static final String PATH_SEPARATOR = System.getProperties().getProperty("path.separator", ";");//多平台java path的分隔应该分别是";"或":"
    public void setEnvironments(Map<String, String> environments) {
        this.environments = environments;
    }

    private static String qualifyWithClassName(String parameterName) {
        return AnalysisProcessLauncher.class.getName() + "." + parameterName;
    }

    /**
     * Closes the registered resources, then blocks until the child process has ended; the process
     * must already have been started.
     */
    public void stop() throws Exception {
        releaseResources();
        process.waitFor();
    }

    /**
     * Reads the report the child JVM wrote to its -XX:ErrorFile, if any, and logs it at error
     * level.
     */
    private void logCrashOutput() throws IOException {
        if (logFile == null || !logFile.exists()) {
            return;
        }
        String crashReport = FileUtils.readFileToString(logFile, "utf-8");
        logger.error("子进程崩溃：" + SystemUtils.LINE_SEPARATOR + crashReport);
    }

    public boolean getProcessIsAlive() {
        return process.isAlive();
    }

    /**
     * Stops the worker when the launcher is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            stop();
        } finally {
            super.finalize();
        }
    }

    /**
     * Cancels the launch task with interruption; FutureTask ignores cancel once the task has
     * completed, so this has an effect only while call() is still running.
     */
    @Override
    public void exited(int status) {
        launchTask.cancel(true);
    }

    public void setStartParam(AnalystStartParam startParam) {
        this.startParam = startParam;
    }
}
