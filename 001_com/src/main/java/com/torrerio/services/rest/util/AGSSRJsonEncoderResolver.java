/*
 * Turns a spatial reference into the JSON object used in REST output. canEncoder accepts the
 * spatial reference type and its subclasses, and toFormatedObject then writes either its numeric
 * IDs or its well-known text.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * 空间参考信息JSON编码器
 */
public class AGSSRJsonEncoderResolver implements JsonEncoderResolver {
    private static LocLogger logger = LogUtil.getLocLogger(JsonConverter.class, ResourceManager.getCommontypesResource());

    @Override
    public boolean canEncoder(Class clz) {
        if (clz != null && ArcGISSpatialReference.class.isAssignableFrom(clz)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toFormatedObject(Object sourceObj) {
        ArcGISSpatialReference arcGISSpatialReference = (ArcGISSpatialReference) sourceObj;
        JSONObject json = null;
        try {
            json = new JSONObject();
            // A positive wkid means the reference is known by code, so only wkid and latestWKID
            // are written; zero or a negative value writes the wkt string alone.
            if (arcGISSpatialReference.wkid > 0) {
                json.put("wkid", arcGISSpatialReference.wkid);
                json.put("latestWKID", arcGISSpatialReference.latestWKID);
            } else {
                json.put("wkt", arcGISSpatialReference.wkt);
            }
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);
            // A JSON error is logged and null is returned instead of a partial object.
            return null;
        }
        return json;
    }
}
