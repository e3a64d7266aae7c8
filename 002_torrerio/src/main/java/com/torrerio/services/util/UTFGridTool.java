package com.torrerio.services.util;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.UTFGridParameter;
import com.torrerio.services.components.commontypes.UTFGridResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * UTFGrid helpers.
 */
public final class UTFGridTool {

    private UTFGridTool() {
    }

    /**
     * The UTFGrid request of one tile of a map view: the map's name, scale, center, bounds,
     * view bounds, size, projection and cache switch, the grid's cell size and origin, and a
     * query of the one layer whose features fill the grid (with its attribute filter, null for
     * none), as the precache tools fill it.
     */
    public static UTFGridParameter getGridParameter(int pixCell, String layerName, String attributeFilter, Point2D origin,
            MapParameter mapParameter) {
        // mapParameter.viewer must not be null; its width and height become the grid size.
        UTFGridParameter gridParameter = new UTFGridParameter();
        gridParameter.setMapName(mapParameter.name);
        gridParameter.setPixCell(pixCell);
        gridParameter.setOrigin(origin);
        gridParameter.setScale(mapParameter.scale);
        gridParameter.setCenter(mapParameter.center);
        gridParameter.setBounds(mapParameter.bounds);
        gridParameter.setViewBounds(mapParameter.viewBounds);
        gridParameter.setWidth(mapParameter.viewer.getWidth());
        gridParameter.setHeight(mapParameter.viewer.getHeight());
        gridParameter.setPrjCoordSys(mapParameter.prjCoordSys);
        gridParameter.setCacheEnable(mapParameter.cacheEnabled);
        // The query set holds exactly this one layer, filtered by attributeFilter (null for none).
        QueryParameter queryParameter = new QueryParameter();
        queryParameter.name = layerName;
        queryParameter.attributeFilter = attributeFilter;
        QueryParameterSet queryParameterSet = new QueryParameterSet();
        queryParameterSet.queryParams = new QueryParameter[] { queryParameter };
        gridParameter.setQueryParameterSet(queryParameterSet);
        return gridParameter;
    }

    /**
     * Reads a UTFGrid JSON object ({@code grid}: the rows, {@code keys}, {@code data}: the values by key).
     */
    public static UTFGridResult getUTFGridResult(JSONObject json) {
        // A missing "grid" array gives no rows; a missing row entry becomes an empty string.
        JSONArray rows = json.optJSONArray("grid");
        String[] grid = new String[rows == null ? 0 : rows.length()];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = rows.optString(i);
        }
        JSONArray keyArray = json.optJSONArray("keys");
        // The same applies to "keys": if it is absent, the array is empty.
        String[] keys = new String[keyArray == null ? 0 : keyArray.length()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = keyArray.optString(i);
        }
        JSONObject dataObject = json.optJSONObject("data");
        // Without "data" the map is empty but mutable. toMap turns nested objects and arrays into
        // maps and lists.
        Map<String, Object> data = dataObject == null ? new HashMap<String, Object>() : dataObject.toMap();
        return new UTFGridResult(grid, keys, data);
    }
}
