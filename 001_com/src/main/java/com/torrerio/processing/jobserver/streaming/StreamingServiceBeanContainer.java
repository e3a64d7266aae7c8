/*
 * Holds the objects that run streaming services on Spark, and turns service add, remove and update
 * events into Spark job submissions and kills. init builds a StreamingJobManager and marks the
 * container ready only when the Spark setting is enabled and the streaming license check passes.
 * Adding a service requires that ready state. Each service's setting and submitted job are kept in
 * the StreamingServiceStatusContainer, keyed by service name, and removal and shutdown look up the
 * job to kill there. A new Spark setting is applied through destroy and then init, which stops
 * every service first. A nested JarManager supplies the same runtime and streaming jar pair for
 * every job.
 */
package com.torrerio.processing.jobserver.streaming;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.processing.jobserver.commontypes.StreamingApplicationStatus;
import com.torrerio.processing.jobserver.commontypes.StreamingJobSetting;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;
import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.processing.jobserver.impl.StreamingJobManager;
import com.torrerio.processing.jobserver.resource.SteamingResource;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.services.cluster.api.JarManager;
import com.torrerio.services.cluster.api.JobManager;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.commontypes.JarInfo;
import com.torrerio.services.components.commontypes.SparkJobInfo;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 流服务的相关对象容器
 */
public class StreamingServiceBeanContainer implements StreamingServiceConfigUpdateListener {

