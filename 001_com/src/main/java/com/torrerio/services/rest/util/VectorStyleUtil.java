/*
 * Rewrites a vector-tile style JSON object in place so that its sprite, glyphs and source tile
 * URLs point at this service, and can add projection and extent data to each source. URLs come
 * from spritePath, pbfPath and mvtPath when they are non-blank, otherwise from templates built on
 * rootPath, mapName and the source key. The Map component supplies the sprite names and, for each
 * source, its coordinate system and projection extent. computeExtent turns that extent into WGS
 * 1984 values through the coordinate conversion tools. Any failure inside correctMVTStyle is
 * reported as an HTTP 500 error.
 */
package com.torrerio.services.rest.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

/**
 * 矢量瓦片相关工具类
 */
public class VectorStyleUtil {
    private static final String SOURCES_KEY = "sources";
    private static final String SPRITE_KEY = "sprite";
    private static final String GLYPHS_KEY = "glyphs";
    private static final String TILES_KEY = "tiles";

    private Map mapComponent;
    private String mapName;
    private String spritePath;
    private String pbfPath;
    private String mvtPath;
    private String rootPath;

    /**
     * Per-source data attached when extendedTileJson is set: projection as "EPSG:" plus the code,
     * and extent as left, bottom, right, top.
     */
    private class Extension {
        public String projection;
        public double[] extent;
    }

    public VectorStyleUtil() {

    }

    /**
     * Sets rootPath but leaves the sprite, glyph and tile paths null, so correctMVTStyle uses
     * rootPath-based URLs unless setters supply them.
     */
    public VectorStyleUtil(String mapName, String rootPath, Map mapComponent) {
        this.mapName = mapName;
        this.rootPath = rootPath;
        this.mapComponent = mapComponent;
    }

    /**
     * Leaves rootPath null; StringUtils.join renders null elements as empty strings, so any
     * fallback URL then starts with "/maps/".
     */
    public VectorStyleUtil(String mapName, Map mapComponent, String spritePath, String pbfPath,
                           String mvtPath) {
        this.mapName = mapName;
        this.mapComponent = mapComponent;
        this.spritePath = spritePath;
        this.pbfPath = pbfPath;
        this.mvtPath = mvtPath;
    }


