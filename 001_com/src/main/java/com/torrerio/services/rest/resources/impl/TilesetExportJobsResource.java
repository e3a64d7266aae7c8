/*
 * Restlet resource for a tileset's export jobs. GET returns the current export job as a
 * one-element list. POST reads a TilesetExportJobInfo from the body and fills in the source from
 * this tileset. It then deletes any MBTiles file that already has the same derived name in the
 * target output directory and registers the job with storeManager. exportJob, tileSourceInfo,
 * tilesetInfo and storeManager are inherited fields.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.TilesetExportJob;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TilesetExportJobsResource extends TilesetResource {
    public TilesetExportJobsResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("GET", "POST"));
    }

    @Override
    public Object getResourceContent() {
        // Always a one-element list, even when exportJob is null.
        return Arrays.asList(exportJob);
    }

    /**
     * Replaces any source sent by the client with this resource's tile source and tileset name, so
     * the export always reads from the tileset at this URL.
     */
    public void checkRequestEntityObjectValid(Object entityObj) {
        TilesetExportJobInfo info = (TilesetExportJobInfo) entityObj;
        info.sourceTileSourceInfo = tileSourceInfo;
        info.sourceTilesetIdentifier = tilesetInfo.name;
    }

    @Override
    public PostResult createChild(Object childContnet) {
        TilesetExportJobInfo info = (TilesetExportJobInfo) childContnet;
        // Only image metadata is accepted: other metadata types fail this cast, and null metadata
        // gets the explicit error below.
        ImageMetaData metaData = (ImageMetaData) tilesetInfo.metaData;
        if (metaData == null) {
            throw new IllegalArgumentException("only image tileset can be export");
        }

        // The file name is derived from map name, status hash, tile size, format and transparency,
        // so a repeated export with equal settings targets the same file.
        String mbtiles = MBTilesUtil.getMbtilesNameFromMetadata(metaData.mapName,
                metaData.mapStatusHashCode, metaData.tileWidth, metaData.tileHeight,
                metaData.tileFormat.name(), metaData.transparent, false);
        // The target must be an SMTiles tile source; any other type fails this cast.
        String output = ((SMTilesTileSourceInfo)info.targetTileSourceInfo).getOutputPath();
        File mbtilesFile = new File(output, mbtiles);
        // An old file is removed so the new export does not mix with it; if it cannot be deleted,
        // null is returned and no job is added.
        if (mbtilesFile.exists() && !mbtilesFile.delete()) {
            return null;
        }

        TilesetExportJob job = storeManager.addExportJob(info);
        PostResult result = new PostResult();

        result.childContent = job;
        result.childID = job.id;
        // For example, remaining URL ".../exportjobs" and job id "7" give ".../exportjobs/7".
        result.childUrl = this.getRemainingURL() + "/" + job.id;

        return result;
    }

    @Override
    public Object getRequestEntityObject() {
        return super.getRequestEntityObject(TilesetExportJobInfo.class);
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        Map<String, Object> result = super.getCustomVariableMap();
        result.put("defaultMbtilesOutput", new File(Tool.getApplicationPath("output")
                + "/sqlite").getAbsolutePath());
        // These defaults keep the template renderable when no tileset was resolved.
        result.put("scaleDenominators", tilesetInfo == null ? new double[]{} : tilesetInfo.metaData.scaleDenominators);
        result.put("bounds", tilesetInfo == null ? new Rectangle2D() : tilesetInfo.metaData.bounds);
        result.put("tilesetName", tilesetInfo == null ? "" : tilesetInfo.name);
        return result;
    }
}