    // LocLogger
    private static ResourceManager resourceManager = new ResourceManager(SteamingResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(StreamingServiceBeanContainer.class, resourceManager);
    // Streaming-Spark-Log
    private static final String logDirName = "Streaming-Spark-Log";
    /**
     * Log file names are assembled as service name, separator, date, then this suffix (with an
     * optional counter before it); see createLogFile.
     */
    private static final String logFileSuffix = ".log";
    private static final String logNameSeparator = "-";

    /**
     * Used as the main class of every Spark job that buildJobSetting creates.
     */
    public static final String streamingServiceMainClass = "com.torrerio.bdt.streaming.StreamingRunner";

    // 相关对象声明
    private StreamingServiceStatusContainer statusContainer;
    private SparkServerSetting sparkServerSetting;
    private File logDir;
    private JobManager jobManager;
    private StreamingServicesJarManager jarManager;
    /**
     * Declared volatile so that inited() and listService, which are not synchronized, see the
     * value most recently written by the synchronized init and destroy.
     */
    private volatile boolean inited;
    private SparkServerManager sparkServerManager;

    /**
     * 构造函数
     *
     * @param serverSetting                   集群配置
     * @param sparkServerManager              spark集群管理器
     * @param streamingServiceStatusContainer 流服务状态的相关容器
     */
    public StreamingServiceBeanContainer(SparkServerSetting serverSetting, SparkServerManager sparkServerManager, StreamingServiceStatusContainer streamingServiceStatusContainer) {
        // A null setting falls back to SparkServerSetting.defaultSetting(); otherwise the
        // container constructs its own SparkServerSetting from the given one.
        if (serverSetting == null) {
            sparkServerSetting = SparkServerSetting.defaultSetting();
        } else {
            sparkServerSetting = new SparkServerSetting(serverSetting);
        }
        // Passing an existing status container lets the caller share service state with this
        // container; null gives a fresh, private one.
        if (streamingServiceStatusContainer == null) {
            statusContainer = new StreamingServiceStatusContainer();
        } else {
            statusContainer = streamingServiceStatusContainer;
        }
        // Only computes the log directory path; the directory itself is not created here.
        initLogDir();
        jarManager = new StreamingServicesJarManager();
        this.sparkServerManager = sparkServerManager;
    }


    /**
     * 初始化StreamingServiceBeanContainer
     * 对象创建后第一步工作
     */
    public synchronized void init() {
        // Calling init a second time without destroy throws. updateSparkServerSetting calls
        // destroy first, so its own call to init passes this check.
        if (inited) {
            throw new IllegalStateException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServerStarted));
        }
        // When Spark is disabled, inited stays false, so addService throws and listService returns
        // an empty list.
        if (sparkServerSetting.enabled) {
            try {
                checkLicense();
            } catch (InvalidLicenseException e) {
                // A missing streaming license is logged at debug level only, and the container
                // stays uninitialized without any exception reaching the caller.
                logger.debug(e.getMessage(), e);
                return;
            }
            createJobManager();
            inited = true;
        }
    }

    public boolean inited() {
        return inited;
    }

    SparkServerSetting getSparkServerSetting() {
        return sparkServerSetting;
    }

    void setJobManager(JobManager jobManager) {
        this.jobManager = jobManager;
    }

    JobManager getJobManager() {
        return jobManager;
    }

    /**
     * 更新spark集群配置
     *
     * @param serverSetting
     */
    public synchronized boolean updateSparkServerSetting(SparkServerSetting serverSetting) {
        if (serverSetting == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServerSettingNotNull));
        }
        // An equal setting returns false and leaves the running services and the job manager
        // untouched.
        if (sparkServerSetting.equals(serverSetting)) {
            return false;
        }
        // destroy kills every registered service and disposes the job manager before the new
        // setting applies; this method does not re-add those services afterward.
        destroy();
        sparkServerSetting = new SparkServerSetting(serverSetting);
        // init can still leave the container uninitialized (Spark disabled or no license), yet the
        // method returns true because the setting did change.
        init();
        return true;
    }

    private void createJobManager() {
        String sparkHome = sparkServerSetting.sparkHome;
        if (sparkServerSetting.otherSparkEnabled) {
            // This overrides any configured sparkHome with the bundled Spark path; it does not
            // change the container's own copy.
            sparkHome = "../../support/spark";
        }
        // The job manager receives this container's jar manager, so every job gets the jar list
        // from StreamingServicesJarManager, together with the SparkServerManager passed to the
        // constructor.
        jobManager = new StreamingJobManager(sparkHome,
                sparkServerSetting.masterAddress,
                sparkServerSetting.configDirOfYarn,
                jarManager, sparkServerManager);
    }

    private void initLogDir() {
        // Resolves to <application path>/../../logs/Streaming-Spark-Log.
        String logRootDir = Tool.getApplicationPath("../../logs");
        File rootDir = new File(logRootDir);
        logDir = new File(rootDir, logDirName);
    }

    /**
     * destroy
     * 服务摧毁时调用
     */
    public synchronized void destroy() {
        // Services are killed through the job manager before it is disposed, because removeService
        // needs a live jobManager.
        stopAllServices();
        if (jobManager != null) {
            jobManager.dispose();
        }
        // The jobManager field is not cleared here; the next successful init replaces it through
        // createJobManager.
        inited = false;
    }

    /**
     * 列出所有运行的流服务相关配置
     *
     * @return StreamingServiceInfo 一系列流服务相关配置
     */
    public List<StreamingServiceInfo> listService() {
        // An uninitialized container reports no services, even if the status container still holds
        // entries.
        if (!inited) {
            return Lists.newArrayList();
        }
        List<StreamingServiceInfo> streamingServiceInfos = Lists.newArrayList();
        Collection<StreamingServiceRunningInfo> streamingServiceRunningInfos = statusContainer.listServiceRunningInfo();
        for (StreamingServiceRunningInfo streamingServiceRunningInfo : streamingServiceRunningInfos) {
            // Null entries and entries without service info are skipped instead of being added to
            // the list as nulls.
            if (streamingServiceRunningInfo == null || streamingServiceRunningInfo.streamingServiceInfo == null) {
                continue;
            }
            streamingServiceInfos.add(streamingServiceRunningInfo.streamingServiceInfo);
        }
        return streamingServiceInfos;
    }


    /**
     * 停止所有流服务
     */
    void stopAllServices() {
        // Each service is removed on its own, and removeService also takes it out of the status
        // container.
        for (Map.Entry<String, StreamingServiceRunningInfo> entry : statusContainer.getRunningInfoMap().entrySet()) {
            if (entry == null || entry.getKey() == null) {
                continue;
            }
            // A failure while removing one service is caught, so the remaining services are still
            // stopped.
            try {
                removeService(entry.getKey());
            } catch (Exception e) {
                // Example: if the service "traffic" has job "j1" and its kill fails, the warning
                // reads "Destroy spark job failed, spark job id 'j1'; serviceName'traffic'."; if
                // the service has no job, the id part stays empty.
                String jobId = "";
                String exceptionMessage = StringUtils.join(new String[]{" serviceName'",
                        entry.getKey(), "'."});
                if (entry.getValue() != null && entry.getValue().jobInfo != null) {
                    jobId = entry.getValue().jobInfo.id;
                }
                logger.warn(StringUtils.join(new String[]{"Destroy spark job failed, spark job id '",
                        jobId, "';", exceptionMessage}));
            }
        }
    }


    /**
     * 相应StreamingServiceConfigFileManager 添加事件, 处理流服务添加
     *
     * @param streamingServiceSetting
     */
    @Override
    public void serviceAdded(StreamingServiceSetting streamingServiceSetting) {
        addService(streamingServiceSetting);
    }

    private void addService(StreamingServiceSetting streamingServiceSetting) {
        // The checks run in order: license first, then initialization. Only after both pass is a
        // null setting silently ignored.
        checkLicense();
        checkInited();
        if (streamingServiceSetting == null) {
            return;
        }
        // 服务名检查
        checkServiceName(streamingServiceSetting.serviceName);
        // A name that is already registered is rejected before anything is stored. For example,
        // adding "traffic" twice makes the second call throw ServiceNameRepeated.
        if (statusContainer.hasService(streamingServiceSetting.serviceName)) {
            throw new IllegalArgumentException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServiceNameRepeated));
        }
        statusContainer.putIfAbsent(streamingServiceSetting);
        // The entry is read back by name after putIfAbsent; if it is missing, the caller gets the
        // same repeated-name error.
        StreamingServiceRunningInfo streamingServiceRunningInfo = statusContainer.getStreamingServiceRunningInfo(streamingServiceSetting.serviceName);
        if (streamingServiceRunningInfo == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServiceNameRepeated));
        }
        // Any submission error is logged and rethrown as IllegalArgumentException. The entry stays
        // in the status container with status Failed, so re-adding the same name hits the
        // repeated-name check until the service is removed.
        try {
            submitSparkJob(streamingServiceRunningInfo);
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage(SteamingResource.StreamingServiceServer_SubmitToSparkFailed), e);
            throw new IllegalArgumentException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_SubmitToSparkFailed), e);
        }
    }

    private void checkInited() {
        if (!inited) {
            throw new IllegalStateException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServerNotInited));
        }
    }

    private SparkJobInfo submitSparkJob(StreamingServiceRunningInfo streamingServiceRunningInfo) {
        // A disabled service is still registered but is not sent to Spark. Its status becomes
        // UnSubmit and jobInfo stays null, so removing it kills nothing.
        if (streamingServiceRunningInfo.streamingServiceInfo.enabled) {
            boolean success = true;
            try {
                StreamingJobSetting jobSetting = buildJobSetting(streamingServiceRunningInfo.streamingServiceInfo);
                streamingServiceRunningInfo.jobInfo = jobManager.addJobSync(jobSetting);
                return streamingServiceRunningInfo.jobInfo;
            } catch (Exception e) {
                success = false;
                throw new IllegalArgumentException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_AddServiceFailed), e);
            } finally {
                // The finally block also runs after the return, so a successful submission stores
                // jobInfo and then sets Submitted, while a failure sets Failed before the wrapped
                // exception propagates.
                if (!success) {
                    streamingServiceRunningInfo.streamingServiceInfo.status = StreamingApplicationStatus.Failed;
                } else {
                    streamingServiceRunningInfo.streamingServiceInfo.status = StreamingApplicationStatus.Submitted;
                }
            }
        } else {
            streamingServiceRunningInfo.streamingServiceInfo.status = StreamingApplicationStatus.UnSubmit;
            return null;
        }
    }

    /**
     * 根据流服务配置构建提交spark的任务配置
     */
    private StreamingJobSetting buildJobSetting(StreamingServiceSetting streamingServiceInfo) {
        // The Spark job runs the streaming main class, named after the service, with the service's
        // config JSON path as its only argument. A new log file is created on every submission.
        StreamingJobSetting jobSetting = new StreamingJobSetting();
        jobSetting.mainClass = streamingServiceMainClass;
        jobSetting.appName = streamingServiceInfo.serviceName;
        jobSetting.args = new String[]{streamingServiceInfo.configJsonPath};
        jobSetting.sparkLogFile = createLogFile(streamingServiceInfo);
        return jobSetting;
    }

    /**
     * Example: for service "traffic", the first name tried is traffic-<yyyy-MM-dd>.log. If that
     * name and traffic-<yyyy-MM-dd>-1.log both exist, the result is traffic-<yyyy-MM-dd>-2.log.
     */
    private File createLogFile(StreamingServiceSetting streamingServiceInfo) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String fileName = StringUtils.join(new String[]{streamingServiceInfo.serviceName, logNameSeparator,
                simpleDateFormat.format(new Date())});

        File logFile = new File(logDir, StringUtils.join(new String[]{fileName, logFileSuffix}));

        // The numeric suffix is added only when the plain dated name is already taken, and it
        // starts at 1.
        int index = 1;
        if (logFile.exists()) {
            do {
                String indexStr = String.valueOf(index);
                logFile = new File(logDir, StringUtils.join(new String[]{fileName, logNameSeparator, indexStr, logFileSuffix}));
                index++;
            } while (logFile.exists());
        }
        try {
            // If createNewFile throws, for instance because the log directory does not exist, the
            // error is logged at debug level only, and the path is still returned and used as the
            // Spark log file.
            logFile.createNewFile();
        } catch (IOException e) {
            logger.debug(resourceManager.getMessage(SteamingResource.StreamingServiceServer_LogFileCreateFailed, logFile.getName()), e);
        }
        return logFile;
    }

    private void checkServiceName(String serviceName) {
        // Null, empty and whitespace-only names are all rejected.
        if (StringUtils.isBlank(serviceName)) {
            throw new IllegalArgumentException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_ServiceNameNotBlank));
        }
    }

    /**
     * StreamingServiceConfigFileManager 删除事件触发时
     * 处理流服务删除
     *
     * @param serviceName 流服务名
     */
    @Override
    public void serviceRemoved(String serviceName) {
        removeService(serviceName);
    }

    /**
     * StreamingServiceConfigFileManager 更新事件触发时
     *
     * @param serviceName            流服务名
     * @param streamingServiceSetting
     */
    @Override
    public void serviceUpdated(String serviceName, StreamingServiceSetting streamingServiceSetting) {
        // 先删除
        removeService(serviceName);
        // 后增加
        addService(streamingServiceSetting);
    }

    /**
     * Also serves as the first half of serviceUpdated. Because that method removes before it adds,
     * a failed add leaves the old service already gone.
     */
    private void removeService(String serviceName) {
        // The entry is taken out of the status container before the kill. An unknown name, or a
        // service with no submitted job, returns without touching the job manager.
        StreamingServiceRunningInfo streamingServiceRunningInfo = statusContainer.remove(serviceName);
        if (streamingServiceRunningInfo == null || streamingServiceRunningInfo.jobInfo == null) {
            return;
        }
        jobManager.killJob(streamingServiceRunningInfo.jobInfo.id);
    }

    private void checkLicense() {
        // Streaming is allowed only when LicenseChecker.isAllowed accepts the ENTERPRISE or
        // PROFESSIONAL types for the SPATIAL_STREAMING type. Since no throws clause is declared,
        // InvalidLicenseException is unchecked: init catches it, while addService lets it
        // propagate.
        List<LicenseType> licenseTypes = new ArrayList<LicenseType>();
        licenseTypes.add(LicenseType.ENTERPRISE);
        licenseTypes.add(LicenseType.PROFESSIONAL);
        if (!LicenseChecker.isAllowed(licenseTypes, LicenseType.SPATIAL_STREAMING)) {
            throw new InvalidLicenseException(resourceManager.getMessage(SteamingResource.StreamingServiceServer_NoStreamingLicense));
        }
    }

    /**
     * 注入File工厂
     */
    public interface FileFactory {
        /**
         * Turns a path string into a File. StreamingServicesJarManager uses it to locate the
         * support directory.
         */
        public File getFile(String filePath);
    }

    /**
     * StreamingServicesJarManager
     * <p>
     * 流服务的JarManager实现类
     */
    public static class StreamingServicesJarManager implements JarManager {
        /**
         * Only files whose names start with one of these two prefixes count as streaming jars.
         */
        private static final String allRuntimeJarPrefix = "bdt-all-runtime";
        private static final String supportDir = "../../support";
        private static final String streamingJarPrefix = "bdt-streaming";
        /**
         * Used only to build the default jar names when no matching files are found.
         */
        private static final String jarVersionSuffix = "9.0.0.jar";
        private static final String sparkJarDirName = "iObjectsForSpark";
        private List<JarInfo> jarInfos;
        private FileFactory fileFactory;

        public StreamingServicesJarManager() {
            // The default factory simply wraps the path in a new File.
            this(new FileFactory() {
                @Override
                public File getFile(String filePath) {
                    return new File(filePath);
                }
            });
        }

        public StreamingServicesJarManager(FileFactory fileFactory) {
            this.fileFactory = fileFactory;
            JarInfo[] infos = new JarInfo[2];
            // Resolves to <application path>/../../support/iObjectsForSpark through the file
            // factory.
            File sparkJarDir = FileUtils.getFile(this.fileFactory.getFile(Tool.getApplicationPath(supportDir)), sparkJarDirName);
            Collection<File> jarFiles;
            if (!sparkJarDir.exists()) {
                jarFiles = Sets.newHashSet();
            } else {
                // With a null directory filter, commons-io does not search subdirectories, so only
                // jars placed directly in the directory are found. The two-argument accept
                // receives the file name as s.
                jarFiles = FileUtils.listFiles(sparkJarDir, new IOFileFilter() {
                    @Override
                    public boolean accept(File file) {
                        return StringUtils.startsWith(file.getName(), allRuntimeJarPrefix) || StringUtils.startsWith(file.getName(), streamingJarPrefix);
                    }

                    @Override
                    public boolean accept(File file, String s) {
                        return StringUtils.startsWith(s, allRuntimeJarPrefix) || StringUtils.startsWith(s, streamingJarPrefix);
                    }
                }, null);
            }
            // default
            if (jarFiles.isEmpty()) {
                // Defaults when nothing is found: slot 0 is bdt-all-runtime-9.0.0.jar (not
                // primary) and slot 1 is bdt-streaming-9.0.0.jar (primary), both under the
                // directory that was searched.
                infos[0] = new JarInfo();
                infos[0].path = new File(sparkJarDir, StringUtils.join(new String[]{allRuntimeJarPrefix, "-", jarVersionSuffix})).getAbsolutePath();
                infos[0].primary = false;
                infos[1] = new JarInfo();
                infos[1].path = new File(sparkJarDir, StringUtils.join(new String[]{streamingJarPrefix, "-", jarVersionSuffix})).getAbsolutePath();
                infos[1].primary = true;
            } else {
                // If several files share a prefix, the last one iterated fills that slot, and
                // listFiles does not define the order.
                for (File jarFile : jarFiles) {
                    if (jarFile == null) {
                        continue;
                    }
                    String fileName = jarFile.getName();
                    if (StringUtils.startsWith(fileName, allRuntimeJarPrefix)) {
                        infos[0] = new JarInfo();
                        infos[0].path = jarFile.getAbsolutePath();
                        infos[0].primary = false;
                    } else if (StringUtils.startsWith(fileName, streamingJarPrefix)) {
                        infos[1] = new JarInfo();
                        infos[1].path = jarFile.getAbsolutePath();
                        infos[1].primary = true;
                    }
                }
            }
            // Slot 0 always holds the runtime jar and slot 1 the primary streaming jar.
            jarInfos = Lists.newArrayList(infos);
        }

        public File addJar(String serviceName, String jarPath, boolean isStreaming) {
            throw new UnsupportedOperationException();
        }

        public boolean deleteJars(String serviceName) {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<JarInfo> jarInfos(String serviceName) {
            // The service name is ignored, so every streaming job gets the same jar list.
            return jarInfos;
        }

        /**
         * The jar scan reads fileFactory only in the constructor, so replacing it later does not
         * rescan or change jarInfos.
         */
        public void setFileFactory(FileFactory fileFactory) {
            this.fileFactory = fileFactory;
        }
    }

    public void setFileFactory(FileFactory fileFactory) {
        // Forwards to the jar manager. Because the jar list was built at construction, it stays
        // unchanged.
        jarManager.setFileFactory(fileFactory);
    }

    public JarManager getJarManager() {
        return jarManager;
    }
}