    /**
     * Changes mvtStyleJsonObj in place, and a null object is ignored. mapComponent and mapName
     * must be set, because the sprite list is fetched before anything else.
     */
    public void correctMVTStyle(JSONObject mvtStyleJsonObj, boolean extendedTileJson) {
        if (null == mvtStyleJsonObj) {
            return;
        }
        try {
            String sprites[] = mapComponent.listMVTSprites(mapName);
            // With sprites and no spritePath, the URL is built under rootPath from the first
            // sprite name. With both, it is spritePath plus the first name. With no sprites, the
            // key is removed whatever spritePath holds.
            if (ArrayUtils.isNotEmpty(sprites) && !StringUtils.isNotBlank(spritePath)) {
                mvtStyleJsonObj.put(SPRITE_KEY,
                        StringUtils.join(new String[]{rootPath, "/maps/", mapName, "/tilefeature/mvtsprites/", sprites[0]}));
            } else if (StringUtils.isNoneBlank(spritePath) && ArrayUtils.isNotEmpty(sprites)) {
                mvtStyleJsonObj.put(SPRITE_KEY, spritePath + sprites[0]);
            } else {
                mvtStyleJsonObj.remove(SPRITE_KEY);
            }
            // A non-blank pbfPath replaces glyphs; otherwise a rootPath template keeps the
            // {fontstack} and {range} placeholders unfilled.
            if (StringUtils.isNoneBlank(pbfPath)) {
                mvtStyleJsonObj.put(GLYPHS_KEY, pbfPath);
            } else {
                mvtStyleJsonObj.put(GLYPHS_KEY,
                        StringUtils.join(new String[]{rootPath, "/maps/", mapName, "/tileFeature/sdffonts/{fontstack}/{range}.pbf"}));
            }
            // Existing non-empty sources are rewritten one by one, while missing or empty sources
            // go to the else branch. A non-object sources value throws ClassCastException, which
            // the catch turns into the 500 error.
            if (mvtStyleJsonObj.containsKey(SOURCES_KEY) && !((JSONObject) mvtStyleJsonObj.get(SOURCES_KEY)).keySet().isEmpty()) {
                JSONObject sourcesJsonObj = (JSONObject) mvtStyleJsonObj.get(SOURCES_KEY);
                for (String key : sourcesJsonObj.keySet()) {
                    Object jsonObj = sourcesJsonObj.get(key);
                    // Null entries are left as they are.
                    if (jsonObj == null) {
                        continue;
                    }
                    JSONObject sourceJSON = (JSONObject) jsonObj;
                    if (extendedTileJson) {
                        Extension extension = new Extension();
                        // getDefaultMapParameter is looked up by source key, so each source key
                        // must name a map the component knows.
                        extension.projection = "EPSG:" + mapComponent.getDefaultMapParameter(key).prjCoordSys.epsgCode;
                        Rectangle2D mapBounds = mapComponent.getProjectionExtent(key);
                        extension.extent = computeExtent(mapBounds, mapComponent.getDefaultMapParameter(key).prjCoordSys);
                        sourceJSON.put("extentsion", extension);
                    }
                    JSONArray jsonTiles = new JSONArray();
                    Object tilesObj = sourceJSON.get("tiles");
                    // An existing tiles array keeps its length. Each entry becomes mvtPath, or the
                    // original string with its first {rootPath} replaced; replaceFirst takes a
                    // regex, hence the escaped braces. For example, two entries with mvtPath set
                    // give [mvtPath, mvtPath].
                    if (tilesObj instanceof JSONArray) {
                        JSONArray tiles = (JSONArray) tilesObj;
                        if (StringUtils.isNoneBlank(mvtPath)) {
                            for (int i = 0; i < tiles.size(); i++) {
                                jsonTiles.add(i, mvtPath);
                            }
                        } else {
                            for (int i = 0; i < tiles.size(); i++) {
                                jsonTiles.add(i, StringUtils.replaceFirst(tiles.getString(i), "\\{rootPath\\}", rootPath));
                            }
                        }
                    } else {
                        // Missing or non-array tiles get one URL: mvtPath, or this source's
                        // tileFeature.mvt endpoint with the {bbox-epsg-3857} placeholder left
                        // unfilled.
                        jsonTiles.add(StringUtils.isNoneBlank(mvtPath) ? mvtPath : StringUtils
                                .join(new String[]{rootPath, "/maps/", key,
                                        "/tileFeature.mvt?returnAttributes=true&width=512&height=512&viewBounds={bbox-epsg-3857}"}));
                    }
                    sourceJSON.put("tiles", jsonTiles);
                }
            } else {
                // Builds a fresh sources object that holds one entry named mapName only when
                // mvtPath is set; otherwise sources becomes an empty object.
                JSONObject sourcesJsonObj = new JSONObject();
                JSONObject sourceJsonObj = new JSONObject();
                if (StringUtils.isNoneBlank(mvtPath)) {
                    JSONArray tiles = new JSONArray();
                    tiles.add(mvtPath);
                    sourceJsonObj.put("tiles", tiles);
                    sourcesJsonObj.put(this.mapName, sourceJsonObj);
                }
                mvtStyleJsonObj.put(SOURCES_KEY, sourcesJsonObj);
            }
        } catch (Exception e) {
            // Every exception, including MapException and casting errors, becomes the same 500
            // response, with the original as the cause.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, "Style format error.", e);
        }
    }

    /**
     * 计算 extent 四角区域的值，有投影时转换到WGS1984
     */
    private double[] computeExtent(Rectangle2D mapBounds, PrjCoordSys currentPrjCoordSys)
            throws MapException {
        // Returns [left, bottom, right, top]; null bounds give four zeros.
        double[] mapExtent = new double[4];
        if (mapBounds == null) {
            return mapExtent;
        }
        // With no coordinate system, the bounds are returned without conversion.
        if (currentPrjCoordSys == null) {
            mapExtent[0] = mapBounds.getLeft();
            mapExtent[1] = mapBounds.getBottom();
            mapExtent[2] = mapBounds.getRight();
            mapExtent[3] = mapBounds.getTop();
            return mapExtent;
        }
        PrjCoordSys nonScale = new PrjCoordSys(currentPrjCoordSys);
        // For EPSG 3857 or either Mercator type, the working system's scale factor is set to 1.0
        // before conversion.
        if (3857 == nonScale.epsgCode || PrjCoordSysType.PCS_MERCATOR == nonScale.type
                || PrjCoordSysType.PCS_WGS_1984_WEB_MERCATOR == nonScale.type) {
            nonScale.projectionParam.scaleFactor = 1.0;
        }
        Rectangle2D convertBounds = CoordinateConversionTool.convert(mapBounds, nonScale,
                PrjCoordSysConversionTool.getWGS1984());

        mapExtent[0] = convertBounds.getLeft();
        mapExtent[1] = convertBounds.getBottom();
        mapExtent[2] = convertBounds.getRight();
        mapExtent[3] = convertBounds.getTop();
        return mapExtent;
    }

    public String getSpritePath() {
        return spritePath;
    }

    public void setSpritePath(String spritePath) {
        this.spritePath = spritePath;
    }

    public String getPbfPath() {
        return pbfPath;
    }

    public void setPbfPath(String pbfPath) {
        this.pbfPath = pbfPath;
    }

    public String getMvtPath() {
        return mvtPath;
    }

    public void setMvtPath(String mvtPath) {
        this.mvtPath = mvtPath;
    }
}
