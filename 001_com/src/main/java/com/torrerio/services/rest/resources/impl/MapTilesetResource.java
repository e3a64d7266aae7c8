/*
 * Serves a single tileset of a map, using the map name and utility inherited from the tilesets
 * resource. The constructor finds the tileset named in the request among the map's tilesets, and
 * both existence and content come from that one lookup.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.tilesource.TilesetInfo;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class MapTilesetResource extends MapTilesetsResource {
    private static final String TILESET_ID_KEY = "tilesetId";
    private String tilesetId;
    private TilesetInfo tilesetInfo;

    public MapTilesetResource(Context context, Request request, Response response) {
        super(context, request, response);
        initialize(request);
    }

    /**
     * The extension after the last dot is cut, so "base.v2.json" gives "base.v2". The first
     * tileset with an equal name is kept; with no tileset array or no match, tilesetInfo stays
     * null and the resource reports itself as absent.
     */
    private void initialize(Request request) {
        tilesetId = (String) request.getAttributes().get(TILESET_ID_KEY);
        if (tilesetId.indexOf('.') != -1) {
            tilesetId = tilesetId.substring(0, tilesetId.lastIndexOf('.'));
        }
        TilesetInfo[] tilesets = mappingUtil.getMapTilesetInfos(mapName);
        if (tilesets == null) {
            return;
        }
        for (TilesetInfo tilesetInfo : tilesets) {
            if (tilesetInfo == null || tilesetInfo.name == null) {
                continue;
            }
            if (tilesetInfo.name.equals(tilesetId)) {
                this.tilesetInfo = tilesetInfo;
                return;
            }
        }

    }

    @Override
    public boolean isResourceExist() {
        return tilesetInfo != null;
    }

    @Override
    public Object getResourceContent() {
        return tilesetInfo;
    }
}
