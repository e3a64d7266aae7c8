/*
 * Serves several map tiles in one response. The required "tiles" URL parameter lists tiles as
 * comma-separated "scale:x:y" entries. Each entry becomes its own parameter map, built from the
 * shared parameters, and is rendered by the single-tile parent. The results are packed into one
 * byte array: a 4-byte tile count, then a 4-byte length for each tile, then all the tile bytes in
 * request order, with every integer little-endian.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.MapRestResource;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 切片图片集合资源
 */
public class TileImagesResource extends TileImageResource {
    private static final String TILES_KEY = "tiles";

    public TileImagesResource(Context context, final Request request, final Response response) {
        super(context, request, response);
    }

    @Override
    protected Object runArithMetic(final Map arithParas) {
        Map<String,Object>[] requests=isNoLayers(arithParas);
        // The header opens with the count, so a reader can tell how many length fields follow
        // before the data starts.
        byte[]length=toLittleEndianBytes(requests.length);
        byte[]content=ArrayUtils.EMPTY_BYTE_ARRAY;

        for(int i=0;i<requests.length;i++){
            // The parent renders one tile per map and returns its bytes, so tiles keep the order
            // given in the request.
            byte[]tile=(byte[])super.runArithMetic(requests[i]);
            length=ArrayUtils.addAll(length,toLittleEndianBytes(tile.length));
            content=ArrayUtils.addAll(content,tile);
        }
        // For two tiles of 10 and 20 bytes, the result is 02 00 00 00, 0A 00 00 00, 14 00 00 00,
        // then 30 bytes of tile data.
        return ArrayUtils.addAll(length,content);
    }

    @Override
    protected void checkUrlParamValid(final Map params) {
        if (!params.containsKey(TILES_KEY)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    mapMessage.getMessage(MapRestResource.paramNull, TILES_KEY));
        } else if (StringUtils.isBlank((String) params.get(TILES_KEY))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    mapMessage.getMessage(MapRestResource.paramUnvalid, TILES_KEY));
        }
    }

    /**
     * Writes the low byte first. For example, 300 (0x012C) becomes 2C 01 00 00.
     */
    private byte[]toLittleEndianBytes(int length){
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (0xff & length);
        bytes[1] = (byte) ((0xff00 & length) >> 8);
        bytes[2] = (byte) ((0xff0000 & length) >> 16);
        bytes[3] = (byte) ((0xff000000 & length) >> 24);
        return bytes;
    }

    /**
     * 获得请求切片的参数集合
     */
    private Map<String,Object>[] isNoLayers(final Map<String,Object>arithParas) {
        // StringUtils.split drops empty tokens, so "a,,b" yields two entries. A malformed entry
        // fails below with a parse or index exception.
        String[]requestRpc=org.apache.commons.lang3.StringUtils.split((String)arithParas.get(TILES_KEY),",");
        Map<String,Object>[] maps=new Map[requestRpc.length];
        for(int i=0;i<requestRpc.length;i++){
            String request=requestRpc[i];
            Map<String,Object>param=Maps.newHashMap();
            param.putAll(arithParas);
            // The tiles list itself is removed so each single-tile request carries only the shared
            // parameters plus its own scale, x and y.
            param.remove(TILES_KEY);
            String[]args=org.apache.commons.lang3.StringUtils.split(request,":");
            param.put(SCALE_KEY,Double.parseDouble(args[0]));
            param.put(X_KEY,Long.parseLong(args[1]));
            param.put(Y_KEY,Long.parseLong(args[2]));
            maps[i]=param;
        }
        return maps;
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> arithParaClassMappings = super.createArithParamClassMappings();
        // Registers tiles as a String so the raw list reaches checkUrlParamValid and the splitter
        // unchanged.
        arithParaClassMappings.put(TILES_KEY,String.class);
        return arithParaClassMappings;
    }
}
