/*
 * Rebuilds tile objects from JSON by reading their type field and parsing the text with fastjson
 * into a generic TileInfo whose tileData has the matching payload type. It then wraps that in the
 * specific TileInfo subclass. canDecoder accepts TileInfo and its subtypes. The two-argument
 * toObject forwards with null settings, which the three-argument version does not use.
 */
package com.torrerio.services.rest.decoders;

import com.alibaba.fastjson.TypeReference;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.RealspaceImageTileInfo;
import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.VectorTileInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class TileInfoJsonDecoderResolver implements JsonDecoderResolver {


    @Override
    public boolean canDecoder(Class targetType) {
        if(targetType == null) {
            throw new IllegalArgumentException();
        }
        if (TileInfo.class.isAssignableFrom(targetType)) {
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
        JSONObject jsonObject = new JSONObject(text);
        // The discriminator here is "type", not the "tileType" key used for metadata; a missing
        // key throws JSONException.
        String dataType = jsonObject.getString("type");
        FastJsonUtils fastJsonUtils = new FastJsonUtils();
        TileInfo tileInfo=null;
        if (TileType.UTFGrid.toString().equals(dataType)){
            // The anonymous TypeReference subclass keeps the generic argument at runtime, so
            // fastjson builds tileData as a UTFGridResult and the cast below matches.
            tileInfo = fastJsonUtils.parseJsonToGenericsObject(text, new TypeReference<TileInfo<UTFGridResult>>() {
            });
            UTFGridTileInfo utfGridTileInfo = new UTFGridTileInfo(tileInfo, (UTFGridResult) tileInfo.tileData);
            object = utfGridTileInfo;
            return object;
        }
        else if (TileType.Vector.toString().equals(dataType)) {
            tileInfo = fastJsonUtils.parseJsonToGenericsObject(text, new TypeReference<TileInfo<VectorTileData>>() {
            });
            VectorTileInfo vectorTileInfo = new VectorTileInfo(tileInfo, (VectorTileData) tileInfo.tileData);
            object = vectorTileInfo;
            return object;
        } else {
            // Every remaining type, including names that match no known tile type, is parsed with
            // a byte array payload.
            tileInfo = fastJsonUtils.parseJsonToGenericsObject(text, new TypeReference<TileInfo<byte[]>>() {
            });
            if(TileType.RealspaceImage.toString().equals(dataType)) {
                // Realspace image and terrain tiles are stamped with the current time in
                // milliseconds at decode time; any other type becomes a plain ImageTileInfo.
                object = new RealspaceImageTileInfo(tileInfo, (byte[]) tileInfo.tileData, System.currentTimeMillis());
            } else if(TileType.Terrain.toString().equals(dataType)) {
                object = new TerrainTileInfo(tileInfo, (byte[]) tileInfo.tileData, System.currentTimeMillis());
            } else {
                object = new ImageTileInfo(tileInfo, (byte[]) tileInfo.tileData);
            }
        }
        return object;
    }
}
