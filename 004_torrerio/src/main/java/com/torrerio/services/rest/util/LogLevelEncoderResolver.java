/*
 * Encodes a Level as a JSON object carrying its name and priority; canEncoder accepts Level and
 * its subclasses and rejects null.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.Level;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.cal10n.LocLogger;

/**
 * Level 实体对象转换处理类
 *
 */
public class LogLevelEncoderResolver implements JsonEncoderResolver {
    private static LocLogger logger = LogUtil.getLocLogger(JsonConverter.class,
            ResourceManager.getCommontypesResource());

    @Override
    public boolean canEncoder(Class clz) {
        if (clz != null
                && Level.class.isAssignableFrom(clz)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toFormatedObject(Object obj) {
        // The caller must pass a Level, or this cast fails. If a put throws JSONException, the
        // warning is logged and the partly filled object is returned.
        Level level = (Level) obj;
        JSONObject result = new JSONObject();
        try {
            result.put("name", level.getName());
            result.put("priority", level.getPriority());
        } catch (JSONException e) {
            logger.warn(e.getMessage(), e);
        }
        return result;
    }
}
