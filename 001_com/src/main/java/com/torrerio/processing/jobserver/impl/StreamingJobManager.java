/*
 * Submits streaming jobs to Spark and keeps the runners of launched jobs in a concurrent map keyed
 * by job ID. addJobSync copies and validates the setting, checks that the Spark master is
 * reachable, builds a runner through the factory and launches it. It registers the runner only
 * after that, so jobs that fail to launch are never tracked. jobs lists tracked runners,
 * optionally filtered on their setting. killJob stops and removes runners whose job ID matches,
 * and dispose releases and forgets every runner.
 */
package com.torrerio.processing.jobserver.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.processing.jobserver.JobRunnerFactory;
import com.torrerio.services.cluster.api.JarManager;
import com.torrerio.services.cluster.api.JobManager;
import com.torrerio.services.cluster.api.JobRunner;
import com.torrerio.services.cluster.api.JobSettingSelecter;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.components.commontypes.SparkJobInfo;
import com.torrerio.services.components.commontypes.SparkJobSetting;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * 流计算任务管理实现类
 */
public class StreamingJobManager implements JobManager {

    /**
     * Default filter for jobs when no selector is given; it lets every runner through.
     */
    private static JobSettingSelecter acceptAllSelector = spark -> true;

    private JobRunnerFactory runnerFactory;

    /**
     * Keyed by the job ID each runner produced at launch; being concurrent lets listing, killing
     * and adding overlap.
     */
    private ConcurrentMap<String, JobRunner> runners = Maps.newConcurrentMap();

    private SparkServerManager sparkServerManager;


    /**
     * Passes no YARN config directory, so the runners submit to masterAdress as given.
     */
    public StreamingJobManager(String sparkHome, String masterAdress, JarManager helper, SparkServerManager serverManager) {
        this.runnerFactory = new StreamingJobRunnerFactory(sparkHome, masterAdress, null, helper);
        this.sparkServerManager = serverManager;
    }

    public StreamingJobManager(String sparkHome, String masterAdress, String configDirOfYarn, JarManager helper, SparkServerManager serverManager) {
        this.runnerFactory = new StreamingJobRunnerFactory(sparkHome, masterAdress, configDirOfYarn, helper);
        this.sparkServerManager = serverManager;
    }

    public List<SparkJobInfo> jobs() {
        return jobs(null);
    }

    @Override
    public SparkJobInfo addJobSync(SparkJobSetting setting) {
        // Works on a copy, so later changes to the caller's setting do not reach the launched job.
        SparkJobSetting settingCopy = checkSetting(setting);
        //只有在可以连接上spark的时候才进行调用
        if (!sparkServerManager.isSparkMasterAvaliable()){
            throw new IllegalStateException("failed to connection to spark!");
        }
        // The factory attaches the application's jar list from the JarManager to the new runner.
        JobRunner jobRunner = runnerFactory.newJobRunner(settingCopy);
        if (!jobRunner.lanuch()){
            throw new IllegalStateException("failed to lanuched job to spark!");
        }
        // The runner has an ID only after a successful launch; that ID becomes the map key.
        String jobID = jobRunner.getJobID();
        SparkJobInfo jobInfo = new SparkJobInfo().id(jobID).setting(settingCopy);
        jobInfo.state(jobRunner.state());
        jobInfo.id = jobRunner.getJobID();

        this.addJobRunner(jobID, jobRunner);
        return jobInfo;
    }

    public String addJobAsync(SparkJobSetting gridJobSetting) {
        return null;
    }

    public boolean pauseJob(String jobId) {
        return false;
    }

    public boolean deleteJob(String jobId) {
        return false;
    }

    @Override
    public void dispose() {
        if (runners != null && runners.size() != 0) {
            runners.values().stream().forEach(runner -> runner.dispose());
            runners.clear();
        }
    }

    public List<SparkJobInfo> jobs(JobSettingSelecter selecter) {
        if (runners == null || runners.size() == 0) {
            return Lists.newArrayList();
        }
        // A null selector falls back to accepting all runners.
        JobSettingSelecter jobSettingSelecter = selecter == null ? acceptAllSelector : selecter;
        // Each runner becomes a fresh SparkJobInfo carrying the state snapshot returned by state()
        // at the time of the call.
        return runners.entrySet().stream().map(kv -> kv.getValue()).
                filter(f -> jobSettingSelecter == null ? true : jobSettingSelecter.select(f.getSetting()))
                .map(m -> new SparkJobInfo().id(m.getJobID()).state(m.state()).setting(m.getSetting())).collect(Collectors.toList());
    }

    @Override
    public void killJob(String appid) {
        if(runners != null && runners.size() >0) {
            for(Map.Entry<String,JobRunner> entry : runners.entrySet()) {
                // Matches on the runner's own job ID rather than the map key; the two are equal
                // for runners added through addJobSync. The two-argument remove drops the entry
                // only if it still maps to this runner, and the concurrent map's iterator
                // tolerates removal during the loop.
                if(entry.getValue().getJobID().equals(appid)) {
                    JobRunner jobRunner = entry.getValue();
                    jobRunner.kill();
                    runners.remove(entry.getKey(),jobRunner);
                }
            }
        }
    }

    protected void addJobRunner(String runnerId, JobRunner runner) {
        this.runners.put(runnerId, runner);
    }

    protected void setJobRunnerFactory(JobRunnerFactory jobRunnerFactory) {
        this.runnerFactory = jobRunnerFactory;
    }

    /**
     * A null setting fails at copy with NullPointerException. A null or empty appName or mainClass
     * throws IllegalArgumentException.
     */
    protected SparkJobSetting checkSetting(SparkJobSetting setting) {
        SparkJobSetting settingCopy = setting.copy();
        if (StringUtils.isEmpty(settingCopy.appName)) {
            throw new IllegalArgumentException("appName is necessary");
        }
        if (StringUtils.isEmpty(settingCopy.mainClass)) {
            throw new IllegalArgumentException("mainClass is necessary");
        }

        return settingCopy;
    }
}
