/*
 * Decodes JSON into one of four concrete vector geometry classes. It picks Map or Pixel
 * coordinates, and text or plain geometry, from the JSON itself, then delegates the property
 * mapping to JsonConverter.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.CoordinateType;
import com.torrerio.services.components.commontypes.MapGeometry;
import com.torrerio.services.components.commontypes.MapGeometryText;
import com.torrerio.services.components.commontypes.PixelGeometry;
import com.torrerio.services.components.commontypes.PixelGeometryText;
import com.torrerio.services.components.commontypes.VectorGeometry;

import org.json.JSONException;
import org.json.JSONObject;

public class VectorTileJsonDecoderResolver implements JsonDecoderResolver {

    private JsonConverter converter = new JsonConverter();

    @Override
    public boolean canDecoder(Class clz) {
        // A null class is rejected with IllegalArgumentException instead of being answered false.
        if ((Class<?>) clz == null) {
            throw new IllegalArgumentException();
        }
        if (VectorGeometry.class.isAssignableFrom((Class<?>) clz)) {
            return true;
        }
        return false;
    }

    @Override
    public Object toObject(String json, Class cl) throws JSONException {
        return toObject(json, cl, null);
    }

    @Override
    public Object toObject(String json, Class cl, DecoderSetting setting) throws JSONException {
        Object o = null;
        JSONObject jsonObject = new JSONObject(json);
        boolean isTextStyle = jsonObject.has("textStyle");
        // Pixel is the default when coordinateType is absent. A value that is present must be the
        // exact name of a CoordinateType constant for Enum.valueOf to succeed.
        CoordinateType coordinateType = CoordinateType.Pixel;
        if (jsonObject.has("coordinateType")) {
            coordinateType = Enum.valueOf(CoordinateType.class, jsonObject.getString("coordinateType"));
        }
        // Map classes are chosen when cl is assignable to MapGeometry or the JSON says Map, and a
        // textStyle key picks the text variant. So {"coordinateType":"Map"} gives MapGeometry, and
        // {"textStyle":{}} alone gives PixelGeometryText.
        if (MapGeometry.class.isAssignableFrom(cl) || coordinateType.equals(CoordinateType.Map)) {
            if (isTextStyle) {
                // The original json string is passed on unchanged, so the nested decoder sees
                // exactly the keys inspected here.
                o = converter.commonObjectDecoder(json, MapGeometryText.class, setting);
            } else {
                o = converter.commonObjectDecoder(json, MapGeometry.class, setting);
            }
        } else {
            if (isTextStyle) {
                o = converter.commonObjectDecoder(json, PixelGeometryText.class, setting);
            } else {
                o = converter.commonObjectDecoder(json, PixelGeometry.class, setting);
            }
        }
        return o;
    }
}
