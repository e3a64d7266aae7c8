/*
 * Runs precache jobs on the tile master and ties each one to an optional schedule held by a
 * PrecacheScheduledInfoManager. A job without a schedule starts at once, while a scheduled one is
 * registered with the manager and left for its trigger to restart. When a job's last task is
 * reported done, a result with counts and timing is appended to that job's schedule history. Reads
 * return PrecacheJob views, and a scheduled job that has finished or never ran is shown with a
 * fresh WAITTING state.
 */
package com.torrerio.iexpress.web.precache.impl;

import com.torrerio.iexpress.web.commontypes.PrecacheJob;
import com.torrerio.iexpress.web.commontypes.PrecacheJobInfo;
import com.torrerio.iexpress.web.commontypes.PrecacheScheduledInfo;
import com.torrerio.iexpress.web.precache.Precache;
import com.torrerio.iexpress.web.precache.PrecacheScheduledInfoManager;
import com.torrerio.services.components.JobRunner;
import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobState;
import com.torrerio.services.components.commontypes.TileJob;
import com.torrerio.services.components.commontypes.TileScaleInfo;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.impl.DefaultTileMaster;
import com.torrerio.services.geocdn.tiledelivery.TileScheduledResult;

import java.util.ArrayList;
import java.util.List;

public class DefaultPrecache extends DefaultTileMaster implements Precache{
    /**
     * Built during field initialization with this instance; its constructor already loads saved
     * schedules and registers their triggers against this object.
     */
    private PrecacheScheduledInfoManager scheduledInfoManager = new DefaultPrecacheScheduledInfoManager(this);
    
    @Override
    protected TileJob addJob(JobBuildConfig jobInfo, final JobState state){
        // Complete means a restored state whose completed count equals its total, e.g. 500 of 500
        // tiles; a null state is never complete.
        boolean isComplete = state != null && state.completed == state.total;
        // Appends the literal text (analystblanktrue) to the custom parameter on every call.
        jobInfo.cutomParameter = jobInfo.cutomParameter
                +"(analystblank"+"true"+")";
        if (state != null && isComplete) {
            //任务已经完成则直接标记为完成状态。
            state.runState = BuildState.COMPLETED;
        }
        JobRunner jobRunner = initJobRunner(jobInfo, state, isComplete);
        // Only a state still marked BUILDING is started again; COMPLETED, null and other states
        // are left as they are.
        if (state != null && BuildState.BUILDING.equals(state.runState)) {
            startJob(jobInfo.jobId);
        }
        return initTileJob(jobInfo, jobRunner);
    }
    
    @Override
    public boolean notifyTaskCompleted(String jobId, String taskId, String matrixId, TileTaskBuildResult result){
        // A false result from the base class is passed on unchanged and skips all schedule
        // handling.
        boolean ret = super.notifyTaskCompleted(jobId,taskId,matrixId,result);
        if(!ret){
            return false;
        }
        TileJob job = getTileJob(jobId);
        // Nothing is recorded before the last task: 99 of 100 done returns true with no history,
        // while 100 of 100 records the run.
        if(job.state.completed < job.state.total){
            return true;
        }
        PrecacheScheduledInfo scheduledInfo = scheduledInfoManager.get(jobId);
        // Jobs added without a schedule have no entry, so nothing is recorded for them.
        if(scheduledInfo == null){
            return true;
        }
        TileScheduledResult result1 = new TileScheduledResult();
        result1.completed = job.state.completed;
        result1.elapsedTime = job.state.elapsedTime;
        result1.startTime = job.state.startTime;
        result1.total = job.state.total;
        scheduledInfoManager.addHistory(jobId,result1);
        return true;
    }
    
    /**
     * Replaces the manager used by every later lookup, add, history write and delete; the one
     * built at field initialization has already loaded its files and registered its triggers.
     */
    public void setScheduledInfoManager(PrecacheScheduledInfoManager posiManager){
    	this.scheduledInfoManager = posiManager;
    }
    
