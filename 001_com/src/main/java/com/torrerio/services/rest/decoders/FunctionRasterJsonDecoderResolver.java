/*
 * Turns a JSON string into the concrete raster function parameter named by its type field. A
 * static map links RasterFunctionType names to parameter classes. parseParameter checks the field
 * against that map, then hands the whole string to a JsonConverter to do the actual mapping.
 */
package com.torrerio.services.rest.decoders;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.HillshadeParameter;
import com.torrerio.services.components.commontypes.NDVIParameter;
import com.torrerio.services.components.commontypes.RasterFunctionParameter;
import com.torrerio.services.components.commontypes.RasterFunctionType;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionRasterJsonDecoderResolver implements JsonDecoderResolver {

    private static final String typeKey = "type";

    /**
     * Keys are enum constant names and the lookup is case-sensitive, so the JSON type value must
     * match exactly, for example NDVI or HILLSHADE in upper case.
     */
    private static final Map<String, Class<? extends RasterFunctionParameter>> parameterClasses = Maps.newHashMap();

    private static JsonConverter defaultConverter;

    static {
        parameterClasses.put(RasterFunctionType.NDVI.name(), NDVIParameter.class);
        parameterClasses.put(RasterFunctionType.HILLSHADE.name(), HillshadeParameter.class);
        defaultConverter = new JsonConverter();
    }

    private JsonConverter converter = new JsonConverter();

    @Override
    public boolean canDecoder(Class clz) {
        if (null == clz) {
            return false;
        }
        return RasterFunctionParameter.class.equals(clz);
    }

    @Override
    public Object toObject(String jsonStr, Class clz) throws JSONException {
        if (RasterFunctionParameter.class.isAssignableFrom(clz)) {
            return parseParameter(jsonStr);
        } else {
            return null;
        }
    }

    /**
     * Reads type from a parsed JSONObject, then hands the original string to the converter with
     * the chosen class. For {"type":"NDVI",...} that class is NDVIParameter. A missing key, an
     * empty type or an unknown name ends in IllegalArgumentException, while null or empty input
     * returns null.
     */
    private Object parseParameter(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject wholeObject = parseJsonObject(jsonStr);
        if (!wholeObject.has(typeKey)) {
            throw new IllegalArgumentException(typeKey + " field is neccessary");
        }
        String typeName = wholeObject.getString(typeKey);
        if (!StringUtils.isEmpty(typeName) && parameterClasses.containsKey(typeName)) {
            Class parameterClass = parameterClasses.get(typeName);
            return converter.to(jsonStr, parameterClass);
        } else {
            throw new IllegalArgumentException(typeKey + " field is neccessary ,and must be true");
        }
    }

    @Override
    public Object toObject(String jsonStr, Class cl, DecoderSetting decoderSetting) throws JSONException {
        if (RasterFunctionParameter.class.isAssignableFrom(cl)) {
            return parseParameter(jsonStr);
        } else {
            return null;
        }
    }

    /**
     * Rethrows JSON syntax errors as IllegalArgumentException.
     */
    private JSONObject parseJsonObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not valid json string ", e);
        }
    }
}
