package com.torrerio.services.utility;

import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Point2D;

/**
 * 缓存图片的存放方式（默认策略）。一张图片存放在
 * <pre>
 * &lt;地图名的 hashCode&gt;_&lt;十六进制宽&gt;x&lt;十六进制高&gt;/&lt;比例尺目录&gt;/&lt;区域 X&gt;x&lt;区域 Y&gt;/&lt;列&gt;x&lt;行&gt;_&lt;图层的 hashCode&gt;.&lt;后缀&gt;
 * </pre>
 * 比例尺目录是比例尺分母（比例尺大于 1 时为 "N" 加比例尺）；列号从地图范围左边起算，行号从上边往下算，
 * 图片的大小就是一格；每个区域目录放 REGIONSIZE x REGIONSIZE 张图片。
 */
public class CacheStrategy {

    /**
     * 一个区域目录在每个方向上容纳的图片数
     */
    protected static final int REGIONSIZE = 32;

    /**
     * Column and row of the image, e.g. "12x3".
     */
    public String generateImageCenterIndex(MapParam returnMapParam, MapParam param) {
        int[] index = getIndex(returnMapParam, param);
        return index[0] + "x" + index[1];
    }

    /**
     * The region folder of the image, e.g. "0x0".
     */
    public String generateImageRegionInfo(MapParam returnMapParam, MapParam param) {
        int[] index = getIndex(returnMapParam, param);
        // floorDiv rounds down for negative indexes, so column -1 lands in region -1, not 0.
        // Column 33 lands in region 1.
        return Math.floorDiv(index[0], REGIONSIZE) + "x" + Math.floorDiv(index[1], REGIONSIZE);
    }

    public String generateImageFileName(MapParam returnMapParam, MapParam param, String postfix) {
        return generateImageCenterIndex(returnMapParam, param) + "_" + getLayersCode(returnMapParam) + "." + postfix;
    }

    /**
     * The folders of the image below the cache root, separated by '/' and ending in one.
     */
    public String generateImageRelativePath(MapParam returnMapParam, MapParam param) {
        // E.g. "<map folder>/10000/0x0/", always ending in '/'.
        return getMapFolder(returnMapParam) + "/" + getScaleFolder(returnMapParam.mapScale) + "/"
                + generateImageRegionInfo(returnMapParam, param) + "/";
    }

    public String generateImageFullPath(MapParam returnMapParam, MapParam param, String output, String postfix) {
        return join(output, generateImageRelativePath(returnMapParam, param)
                + generateImageFileName(returnMapParam, param, postfix));
    }

    public String generateImageFullURL(MapParam returnMapParam, MapParam param, String webSite, String postfix) {
        return join(webSite, generateImageRelativePath(returnMapParam, param)
                + generateImageFileName(returnMapParam, param, postfix));
    }

    /**
     * The tracking layer image sits beside the map image, named after the tracking layer too.
     */
    public String generateTrackingLayerImageFullPath(MapParam returnMapParam, MapParam param, String output,
            String postfix) {
        return join(output, generateImageRelativePath(returnMapParam, param)
                + generateTrackingLayerImageFileName(returnMapParam, param, postfix));
    }

    public String generateTrackingLayerImageFullURL(MapParam returnMapParam, MapParam param, String webSite,
            String postfix) {
        return join(webSite, generateImageRelativePath(returnMapParam, param)
                + generateTrackingLayerImageFileName(returnMapParam, param, postfix));
    }

    /**
     * With an empty postfix the name has no extension; the renderer adds its own.
     */
    public String generateTrackingLayerImageFileName(MapParam returnMapParam, MapParam param, String postfix) {
        // Without a tracking layer the code is 0. TrackingLayer does not override hashCode, so two
        // layers with the same targets give different codes.
        int trackingCode = returnMapParam.trackingLayer == null ? 0 : returnMapParam.trackingLayer.hashCode();
        return generateImageCenterIndex(returnMapParam, param) + "_" + getLayersCode(returnMapParam) + "_"
                + trackingCode + "_T" + (postfix.length() > 0 ? "." + postfix : "");
    }

    protected String getMapFolder(MapParam returnMapParam) {
        int width = returnMapParam.viewer == null ? 0 : returnMapParam.viewer.getWidth();
        int height = returnMapParam.viewer == null ? 0 : returnMapParam.viewer.getHeight();
        // The folder changes with map name and viewer size, so one map at another image size never
        // shares tiles. E.g. 256 x 256 gives "_100x100".
        return returnMapParam.mapName.hashCode() + "_" + Integer.toHexString(width) + "x"
                + Integer.toHexString(height);
    }

    protected static String getScaleFolder(double mapScale) {
        // Scales above 1 are written as "N" plus the truncated scale, others as the truncated
        // denominator. 0.0001 gives "10000", 2.5 gives "N2", and 1 gives "1".
        return mapScale > 1 ? "N" + (long) mapScale : String.valueOf((long) (1 / mapScale));
    }

    protected static int getLayersCode(MapParam returnMapParam) {
        // LayerCollection's hashCode goes into the file name, so layer sets with equal codes share
        // image files.
        return returnMapParam.layerCollection == null ? 0 : returnMapParam.layerCollection.hashCode();
    }

    /**
     * The tile that holds the center of the view: the map bounds (of the request, else of the
     * returned parameter) are cut into cells of the view's size from their left-top corner.
     */
    protected static int[] getIndex(MapParam returnMapParam, MapParam param) {
        // The request's map bounds are used whenever it has them.
        MapParam bounded = param != null && param.mapBounds != null ? param : returnMapParam;
        Point2D center = returnMapParam.viewBounds.getCenter();
        double width = returnMapParam.viewBounds.getWidth();
        double height = returnMapParam.viewBounds.getHeight();
        // E.g. bounds with left 0 and top 100, and a 10 x 10 view centered at (25, 85), give
        // column floor(25 / 10) = 2 and row floor(15 / 10) = 1, so "2x1". Centers left of or above
        // the bounds give negative indexes.
        int column = (int) Math.floor((center.x - bounded.mapBounds.leftBottom.x) / width);
        int row = (int) Math.floor((bounded.mapBounds.rightTop.y - center.y) / height);
        return new int[] { column, row };
    }

    private static String join(String root, String relativePath) {
        // With no root, the relative path is returned alone.
        if (root == null || root.length() == 0) {
            return relativePath;
        }
        // A root ending in '/' or '\' is used as is. Otherwise one '/' is added, for file paths
        // and URLs alike.
        return root.endsWith("/") || root.endsWith("\\") ? root + relativePath : root + "/" + relativePath;
    }
}
