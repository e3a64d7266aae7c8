package com.torrerio.services.util;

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
     * Reads a UTFGrid JSON object ({@code grid}: the rows, {@code keys}, {@code data}: the values by key).
     */
    public static UTFGridResult getUTFGridResult(JSONObject json) {
        JSONArray rows = json.optJSONArray("grid");
        String[] grid = new String[rows == null ? 0 : rows.length()];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = rows.optString(i);
        }
        JSONArray keyArray = json.optJSONArray("keys");
        String[] keys = new String[keyArray == null ? 0 : keyArray.length()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = keyArray.optString(i);
        }
        JSONObject dataObject = json.optJSONObject("data");
        Map<String, Object> data = dataObject == null ? new HashMap<String, Object>() : dataObject.toMap();
        return new UTFGridResult(grid, keys, data);
    }
}
