/*
 * Serves map tiles addressed by x, y and z indices, validating the request and turning the indices
 * into Web Mercator view bounds for the shared third-party tile base. checkUrlParamValid requires
 * qt=tile and an integer z. runArithMetic returns a blank tile for zooms outside 3–19 and
 * otherwise delegates to the base, which reads x, y, z and the tile size through the overridden
 * getters.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.TileTool;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

public class BaiduTileResource extends ThirdPartyTileResourceBase {

    private static final String KEY_Z = "z";
    private static final String KEY_X = "x";
    private static final String KEY_Y = "y";
    private static final String KEY_QT = "qt";
    private static final String KEY_SCALER = "scaler";
    /**
     * Edge length of a tile in pixels; getTileSize doubles it when scaler is 2.
     */
    private static final int TILE_PIXELS = 256;
    private static final int MIN_ZOOM = 3;
    private static final int MAX_ZOOM = 19;

    /**
     * {@link ThirdPartyTileResourceBase} 构造函数
     */
    public BaiduTileResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> arithParams = new HashMap<>();
        arithParams.put(KEY_X, String.class);
        arithParams.put(KEY_Y, String.class);
        arithParams.put(KEY_Z, String.class);
        arithParams.put(KEY_SCALER, Integer.TYPE);
        arithParams.put(KEY_QT, String.class);
        return arithParams;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        // Anything other than qt equal to "tile" (any case) with an integer z is rejected with a
        // 400 and an empty message.
        if (StringUtils.equalsIgnoreCase((String) params.get(KEY_QT), "tile")
                && params.get(KEY_Z) != null
                && isInteger((String) params.get(KEY_Z))) {
            return;
        }
        throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "");
    }

    @Override
    public Object getResourceContent() {
        Object imageData = null;
        Map urlParamObject;
        try {
            urlParamObject = getUrlParamObject();
        } catch (Exception e) {
            // If parameter parsing fails, a blank 256×256 PNG is returned instead of an error.
            return TileTool.getBlankImageByte("", TILE_PIXELS, TILE_PIXELS, false);
        }
        checkUrlParamValid(urlParamObject);
        return this.runArithMetic(urlParamObject);
    }

    /**
     * 覆盖父类处理一些错误参数
     */
    @Override
    protected Object runArithMetic(Map params) {
        int zoom = Integer.valueOf((String) params.get(KEY_Z));
        // Out-of-range zooms produce a blank tile rather than an error. z was already checked to
        // be an integer by checkUrlParamValid.
        if (zoom < MIN_ZOOM || zoom > MAX_ZOOM) {
            // 返回空图
            return TileTool.getBlankImageByte("", TILE_PIXELS, TILE_PIXELS, false);
        }
        Object imageData = super.runArithMetic(params);
        return imageData;
    }

    @Override
    protected double getTileSize(Map params) {
        int scaler = params.get(KEY_SCALER) == null ? 1 : (Integer) params.get(KEY_SCALER);
        if (scaler == 2) {
            return TILE_PIXELS * 2;
        }
        return TILE_PIXELS;
    }

    @Override
    protected MediaType getPreferedMediaType() {
        return MediaType.IMAGE_PNG;
    }

    @Override
    protected Rectangle2D getViewbounds(int x, int y, int z) {
        // Metres covered by one tile. At z=18 a tile spans 256 m, so x=3, y=2 covers (768, 512) to
        // (1024, 768), measured from the origin with no flip of the y index.
        double tileResolution = Math.pow(2, 19 - z - 1) * TILE_PIXELS;
        Point2D originTile = new Point2D(0, 0);
        return new Rectangle2D(originTile.x + tileResolution * x,
                               originTile.y + tileResolution * y,
                               originTile.x + tileResolution * (x + 1),
                               originTile.y + tileResolution * (y + 1));
    }

    @Override
    protected int getX(Map params) {
        return Integer.valueOf(urlEncode((String) params.get(KEY_X)));
    }

    @Override
    protected int getY(Map params) {
        return Integer.valueOf(urlEncode((String) params.get(KEY_Y)));
    }

    @Override
    protected int getZ(Map params) {
        return Integer.valueOf((String) params.get(KEY_Z));
    }

    private static int urlEncode(String str) {
        try {
            // A leading m or M marks a negative index, so "m12" becomes −12. Any other unparsable
            // value becomes a 400.
            return Integer.parseInt(StringUtils.replacePattern(str, "^(m|M)", "-"));
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "");
        }
    }

    private boolean isInteger(String str) {
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
}
