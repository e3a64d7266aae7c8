/*
 * Extends TileMaster with a precache job lifecycle keyed by a job ID string: jobs are created from
 * PrecacheJobInfo, read back as PrecacheJob views, and driven through BuildState changes, deletion
 * and restarts.
 */
package com.torrerio.iexpress.web.precache;

import com.torrerio.iexpress.web.commontypes.PrecacheJob;
import com.torrerio.iexpress.web.commontypes.PrecacheJobInfo;
import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.BuildState;

import java.util.List;

public interface Precache extends TileMaster{
    
    PrecacheJob addPrecacheJob(PrecacheJobInfo jobInfo);
    
    PrecacheJob getPrecacheJob(String jobID);
    
    List<PrecacheJob> getAllPrecacheJobs();
    
    void updatePrecacheJobState(String jobID, BuildState runState);
    
    void deletePrecacheJob(String jobID);

    void restartPrecacheJob(String jobID);
}
