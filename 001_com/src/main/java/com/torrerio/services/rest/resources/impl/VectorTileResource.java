/*
 * Serves one vector tile for a map as Mapbox vector tile bytes, and fills in attribute field
 * metadata for each tile layer along the way. doGetResourceContent picks one of two ways to build
 * the tile request, depending on whether the map reports both MVT and Mapbox style capabilities.
 * Only the second way looks up layer fields. Field lists come from a per-layer field query with a
 * filter that matches no rows. They are kept in a map stored as a ServletContext attribute, so all
 * instances of this resource in the same web application share it. The tile coordinates are fixed
 * at construction and read on each request.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileLayer;
import com.torrerio.services.components.commontypes.VectorTileParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.encoders.MVTEncoder;
import com.torrerio.services.rest.util.VectorTileParamBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.data.Status;

public class VectorTileResource extends VectorTileResourceBase {

    /**
     * Tile coordinates taken from the URL path; they stay 0 when the three-argument constructor is
     * used.
     */
    private long tileLevel;
    private long tileRow;
    private long tileColumn;
    /**
     * Created per resource instance, but it reads and writes one map shared through the servlet
     * context.
     */
    private final LayersInfoCache layersInfoCache;

    public VectorTileResource(InterfaceContext interfaceContext, Map map, String mapName) {
        super(interfaceContext, map, mapName);
        this.layersInfoCache = new LayersInfoCache();
    }

    public VectorTileResource(InterfaceContext interfaceContext, Map map, String mapName,
            long level, long row, long column) {
        super(interfaceContext, map, mapName);
        this.tileLevel = level;
        this.tileRow = row;
        this.tileColumn = column;
        this.layersInfoCache = new LayersInfoCache();
    }

    @GET
    @Produces("text/html")
    @Template(name = "vectortileTileFeature.ftl")
    public Object getContent(@Context HttpServletRequest request) {
        // The HTML view is produced by the named template; the model handed to it is just an empty
        // list.
        return Lists.newArrayList();
    }

    @Override
    protected Object doGetResourceContent(HttpServletRequest request, HttpServletResponse response) {
        // Only URL postfixes listed by the MVT encoder are served; any other postfix returns null
        // without setting a header or calling the map.
        if (ArrayUtils.contains(MVTEncoder.getMvtsubtypes(),
                request.getAttribute("urlPostfix"))) {
            // Lets clients cache each tile for 10800 seconds, which is three hours.
            response.addHeader("Cache-Control", "max-age=10800");
            boolean vectorTileMap = map.support(this.mapName, MapCapability.MVTCapabilities);
            boolean vectorStyleMap = map.support(this.mapName, MapCapability.MBStyle);
            try {
                // Maps with both capabilities use a fixed 256 by 256 viewer and the map's tile
                // cache. All others go through the parameter builder with a 512 by 512 size and
                // attributes requested.
                if (vectorTileMap && vectorStyleMap) {
                    VectorTileParameter vtParam = new VectorTileParameter();
                    vtParam.cacheEnabled = true;
                    vtParam.name = this.mapName;
                    vtParam.tileOutputType = TileOutputType.ZXY;
                    // The row is passed as x and the column as y; the level is z. The second
                    // branch uses the same mapping.
                    vtParam.x = String.valueOf(this.tileRow);
                    vtParam.y = String.valueOf(this.tileColumn);
                    vtParam.z = String.valueOf(this.tileLevel);
                    vtParam.viewer = new Rectangle(0, 0, 256, 256);
                    vtParam.tileType = TileType.MVTTile;
                    return this.map.getMVTTile(vtParam);
                } else {
                    VectorTileParamBuilder paramBuilder = new VectorTileParamBuilder(map, mapName);
                    java.util.Map params = new HashMap<>();
                    params.put("x", tileRow);
                    params.put("y", tileColumn);
                    params.put("z", tileLevel);
                    params.put("returnAttributes", true);
                    params.put("width", 512);
                    params.put("height", 512);
                    VectorTileParameter vtParam = paramBuilder.builderVectorTileParameter(params);
                    // Field lookups run only when the built parameter still asks for attributes
                    // and has at least one layer.
                    if (vtParam.returnAttributes && ArrayUtils.isNotEmpty(vtParam.layers)) {
                        for (VectorTileLayer l : vtParam.layers) {
                            fillLayerFields(map, l);
                        }
                    }
                    vtParam.tileOutputType = TileOutputType.ZXY;
                    vtParam.tileType = TileType.MVTTile;
                    VectorTileData vtData = map.getVectorTile(vtParam);
                    // A null or empty tile payload is returned as a zero-length array, so the body
                    // is empty rather than null.
                    return ArrayUtils.isEmpty(vtData.tileData) ? new byte[0] : vtData.tileData;
                }
            } catch (MapException e) {
                logger.warn(e.getMessage());
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
            }
        } else {
            return null;
        }
    }

    /**
     * Copies a layer's fields, field types and name-like search fields from its recordset. The
     * shared cache is tried first. It returns null only when no shared map exists or its own query
     * hit a MapException, and then a direct query is made whose result is not stored. If both give
     * null, the layer keeps the fields it already had.
     */
    private void fillLayerFields(Map map, VectorTileLayer layer) {
        Recordset recordset = layersInfoCache.get(layer.name);
        if (recordset == null) {
            recordset = getRecordsetByLayer(map, layer.name);
        }

        if (recordset == null) {
            return;
        }

        layer.fields = recordset.fields;
        layer.searchFields = filterNameFields(recordset.fields);
        layer.fieldTypes = recordset.fieldTypes;
    }

    /**
     * Asks the map for the layer's field schema with a filter that matches no rows, and keeps only
     * the first recordset. A MapException gives null. Any other exception, or a result without
     * recordsets, gives a recordset with empty field and type arrays.
     */
    public Recordset getRecordsetByLayer(Map map, String layerName) {
        QueryParameterSet paramSet = new QueryParameterSet();
        QueryParameter aParam = new QueryParameter();
        aParam.name = layerName;
        // 只是为了返回要素字段，不需要地物
        aParam.attributeFilter = "0=1";
        paramSet.queryParams = new QueryParameter[] {aParam};
        paramSet.queryOption = QueryOption.FIELD;
        QueryResult queryResult;
        Recordset rs;
        try {
            queryResult = map.queryBySQL(mapName, paramSet);
            if (queryResult == null || ArrayUtils.isEmpty(queryResult.recordsets)) {
                rs = new Recordset();
                rs.fields = new String[] {};
                rs.fieldTypes = new FieldType[] {};
            } else {
                rs = queryResult.recordsets[0];
            }

        } catch (MapException e) {
            logger.warn(e.getMessage());
            return null;
        } catch (Exception e) {
            logger.warn(e.getMessage());
            rs = new Recordset();
            rs.fields = new String[] {};
            rs.fieldTypes = new FieldType[] {};
        }
        return rs;
    }

    /**
     * Keeps, in order, the fields whose lowercase form contains "name". For example NAME, Nickname
     * and ID give NAME and Nickname. Null or empty input gives an empty array.
     */
    private String[] filterNameFields(String[] fields) {
        String[] result;
        if (ArrayUtils.isEmpty(fields)) {
            return new String[] {};
        }

        List<String> searchList = new ArrayList<>();
        for (String fi : fields) {
            if (fi.toLowerCase().contains("name")) {
                searchList.add(fi);
            }
        }
        result = searchList.toArray(new String[searchList.size()]);
        return result;
    }

    /**
     * 图层字段信息缓存类，缓存保存在 ServletContext 中
     */
    private class LayersInfoCache {
        /**
         * Servlet context attribute under which the shared layer-to-recordset map is stored.
         */
        private static final String cacheAttributeKey = "TileFeature_LayersInfoCache";
        /**
         * Stays null when no servlet config or context was reachable at construction; get then
         * always returns null.
         */
        private java.util.Map<String, Recordset> recordsetsByLayer;


        /**
         * Finds or creates the shared map. The attribute is checked once without a lock and again
         * while holding the servlet context's monitor, so concurrent constructors don't replace a
         * map another one already installed. Anything stored under the key that is not a
         * ConcurrentHashMap is replaced with a new empty one.
         */
        public LayersInfoCache() {
            ServletConfig servletConfig = VectorTileResource.this.getServletConfig();
            if (servletConfig == null) {
                return;
            }
            ServletContext servletContext = servletConfig.getServletContext();
            if (servletContext == null) {
                return;
            }
            Object tempAttr = servletContext.getAttribute(cacheAttributeKey);
            if (tempAttr == null || !(tempAttr instanceof ConcurrentHashMap)) {
                synchronized (servletContext) {
                    tempAttr = servletContext.getAttribute(cacheAttributeKey);
                    if (tempAttr == null || !(tempAttr instanceof ConcurrentHashMap)) {
                        servletContext.setAttribute(cacheAttributeKey,
                                new ConcurrentHashMap<String, Recordset>());
                    }
                }
            }

            // Read back from the context instead of kept from a local, so this instance uses
            // whichever map ended up stored.
            this.recordsetsByLayer =
                    (java.util.Map<String, Recordset>) servletContext.getAttribute(cacheAttributeKey);
        }

        public Recordset get(String layerName) {
            // The key is the map name's length, a colon, the map name, a slash and the layer name.
            // For example, map World and layer Countries give 5:World/Countries, and a null map
            // name becomes "null", giving 4:null/Countries.
            String cacheKey = String.valueOf(mapName).length() + ":" + mapName + "/" + layerName;
            if (recordsetsByLayer == null) {
                return null;
            } else {
                Recordset recordset = recordsetsByLayer.get(cacheKey);
                if (recordset != null) {
                    return recordset;
                }
            }

            // On a miss, the zero-row schema query is run here.
            QueryParameterSet paramSet = new QueryParameterSet();
            QueryParameter aParam = new QueryParameter();
            aParam.name = layerName;
            // 只是为了返回要素字段，不需要地物
            aParam.attributeFilter = "0=1";
            paramSet.queryParams = new QueryParameter[] {aParam};
            paramSet.queryOption = QueryOption.FIELD;
            QueryResult queryResult;
            Recordset rs;
            try {
                queryResult = map.queryBySQL(mapName, paramSet);
                if (queryResult == null || ArrayUtils.isEmpty(queryResult.recordsets)) {
                    rs = new Recordset();
                    rs.fields = new String[] {};
                    rs.fieldTypes = new FieldType[] {};
                } else {
                    rs = queryResult.recordsets[0];
                }

            } catch (MapException e) {
                // A MapException returns null without caching, so the next call queries again.
                // Other exceptions fall through and cache an empty recordset, which is returned
                // for that key from then on.
                return null;
            } catch (Exception e) {
                rs = new Recordset();
                rs.fields = new String[] {};
                rs.fieldTypes = new FieldType[] {};
            }

            // Keys combine the map name and the layer name, so layers with the same name in
            // different maps keep separate entries.
            recordsetsByLayer.put(cacheKey, rs);

            return rs;
        }

    }

}
