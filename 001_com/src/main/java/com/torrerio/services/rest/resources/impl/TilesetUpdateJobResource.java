/*
 * Restlet resource for one export job, addressed by the jobID request attribute. The constructor
 * looks the job up among storeManager's jobs after stripping any extension from the id. GET
 * returns a copy whose info is wrapped with details of the source and target tilesets. DELETE
 * removes the job from the store manager. isResourceExist reports whether the lookup found a job.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.tilesource.TileStoreManager;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.TilesetExportJob;
import com.torrerio.services.tilesource.TilesetGetter;
import com.torrerio.services.tilesource.TilesetInfo;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TilesetUpdateJobResource extends ManagerResourceBase {

    private static final String JOB_ID_KEY = "jobID";
    private static final char EXTENSION_SEPARATOR = '.';

    /**
     * Stays null when no stored job has the requested id.
     */
    private TilesetExportJob exportJob = null;
    private TileStoreManager storeManager;

    public TilesetUpdateJobResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "DELETE"));

        // Looking the job up in the constructor lets isResourceExist answer before any content or
        // delete call.
        loadExportJob(request);
    }

    @Override
    public Object getResourceContent() {
        // A new object is built so that wrapping the info does not replace the info of the stored
        // job. Like doDelete, this assumes a job was found.
        TilesetExportJob jobToReturn = new TilesetExportJob();
        jobToReturn.id = exportJob.id;
        jobToReturn.state = exportJob.state;
        jobToReturn.info = new TilesetExportJobInfoWrapper(exportJob.info);

        return jobToReturn;
    }

    @Override
    public void doDelete() {
        storeManager.deleteExportJob(exportJob.id);
    }

    @Override
    public boolean isResourceExist() {
        return (exportJob != null);
    }

    private void loadExportJob(Request request) {
        storeManager = util.getTileStoreManager();
        String id = request.getAttributes().get(TilesetUpdateJobResource.JOB_ID_KEY).toString();
        // Only the last extension is stripped: "42.json" becomes "42", and "a.b.json" becomes
        // "a.b".
        int lastDot = id.lastIndexOf(EXTENSION_SEPARATOR);
        if (lastDot >= 0) {
            id = id.substring(0, lastDot);
        }

        // Linear scan in which the first job with an equal id wins; if nothing matches, exportJob
        // stays null.
        List<TilesetExportJob> jobs = storeManager.getExportJobs();
        for (TilesetExportJob job : jobs) {
            if (id.equals(job.id)) {
                exportJob = job;
                return;
            }
        }
    }

    /**
     * Copies the job info and adds the name, metadata, versions and description of both the source
     * and target tilesets. Each lookup uses its own getter, which is disposed in a finally block.
     * A tileset that is not found leaves its two fields null.
     */
    public static class TilesetExportJobInfoWrapper extends TilesetExportJobInfo {
        public TilesetExportJobInfoWrapper(TilesetExportJobInfo info) {
            super(info);

            TilesetGetter getter = null;
            try {
                getter = new TilesetGetter(info.sourceTileSourceInfo);
                Tileset tileset = getter.getTileset(info.sourceTilesetIdentifier);
                if (tileset != null) {
                    this.sourceTilesetInfo = new TilesetInfo(tileset.getName(), tileset.getMetaData(),
                            tileset.getVersions());
                    this.sourceTilesetDesc = tileset.getTilesetDesc();
                }

            } finally {
                if (getter != null) {
                    getter.dispose();
                }
            }

            // Reset so that, if creating the second getter throws, the finally block does not
            // dispose the first getter again.
            getter = null;
            try {
                getter = new TilesetGetter(info.targetTileSourceInfo);
                Tileset tileset = getter.getTileset(info.targetTilesetIdentifier);
                if (tileset != null) {
                    this.targetTilesetInfo = new TilesetInfo(tileset.getName(), tileset.getMetaData(),
                            tileset.getVersions());
                    this.targetTilesetDesc = tileset.getTilesetDesc();
                }
            } finally {
                if (getter != null) {
                    getter.dispose();
                }
            }
        }

        public TilesetInfo sourceTilesetInfo;
        public TilesetInfo targetTilesetInfo;
        public TilesetDesc sourceTilesetDesc;
        public TilesetDesc targetTilesetDesc;
    }
}
