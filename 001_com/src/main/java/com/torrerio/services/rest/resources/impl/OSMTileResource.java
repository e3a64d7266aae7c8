/*
 * Turns tile indexes at a zoom level into the geographic rectangle that the tile covers. Tiles are
 * laid out from a fixed top-left origin, and each step in zoom halves the tile size.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 开放街道地图的地图资源的子资源 - 地图瓦片资源
 */
public class OSMTileResource extends TMSTileResourceBase {

    // 瓦片原点
    private final static Point2D origin = new Point2D(-20037508.342789248, 20037508.342789095);

    /**
     * OSMTileResource的构造函数
     *
     * @param context
     * @param request
     * @param response
     */
    public OSMTileResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Only png tiles are offered by this resource.
        this.imageFormats = new String[]{"png"};
    }

    /**
     * The span of one tile is 156543.03390625 / 2^z times 256. At z = 0 that is about 40075016.69,
     * so tile (0, 0) runs from x = -20037508.34 to about 20037508.34. Row indexes count downward
     * from origin.y. The value passed as top is origin.y minus (yIndex + 1) spans, and bottom is
     * origin.y minus yIndex spans.
     */
    @Override
    protected Rectangle2D getViewbounds(int xIndex, int yIndex, int z) {
        // 计算给定的level下一个瓦片(256像素)的地理跨度
        double resoltion = 156543.03390625 / Math.pow(2, z) * 256.0;
        double left = origin.x + resoltion * xIndex;
        double top = origin.y - resoltion * (yIndex + 1);
        double right = origin.x + resoltion * (xIndex + 1);
        double bottom = origin.y - resoltion * yIndex;
        return new Rectangle2D(left, top, right, bottom);
    }
}
