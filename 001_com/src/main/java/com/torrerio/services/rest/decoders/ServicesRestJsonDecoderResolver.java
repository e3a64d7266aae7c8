/*
 * Decodes aggregation and aggregation-query parameter JSON into a concrete subclass chosen by the
 * "aggType" or "queryType" value, compared case-insensitively. Empty input, an unmatched type
 * value and an unclaimed class all give null. A missing type key or malformed JSON raises
 * IllegalArgumentException.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.components.commontypes.AggQueryBuilderParameter;
import com.torrerio.services.components.commontypes.AggQueryBuilderType;
import com.torrerio.services.components.commontypes.AggregationParameter;
import com.torrerio.services.components.commontypes.AggregationType;
import com.torrerio.services.components.commontypes.GeoBoundingBoxQueryBuilderParameter;
import com.torrerio.services.components.commontypes.GeoHashGridAggParameter;
import com.torrerio.services.components.commontypes.MetricsAggParameter;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesRestJsonDecoderResolver implements JsonDecoderResolver {

    /**
     * One converter is shared by all calls on this instance, with no type restrictions registered.
     */
    private JsonConverter jsonConverter = new JsonConverter();

    private static final String AGG_TYPE_KEY="aggType";
    private static final String QUERY_TYPE_KEY="queryType";

    /**
     * Exact class equality, while toObject below also accepts subclasses.
     */
    @Override
    public boolean canDecoder(Class cl) {
        if (AggregationParameter.class.equals(cl)){
            return true;
        } else if(AggQueryBuilderParameter.class.equals(cl)){
            return true;
        }
        return false;
    }

    /**
     * Any other class returns null instead of throwing.
     */
    @Override
    public Object toObject(String s, Class cl) throws JSONException {
        if (AggregationParameter.class.isAssignableFrom(cl)) {
            return decodeAggregationParameter(s);
        }else if(AggQueryBuilderParameter.class.isAssignableFrom(cl)){
            return decodeAggQueryBuilderParameter(s);
        }
        return null;
    }

    /**
     * "MAX", "min", "avg" or "sum" all yield MetricsAggParameter and "geohash_grid" yields
     * GeoHashGridAggParameter; any other aggType returns null.
     */
    private Object decodeAggregationParameter(String jsonStr) throws JSONException {
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject jsonObject = parseJsonObject(jsonStr);
        if (!jsonObject.has(AGG_TYPE_KEY)) {
            throw new IllegalArgumentException("type field is neccessary");
        }
        String aggType = jsonObject.getString(AGG_TYPE_KEY);

        if (AggregationType.geohash_grid.name().equalsIgnoreCase(aggType)) {
            return jsonConverter.to(jsonStr, GeoHashGridAggParameter.class);
        } else if (AggregationType.max.name().equalsIgnoreCase(aggType)
                   || AggregationType.min.name().equalsIgnoreCase(aggType)
                   || AggregationType.avg.name().equalsIgnoreCase(aggType)
                   || AggregationType.sum.name().equalsIgnoreCase(aggType)) {
            return jsonConverter.to(jsonStr, MetricsAggParameter.class);
        }
        return null;
    }

    /**
     * Only geo_bounding_box is mapped, and any other queryType returns null.
     */
    private Object decodeAggQueryBuilderParameter(String s) throws JSONException{
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        JSONObject jsonObject = parseJsonObject(s);
        if (!jsonObject.has(QUERY_TYPE_KEY)){
            throw new IllegalArgumentException("type field is neccessary");
        }
        String queryType = jsonObject.getString(QUERY_TYPE_KEY);
        if (AggQueryBuilderType.geo_bounding_box.name().equalsIgnoreCase(queryType)){
            return jsonConverter.to(s,GeoBoundingBoxQueryBuilderParameter.class);
        }
        return null;
    }

    /**
     * Wraps the parse error so that malformed JSON reaches callers as IllegalArgumentException,
     * the same exception type as a missing type key.
     */
    private JSONObject parseJsonObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not valid json string ", e);
        }
    }

    /**
     * Ignores the setting and always returns null.
     */
    @Override
    public Object toObject(String s, Class cl, DecoderSetting decoderSetting) throws JSONException {
        return null;
    }
}
