/*
 * Builds a tileset description for GET and HEAD from the storageID and tilesetID path attributes,
 * and finds the most recently started export job for that tileset. The tile source is borrowed
 * from a TileSourceContainer and handed back through remove on every path that gets a source. The
 * container is the one stored in the request attributes under TILESOURCECONTAINER_REQUEST_KEY, or
 * otherwise the shared instance. getCustomVariableMap then exposes the job id, storage id and
 * source type. For FastDFS or MongoDB image tilesets it also adds an MBTiles URI.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.TileStoreManager;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetExportJob;
import com.torrerio.services.tilesource.TilesetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Reference;

public class TilesetResource extends ManagerResourceBase {

    public TilesetResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD"));

        // Must run first, because findLatestExportJob compares jobs against the tilesetInfo and
        // tileSourceInfo filled in here.
        buildBaseVariableMap();
        // storeManager has to be set before findLatestExportJob, which reads export jobs from it.
        storeManager = util.getTileStoreManager();
        exportJob = findLatestExportJob();
    }

    private void buildBaseVariableMap() {
        storageId = getID(getRequest(), "storageID");
        String tilesetId = getID(getRequest(), "tilesetID");
        TileSourceContainer tileSourceContainer = getTileSourceContainer(getRequest());

        TileSource tileSource = tileSourceContainer.get(storageId, this);
        tileSourceInfo = tileSource.getTileSourceInfo();
        Tileset tileset = tileSource.getTileset(tilesetId);
        // An unknown tileset leaves tilesetInfo null, so isResourceExist reports false and no job
        // can match. The source is still returned to the container.
        if (tileset == null) {
            tileSourceContainer.remove(tileSource, this);
            return;
        }

        tilesetInfo = new TilesetInfo();
        tilesetInfo.name = tileset.getName();
        tilesetInfo.metaData = tileset.getMetaData();
        List<TileVersion> versions = tileset.getVersions();
        // A null or empty version list leaves tileVersions unset instead of storing an empty
        // array.
        if (versions != null && versions.size() > 0) {
            tilesetInfo.tileVersions = versions.toArray(new TileVersion[versions.size()]);
        }
        tileSourceContainer.remove(tileSource, this);
    }

    private TileSourceContainer getTileSourceContainer(Request request) {
        // The instanceof test also covers a missing attribute, since null is never an instance.
        if (request.getAttributes().get(TILESOURCECONTAINER_REQUEST_KEY) instanceof TileSourceContainer) {
            return (TileSourceContainer) request.getAttributes().get(TILESOURCECONTAINER_REQUEST_KEY);
        }
        return TileSourceContainer.getInstance();
    }

    @Override
    public Object getResourceContent() {
        return tilesetInfo;
    }

    public static final String TILESOURCECONTAINER_REQUEST_KEY = "tileSourceContainer";

    /**
     * Cuts the attribute at its first dot to drop an extension, then URL-decodes it as UTF-8, so
     * "my%20set.png" becomes "my set". The cut happens before decoding, so a dot encoded as %2E
     * survives into the result.
     */
    protected static String getID(Request request, String key) {
        String uriFileName = request.getAttributes().get(key).toString();
        int point = uriFileName.indexOf('.');
        if (point != -1) {
            uriFileName = uriFileName.substring(0, point);
        }
        return Reference.decode(uriFileName, CharacterSet.UTF_8);
    }

    /**
     * 查找最新创建的输出任务（与storageId和tilesetId ）
     */
    private TilesetExportJob findLatestExportJob() {
        List<TilesetExportJob> jobs = storeManager.getExportJobs();
        List<TilesetExportJob> completedJobs = new ArrayList<>();

        for (TilesetExportJob job : jobs) {
            // If tilesetInfo or its name is null, every job is skipped and the method returns
            // null.
            if (job == null || job.info == null || job.info.sourceTilesetIdentifier == null
                    || tilesetInfo == null || tilesetInfo.name == null) {
                continue;
            }
            // A job matches when its source tileset identifier equals the tileset name and its
            // source info equals this storage's info. The job's state is not checked here.
            if (tilesetInfo.name.equals(job.info.sourceTilesetIdentifier)
                    && (tileSourceInfo.equals(job.info.sourceTileSourceInfo))) {
                completedJobs.add(job);
            }
        }

        if (completedJobs.size() != 0) {
            long latestTime = completedJobs.get(0).state.startTime;
            TilesetExportJob result = completedJobs.get(0);
            // Strict less-than keeps the earlier-listed job on ties. For example, start times 5,
            // 9, 9 select the job at index 1.
            for (int i = 1; i < completedJobs.size(); i++) {
                if (latestTime < completedJobs.get(i).state.startTime) {
                    result = completedJobs.get(i);
                    latestTime = completedJobs.get(i).state.startTime;
                }
            }
            return result;
        }
        return null;
    }

    TileSourceInfo tileSourceInfo;
    TilesetInfo tilesetInfo;
    String storageId;
    TileStoreManager storeManager;
    TilesetExportJob exportJob;

    @Override
    public boolean isResourceExist() {
        return tilesetInfo != null;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> result = super.getCustomVariableMap();
        // With no matching job, an empty string is stored rather than null, and the same value
        // goes into mbtilesUri.
        String exportJobId = exportJob == null ? "" : exportJob.id;
        result.put("exportJobId", exportJobId);
        result.put("storageID", storageId);

        // Only FastDFS and MongoDB sources whose metadata is ImageMetaData get an MBTiles link.
        // The file name is derived from the map name, status hash, tile size, format and
        // transparency.
        if ((tileSourceInfo.getType()
                .equals(TileSourceType.FastDFS)
                || tileSourceInfo.getType()
                .equals(TileSourceType.MongoDB))
                && tilesetInfo.metaData instanceof ImageMetaData) {
            ImageMetaData metaData = (ImageMetaData) tilesetInfo.metaData;

            String mbtiles = MBTilesUtil.getMbtilesNameFromMetadata(metaData.mapName,
                    metaData.mapStatusHashCode, tilesetInfo.metaData.tileWidth, metaData.tileHeight,
                    metaData.tileFormat.name(), metaData.transparent, false);

            // Appends "/exportjobs/", the job id and the MBTiles name to the resource's remaining
            // URL.
            result.put("mbtilesUri", this.getRemainingURL() + "/exportjobs/" + exportJobId + "/" + mbtiles);
        }
        result.put("tileSourceType", tileSourceInfo.getType());
        return result;
    }

}
