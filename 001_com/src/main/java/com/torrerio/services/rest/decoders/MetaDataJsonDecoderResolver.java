/*
 * Decodes JSON into the concrete tile-source metadata class named by the text itself, for any
 * requested type assignable to MetaData. canDecoder tells the caller whether this resolver
 * applies. toObject reads the tileType field to pick a subclass, then decodes the whole text with
 * JsonConverter using the given settings.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.SMTilesMetaData;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.VectorMetaData;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaDataJsonDecoderResolver implements JsonDecoderResolver {
    private JsonConverter jsonConverter = new JsonConverter();
    @Override
    public boolean canDecoder(Class targetType) {
        // A null type is rejected with an IllegalArgumentException rather than answered false.
        if(targetType == null) {
            throw new IllegalArgumentException();
        }
        if (MetaData.class.isAssignableFrom(targetType)) {
            return true;
        }
        return false;
    }
    @Override
    public Object toObject(String text, Class targetType) throws JSONException {
        return this.toObject(text, targetType, null);
    }

    @Override
    public Object toObject(String text, Class targetType, DecoderSetting decoderSetting) throws JSONException {
        Object object = null;
        // The text is parsed once here only to read the discriminator and again in full by
        // commonObjectDecoder; targetType plays no part in which class is built. A missing
        // tileType makes getString throw JSONException.
        JSONObject jsonObject = new JSONObject(text);
        String dataType = jsonObject.getString("tileType");
        if ((dataType.equals(TileType.Terrain.toString()))){
            object = jsonConverter.commonObjectDecoder(text, TerrainMetaData.class, decoderSetting);
        }else if (dataType.equals(TileType.RealspaceImage.toString())){
            object = jsonConverter.commonObjectDecoder(text, RealspaceImageMetaData.class, decoderSetting);
        }else if (dataType.equals(TileType.Vector.toString())){
            object = jsonConverter.commonObjectDecoder(text, VectorMetaData.class, decoderSetting);
        }else if (dataType.equals(TileType.UTFGrid.toString())){
            object = jsonConverter.commonObjectDecoder(text, UTFGridMetaData.class, decoderSetting);
        }else if (jsonObject.has("standardMBTiles")){
            object = jsonConverter.commonObjectDecoder(text, SMTilesMetaData.class, decoderSetting);
        }else{
            object = jsonConverter.commonObjectDecoder(text, ImageMetaData.class, decoderSetting);
        }
        return object;

    }
}
