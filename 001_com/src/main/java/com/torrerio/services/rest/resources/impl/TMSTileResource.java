/*
 * Fixes the tile grid for TMS tile requests: a fixed origin point, the allowed column and row
 * range per zoom level, and the rule that turns x, y and z into map bounds.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * TMS定义的瓦片资源。
 */
public class TMSTileResource extends TMSTileResourceBase {

    /** TMS的原始开始顶点*/
    private static final Point2D origin = new Point2D(-20037508.342789248,
            -20037508.342789095);

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     * @param request
     *            请求
     * @param response
     *            响应
     */
    public TMSTileResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /**
     * 验证x或y索引是否在 0 到 2^(z+1)-1 的范围内。
     * 
     * @see com.torrerio.services.rest.resources.impl.TMSTileResourceBase#checkTileIndexValid(int,
     *      int)
     */
    @Override
    protected boolean checkTileIndexValid(int xOrY, int z) {
        // Here level z has 2^(z+1) tiles per axis, twice the base class's 2^z. So z=0 allows 0 to
        // 1, and z=3 allows 0 to 15.
        if (xOrY < 0 || xOrY > (Math.pow(2, z + 1) - 1)) {
            return false;
        }
        return true;
    }

    /**
     * <p>以TMS原点为起点，按该级别的分辨率计算tile的范围。</p>
     * 
     * @param x x索引
     * @param y y索引
     * @param z z索引 
     * @return 返回该级别该tile所要去的范围描述。
     */
    @Override
    protected Rectangle2D getViewbounds(int x, int y, int z) {
        // The value is the tile's span in map units, the level's value times 256 pixels. At z=1 it
        // is 78271.516953125 / 2 * 256 = 10018754.17, so tile x=1 runs from about -10018754.17 to
        // about 0.
        final double resolution = (78271.516953125 / Math.pow(2, z) * 256);
        double left = origin.x + resolution * x;
        // Rows count upward from the origin, so the second constructor argument is the lower y and
        // the fourth is the higher y.
        double top = origin.y + resolution * y;
        double right = origin.x + resolution * (x + 1);
        double bottom = origin.y + resolution * (y + 1);
        return new Rectangle2D(left, top, right, bottom);
    }

}
