/*
 * Runs tile-set export jobs on a fixed pool of five threads and keeps them as XML so they resume
 * after a restart. Each job has its own file under the export jobs directory, and an index file
 * lists the ids of the jobs held in memory; init reads that index and restarts every job it can
 * load. addExportJob and loadJob both build runners through the factory, attach a listener that
 * rewrites the job file on each state change, and submit the runner to the pool. The factory must
 * be set before init or addExportJob is called.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.TilesetExportJobConfig;
import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.components.commontypes.TilesetExportJobState;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

/**
 * 瓦片集导出后台任务管理类
 * 
 */
public class TileStoreManager {
    private static final String EXPORT_JOBS_DIR = "config/tilesetExportJobs";
    private static final String JOB_FILE_PATTERN = "iserver-tilesetexportjob-%s.xml";
    private static final String JOBS_INDEX_FILE = "iserver-tilesetexportjobs.xml";
    private static final String EXPORT_JOBS_NODE = "exportjobs";
    private static final String JOB_NODE = "TilesetExportJob";
    private static ResourceManager resourceManager = new ResourceManager("resource.TileSource");
    private static LocLogger logger = LogUtil.getLocLogger(TileStoreManager.class, resourceManager);
    /**
     * Five worker threads; further jobs wait in the pool's unbounded queue until a thread is free.
     */
    protected ExecutorService executors = Executors.newFixedThreadPool(5, new NamedThreadFactory("TilesetExportRunner"));
    /**
     * Jobs currently held, keyed by id; getExportJobs and saveJobIndex read this map, so it
     * decides what the index file lists.
     */
    private ConcurrentMap<String, TilesetExportRunner> runners = new ConcurrentHashMap<String, TilesetExportRunner>();
    private ExportJobRunnerFactory runnerFactory;
    private String outputDir = null;
    private DefaultExportJobRunnerListener runnerListener;

    /**
     * 构造函数
     */
    public TileStoreManager() {
        // Resolved once here; loadJob, saveJob and deleteExportJob resolve the same directory
        // again rather than use this field.
        outputDir = Tool.getOutputPath(EXPORT_JOBS_DIR);

    }

    /**
     * The listener is created before loading because loadJob attaches it to each restored runner.
     */
    public void init() {
        runnerListener = new DefaultExportJobRunnerListener();
        loadJobs();// 从配置文件加载已保存的任务并启动
    }

    /**
     * 添加 JOB
     * 
     * @param info
     *            (required) TileSet导出作业信息
     * @return 已添加到任务管理器队列里的作业
     */
    @SuppressWarnings("unchecked")
    public TilesetExportJob addExportJob(TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> info) {
        // Throws before anything is created or saved when a required field is missing.
        checkJobInfo(info);

        TilesetExportRunner runner = runnerFactory.newRunner(info);
        String jobId = UUID.randomUUID().toString();

        // A new job starts with a null state; loadJob passes the saved state instead.
        runner.init(jobId, info, null);

        runners.put(jobId, runner);
        // The index is rebuilt from the runners map, which now includes this job.
        saveJobIndex();
        startRunner(runner);
        runner.addListener(runnerListener);

        TilesetExportJob tilesetExportJob = new TilesetExportJob(runner.getJobId(), info, runner.getJobState());
        // force is true so the job file is created here; the listener's later writes only
        // overwrite an existing file.
        saveJob(tilesetExportJob, true);
        return tilesetExportJob;
    }

    /**
     * 删除 JOB
     * 
     * @param jobId
     *            (required) TilesetExportJob JOB id
     */
    public void deleteExportJob(String jobId) {
        // An unknown id still rewrites the index and attempts the delete; deleteQuietly ignores a
        // missing file.
        TilesetExportRunner runner = runners.get(jobId);
        if (null != runner) {
            runner.stop();
            runners.remove(jobId);
        }
        saveJobIndex();
        String jobFileName = String.format(JOB_FILE_PATTERN, jobId);
        FileUtils.deleteQuietly(new File(Tool.getOutputPath(EXPORT_JOBS_DIR), jobFileName));
    }

    /**
     * 获取当前任务管理器队列中所有 Job 的信息
     * 
     * @return jobs 集合
     */
    public List<TilesetExportJob> getExportJobs() {
        final List<TilesetExportJob> jobs = new ArrayList<TilesetExportJob>();
        IterableUtil.iterate(runners.keySet(), new IterableUtil.Visitor<String>() {

            @Override
            public boolean visit(String jobId) {
                // A job removed between reading the key set and this get comes back null and is
                // skipped.
                TilesetExportRunner runner = runners.get(jobId);
                if (runner != null) {
                    TilesetExportJob job = new TilesetExportJob(
                            runner.getJobId(),
                            runner.getJobInfo(),
                            runner.getJobState());
                    jobs.add(job);
                }
                return false;
            }
        });
        return jobs;
    }

    /**
     * 获取当前任务
     * 
     * @param id
     * @return
     */
    public TilesetExportJob getExportJob(String id) {
        TilesetExportRunner runner = runners.get(id);
        if (runner == null) {
            return null;
        }
        return new TilesetExportJob(runner.getJobId(), runner.getJobInfo(), runner.getJobState());
    }

