/*
 * Keeps tile delivery jobs, splits each into node sub-jobs, and runs every sub-job through its own
 * NodeJobRunner. The job map is saved to TileDeliveryJobs.xml, and each runner stores its state in
 * its own XML file in the same directory. init must run first, because it builds the job file
 * holder and reloads saved jobs, restarting runners whose saved state was RUNNING. A job with a
 * schedule setting goes to a scheduled task that is created on first use; any other job starts as
 * soon as it is added.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.geocdn.tiledelivery.DeliveryJob;
import com.torrerio.services.geocdn.tiledelivery.DeliveryJobInfo;
import com.torrerio.services.geocdn.tiledelivery.DeliveryRegionInfo;
import com.torrerio.services.geocdn.tiledelivery.NodeJobInfo;
import com.torrerio.services.geocdn.tiledelivery.NodeJobRunner;
import com.torrerio.services.geocdn.tiledelivery.NodeJobState;
import com.torrerio.services.geocdn.tiledelivery.RunState;
import com.torrerio.services.geocdn.tiledelivery.TileDelivery;
import com.torrerio.services.geocdn.tiledelivery.resources.TileDeliveryResource;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Jobs are kept in two maps: job id to job info, and node sub-job id to runner. Each runner is
 * reached through the ids in its job's subJobs array.
 */
public class DefaultTileDelivery implements TileDelivery {

    private final ResourceManager resourceManager = new ResourceManager(TileDeliveryResource.class);
    private final LocLogger logger = LogUtil.getLocLogger(DefaultTileDelivery.class, resourceManager);

    /**
     * Resolved against Tool.getConfigPath(). It holds the job list file and every per-node
     * `<id>_state.xml` file.
     */
    private static final String CONFIG_DIR = "config/contentdelivery";

    /**
     * 投放job的信息
     */
    private Map<String, DeliveryJobInfo> jobInfos = new ConcurrentHashMap<>();
    /**
     * Stays null until init runs. Each save writes the whole jobInfos map, so every method that
     * changes the map saves again afterwards.
     */
    private XMLObjectHolder<Map<String, DeliveryJobInfo>> jobInfosHolder = null;


    /**
     * 投放任务执行者
     */
    private Map<String, NodeJobRunner> nodeJobRunners = new ConcurrentHashMap<>();

    /**
     * 定时任务
     */
    private TileDeliveryScheduledTask scheduledTask;

    @Override
    public void init(){
        // 初始化任务信息文件
        File configFile = new File(Tool.getConfigPath(), CONFIG_DIR + "/TileDeliveryJobs.xml");
        // The file uses the root element "Jobs", and the holder reads it back as a Map keyed by
        // job id.
        this.jobInfosHolder = new XMLObjectHolder<>(new XMLObjectHolder.Parameter(configFile.getAbsolutePath(), "Jobs"), Map.class);
        // 加载任务
        loadJobs();
    }

    /**
     * 添加投放任务
     *
     * @param jobInfo
     * @return
     */
    @Override
    public DeliveryJob addJob(DeliveryJobInfo jobInfo) {
        DeliveryJob job =new DeliveryJob();
        // The job id is always a fresh random UUID, so it is not taken from the caller.
        job.id = UUID.randomUUID().toString();

        // Each sub-job's id is replaced with a new UUID before its runner is created. Runner and
        // state-file names depend on that id, so the id must be set first.
        for (NodeJobInfo nodeJobInfo: jobInfo.subJobs) {
            // 把子任务添加到任务信息中
            nodeJobInfo.id = UUID.randomUUID().toString();
            // A null state means the runner starts with no saved progress.
            NodeJobRunner runner = createNodeJobRunner(jobInfo, nodeJobInfo, null);
            nodeJobRunners.put(nodeJobInfo.id, runner);
        }

        job.jobInfo = jobInfo;
        jobInfos.put(job.id, jobInfo);

        // 立即执行或定时执行
        if (jobInfo.scheduledTileDeliverySetting != null) {
            // A scheduled job is only registered here. It is not started now, so its runners wait
            // until the scheduled task starts the job.
            this.getScheduledTask().add(jobInfo.scheduledTileDeliverySetting, job.id);
        } else {
            this.startDeliveryJob(job.id);
        }

        // 保存任务信息文件
        jobInfosHolder.save(jobInfos);
        // The job is rebuilt through getDeliveryJob so that the result carries the runners'
        // current states and histories.
        return this.getDeliveryJob(job.id);
    }

