package com.torrerio.server.components;

import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.ogc.WmsMapParam;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * WMS 服务的客户端组件：按地理范围给出该服务的 GetMap 请求地址。
 */
public class WMSSAC {

    private String url;

    private String version;

    /**
     * Every call to viewByBounds reads this object, so a change made through getWmsMapParam shows
     * up in the next URL.
     */
    private WmsMapParam wmsMapParam = new WmsMapParam();

    public WMSSAC(String url, String version) {
        this.url = url;
        // A null or empty version falls back to 1.1.1, so the CRS/SRS test below always has a
        // version string to check.
        this.version = version == null || version.length() == 0 ? "1.1.1" : version;
    }

    public WmsMapParam getWmsMapParam() {
        return wmsMapParam;
    }

    /**
     * The GetMap URL of the given bounds at the image size of the current WmsMapParam.
     */
    public String viewByBounds(Rect2D bounds) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer(url);
        // If the address already has a query string, the parameters are joined with '&' instead of
        // starting a second '?'.
        buffer.append(url.indexOf('?') < 0 ? '?' : '&');
        buffer.append("SERVICE=WMS&REQUEST=GetMap&VERSION=").append(version);
        // The layers, styles and format fields must be set, because URLEncoder.encode throws on a
        // null string.
        buffer.append("&LAYERS=").append(URLEncoder.encode(wmsMapParam.layers, "UTF-8"));
        buffer.append("&STYLES=").append(URLEncoder.encode(wmsMapParam.styles, "UTF-8"));
        // Only versions starting with 1.3 name the reference system CRS; every other version sends
        // SRS.
        buffer.append(version.startsWith("1.3") ? "&CRS=" : "&SRS=").append(wmsMapParam.srs);
        // The box is written as minx,miny,maxx,maxy, taken from the left-bottom and right-top
        // corners.
        buffer.append("&BBOX=").append(bounds.leftBottom.x).append(',').append(bounds.leftBottom.y).append(',')
                .append(bounds.rightTop.x).append(',').append(bounds.rightTop.y);
        buffer.append("&WIDTH=").append(wmsMapParam.imageWidth);
        buffer.append("&HEIGHT=").append(wmsMapParam.imageHeight);
        buffer.append("&FORMAT=").append(URLEncoder.encode(wmsMapParam.format, "UTF-8"));
        buffer.append("&TRANSPARENT=").append(wmsMapParam.transparent ? "TRUE" : "FALSE");
        return buffer.toString();
    }
}