    @Override
    public PrecacheJob addPrecacheJob(PrecacheJobInfo jobInfo) {
        if(jobInfo.scheduledSetting != null){
            // Rejected before any job is created, so an unusable setting leaves no job behind.
            if(jobInfo.scheduledSetting.isAvailable() == false){
                throw new IllegalArgumentException("scheduledSetting is not available");
            }
            // Scheduled jobs are not started here; the trigger registered through the manager
            // restarts them at the set time.
            TileJob job = addJob(jobInfo);
            PrecacheScheduledInfo info = new PrecacheScheduledInfo(jobInfo.scheduledSetting);
            this.scheduledInfoManager.add(job.id,info);
            return new PrecacheJob(job.id, job.info, job.state, job.targetTilesetInfo, info);
        }
        TileJob job = addJob(jobInfo);
        startJob(job.id);
        return new PrecacheJob(job.id, job.info, job.state, job.targetTilesetInfo, null);
    }
    
    private boolean isRestartable(TileJob job, PrecacheScheduledInfo psi){
        // A job is restartable only with an available schedule, a state, and either no run state
        // or all tasks done; 50 of 50 completed qualifies, 20 of 50 does not.
        if(psi == null || psi.scheduledSetting.isAvailable() == false){
            return false;
        }
        if(job.state == null){
            return false;
        }
        if (job.state.runState == null) {
            return true;
        }
        if (job.state.completed == job.state.total) {
            return true;
        }
        return false;
    }
    
    private PrecacheJob toPrecacheJob(TileJob job, PrecacheScheduledInfo psi){
        if(!isRestartable(job, psi)){
            return new PrecacheJob(job.id, job.info, job.state, job.targetTilesetInfo, psi);
        }
        // Builds a new state instead of editing the stored one, so the job itself keeps its
        // counts; completed and timing fields are left unset.
        JobState state = new JobState();
        state.runState = BuildState.WAITTING;
        state.total = job.state.total;
        state.scaleConfigs = job.state.scaleConfigs;
        List<TileScaleInfo> scaleInfos = new ArrayList<>();
        // Each scale info is copied field by field, carrying matrixes, scaleDenominator, total and
        // totalMatrix and leaving any other fields unset.
        for(TileScaleInfo tsi : job.state.scaleInfos){
            TileScaleInfo scaleInfo = new TileScaleInfo();
            scaleInfo.matrixes = tsi.matrixes;
            scaleInfo.scaleDenominator = tsi.scaleDenominator;
            scaleInfo.total = tsi.total;
            scaleInfo.totalMatrix = tsi.totalMatrix;
            scaleInfos.add(scaleInfo);
        }
        state.scaleInfos = scaleInfos.toArray(new TileScaleInfo[scaleInfos.size()]);
        return new PrecacheJob(job.id, job.info, state, job.targetTilesetInfo, psi);
    }

    @Override
    public PrecacheJob getPrecacheJob(String jobID) {
        TileJob job = getTileJob(jobID);
        if(job == null){
            return null;
        }
        return toPrecacheJob(job, scheduledInfoManager.get(jobID));
    }

    @Override
    public List<PrecacheJob> getAllPrecacheJobs() {
        List<PrecacheJob> result = new ArrayList<>();
        List<TileJob> jobs = getTileJobs();
        for(TileJob job : jobs){
            result.add(toPrecacheJob(job, scheduledInfoManager.get(job.id)));
        }
        return result;
    }

    @Override
    public void updatePrecacheJobState(String jobID, BuildState runState) {
        // Only BUILDING and STOPPED are acted on; any other state, including null, is ignored.
        if(BuildState.BUILDING.equals(runState)){
            this.startJob(jobID);
        }else if(BuildState.STOPPED.equals(runState)){
            this.stopJob(jobID);
        }
    }

    @Override
    public void deletePrecacheJob(String jobID){
        // The job is deleted before its schedule, and removing the schedule drops the trigger, the
        // saved file and the cached entry.
        deleteJob(jobID);
        scheduledInfoManager.remove(jobID);
    }

    @Override
    public void restartPrecacheJob(String jobID){
        restart(jobID);
    }
}