    /**
     * 返回导出任务工厂
     * @return
     */
    public ExportJobRunnerFactory getExportJobRunnerFactory() {
        return this.runnerFactory;
    }

    /**
     * 设置导出任务工厂
     */
    public void setExportJobRunnerFactory(ExportJobRunnerFactory exportJobRunnerFactory) {
        this.runnerFactory = exportJobRunnerFactory;
    }

    /**
     * 提交任务执行
     * 
     * @param runner
     * @return 成功返回true.
     */
    public boolean startRunner(TilesetExportRunner runner) {
        // Always returns true; the Future from submit is discarded, so the caller sees neither the
        // task's result nor its exception.
        executors.submit(runner);
        return true;
    }

    public void dispose() {
        // shutdownNow interrupts running exports and drops queued ones; job files and the index
        // are left on disk, so a later init can reload them.
        executors.shutdownNow();
    }

    // 检查TilesetExportJobInfo必要信息是否丢失
    private void checkJobInfo(TilesetExportJobInfo<?, ?> jobInfo) {
        if (jobInfo == null) {
            throw new IllegalArgumentException("TilesetExportJobInfo is null");
        }

        if (jobInfo.sourceTileSourceInfo == null) {
            throw new IllegalArgumentException("sourceTileSourceInfo is null");
        }

        if (jobInfo.sourceTilesetIdentifier == null) {
            throw new IllegalArgumentException("sourceTilesetName is null");
        }

        if (jobInfo.targetTileSourceInfo == null) {
            throw new IllegalArgumentException("targetTileSourceInfo is null");
        }
    }

    private void loadJobs() {
        File xmlFile = new File(outputDir, JOBS_INDEX_FILE);
        Document document = XMLTool.parse(xmlFile);
        if (document == null) {
            return;
        }

        // Reads the index node back as a list of id strings, the same shape saveJobIndex writes.
        @SuppressWarnings("unchecked")
        List<String> jobIds = (List<String>) XMLTransformUtils.fromNode(document, new String[] { EXPORT_JOBS_NODE },
                new Class[] { List.class });
        for (String jobId : jobIds) {
            loadJob(jobId);
        }
    }

    // 从配置文件加载指定job并启动
    private void loadJob(String jobId) {
        String jobFileName = String.format(JOB_FILE_PATTERN, jobId);
        File xmlFile = new File(Tool.getOutputPath(EXPORT_JOBS_DIR), jobFileName);
        Document document = XMLTool.parse(xmlFile);
        if (document == null) {
            return;
        }

        Object obj = XMLTransformUtils.fromNode(document, new String[] { JOB_NODE },
                new Class[] { TilesetExportJob.class });
        if (obj == null) {
            return;
        }

        TilesetExportJob job = (TilesetExportJob) obj;
        // A RuntimeException from the factory or init is logged and only this job is skipped;
        // since it never enters the runners map, its id leaves the index on the next saveJobIndex.
        try {
            TilesetExportRunner runner = runnerFactory.newRunner(job.info);
            runner.init(job.id, (TilesetExportJobInfo) job.info, job.state);
            runners.put(job.id, runner);
            runner.addListener(runnerListener);
            startRunner(runner);
        } catch (RuntimeException e1) {
            logger.error(resourceManager.getMessage("TileStoreManager.loadJobFailed", e1.getMessage()));
        }
    }

    private void saveJobIndex() {
        List<TilesetExportJob> exportJobs = getExportJobs();
        List<String> jobIds = new LinkedList<String>();
        for (TilesetExportJob job : exportJobs) {
            jobIds.add(job.id);
        }

        // Serialises the ids under the exportjobs node and replaces the whole index file; a write
        // error is only logged.
        String xml = XMLTransformUtils.toString(XMLTransformUtils.toNode(jobIds, new String[] { EXPORT_JOBS_NODE },
                new Class[] { jobIds.getClass() }));

        File xmlFile = new File(outputDir, JOBS_INDEX_FILE);
        try {
            FileUtils.write(xmlFile, xml);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    private void saveJob(TilesetExportJob job, boolean force) {
        String jobFileName = String.format(JOB_FILE_PATTERN, job.id);

        File xmlFile = new File(Tool.getOutputPath(EXPORT_JOBS_DIR), jobFileName);
        // For example, a state update that arrives after deleteExportJob removed the file finds no
        // file and returns here with force false, so the file is not recreated.
        if (!xmlFile.exists() && !force) {
            return;
        }

        String xml = XMLTransformUtils.toString(XMLTransformUtils.toNode(job, new String[] { JOB_NODE },
                new Class[] { job.getClass() }));

        try {
            FileUtils.write(xmlFile, xml);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    private class DefaultExportJobRunnerListener implements ExportJobRunnerListener {

        /**
         * Nothing is persisted at initialisation; files are written by addExportJob and by state
         * updates.
         */
        @Override
        public void notifyStateInited(String jobId,
                TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobInfo,
                TilesetExportJobState jobState) {
        }

        @Override
        public void notifyStateUpdated(String jobId,
                TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobInfo,
                TilesetExportJobState jobState) {
            // Every state change rewrites the job file, so after a restart loadJob resumes from
            // the last reported state.
            TilesetExportJob job = new TilesetExportJob(jobId, jobInfo, jobState);
            saveJob(job, false);
        }

    }
}
