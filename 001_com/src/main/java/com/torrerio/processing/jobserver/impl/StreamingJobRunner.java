/*
 * Launches one Spark application through SparkLauncher and tracks its state from launcher
 * callbacks. Given a YARN config directory, the constructor reads the Hadoop site files and builds
 * space-separated Spark config pairs for HDFS, the resource manager, and the YARN staging and jar
 * locations. It also uploads the local Spark jars to HDFS. lanuch calls init, which builds a
 * launcher with JAVA_HOME set, logs to a daily file, and applies master, name, main class, the
 * YARN pairs, args and jars. lanuch then starts the application and assigns a random job ID.
 * Callbacks update a shared SparkJobState that state() hands out as a new object.
 */
package com.torrerio.processing.jobserver.impl;

import com.google.common.collect.Maps;
import com.torrerio.processing.jobserver.resource.SteamingResource;
import com.torrerio.services.cluster.api.JobRunner;
import com.torrerio.services.components.commontypes.JarInfo;
import com.torrerio.services.components.commontypes.SparkJobSetting;
import com.torrerio.services.components.commontypes.SparkJobState;
import com.torrerio.services.components.commontypes.SparkRunState;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.spark.launcher.SparkAppHandle;
import org.apache.spark.launcher.SparkLauncher;
import org.slf4j.cal10n.LocLogger;

public class StreamingJobRunner implements JobRunner {

    /**
     * {0} is replaced with the current date as yyyy-MM-dd, giving one launcher log file per day.
     */
    private static final String sparkLogPathPattern = "../../logs/sparklauncher.{0}.log";

