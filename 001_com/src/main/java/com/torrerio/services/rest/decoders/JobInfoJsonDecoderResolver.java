/*
 * Decodes JSON into tile source or cache region descriptions in two passes. toObject first lets
 * the JsonConverter build the requested class generically and reads the type that object reports.
 * It then decodes the same string again into the matching concrete class, so the returned object
 * carries the subclass fields the first pass could not fill. canDecoder decides which requested
 * classes reach this resolver, and any first-pass result that is neither kind is returned
 * unchanged.
 */
package com.torrerio.services.rest.decoders;

import com.torrerio.services.components.commontypes.CacheRegionsInfo;
import com.torrerio.services.rest.util.DecoderSetting;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.rest.util.JsonDecoderResolver;
import com.torrerio.services.tilesource.FastDFSTileSourceInfo;
import com.torrerio.services.tilesource.GDPTileSourceInfo;
import com.torrerio.services.tilesource.GeoPackageTileSourceInfo;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.OSGBTileSourceInfo;
import com.torrerio.services.tilesource.OTSTileSourceInfo;
import com.torrerio.services.tilesource.RealspaceImageTileSourceInfo;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.TerrainTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.UGCV5TileSourceInfo;
import com.torrerio.services.tilesource.UTFGridTileSourceInfo;
import com.torrerio.services.tilesource.UserDefinedTileSourceInfo;

import org.json.JSONException;

public class JobInfoJsonDecoderResolver implements JsonDecoderResolver {

    /**
     * Checked with isAssignableFrom, so these two types and all their subtypes count as decodable.
     */
    private static final Class<?>[] decodableTypes = {TileSourceInfo.class, CacheRegionsInfo.class};

    private JsonConverter converter = new JsonConverter();

    @Override
    public boolean canDecoder(Class clz) {
        if (clz == null)
            throw new IllegalArgumentException();
        for (Class<?> decodableType : decodableTypes) {
            if (decodableType.isAssignableFrom(clz))
                return true;
        }
        return false;
    }

    @Override
    public Object toObject(String jsonStr, Class cl) throws JSONException {
        return toObject(jsonStr, cl, null);
    }

    @Override
    public Object toObject(String jsonStr, Class cl, DecoderSetting decoderSetting) throws JSONException {
        // The first pass uses the caller's class and decoder setting only to learn the type. For a
        // requested TileSourceInfo whose decoded type is UGCV5, it yields a TileSourceInfo
        // reporting UGCV5, and the next step replaces that with a UGCV5TileSourceInfo.
        Object result = converter.commonObjectDecoder(jsonStr, cl, decoderSetting);
        if (result instanceof TileSourceInfo) {
            result = decodeTileSourceInfo(jsonStr, result);
        } else if (result instanceof CacheRegionsInfo) {
            result = decodeCacheRegionsInfo(jsonStr, result);
        }
        return result;
    }

    /**
     * Maps each supported TileSourceType to its concrete class and decodes the string again with a
     * null decoder setting, so options given to the first pass do not reach this one. Hazelcast
     * decodes back into the base TileSourceInfo. Any type not listed falls to the default branch
     * and throws IllegalArgumentException naming that type.
     */
    private Object decodeTileSourceInfo(String jsonStr, Object result) throws JSONException {
        TileSourceType type = TileSourceInfo.class.cast(result).getType();
        switch (type) {
            case UGCV5:
                result = converter.commonObjectDecoder(jsonStr, UGCV5TileSourceInfo.class, null);
                break;
            case UTFGrid:
                result = converter.commonObjectDecoder(jsonStr, UTFGridTileSourceInfo.class, null);
                break;
            case Hazelcast:
                result = converter.commonObjectDecoder(jsonStr, TileSourceInfo.class, null);
                break;
            case SVTiles:
                result = converter.commonObjectDecoder(jsonStr, SVTilesTileSourceInfo.class, null);
                break;
            case SMTiles:
                result = converter.commonObjectDecoder(jsonStr, SMTilesTileSourceInfo.class, null);
                break;
            case Remote:
                result = converter.commonObjectDecoder(jsonStr, RemoteTileSourceInfo.class, null);
                break;
            case MongoDB:
                result = converter.commonObjectDecoder(jsonStr, MongoDBTilesourceInfo.class, null);
                break;
            case GeoPackage:
                result = converter.commonObjectDecoder(jsonStr, GeoPackageTileSourceInfo.class, null);
                break;
            case FastDFS:
                result = converter.commonObjectDecoder(jsonStr, FastDFSTileSourceInfo.class, null);
                break;
            case UserDefined:
                result = converter.commonObjectDecoder(jsonStr, UserDefinedTileSourceInfo.class, null);
                break;
            case GDP:
                result = converter.commonObjectDecoder(jsonStr, GDPTileSourceInfo.class, null);
                break;
            case OTS:
                result = converter.commonObjectDecoder(jsonStr, OTSTileSourceInfo.class, null);
                break;
            case OSGB:
                result = converter.commonObjectDecoder(jsonStr, OSGBTileSourceInfo.class, null);
                break;
            case TERRAIN:
                result = converter.commonObjectDecoder(jsonStr, TerrainTileSourceInfo.class, null);
                break;
            case REALSPACEIMAGE:
                result = converter.commonObjectDecoder(jsonStr, RealspaceImageTileSourceInfo.class, null);
                break;
            default:
                throw new IllegalArgumentException(type + " is not supported by JobInfoJsonDecoderResolver");
        }
        return result;
    }

    /**
     * Only KMLFile is handled: it is decoded again as the nested CacheRegionsInfo.KMLFile class,
     * and every other region type throws IllegalArgumentException. The cast before the switch only
     * checks the type; result still holds the first-pass object until the KMLFile case replaces
     * it.
     */
    private CacheRegionsInfo decodeCacheRegionsInfo(String jsonStr, Object result) throws JSONException {
        result = CacheRegionsInfo.class.cast(result);
        switch (((CacheRegionsInfo) result).getType()) {
            case KMLFile:
                result = converter.commonObjectDecoder(jsonStr, CacheRegionsInfo.KMLFile.class, null);
                break;
            default:
                throw new IllegalArgumentException(
                        ((CacheRegionsInfo) result).getType() + " is not supported by JobInfoJsonDecoderResolver");
        }
        return (CacheRegionsInfo) result;
    }
}
