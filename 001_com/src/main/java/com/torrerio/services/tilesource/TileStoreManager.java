/*
 * Keeps tileset export jobs, each run by a TilesetExportRunner from an injected factory on a fixed
 * pool of five threads and tracked by id in a concurrent map. Jobs persist as XML under the output
 * directory: an index file lists the job ids, and a separate file per job holds its info and
 * state. Setup must set the runner factory and then call init, which builds the state listener and
 * reloads and restarts every job named in the index. Adding or deleting a job rewrites the index
 * from the runners in memory, and each state update from a runner rewrites only that job's
 * existing file.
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

public class TileStoreManager {
    /** job 目录 */
    private static final String JOBS_DIR = "config/tilesetExportJobs";

    /** job 索引文件名称 */
    private static final String JOBS_INDEX_FILE = "iserver-tilesetexportjobs.xml";

    /** job 文件名称格式 */
    private static final String JOB_FILE_FORMAT = "iserver-tilesetexportjob-%s.xml";

    /** job 索引文件 根节点名称 */
    private static final String JOBS_ELEMENT = "exportjobs";

    /** job 文件 根节点名称 */
    private static final String JOB_ELEMENT = "TilesetExportJob";

    private static ResourceManager resourceManager = new ResourceManager(
            "resource.TileSource");

    private static LocLogger logger = LogUtil
            .getLocLogger(TileStoreManager.class, resourceManager);

    /** Runner 执行线程池 */
    protected ExecutorService executors = Executors.newFixedThreadPool(5, new NamedThreadFactory(
            "TilesetExportRunner"));

    /** 导出任务中的运行器清单，按 id 索引 */
    private ConcurrentMap<String, TilesetExportRunner> runners = new ConcurrentHashMap<String, TilesetExportRunner>();

    /**
     * Must be set before init or addExportJob, since both create runners through it.
     */
    private ExportJobRunnerFactory runnerFactory;

    /**
     * Resolved once in the constructor; other methods call Tool.getOutputPath(JOBS_DIR) again for
     * the same directory.
     */
    private String outputDir = null;

    private DefaultExportJobRunnerListener listener;

    public TileStoreManager() {
        this.outputDir = Tool.getOutputPath(JOBS_DIR);
    }

    public void init() {
        // The listener must exist before loadJobs runs, because each reloaded runner is registered
        // with it.
        listener = new DefaultExportJobRunnerListener();
        loadJobs();
    }

    /**
     * 增加一个导出配置 ，是否保存成功，通过 {@link #getExportJob(String)} 来判断
     * 
     * @param exportJobInfo
     * @return 导出任务
     * @throws IllegalArgumentException
     *             导出任务，参数校验
     */
    public TilesetExportJob addExportJob(
            TilesetExportJobInfo<TileSourceInfo, TileSourceInfo> exportJobInfo) {
        // 请求参数校验
        validateJobInfo(exportJobInfo);

        // 新建导出任务
        TilesetExportRunner runner = runnerFactory.newRunner(exportJobInfo);
        // The id is a random UUID, which also names the job's file through JOB_FILE_FORMAT.
        String jobId = UUID.randomUUID().toString();
        // A fresh job gets a null state, whereas loadJob passes the persisted state to init.
        runner.init(jobId, exportJobInfo, null);
        // The runner must be in the map before saveJobIndex, which builds the index from the map's
        // current entries.
        runners.put(jobId, runner);

        // 保存导出任务索引
        saveJobIndex();

        // 启动导出任务并监听状态变更
        startRunner(runner);
        runner.addListener(listener);

        // The returned job is built from the runner's state right after start, and saveJob writes
        // that snapshot with allowEmpty true so the job file is created.
        TilesetExportJob job = new TilesetExportJob(runner.getJobId(), exportJobInfo, runner.getJobState());
        saveJob(job, true);
        return job;
    }

    /**
     * 停止并删除指定的导出配置
     * 
     * @param jobId
     */
    public void deleteExportJob(String jobId) {
        // 关闭导出任务进程
        TilesetExportRunner runner = runners.get(jobId);
        // An unknown id skips the stop but still rewrites the index and attempts the file delete,
        // and deleteQuietly does not throw when the file is absent.
        if (runner != null) {
            runner.stop();
            runners.remove(jobId);
        }

        // 保存导出任务索引
        saveJobIndex();

        // 移除导出任务实体文件
        String filename = String.format(JOB_FILE_FORMAT, jobId);
        File file = new File(Tool.getOutputPath(JOBS_DIR), filename);
        FileUtils.deleteQuietly(file);
    }

    /**
     * 获取所有导出作业
     * 
     * @return 导出任务清单
     */
    public List<TilesetExportJob> getExportJobs() {
        final List<TilesetExportJob> jobs = new ArrayList<TilesetExportJob>();
        // Each id is looked up again because deleteExportJob may remove runners during the
        // iteration; the list holds fresh job views, not the runners.
        IterableUtil.iterate(runners.keySet(), new IterableUtil.Visitor<String>() {
            public boolean visit(String jobId) {
                TilesetExportRunner runner = runners.get(jobId);
                if (runner != null) {
                    TilesetExportJob job = new TilesetExportJob(runner.getJobId(), runner.getJobInfo(),
                            runner.getJobState());
                    jobs.add(job);
                }
                return false;
            }
        });
        return jobs;
    }

    /**
     * 根据 id 获取导出配置
     * 
     * @param jobId
     * @return 获取导出任务
     */
    public TilesetExportJob getExportJob(String jobId) {
        TilesetExportRunner runner = runners.get(jobId);
        if (runner == null) {
            return null;
        }
        return new TilesetExportJob(runner.getJobId(), runner.getJobInfo(), runner.getJobState());
    }

    public ExportJobRunnerFactory getExportJobRunnerFactory() {
        return runnerFactory;
    }

    public void setExportJobRunnerFactory(ExportJobRunnerFactory exportJobRunnerFactory) {
        this.runnerFactory = exportJobRunnerFactory;
    }

    public boolean startRunner(TilesetExportRunner runner) {
        // The fixed pool runs at most five runners at once, and later jobs wait in its queue; true
        // is returned whenever submit does not throw, and after dispose the pool rejects
        // submissions with RejectedExecutionException.
        executors.submit(runner);
        return true;
    }

    public void dispose() {
        // shutdownNow interrupts running runners and drops queued ones, while job files and the
        // index stay on disk for a later init to reload.
        executors.shutdownNow();
    }

    private void validateJobInfo(TilesetExportJobInfo<?, ?> jobInfo) {
        if (jobInfo == null) {
            throw new IllegalArgumentException("TilesetExportJobInfo is null");
        }

        // Only these three fields are checked; every other setting passes to the runner factory as
        // given.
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

    /**
     * 根据索引文件加载并启动所有导出任务
     */
    private void loadJobs() {
        // When parse gives null, no jobs are loaded.
        Document doc = XMLTool.parse(new File(outputDir, JOBS_INDEX_FILE));
        if (doc == null) {
            return;
        }
        List<String> ids = (List<String>) XMLTransformUtils.fromNode(doc, new String[] { JOBS_ELEMENT },
                new Class<?>[] { List.class });
        // A job whose file parses to null or yields no object is skipped, and the remaining ids
        // still load.
        for (String id : ids) {
            loadJob(id);
        }
    }

    /**
     * 从任务文件加载指定的导出任务并启动
     * 
     * @param id
     */
    private void loadJob(String id) {
        String filename = String.format(JOB_FILE_FORMAT, id);
        Document doc = XMLTool.parse(new File(Tool.getOutputPath(JOBS_DIR), filename));
        if (doc == null) {
            return;
        }
        Object obj = XMLTransformUtils
                .fromNode(doc, new String[] { JOB_ELEMENT }, new Class<?>[] { TilesetExportJob.class });
        if (obj == null) {
            return;
        }
        TilesetExportJob job = (TilesetExportJob) obj;

        // Runner creation, init and start sit in one try block, so a runtime failure for this job
        // is logged and the other ids still load.
        try {
            TilesetExportRunner runner = runnerFactory.newRunner(job.info);
            // The raw cast passes the stored info through unchecked, and the persisted state goes
            // to init in place of null.
            runner.init(job.id, (TilesetExportJobInfo) job.info, job.state);
            runners.put(job.id, runner);
            runner.addListener(listener);
            startRunner(runner);
        } catch (RuntimeException e) {
            logger.error(resourceManager.getMessage("TileStoreManager.loadJobFailed", e.getMessage()));
        }

    }

    /**
     * 将当前所有导出任务的 id 写入索引文件
     */
    private void saveJobIndex() {
        // The index is rebuilt from getExportJobs on every call, so it mirrors the runners held in
        // memory at that moment.
        List<TilesetExportJob> jobs = getExportJobs();
        List<String> jobIds = new LinkedList<String>();

        for (TilesetExportJob job : jobs) {
            jobIds.add(job.id);
        }

        String xml = XMLTransformUtils.toString(XMLTransformUtils.toNode(jobIds, new String[] { JOBS_ELEMENT },
                new Class[] { jobIds.getClass() }));

        File file = new File(outputDir, JOBS_INDEX_FILE);
        try {
            // IO failures are only logged, so the caller cannot tell whether the index reached
            // disk.
            FileUtils.write(file, xml);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * 将导出任务写入任务文件
     * 
     * @param job
     * @param allowEmpty
     *            任务文件不存在时是否新建
     */
    private void saveJob(TilesetExportJob job, boolean allowEmpty) {
        String filename = String.format(JOB_FILE_FORMAT, job.id);
        File file = new File(Tool.getOutputPath(JOBS_DIR), filename);
        // State updates use allowEmpty false, so once deleteExportJob has removed the file, a late
        // update from a stopping runner does not bring it back.
        if (!file.exists() && !allowEmpty) {
            return;
        }

        String xml = XMLTransformUtils.toString(XMLTransformUtils.toNode(job, new String[] { JOB_ELEMENT },
                new Class[] { job.getClass() }));

        try {
            FileUtils.write(file, xml);
        } catch (IOException e) {
            logger.error(e.getMessage());
        }
    }

    private class DefaultExportJobRunnerListener implements ExportJobRunnerListener {

        public void notifyStateInited(String jobId,
                TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobInfo, TilesetExportJobState state) {
            // 对象创建，不做处理
        }

        /**
         * Each state change rewrites the job file with the new state, so loadJobs can restore that
         * state after a restart.
         */
        public void notifyStateUpdated(String jobId,
                TilesetExportJobConfig<TileSourceInfo, TileSourceInfo> jobInfo, TilesetExportJobState state) {
            TilesetExportJob job = new TilesetExportJob(jobId, jobInfo, state);
            saveJob(job, false);
        }

    }

}
