/*
 * Decodes a JSON string into a TileInfo subclass chosen from its type field. canDecoder accepts
 * TileInfo and its subclasses but not VectorTileInfo types, although toObject still decodes a
 * Vector type itself. UTFGrid tiles and the byte-based tiles are parsed by fastjson as a generic
 * TileInfo and then wrapped in the matching subclass. org.json reads the type and the OSGB extras
 * (bounding sphere, tile name and sub-tiles), and these are copied onto the wrapped tile
 * afterwards. An unknown or missing type yields ImageTileInfo.
 */
package com.torrerio.services.rest.decoders;

import com.alibaba.fastjson.TypeReference;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.UTFGridResult;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.tilesource.BoundingSphere;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.OSGBSubTileInfo;
import com.torrerio.services.tilesource.OSGBTileInfo;
import com.torrerio.services.tilesource.RealspaceImageTileInfo;
import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.UTFGridTileInfo;
import com.torrerio.services.tilesource.VectorTileInfo;
import com.torrerio.services.util.Tool;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TileInfoJsonDecoderResolver implements JsonDecoderResolver {

    @Override
    public boolean canDecoder(Class clz) {
        if (clz == null) {
            throw new IllegalArgumentException();
        }
        // VectorTileInfo is itself a TileInfo, so it has to be excluded before the general check,
        // or this resolver would claim it.
        if (VectorTileInfo.class.isAssignableFrom(clz)) {
            return false;
        }
        return TileInfo.class.isAssignableFrom(clz);
    }

    @Override
    public Object toObject(String jsonStr, Class cl) throws JSONException {
        return toObject(jsonStr, cl, null);
    }

    @Override
    public Object toObject(String jsonStr, Class cl, DecoderSetting decoderSetting) throws JSONException {
        TileInfo tileinfo;
        FastJsonUtils fastJsonUtils = new FastJsonUtils();
        // org.json is used only for the type field and the OSGB extras; tile bodies come from
        // fastjson parsing the raw string.
        JSONObject jsonObject = new JSONObject(jsonStr);
        //已知类型直接走特殊分支
        String type = Tool.safeGetString(jsonObject, "type");
        if (TileType.UTFGrid.toString().equals(type)) {
            // The TypeReference keeps the generic argument at runtime, so tileData is built as a
            // UTFGridResult rather than a generic JSON value, and the cast below relies on that.
            tileinfo = fastJsonUtils.parseJsonToGenericsObject(jsonStr, new TypeReference<TileInfo<UTFGridResult>>() {
            });
            return new UTFGridTileInfo(tileinfo, (UTFGridResult) tileinfo.tileData);
        }
        if (TileType.Vector.toString().equals(type)) {
            // Vector tiles skip the generic parse and are decoded directly by
            // JsonConverter.parseJson.
            return JsonConverter.parseJson(jsonStr, VectorTileInfo.class);
        }
        // All other types share this parse, with tileData typed as byte[], which each wrapper
        // below receives.
        tileinfo = fastJsonUtils.parseJsonToGenericsObject(jsonStr, new TypeReference<TileInfo<byte[]>>() {
        });
        if (TileType.RealspaceImage.toString().equals(type)) {
            // Realspace image, terrain and OSGB wrappers also receive the decode time in
            // milliseconds.
            return new RealspaceImageTileInfo(tileinfo, (byte[]) tileinfo.tileData, System.currentTimeMillis());
        }
        if (TileType.Terrain.toString().equals(type)) {
            return new TerrainTileInfo(tileinfo, (byte[]) tileinfo.tileData, System.currentTimeMillis());
        }
        if (TileType.OSGB.toString().equals(type)){
            OSGBTileInfo osgbTileInfo = new OSGBTileInfo(tileinfo, (byte[]) tileinfo.tileData, System.currentTimeMillis());
            String boundingSphere = Tool.safeGetString(jsonObject, "boundingSphere");
            // The bounding sphere is optional; when it is present, x, y, z and r must each parse
            // as numbers, because Double.valueOf throws NumberFormatException otherwise.
            if (StringUtils.isNotEmpty(boundingSphere)) {
                JSONObject jSphere = new JSONObject(boundingSphere);
                osgbTileInfo.boundingSphere = new BoundingSphere();
                osgbTileInfo.boundingSphere.x = Double.valueOf(Tool.safeGetString(jSphere, "x"));
                osgbTileInfo.boundingSphere.y = Double.valueOf(Tool.safeGetString(jSphere, "y"));
                osgbTileInfo.boundingSphere.z = Double.valueOf(Tool.safeGetString(jSphere, "z"));
                osgbTileInfo.boundingSphere.r = Double.valueOf(Tool.safeGetString(jSphere, "r"));
            }

            osgbTileInfo.tileName = Tool.safeGetString(jsonObject, "tileName");

            // Sub-tiles are optional; each array element is reparsed by fastjson on its own and
            // order is kept, so a three-element array gives a three-entry subTiles array.
            String osgbSubTileInfos = Tool.safeGetString(jsonObject, "osgbSubTileInfos");
            if (osgbSubTileInfos != null && StringUtils.isNotEmpty(osgbSubTileInfos)){
                JSONArray subArr = new JSONArray(osgbSubTileInfos);
                OSGBSubTileInfo[] subTiles = new OSGBSubTileInfo[subArr.length()];
                for (int i = 0; i < subArr.length(); i++) {
                    JSONObject subObj = subArr.getJSONObject(i);
                    OSGBSubTileInfo subTile =
                        fastJsonUtils.parseJsonToGenericsObject(subObj.toString(), new TypeReference<OSGBSubTileInfo>() {});
                    subTiles[i] = subTile;
                }
                osgbTileInfo.osgbSubTileInfos = subTiles;
            }
            return osgbTileInfo;
        }
        // Any other or missing type falls back to an image tile.
        return new ImageTileInfo(tileinfo, (byte[]) tileinfo.tileData);
    }

}