    private static ResourceManager resourceManager = new ResourceManager(SteamingResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(StreamingJobRunner.class, resourceManager);
    //yarn在spark的hadoop配置项
    private static final String yarnRmAddressKey = "spark.hadoop.yarn.resourcemanager.address";
    private static final String defaultFsKey = "spark.hadoop.fs.defaultFS";
    //yarn在hadoop中的配置项
    private static final String yarnRmPrefix = "yarn.resourcemanager.";
    /**
     * Separates tokens in yarnConfArgs and in the logged command; init splits yarnConfArgs on it
     * to recover the key/value pairs.
     */
    private static final String space = " ";


    // spark的安装目录
    private String sparkHome;
    private SparkJobSetting setting;
    /**
     * Starts as UNKNOWN. Launcher callbacks overwrite runState, and lanuch sets startTime.
     */
    private SparkJobState jobState = new SparkJobState(SparkRunState.UNKNOWN);
    private SparkLauncher sparkLauncher;
    private SparkAppHandle appHandle;
    /**
     * Holds the IOException from a failed startApplication, exposed through getLanuchEx.
     */
    private IOException launchException;
    private List<JarInfo> jarInfos;
    private String jobId;
    private String masterAddress;
    private String configDirOfYarn;
    private SparkLauncherFactory launcherFactory;
    private SparkAppHandleListenerFactory listenerFactory;
    private String primaryJarPath;
    /**
     * Alternating keys and values joined by spaces, such as spark.hadoop.fs.defaultFS followed by
     * its value, then the next key. It stays null when no YARN directory is given.
     */
    private String yarnConfArgs;


    public StreamingJobRunner(String sparkHome, String masterAdress, SparkJobSetting setting) {
        this(sparkHome, masterAdress, null, setting, new DefaultSparkLauncherFactory());
    }

    public StreamingJobRunner(String sparkHome, String masterAdress, String configDirOfYarn, SparkJobSetting setting) {
        this(sparkHome, masterAdress, configDirOfYarn, setting, new DefaultSparkLauncherFactory());
    }

    public StreamingJobRunner(String sparkHome, String masterAdress, String configDirOfYarn, SparkJobSetting setting, SparkLauncherFactory sparkLauncherFactory) {
        this.sparkHome = sparkHome;
        this.masterAddress = masterAdress;
        this.configDirOfYarn = configDirOfYarn;
        this.setting = setting;
        this.launcherFactory = sparkLauncherFactory;
        // The default listener forwards launcher callbacks to this runner; setListenerFactory can
        // replace it before launch.
        listenerFactory = () -> new SparkAppHandleListener();
        if (StringUtils.isNotBlank(configDirOfYarn)) {
            // Hadoop Configuration loads the three site files from the directory; when they set
            // the same key, later resources override earlier ones.
            Configuration configuration = new Configuration();
            configuration.addResource(new Path(configDirOfYarn, "core-site.xml"));
            configuration.addResource(new Path(configDirOfYarn, "hdfs-site.xml"));
            configuration.addResource(new Path(configDirOfYarn, "yarn-site.xml"));
            StringBuilder sb = new StringBuilder();
            String hdfsAddress = configuration.get("fs.defaultFS");
            sb.append(defaultFsKey).append(space).append(hdfsAddress);
            // The resource manager pair is added only when yarn-site.xml sets an address;
            // otherwise it is left out.
            if (StringUtils.isNotBlank(configuration.get("yarn.resourcemanager.address"))) {
                sb.append(space).append(yarnRmAddressKey).append(space).append(configuration.get("yarn.resourcemanager.address"));
            }
            //jar放在/tmp/bdt/spark/jars目录，运行文件放在/tmp/bdt/spark/staging目录
            sb.append(space).append("spark.yarn.stagingDir").append(space).append(new Path(hdfsAddress, "/tmp/bdt/spark/staging").toString());
            sb.append(space).append("spark.yarn.jars").append(space).append(new Path(hdfsAddress, "/tmp/bdt/spark/jars/*").toString());
            // Copies every entry of the Spark home's jars directory to HDFS without deleting the
            // local files and without overwriting. I/O failures are only logged, so construction
            // still succeeds.
            try (FileSystem fileSystem = FileSystem.get(configuration)) {
                File jarsDir = new File(Tool.getApplicationPath(new File(sparkHome).getPath()), "jars");
                File[] files = jarsDir.listFiles();
                if (files != null && files.length > 0) {
                    Path[] paths = new Path[files.length];
                    for(int i = 0; i < files.length;i++){
                        paths[i] = new Path(files[i].toString());
                    }
                    Path destPath = new Path(hdfsAddress, "/tmp/bdt/spark/jars/");
                    if (!fileSystem.exists(destPath)){
                        fileSystem.mkdirs(destPath);
                    }
                    fileSystem.copyFromLocalFile(false, false, paths, destPath);
                }
            } catch (IOException e) {
                logger.warn(e.getMessage());
            }
            // Set even when the jar upload failed, so init still switches to YARN.
            this.yarnConfArgs = sb.toString();
        }
    }

    public IOException getLanuchEx() {
        return launchException;
    }

    @Override
    public void kill() {
        // There is nothing to stop before a successful launch.
        if (appHandle == null) {
            return;
        }
        try {
            // stop asks the application to end. If stop fails, that is logged and kill still runs
            // to end it, then disconnect releases the handle. Any failure in kill or disconnect is
            // only logged.
            try {
                appHandle.stop();
            } catch (Exception stopEx) {
                logger.warn("job has already finish or killed");
            }
            appHandle.kill();
            appHandle.disconnect();
        }catch(Exception e){
            logger.warn("job has already finish or killed");
        }
    }

    @Override
    public SparkJobState state() {
        //如果正在运行则把耗费的时间加进入去
        if (SparkRunState.RUNNING.equals(this.jobState.runState)) {
            this.jobState.elapsedTime = System.currentTimeMillis() - this.jobState.startTime;
        }
        return new SparkJobState(this.jobState);
    }

    @Override
    public String getJobID() {
        return this.jobId;
    }

    /**
     * Replaces the tracked state object; later listener callbacks mutate the new one.
     */
    public void state(SparkJobState state) {
        this.jobState = state;
    }

    @Override
    public void dispose() {

    }

    @Override
    public SparkJobSetting getSetting() {
        return this.setting;
    }

    public List<JarInfo> getJarInfos() {
        return jarInfos;
    }

    public String getMasterAdress() {
        return this.masterAddress;
    }


    public void setJarInfos(List<JarInfo> jarInfos) {
        this.jarInfos = jarInfos;
    }


    @Override
    public boolean lanuch() {
        // init builds a fresh launcher on every call, so each launch uses the current setting and
        // jar list.
        init();
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("submit job to spark ,and the command is : " + submitCommands());
            }
            // startApplication starts the submission and returns; state updates arrive later
            // through the listener. The job ID is assigned only if this call returns, and only
            // IOException is turned into a false result.
            this.appHandle = sparkLauncher.startApplication(new SparkAppHandle.Listener[]{listenerFactory.instance()});
            this.jobState.startTime = System.currentTimeMillis();
            this.jobId = generateJobId();

            return true;
        } catch (IOException e) {
            this.launchException = e;
            this.jobState.errorMsg = e.getMessage();
            return false;
        }
    }


    protected void setListenerFactory(SparkAppHandleListenerFactory listenerFactory) {
        this.listenerFactory = listenerFactory;
    }


    /**
     * Uses the given file, or the dated default when it is null. In both cases missing parent
     * directories are created.
     */
    protected File sparkLogFile(File sparkLogFile) {
        File logFile = sparkLogFile;
        if (sparkLogFile == null) {
            String relativePath = sparkLogPathPattern.replace("{0}", logDateStamp());
            String path = Tool.getApplicationPath(relativePath);
            logFile = new File(path);
        }
        if (!logFile.getParentFile().exists()) {
            logFile.getParentFile().mkdirs();
        }
        return logFile;
    }

    protected String getSparkHome() {
        return sparkHome;
    }

    /**
     * Maps the launcher state to SparkRunState by constant name, so valueOf throws if a name is
     * missing from SparkRunState. KILLED, FAILED and LOST mark the job ended, and FINISHED also
     * records end times.
     */
    protected void onStateChanged(SparkAppHandle handle) {
        this.jobState.runState = SparkRunState.valueOf(handle.getState().name());
        if (SparkRunState.KILLED.equals(this.jobState.runState)
                || SparkRunState.FAILED.equals(this.jobState.runState)
                || SparkRunState.LOST.equals(this.jobState.runState)) {
            this.jobState.endState = true;
        }
        if (SparkRunState.FINISHED.equals(this.jobState.runState)) {
            onStateChangedToFinished();
        }
    }

    /**
     * Sets both endTime and publisherelapsedTime to the current time and marks the state final.
     */
    protected void onStateChangedToFinished() {
        this.jobState.endTime = System.currentTimeMillis();
        this.jobState.publisherelapsedTime = System.currentTimeMillis();
        this.jobState.endState = true;
    }

    protected void init() {

        this.sparkLauncher = this.launcherFactory.newInstance();
        File logFile = sparkLogFile(this.setting.sparkLogFile);
        this.sparkLauncher.redirectError(logFile);
        this.sparkLauncher.redirectOutput(logFile);

        // sparkHome is resolved through Tool.getApplicationPath before it is handed to the
        // launcher.
        String sparkHomePath = Tool.getApplicationPath(new File(this.sparkHome).getPath());
        this.sparkLauncher.setSparkHome(sparkHomePath);
        this.sparkLauncher.setMaster(this.masterAddress);
        String sappName = this.setting.appName;
        //设置appname
        this.sparkLauncher.setAppName(sappName);
        this.sparkLauncher.setMainClass(this.setting.mainClass);
        // When YARN pairs exist, the master is overridden to "yarn" whatever masterAddress holds.
        // Tokens are then applied two at a time: six tokens give three setConf calls, and an odd
        // trailing token is ignored because the loop stops at length - 1.
        if (StringUtils.isNotBlank(this.yarnConfArgs)) {
            this.sparkLauncher.setMaster("yarn");
            String[] kvs = StringUtils.split(this.yarnConfArgs, space);
            for (int i = 0; i < kvs.length - 1; i++, i++) {
                this.sparkLauncher.setConf(kvs[i], kvs[i + 1]);
            }
        }
        if (this.setting.args != null) {
            this.sparkLauncher.addAppArgs(this.setting.args);
        }
        // Jars are applied last: the primary jar as the application resource, the rest as extra
        // jars.
        configureLauncher(this.sparkLauncher);
    }

    /**
     * Builds a readable command only for debug logging; it is never executed. It runs after init,
     * so primaryJarPath reflects the current jar list.
     */
    protected String submitCommands() {
        StringBuilder builder = new StringBuilder();
        builder.append(sparkSubmitPath());
        builder.append(space).append("--master").append(space).append(masterAddress);
        builder.append(space).append("--name").append(space).append(setting.appName);
        builder.append(space).append("--class").append(space).append(setting.mainClass);
        builder.append(space).append(primaryJarPath);
        builder.append(space).append(StringUtils.join(setting.args, space));
        return builder.toString();
    }


    /**
     * An inner class, so callbacks write straight into the enclosing runner's jobState.
     */
    class SparkAppHandleListener implements SparkAppHandle.Listener {
        @Override
        public void stateChanged(SparkAppHandle sparkAppHandle) {
            onStateChanged(sparkAppHandle);
        }

        @Override
        public void infoChanged(SparkAppHandle sparkAppHandle) {
            // Only runState is refreshed here; endState and the end times change only through
            // stateChanged.
            jobState.runState = SparkRunState.valueOf(sparkAppHandle.getState().name());
        }
    }


    /**
     * Random UUID with hyphens replaced by underscores.
     */
    private String generateJobId() {
        return UUID.randomUUID().toString().replace('-', '_');
    }

    private CharSequence logDateStamp() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * A null list leaves the application resource unset. Each primary entry overwrites the
     * previous one, so the last primary jar wins, and all other entries go through addJar.
     */
    private void configureLauncher(SparkLauncher sparkLauncher) {
        if (this.jarInfos == null) {
            return;
        }
        for (JarInfo jarInfo : this.jarInfos) {
            if (jarInfo.primary) {
                this.primaryJarPath = jarInfo.path;
                sparkLauncher.setAppResource(jarInfo.path);
            } else {
                sparkLauncher.addJar(jarInfo.path);
            }
        }
    }

    /**
     * Windows gets spark-submit.cmd and Linux gets spark-submit; any other system throws
     * IllegalStateException.
     */
    private String sparkSubmitPath() {
        StringBuilder sb = new StringBuilder(this.sparkHome).append(File.separator).append("bin").append(File.separator);
        if (SystemUtils.IS_OS_WINDOWS) {
            sb.append("spark-submit.cmd");
        } else if (SystemUtils.IS_OS_LINUX) {
            sb.append("spark-submit");
        } else {
            throw new IllegalStateException("only windows and linux is supported");
        }
        return Tool.getApplicationPath(sb.toString());
    }

    /**
     * Default launcher factory; the environment source and the launcher builder can be replaced
     * through the setters.
     */
    static class DefaultSparkLauncherFactory implements SparkLauncherFactory {

        private static final String javaHomeKey = "JAVA_HOME";
        private EnvContainer envContainer = new EnvContainer() {
            @Override
            public Map<String, String> getEnv() {
                return System.getenv();
            }
        };

        private SparkLauncherBuilder launcherBuilder = new SparkLauncherBuilder() {
            @Override
            public SparkLauncher newSparkLauncher(Map<String, String> env) {
                return new SparkLauncher(env);
            }
        };

        protected void setEnvContainer(EnvContainer envContainer) {
            this.envContainer = envContainer;
        }

        protected void setSparkLauncherBuilder(SparkLauncherBuilder sparkLauncherBuilder) {
            this.launcherBuilder = sparkLauncherBuilder;
        }

        @Override
        public SparkLauncher newInstance() {
            // Only JAVA_HOME is passed as an extra environment variable for the launched
            // spark-submit process.
            Map<String, String> env = Maps.newHashMap();
            env.put(javaHomeKey, resolveJavaHome());
            return this.launcherBuilder.newSparkLauncher(env);
        }

        /**
         * Uses JRE_HOME from the environment when it is present and non-empty; otherwise it uses
         * the running JVM's java home directory.
         */
        private String resolveJavaHome() {
            //先从环境变量中获取
            String jre_home = "JRE_HOME";
            String jreHomeVal = null;
            Map<String, String> envs = envContainer.getEnv();
            if(envs.containsKey(jre_home)){
                jreHomeVal = envs.get(jre_home);
            }
            if(StringUtils.isEmpty(jreHomeVal)){
                jreHomeVal = SystemUtils.getJavaHome().getAbsolutePath();
            }
            return jreHomeVal;
        }
    }


    public static interface SparkLauncherFactory {
        SparkLauncher newInstance();
    }


    static interface EnvContainer {
        Map<String, String> getEnv();
    }

    static interface SparkLauncherBuilder {
        SparkLauncher newSparkLauncher(Map<String, String> env);
    }

    interface SparkAppHandleListenerFactory {
        SparkAppHandleListener instance();
    }
}