    @Override
    public void startDeliveryJob(String jobId) {
        // jobId must be a key in jobInfos, and every sub-job id must have a runner in
        // nodeJobRunners.
        for (NodeJobInfo nodeJobInfo : jobInfos.get(jobId).subJobs) {
            NodeJobRunner runner = nodeJobRunners.get(nodeJobInfo.id);
            runner.start();
        }
    }

    @Override
    public void stopDeliveryJob(String jobId) {
        for (NodeJobInfo nodeJobInfo : jobInfos.get(jobId).subJobs) {
            NodeJobRunner runner = nodeJobRunners.get(nodeJobInfo.id);
            runner.stop();
        }
    }

    @Override
    public void deleteDeliveryJob(String jobId){
        // An unknown id returns without any change or save.
        DeliveryJobInfo jobInfo = this.jobInfos.get(jobId);
        if (jobInfo==null){
            return;
        }

        this.jobInfos.remove(jobId);

        // 停止定时任务
        if (jobInfo.scheduledTileDeliverySetting!=null){
            // The schedule is removed so that the scheduled task cannot start a job that has been
            // deleted.
            this.getScheduledTask().delete(jobId);
        }

        for (NodeJobInfo nodeJobInfo : jobInfo.subJobs) {
            NodeJobRunner runner = nodeJobRunners.get(nodeJobInfo.id);
            // Each runner is stopped before it is disposed. Its state files are then deleted by
            // sub-job id, so nothing is reloaded for it at the next init.
            runner.stop();
            runner.dispose();

            this.deleteStateFiles(nodeJobInfo.id);
        }
        // 保存任务信息文件
        jobInfosHolder.save(jobInfos);
    }

    /**
     * 查询单个投放job
     *
     * @param jobId
     * @return
     */
    @Override
    public DeliveryJob getDeliveryJob(String jobId) {
        DeliveryJobInfo jobInfo = this.jobInfos.get(jobId);
        if (jobInfo==null){
            return null;
        }
        DeliveryJob job = new DeliveryJob();
        job.id = jobId;
        job.jobInfo = jobInfo;
        //state
        Map states = new HashMap<>();
        Map taskHistories = new HashMap<>();
        TilesetDesc tilesetDesc = null;
        for(NodeJobInfo nodeJobInfo : jobInfo.subJobs){
            NodeJobRunner runner = nodeJobRunners.get(nodeJobInfo.id);
            states.put(nodeJobInfo.id,  runner.getState());
            taskHistories.put(nodeJobInfo.id, runner.getHistory());
            // The job's local storage description comes from the first sub-job whose runner
            // returns a non-null one.
            if (tilesetDesc==null) {
                tilesetDesc = runner.getLocalStorageDesc();
            }
        }
        job.states = states;
        job.taskHistory = taskHistories;
        job.localStorageDesc = tilesetDesc;
        return job;
    }

    /**
     * 查询所有投放job
     *
     * @return
     */
    @Override
    public List<DeliveryJob> getDeliveryJobs() {
        List<DeliveryJob> jobs = new ArrayList<>();
        for (Map.Entry<String, DeliveryJobInfo> entry: this.jobInfos.entrySet()) {
            // Each entry is rebuilt through getDeliveryJob, so every listed job shows live runner
            // state.
            jobs.add(this.getDeliveryJob(entry.getKey()));
        }
        return jobs;
    }

    @Override
    public void dispose() {
        for (Map.Entry<String, NodeJobRunner> runnerMap : nodeJobRunners.entrySet()) {
            runnerMap.getValue().dispose();
        }
    }

