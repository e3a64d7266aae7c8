/*
 * Static helpers for vector tilesets: one points every style source at the map's tile feature URL,
 * and the other finds a common power-of-ten exponent for two resolutions.
 */
package com.torrerio.services.tilesource.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

final class MVTTilesetUtil {

    private static ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
    private static LocLogger logger = LogUtil.getLocLogger(MVTFilesTileset.class, resourceManager);

    /**
     * The {rootPath} and {bbox-epsg-3857} placeholders stay literal. Map "China" at 256 by 256
     * gives
     * ".../maps/China/tileFeature.mvt?returnAttributes=true&width=256&height=256&viewBounds={bbox-epsg-3857}".
     * Each non-null source has its "tiles" replaced, and any exception is only logged and ends the
     * loop.
     */
    static void addTileUrls(JSONObject sourcesJson, String mapName, int tileWidth, int tileHeight) {
        try {
            String urlTemplate = StringUtils.join("{rootPath}/maps/", mapName, "/tileFeature.mvt" +
                            "?returnAttributes=true&width=", tileWidth, "&height=", tileHeight, "&viewBounds={bbox-epsg-3857}");
            for (String key : sourcesJson.keySet()) {
                Object valueObject = sourcesJson.get(key);
                if (valueObject == null) {
                    continue;
                }
                JSONObject value = (JSONObject) valueObject;
                JSONArray tiles = new JSONArray();
                tiles.add(urlTemplate);
                value.put("tiles", tiles);
            }
        } catch (Exception e) {
            logger.warn("", e);
        }
    }

    /**
     * Takes the floor of log10 of each value and keeps the smaller. For example, 0.05 gives -2 and
     * 3 gives 0, so the result is -2.
     */
    public static int getMinExponent(double xResolution, double yResolution) {
        return (int) Math.min(Math.floor(Math.log10(xResolution)), Math.floor(Math.log10(yResolution)));
    }
}
