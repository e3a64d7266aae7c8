/*
 * Turns JSON into a GeoTrellis image layer, choosing the concrete class from the displayMode
 * field. canDecoder accepts only the GeoTrellisImageLayer class. toObject then reads displayMode
 * and passes the whole string to JsonConverter, as either the multi-band or the single-band layer
 * type.
 */
package com.torrerio.services.rest.jsondecoder;

import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.LayerDisplayMode;
import com.torrerio.services.components.commontypes.MultiBandImageLayer;
import com.torrerio.services.components.commontypes.SingleBandImageLayer;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GeoTrellis json解析处理类
 */
public class GeoTrellisDecoderResolver implements JsonDecoderResolver {
    /**
     * Uses exact class equality, so a subclass of GeoTrellisImageLayer is not accepted.
     */
    @Override
    public boolean canDecoder(Class clz) {
        if (GeoTrellisImageLayer.class.equals(clz)) {
            return true;
        }
        return false;
    }

    /**
     * The cl argument is not used. A string without displayMode throws IllegalArgumentException. A
     * value other than COMBINE or SINGLE falls through and returns null.
     */
    @Override
    public Object toObject(String jsonStr, Class cl) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        if (jsonObject.has("displayMode")) {
            String displayMode = jsonObject.getString("displayMode");
            // The match ignores case, so "combine" and "Combine" both give a MultiBandImageLayer.
            if (LayerDisplayMode.COMBINE.name().equalsIgnoreCase(displayMode)) {
                return JsonConverter.parseJson(jsonStr, MultiBandImageLayer.class);
            } else if (LayerDisplayMode.SINGLE.name().equalsIgnoreCase(displayMode)) {
                return JsonConverter.parseJson(jsonStr, SingleBandImageLayer.class);
            }
        }else{
            throw new IllegalArgumentException("jsonStr format error");
        }
        return null;
    }

    @Override
    public Object toObject(String jsonStr, Class cl, DecoderSetting decoderSetting) throws JSONException {
        return null;
    }
}