    /**
     * 加载并启动任务
     */
    private void loadJobs() {
        // When the holder yields null, for example because no jobs were saved, nothing is loaded.
        Map<String, DeliveryJobInfo> jobs = jobInfosHolder.read();
        if (jobs!=null) {
            for (Map.Entry<String, DeliveryJobInfo> jobEntry : jobs.entrySet()) {
                try {
                    String jobId = jobEntry.getKey();
                    DeliveryJobInfo job = jobEntry.getValue();

                    // 定时任务
                    if (job.scheduledTileDeliverySetting!=null && job.scheduledTileDeliverySetting.isAvailable()){
                        this.getScheduledTask().add(job.scheduledTileDeliverySetting, jobId);
                    }

                    // A job saved with null subJobs still loads, with no runners.
                    for (int i = 0; job.subJobs != null && i < job.subJobs.length; i++) {
                        NodeJobInfo nodeJobInfo = job.subJobs[i];
                        XMLObjectHolder<NodeJobState> stateHolder = createStateHolder(nodeJobInfo.id);
                        NodeJobState state = stateHolder.read();
                        // The state saved under the sub-job's own id is read back first and given
                        // to the new runner, so the runner resumes from that state.
                        NodeJobRunner runner = createNodeJobRunner(job, nodeJobInfo, state);
                        // Only a sub-job saved as RUNNING starts again. Stopped or finished
                        // sub-jobs are rebuilt idle.
                        if(state!=null && state.runState == RunState.RUNNING){
                            runner.start();
                        }
                        nodeJobRunners.put(nodeJobInfo.id, runner);
                    }
                    // The job is added only after all of its runners are built. A RuntimeException
                    // skips that one job, logs the message and goes on to the next job.
                    jobInfos.put(jobId, job);
                } catch (RuntimeException e) {
                    logger.error(e.getMessage());
                }
            }
        }
    }

    private NodeJobRunner createNodeJobRunner(DeliveryJobInfo jobInfo, NodeJobInfo nodeJobInfo, NodeJobState nodeJobState){
        DefaultNodeJobRunner runner = null;
        // GDP local storage always uses the GDP runner, whatever the region. Any other storage
        // uses the default runner for a Rectangle region and the polygon runner for every other
        // region type.
        if(jobInfo.localStorageInfo.getType().equals(TileSourceType.GDP)){
            runner = new GDPNodeJobRunner();
        }else{
            if( DeliveryRegionInfo.DeliveryRegionType.Rectangle.equals(nodeJobInfo.region.getType()) )
            {
                runner = new DefaultNodeJobRunner();
            }else
            {
                runner = new PolygonNodeJobRunner();
            }
        }
        // The state store is attached before init, so the runner can persist its state from the
        // start.
        runner.setStateStore(createStateHolder(nodeJobInfo.id));
        runner.init(jobInfo, nodeJobInfo, nodeJobState);
        return runner;
    }

    private XMLObjectHolder<NodeJobState> createStateHolder(String nodeJobId) {
        // For example, sub-job id "abc" gives `config/contentdelivery/abc_state.xml` under the
        // config path.
        File configPath = new File(Tool.getConfigPath(), String.format("%s/%s_state.xml", CONFIG_DIR, nodeJobId));
        return new XMLObjectHolder<>(new XMLObjectHolder.Parameter(configPath.getAbsolutePath(), "State"), NodeJobState.class);
    }

    /**
     * Deletes every file in the config directory whose name starts with the prefix. A sub-job id
     * as prefix matches that sub-job's `<id>_state.xml`.
     */
    private void deleteStateFiles(final String prefix) {
        File directory = new File(Tool.getConfigPath(), CONFIG_DIR);
        File[] stateFiles = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix);
            }
        });
        // listFiles returns null when the directory is missing, and isEmpty treats null like an
        // empty array.
        if (ArrayUtils.isEmpty(stateFiles)) {
            return;
        }
        for (File stateFile : stateFiles) {
            FileUtils.deleteQuietly(stateFile);
        }
    }

    private TileDeliveryScheduledTask getScheduledTask(){
        // Created on first use with this object as owner, so the scheduled task can call back into
        // the start methods.
        if (this.scheduledTask==null){
            this.scheduledTask = new TileDeliveryScheduledTask(this);
        }
        return scheduledTask;
    }
}
