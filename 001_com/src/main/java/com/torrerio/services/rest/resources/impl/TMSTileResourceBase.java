/*
 * Turns TMS tile paths into tile output. getResourceContent converts the URL parameters, validates
 * them and calls runArithMetic, which refuses URLs with a trailing slash and otherwise defers to
 * the base class. getX, getY and getZ override the base class and read the x, y, z and format path
 * attributes. They check z against the zoom range and x and y with checkTileIndexValid, which
 * subclasses may widen. Every failure on this path ends as 404 with an empty message.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * TMS瓦片服务的父类，提供输出服务，参数检查等功能。
 */
public abstract class TMSTileResourceBase extends ThirdPartyTileResourceBase {

    /**
     * 窗口/图片可支持的输出格式。
     */
    protected String[] imageFormats = new String[] { "png", "jpg" };

    protected static final int DEFAULT_TILE_SIZE = 256;

    /**
     * 最小缩放级别。
     */
    private static final int minZoom = 0;

    /**
     * Highest zoom accepted when the map defines no visible scales.
     */
    private final static int defaultMaxZoom = 19;

    /**
     * 允许输出的最大缩放级别，默认由地图的可见比例尺数量确定。
     */
    private final int maxZoom = ArrayUtils
            .isEmpty(getDefaultMapParameter().visibleScales)
                    ? defaultMaxZoom
                    : getDefaultMapParameter().visibleScales.length - 1;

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
    public TMSTileResourceBase(Context context, Request request,
            Response response) {
        // Field initializers, including the maxZoom call to getDefaultMapParameter, run after this
        // super call returns.
        super(context, request, response);
    }

    /**
     * 获取资源内容。
     * 
     * 参数解析或输出出错时（例如url中提供了不符合tms命名规范的路径），返回404错误。
     * 
     * @see #runArithMetic(Map)
     */
    @Override
    public Object getResourceContent() {
        // Catching Exception also catches the HttpExceptions thrown by the checks below. So every
        // parse, validation or output failure ends as 404 Not Found with an empty message, and the
        // original status and message are dropped.
        try {
            Map atrithParamMapping = getUrlParamObject();
            checkUrlParamValid(atrithParamMapping);
            return runArithMetic(atrithParamMapping);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
        }
    }

    /**
     * 校验通过的基础上，执行输出操作。
     * 
     * @param atrithParamMapping
     *            算法参数映射
     */
    @Override
    protected Object runArithMetic(
            Map atrithParamMapping) {
        // A resource URL ending in a slash gets 404 before any tile work.
        boolean endWithSlash = StringUtils.endsWith(getRequest().getResourceRef()
                .toString(), "/");
        if (endWithSlash) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
        }
        return super.runArithMetic(atrithParamMapping);

    };

    @Override
    protected MediaType getPreferedMediaType() {
        // String.valueOf turns a missing attribute into the text "null", so only the format jpg
        // gives JPEG. Anything else, including a missing format, gives PNG.
        String format = String
                .valueOf(this.getRequest().getAttributes().get("format"));
        if (StringUtils.equals(format, "jpg")) {
            return MediaType.IMAGE_JPEG;
        }
        return MediaType.IMAGE_PNG;
    }

    /**
     * 获取此TMS应该带的x参数信息，不提供当前操作相关参数。
     * 
     * @param atrithParamMapping
     *            预置的算法参数映射。
     * @return TMS路径中的x值。
     */
    @Override
    protected int getX(Map atrithParamMapping) {
        // Both attributes are read as text. A missing one becomes "null", which Integer.valueOf
        // rejects with NumberFormatException, and that is caught below as 404.
        String z = String
                .valueOf(this.getRequest().getAttributes().get("z"));
        String x = String
                .valueOf(this.getRequest().getAttributes().get("x"));

        try {
            // x must lie in the range checkTileIndexValid allows for level z, and a non-numeric x
            // or z is also 404. The z range itself is checked only in getZ.
            if (x == null
                    || !checkTileIndexValid(Integer.valueOf(x), Integer.valueOf(z))) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
            }
        } catch (NumberFormatException e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
        }

        return Integer.valueOf(x);
    }

    /**
     * 获取此TMS应该带的y参数信息，不提供当前操作相关参数。<br>
     * 同时校验路径中的图片格式。
     * 
     * @param atrithParamMapping
     *            预置的算法参数映射。
     * @return TMS路径中的y值。
     */
    @Override
    protected int getY(Map atrithParamMapping) {
        String z = String
                .valueOf(this.getRequest().getAttributes().get("z"));
        String y = String
                .valueOf(this.getRequest().getAttributes().get("y"));
        String format = String
                .valueOf(this.getRequest().getAttributes().get("format"));
        try {
            // Besides the index range, the format must be exactly png or jpg, so a request for
            // z=2, y=3 and format gif fails with 404.
            if (y == null
                    || !checkTileIndexValid(Integer.valueOf(y), Integer.valueOf(z))
                    || !ArrayUtils.contains(imageFormats, format)) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
            }
        } catch (NumberFormatException e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
        }

        return Integer.valueOf(y);
    }

    /**
     * 获取此TMS应该带的z参数信息，不提供当前操作相关参数。
     * 
     * @param atrithParamMapping
     *            预置的算法参数映射。
     * @return TMS路径中的z值。
     */
    @Override
    protected int getZ(Map atrithParamMapping) {
        String z = String
                .valueOf(this.getRequest().getAttributes().get("z"));
        try {
            // Valid z runs from 0 to maxZoom, which is the number of visible scales minus one, or
            // 19 when there are none. With 12 visible scales, z=12 fails with 404.
            if (z == null || !isZoomValid(Integer.valueOf(z))) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
            }
        } catch (NumberFormatException e) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "");
        }

        return Integer.valueOf(z);
    }

    /**
     * 验证x,y取值是否在 0 到 2^z-1 的区间范围内。
     *
     * @param xOrY
     *            x或y
     * @param z
     *            z参数
     * @return 验证是否合格。
     */
    protected boolean checkTileIndexValid(int xOrY, int z) {
        // Level z has 2^z tiles per axis, so z=0 allows only 0 and z=3 allows 0 to 7. Math.pow
        // returns a double, so the comparison is done in double.
        if (xOrY < 0 || xOrY > (Math.pow(2, z) - 1)) {
            return false;
        }
        return true;
    };

    /**
     * 验证z取值是否在正常设置比例尺范围
     * @param z z比例尺
     * @return 是否验证通过
     */
    private boolean isZoomValid(int z) {
        return z >= minZoom && z <= maxZoom;
    }

}
