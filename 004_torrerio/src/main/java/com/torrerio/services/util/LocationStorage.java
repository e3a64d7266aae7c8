package com.torrerio.services.util;

import com.alibaba.fastjson.JSONObject;

/**
 * Where {@link StoreLocationHelper} records the places maps are viewed at: one record per
 * operation, with the map, its layers and the location (longitude/latitude) as parameters.
 */
public interface LocationStorage {

    /**
     * One call saves one record; nothing is returned to tell whether it was kept.
     */
    void save(String operation, JSONObject params);
}
