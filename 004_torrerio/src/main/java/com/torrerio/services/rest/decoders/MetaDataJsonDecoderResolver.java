/*
 * Decodes a JSON string into the concrete MetaData subclass that its content describes, for any
 * requested class that is MetaData or a subclass of it. The JSON is parsed once with org.json only
 * to read the fields that decide the type, and then the whole string goes to
 * JsonConverter.commonObjectDecoder with the chosen class and the decoder setting. The choice
 * follows a fixed order: tileType values first, then the presence of marker fields, then OSGB,
 * with ImageMetaData as the fallback. The requested class does not affect which class is chosen.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.tilesource.GDPMetaData;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.OSGBMetaData;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.SMTilesMetaData;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.UGCV5MetaData;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataJsonDecoderResolver implements JsonDecoderResolver {

    /**
     * One converter is created per resolver and reused by every decode.
     */
    private JsonConverter converter = new JsonConverter();

    @Override
    public boolean canDecoder(Class clz) {
        // A null class is treated as an error, not as an unsupported class.
        if (clz == null) {
            throw new IllegalArgumentException();
        }
        return MetaData.class.isAssignableFrom(clz);
    }

    @Override
    public Object toObject(String jsonStr, Class cl) throws JSONException {
        return toObject(jsonStr, cl, null);
    }

    @Override
    public Object toObject(String jsonStr, Class cl, DecoderSetting decoderSetting) throws JSONException {
        Object result = null;
        // Malformed JSON fails here with JSONException, before any class is chosen.
        JSONObject jsonObject = new JSONObject(jsonStr);
        String tileType = Tool.safeGetString(jsonObject, "tileType");
        // Without a tileType the JSON cannot be classified, so decoding fails instead of falling
        // back to ImageMetaData.
        if (tileType == null) {
            throw new IllegalArgumentException("field tileType is null");
        }
        if (tileType.equals(TileType.Terrain.toString())) {
            result = converter.commonObjectDecoder(jsonStr, TerrainMetaData.class, decoderSetting);
        } else if (tileType.equals(TileType.RealspaceImage.toString())) {
            result = converter.commonObjectDecoder(jsonStr, RealspaceImageMetaData.class, decoderSetting);
        } else if (tileType.equals(TileType.Vector.toString())) {
            // Vector tiles split on tileFormat: only a value equal to OutputFormat.MVT's string
            // gives MVTTileMetaData, and any other format gives VectorMetaData; comparing from the
            // constant side lets a null format fall through to VectorMetaData.
            String tileFormat = Tool.safeGetString(jsonObject, "tileFormat");
            if (OutputFormat.MVT.toString().equals(tileFormat)) {
                result = converter.commonObjectDecoder(jsonStr, MVTTileMetaData.class, decoderSetting);
            } else {
                result = converter.commonObjectDecoder(jsonStr, VectorMetaData.class, decoderSetting);
            }
        } else if (tileType.equals(TileType.UTFGrid.toString())) {
            result = converter.commonObjectDecoder(jsonStr, UTFGridMetaData.class, decoderSetting);
        } else if (jsonObject.has("standardMBTiles")) {
            result = converter.commonObjectDecoder(jsonStr, SMTilesMetaData.class, decoderSetting);
        }else if (jsonObject.has("firstScaleDenominator")) {
            result = converter.commonObjectDecoder(jsonStr, GDPMetaData.class, decoderSetting);
        }else if (jsonObject.has("storageType")) {
            result = converter.commonObjectDecoder(jsonStr, UGCV5MetaData.class, decoderSetting);
        }else if (tileType.equals(TileType.OSGB.toString())){
            result = converter.commonObjectDecoder(jsonStr, OSGBMetaData.class, decoderSetting);
        } else {
            // Any tileType not matched above, in a JSON with none of the marker fields, decodes as
            // ImageMetaData.
            result = converter.commonObjectDecoder(jsonStr, ImageMetaData.class, decoderSetting);
        }
        return result;
    }
}
