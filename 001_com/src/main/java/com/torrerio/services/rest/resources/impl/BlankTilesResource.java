/*
 * Returns the blank-tile details of a tile job at one scale over an index range. It reads the job
 * id from the path and the scale and range from the query, and the TileMaster is injected through
 * the constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.BlankTileInfo;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;

public class BlankTilesResource extends JaxrsResourceBase {

    private TileMaster tileMaster;

    public BlankTilesResource(TileMaster tileMaster) {
        this.tileMaster = tileMaster;
    }

    @GET
    public BlankTileInfo getBlankTiles(@PathParam("id") String jobId, @QueryParam("scale") double scale,
                                       @QueryParam("fromIndex") int fromIndex, @QueryParam("toIndex") int toIndex) {

        if (tileMaster == null) {
            throw new IllegalStateException("tileMaster is not initialized");
        }

        BlankTileInfo info = tileMaster.getBlankTileInfos(jobId, scale, fromIndex, toIndex);
        // A null result becomes an empty BlankTileInfo, so the response body is never null.
        if (info == null) {
            info = new BlankTileInfo();
        }
        return info;
    }
}
