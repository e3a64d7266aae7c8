/*
 * Serves the blank-region statistics of a tile job at one scale, and accepts marks that classify
 * blank regions as invalid, valid or none. The constructor limits operations to GET, PUT and HEAD,
 * then parses scale, fromIndex and toIndex from the URL into fields. getResourceContent and update
 * both pass these fields to the tile master along with the job id. When the query omits scale, it
 * falls back to the reciprocal of the job's first scale denominator.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.BlankRegionInfo;
import com.torrerio.services.components.commontypes.BlankRegionMarkInfo;
import com.torrerio.services.components.commontypes.BlankRegionSummary;
import com.torrerio.services.components.commontypes.BlankTileInfo;
import com.torrerio.services.rest.HttpException;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class BlankRegionsResource extends TileJobResource {
    /**
     * Scale kept as a ratio, so a denominator of 5000 gives 0.0002; it stays 0 when neither the
     * query nor the job supplies one.
     */
    protected double scale;
    protected int fromIndex;
    /**
     * Cleared only when a scale was resolved and the toIndex parameter is missing or empty.
     */
    protected boolean toIndexSet = true;
    protected int toIndex;

    public BlankRegionsResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(this.util.supportedOperations("GET", "PUT", "HEAD"));
        if (this.shouldParseParameters()) {
            this.buildBaseVariableMap();
        }
    }

    private void buildBaseVariableMap() {
        Map parameters = this.getURLParameter();
        String scaleStr = (String) parameters.get("scale");
        String fromIndexStr = (String) parameters.get("fromIndex");
        String toIndexStr = (String) parameters.get("toIndex");
        // An explicit scale wins over the job's value, and a malformed one such as "abc" is
        // rejected with 400 Bad Request.
        if (scaleStr != null && !"".equals(scaleStr)) {
            try {
                this.scale = Double.parseDouble(scaleStr);
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "param  scale is not a legal number", e);
            }
        } else if (this.tileJob != null && this.tileJob.info != null) {
            if (this.tileJob.info.scaleDenominators != null && this.tileJob.info.scaleDenominators.length > 0) {
                this.scale = 1.0D / this.tileJob.info.scaleDenominators[0];
            } else {
                return;
            }
        } else {
            return;
        }

        if (fromIndexStr != null && !"".equals(fromIndexStr)) {
            try {
                this.fromIndex = Integer.parseInt(fromIndexStr);
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "param  fromIndex is not a legal number", e);
            }
        }

        if (toIndexStr != null && !"".equals(toIndexStr)) {
            try {
                this.toIndex = Integer.parseInt(toIndexStr);
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "param  toIndex is not a legal number", e);
            }
        } else {
            this.toIndexSet = false;
        }

    }

    private boolean shouldParseParameters() {
        return true;
    }

    @Override
    public Object getRequestEntityObject() {
        return this.getRequestEntityObject(BlankRegionMarkInfo.class);
    }

    @Override
    public Object getResourceContent() {
        BlankTileInfo blankTileInfo = this.tileMaster.getBlankTileInfos(this.jobId, this.scale, this.fromIndex, this.toIndex);
        if (blankTileInfo != null) {
            // Turns the ratio back into a denominator for the response: scale 0.0002 gives
            // viewScale 5000.
            double viewScale = 1.0D / this.scale;
            return new BlankRegionInfo(blankTileInfo.totalBlankRegionCount, blankTileInfo.invalidCount, blankTileInfo.validCount, blankTileInfo.noneCount, viewScale, blankTileInfo.currentScaleBlankRegionCount);
        } else {
            // When the tile master has no info, the response is an empty summary object rather
            // than an error.
            return new BlankRegionSummary();
        }
    }

    @Override
    public void update(Object entity) {
        // Only a BlankRegionMarkInfo body, the type getRequestEntityObject parses, is applied; any
        // other entity is ignored.
        if (entity instanceof BlankRegionMarkInfo) {
            BlankRegionMarkInfo blankRegionMark = (BlankRegionMarkInfo) entity;
            this.tileMaster.updateBlankRegion(this.jobId, this.scale, blankRegionMark.invalidRegionIds, blankRegionMark.validRegionIds, blankRegionMark.noneRegionIds, blankRegionMark.markedAllInvalid, blankRegionMark.markedAllValid);
        }

    }

    @Override
    public boolean isResourceExist() {
        // The resource counts as missing exactly when the inherited tileJob field is null.
        return this.tileJob != null;
    }
}
