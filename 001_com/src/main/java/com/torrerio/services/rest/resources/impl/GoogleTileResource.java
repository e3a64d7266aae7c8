/*
 * Serves map tiles addressed by Google style z, x and y query parameters, with optional scale and
 * format. getResourceContent parses z, x and y as integers and scale and format as strings.
 * checkUrlParamValid then rejects out-of-range zoom and tile indices. The remaining overrides give
 * the base class the tile position, the pixel size from scale, the Web Mercator extent of the tile
 * and the image media type. Any exception during parsing, validation or later work becomes a 400
 * response.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.HttpException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

public class GoogleTileResource extends ThirdPartyTileResourceBase {

    private static final String X_KEY = "x";

    private static final String Y_KEY = "y";

    private static final String Z_KEY = "z";

    private static final String SCALE_KEY = "scale";

    private static final String FORMAT_KEY = "format";

    /**
     * Accepted scale factors run from MIN_SCALE to MAX_SCALE, so tile sizes range from 32 to 1024
     * pixels.
     */
    private static final double MIN_SCALE = 0.125;

    private static final int DEFAULT_SCALE = 1;

    private static final int MAX_SCALE = 4;

    /**
     * Zoom levels 0..22 inclusive are accepted.
     */
    private static final int MAX_TILE_ZOOM = 22;

    private static final int MIN_TILE_ZOOM = 0;

    public GoogleTileResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        Map<String, Object> objParams;
        // The HttpException from checkUrlParamValid is also caught here and rethrown as the same
        // empty-message 400.
        try {
            objParams = getUrlParamObject();
            checkUrlParamValid(objParams);
            return runArithMetic(objParams);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "");
        }
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> map = new HashMap<String, Class>();
        map.put(Z_KEY, int.class);
        map.put(X_KEY, int.class);
        map.put(Y_KEY, int.class);
        map.put(SCALE_KEY, String.class);
        map.put(FORMAT_KEY, String.class);
        return map;

    }

    @Override
    protected void checkUrlParamValid(Map objParams) {
        // Zoom is checked first because the valid x and y range depends on it.
        if (objParams.get(Z_KEY) == null || !isValidZoom((Integer) objParams.get(Z_KEY))) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "");
        }
        int zoom = (Integer) objParams.get(Z_KEY);
        // Indices must lie in 0..2^z-1; at z 3, x values 0..7 pass and x 8 is rejected.
        if (objParams.get(X_KEY) == null || !isValidTileIndex((Integer) objParams.get(X_KEY), zoom)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "");
        }
        if (objParams.get(Y_KEY) == null || !isValidTileIndex((Integer) objParams.get(Y_KEY), zoom)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "");
        }
    }

    @Override
    protected MediaType getPreferedMediaType() {
        MediaType mediaType;
        Form form = getRequest().getResourceRef().getQueryAsForm();
        // A format of jpg or gif, ignoring case, selects JPEG or GIF; anything else, or none,
        // gives PNG.
        if (StringUtils.equalsIgnoreCase("jpg", form.getFirstValue(FORMAT_KEY))) {
            mediaType = MediaType.IMAGE_JPEG;
        } else if (StringUtils.equalsIgnoreCase("gif", form.getFirstValue(FORMAT_KEY))) {
            mediaType = MediaType.IMAGE_GIF;
        } else {
            mediaType = MediaType.IMAGE_PNG;
        }
        return mediaType;
    }

    @Override
    protected double getTileSize(Map objParams) {
        double scale = DEFAULT_SCALE;
        // A scale in 0.125..4 passes the check, including a decimal such as
        // "0.5".
        if (objParams.get(SCALE_KEY) != null && isValidScale((String) objParams.get(SCALE_KEY))) {
            // For example, scale=2 gives 512 and scale=0.5 gives 128, while scale=5 fails the
            // check and keeps 256.
            scale = Double.parseDouble((String) objParams.get(SCALE_KEY));
        }
        return scale * 256;
    }

    private static boolean isValidZoom(int z) {
        return z >= MIN_TILE_ZOOM && z <= MAX_TILE_ZOOM;
    }

    private static boolean isValidTileIndex(int index, int zoom) {
        return index >= 0 && index <= Math.pow(2, zoom) - 1;
    }

    private static boolean isValidScale(String scaleString) {
        if (!NumberUtils.isParsable(scaleString)) {
            return false;
        }
        double scale = Double.parseDouble(scaleString);
        return scale >= MIN_SCALE && scale <= MAX_SCALE;
    }

    @Override
    protected int getX(Map objParams) {
        return (Integer) objParams.get(X_KEY);
    }

    @Override
    protected int getY(Map objParams) {
        return (Integer) objParams.get(Y_KEY);
    }

    @Override
    protected int getZ(Map objParams) {
        return (Integer) objParams.get(Z_KEY);
    }

    @Override
    protected Rectangle2D getViewbounds(int x, int y, int z) {
        // Web 墨卡托 0 级分辨率及左上角原点, 瓦片大小 256 像素
        double resolution = 156543.03392804062 / Math.pow(2, z);
        Point2D leftTop = new Point2D(-2.0037508342789248E07, 2.0037508342789095E07);
        // Each tile spans resolution*256 map units, with x counting right from the left edge and y
        // counting down from the top, and the rectangle is passed as left, bottom, right, top. At
        // z 1 the span is about 20037508.34, so tile 0,0 runs from -20037508.34 to about 0
        // horizontally and from about 0 to 20037508.34 vertically.
        return new Rectangle2D(leftTop.x + resolution * 256.0 * x,
                leftTop.y - resolution * 256.0 * (y + 1), leftTop.x + resolution * 256.0 * (x + 1),
                leftTop.y - resolution * 256.0 * y);
    }
}
