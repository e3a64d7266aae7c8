/*
 * Caches each map layer's Recordset of field information. The cache is a ConcurrentHashMap kept in
 * the REST context under a caller-chosen key, such as the ArcGIS, Google or Baidu key, so every
 * helper built with that key shares it. The constructor creates the map on first use. get returns
 * the cached entry, or queries the map component and stores the result.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.FieldType;
import com.torrerio.services.components.commontypes.QueryOption;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.rest.RestContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LayerInfoHelper {
    public static final String ARCGIS_CACHE_KEY = "ArcGISREST_LayerInfoCache";
    public static final String GOOGLE_CACHE_KEY = "GoogleREST_LayerInfoCache";
    public static final String BAIDU_CACHE_KEY = "BaiduREST_LayerInfoCache";

    private final Object lock = new Object();
    private Map<String, Recordset> recordsetCache;
    private com.torrerio.services.components.Map mapComponent;
    private String mapName;
    private String cacheKey;

    public LayerInfoHelper(RestContext context, com.torrerio.services.components.Map mapComponent, String mapName,
                           String recordsetCacheKey) {
        this.cacheKey = recordsetCacheKey;
        // Anything stored under the key that is not a ConcurrentHashMap is replaced by a new empty
        // map; the check is repeated inside the synchronized block before the map is created.
        Object obj = context.get(recordsetCacheKey);
        if (obj instanceof ConcurrentHashMap) {
            // do nothing
        } else {
            synchronized (lock) {
                obj = context.get(recordsetCacheKey);
                if (obj instanceof ConcurrentHashMap) {
                    // do nothing
                } else {
                    ConcurrentHashMap<String, Recordset> map = new ConcurrentHashMap<String, Recordset>();
                    context.put(recordsetCacheKey, map);
                }
            }
        }
        this.recordsetCache = (ConcurrentHashMap<String, Recordset>) context.get(recordsetCacheKey);
        this.mapComponent = mapComponent;
        this.mapName = mapName;
    }

    public Recordset get(String layerName) {
        Recordset recordset = recordsetCache.get(layerName);
        if (recordset != null) {
            return recordset;
        }

        // 查询图层信息
        QueryParameterSet queryParameterSet = new QueryParameterSet();
        {
            QueryParameter queryParameter = new QueryParameter();
            queryParameter.name = layerName;
            // The always-false filter "0=1" matches no rows, so the query returns only the layer's
            // field layout and no features.
            queryParameter.attributeFilter = "0=1";
            QueryParameter[] queryParameters = new QueryParameter[1];
            queryParameters[0] = queryParameter;
            queryParameterSet.queryParams = queryParameters;
            // 查询属性和几何
            queryParameterSet.queryOption = QueryOption.ATTRIBUTEANDGEOMETRY;
        }
        try {
            // Only the first recordset is read, since exactly one query parameter was sent.
            recordset = mapComponent.queryBySQL(mapName, queryParameterSet).recordsets[0];
        } catch (NotSupportedException e) {
            // When the component does not support SQL queries, an empty recordset with no fields
            // is cached, so later calls skip the query.
            recordset = new Recordset();
            recordset.fields = new String[0];
            recordset.fieldTypes = new FieldType[0];
        } catch (MapException e) {
            // A MapException returns null without caching anything, so the next call for that
            // layer queries again.
            recordset = null;
            // computing failed.
            return recordset;
        }

        recordsetCache.put(layerName, recordset);
        return recordset;
    }
}
