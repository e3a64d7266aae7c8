/*
 * Exposes tile workers over REST: GET returns the states of all workers from the tile master, and
 * POST submits a tiling job described by a JobInfo. Before the job is added, checkJobInfo rejects
 * a missing job or map name and defaults the storage to Hazelcast. After it is added, the map
 * component named by the job's data connection string is updated with the job info unless the
 * storage type is UGCV5.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.components.commontypes.TileJob;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;

import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class TileWorkerStatesResource extends ManagerResourceBase {

    /**
     * Logger for the update failure in createChild, set up with the default locale.
     */
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private LocLogger logger = loggerFactory.getLocLogger(this.getClass());

    public TileWorkerStatesResource(Context context, Request request,
                                    Response response) {
        super(context, request, response);
        setSupportedOperations(this.util.supportedOperations("POST", "GET", "HEAD"));
    }

    @Override
    public final Object getResourceContent() {
        return this.util.getTileMaster().getWorkerStates();
    }

    @Override
    public PostResult createChild(Object requestBusinessRepresentation) {
        JobInfo jobInfo = (JobInfo) requestBusinessRepresentation;
        TileMaster tileMaster = this.util.getTileMaster();

        String storageComponentName = jobInfo.dataConnectionString;

        // Must run before the storeConfig type is read below, since it fills in a Hazelcast
        // storeConfig when none was sent.
        checkJobInfo(jobInfo);
        TileJob job = tileMaster.addJob(jobInfo);

        // A failed component config update is logged at debug level and does not fail the request;
        // the job stays added and its id is still returned.
        try {
            if (!jobInfo.storeConfig.getType().equals(TileSourceType.UGCV5)) {
                this.util.getMapComponentHelper().updateComponentConfig(storageComponentName, job.info, true);
            }
        } catch (Exception e) {
            logger.debug("update component config failed.Please update config manually to use cache:" + storageComponentName, e);
        }

        PostResult result = new PostResult();
        // The result carries the job id, the job object itself, and a child URL made of the
        // remaining URL, "/" and the job id.
        result.childID = job.id;
        result.customResult = job;
        result.childUrl = new StringBuffer().append(getRemainingURL()).append("/").append(job.id).toString();
        return result;
    }

    private void checkJobInfo(JobInfo jobInfo) {
        if (jobInfo == null) {
            throw new IllegalArgumentException();
        }

        if (jobInfo.mapName == null) {
            throw new IllegalArgumentException("mapName is necessary");
        }

        if (jobInfo.storeConfig == null) {
            jobInfo.storeConfig = new TileSourceInfo(TileSourceType.Hazelcast);
        }

    }

    public void checkRequestEntityObjectValid(Object requestEntity) {

    }

    @Override
    public Object getRequestEntityObject() {
        // The request body is converted into a JobInfo by the shared util.
        return util.getRequestEntityObject(this, JobInfo.class);
    }
}
