/*
 * Carries the parameters of a WMS map request: size, layers, styles, bounds, coordinate systems,
 * output format, background, transparency and filters. One constructor fills it from a request
 * parameter map keyed by Constants, another copies an existing instance, and splitString turns
 * comma-separated values into arrays while keeping empty items. equals and hashCode cover fifteen
 * fields but leave out rule and sqlFilter, and WMSQueryParameter builds on this class.
 */
package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.OGCTool;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * WMS 服务地图请求参数.
 */
public class WMSMapParameter implements Serializable {

    private static final long serialVersionUID = 4026821531932284718L;
    /**
     * 地图的名称
     */
    public String mapName;
    /**
     * 地图显示的宽
     */
    public int width;
    /**
     * 地图显示的高
     */
    public int height;
    /**
     * 图层名称数组
     */
    public String[] layers;
    /**
     * 中心点坐标
     */
    public Point2D center;
    /**
     * 地图的范围
     */
    public Rectangle2D entireBounds;
    /**
     * 地图显示区域的范围
     */
    public Rectangle2D bounds;
    /**
     * 图层样式数组
     */
    public String[] styles;
    /**
     * 地图坐标系
     */
    public String srs;
    /**
     * 地图透明显示设置
     */
    public boolean transparent = false;
    /**
     * 底图颜色
     */
    public String bgcolor = "0xFFFFFF";
    /**
     * 样式
     */
    public String sldBody;

    /**
     * This default and the bgcolor one hold only after the no-argument constructor; the map
     * constructor assigns the map's value, which is null when the key is absent.
     */
    public String exceptions = Constants.SE_XML;
    /**
     * 地图输出类型
     */
    public String format = "image/png";
    /**
     * 坐标系
     */
    public String crs;
    /**
     * The legend rule (GetLegendGraphic RULE) of the layer's theme.
     */
    public String rule;

    /**
     * The attribute filter the map is drawn with.
     */
    public String sqlFilter;

    /**
     * 构造函数
     *
     * @param map 请求参数Map
     */
    public WMSMapParameter(Map<String, String> map) {
        this.bgcolor = map.get(Constants.REQUEST_PARAM_BGCOLOR);
        // BBOX is turned into bounds by OGCTool; center and entireBounds are never set from the
        // map.
        this.bounds = OGCTool.convertBBOX2Rectangle2D(map.get(Constants.REQUEST_PARAM_BBOX));

        // The MAPNAME key has no constant in Constants.
        this.mapName = map.get("MAPNAME");
        // LAYERS and STYLES are split only when present, so an absent key leaves the array null
        // rather than empty.
        if (map.get(Constants.REQUEST_PARAM_LAYERS) != null) {
            this.layers = splitString(map.get(Constants.REQUEST_PARAM_LAYERS), ",");
        }
        // HEIGHT and WIDTH are required: Integer.parseInt throws NumberFormatException on a
        // missing (null) or non-numeric value.
        this.height = Integer.parseInt(map.get(Constants.REQUEST_PARAM_HEIGHT));
        this.width = Integer.parseInt(map.get(Constants.REQUEST_PARAM_WIDTH));

        // FORMAT is required, as indexOf is called on it; a MIME type keeps only the part after
        // its first slash, so "image/png" becomes "png", while a value without a slash is kept
        // whole.
        this.format = map.get(Constants.REQUEST_PARAM_FORMAT);
        if (this.format.indexOf('/') != -1) {
            this.format = this.format.substring(this.format.indexOf('/') + 1);
        }

        this.bgcolor = map.get(Constants.REQUEST_PARAM_BGCOLOR);

        if (map.get(Constants.REQUEST_PARAM_STYLES) != null) {
            this.styles = splitString(map.get(Constants.REQUEST_PARAM_STYLES), ",");
        }
        // Only "true" in any letter case turns transparency on; an absent or other value gives
        // false.
        this.transparent = "true".equalsIgnoreCase(map.get(Constants.REQUEST_PARAM_TRANSPARENT));
        this.exceptions = map.get(Constants.REQUEST_PARAM_EXCEPTIONS);
        this.srs = map.get(Constants.REQUEST_PARAM_SRS);
        this.sldBody = map.get(Constants.REQUEST_PARAM_SLD_BODY);
        this.crs = map.get(Constants.REQUEST_PARAM_CRS);
    }

    public WMSMapParameter() {
    }

    /**
     * 把String转为String[]
     *
     * @param string 字符串
     * @param splitChar 分割符
     * @return String[] 转换后的数组
     */
    protected final String[] splitString(String string, String splitChar) {
        // The delimiter's first char plus one becomes a sentinel put at both ends, because
        // String.split drops trailing empty strings; the two sentinel pieces are then cut off. For
        // "a,,b," with ",": the sentinel is '-', the joined text "-,a,,b,,-" splits into [-, a,
        // "", b, "", -] and the result is [a, "", b, ""]. splitChar is used as a regular
        // expression by split, and an empty splitChar throws at charAt(0).
        String[] strings = null;
        char mark = splitChar.charAt(0);
        mark++;
        String newString = mark + splitChar + string + splitChar + mark;
        strings = newString.split(splitChar);
        String[] result = new String[strings.length - 2];
        System.arraycopy(strings, 1, result, 0, result.length);
        return result;
    }

    /**
     * Arrays are copied with Arrays.copyOf and center and both rectangles through their copy
     * constructors, so the copy shares none of them with the source; rule and sqlFilter are copied
     * too, though equals and hashCode ignore them.
     */
    public WMSMapParameter(WMSMapParameter mapParameter) {
        if (mapParameter == null) {
            throw new IllegalArgumentException(ResourceManager.getCommontypesResource().getMessage(
                    "CommonUtil.checkArgument.null", "wmsmapParameter"));
        }

        this.mapName = mapParameter.mapName;
        this.width = mapParameter.width;
        this.height = mapParameter.height;
        if (mapParameter.layers != null) {
            this.layers = Arrays.copyOf(mapParameter.layers, mapParameter.layers.length);
        }
        if (mapParameter.center != null) {
            this.center = new Point2D(mapParameter.center);
        }
        if (mapParameter.entireBounds != null) {
            this.entireBounds = new Rectangle2D(mapParameter.entireBounds);
        }
        if (mapParameter.bounds != null) {
            this.bounds = new Rectangle2D(mapParameter.bounds);
        }
        if (mapParameter.styles != null) {
            this.styles = Arrays.copyOf(mapParameter.styles, mapParameter.styles.length);
        }

        this.srs = mapParameter.srs;
        this.transparent = mapParameter.transparent;
        this.bgcolor = mapParameter.bgcolor;
        this.exceptions = mapParameter.exceptions;
        this.format = mapParameter.format;
        this.sldBody = mapParameter.sldBody;
        this.crs = mapParameter.crs;
        this.rule = mapParameter.rule;
        this.sqlFilter = mapParameter.sqlFilter;

    }

    @Override
    public int hashCode() {
        // Seeds must be odd for HashCodeBuilder; the fields are the ones equalTo compares, so rule
        // and sqlFilter change neither result.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1201, 1203);
        hashCodeBuilder.append(this.mapName);
        hashCodeBuilder.append(this.width);
        hashCodeBuilder.append(this.height);
        hashCodeBuilder.append(this.layers);
        hashCodeBuilder.append(this.center);
        hashCodeBuilder.append(this.entireBounds);
        hashCodeBuilder.append(this.bounds);
        hashCodeBuilder.append(this.styles);
        hashCodeBuilder.append(this.srs);
        hashCodeBuilder.append(this.transparent);
        hashCodeBuilder.append(this.bgcolor);
        hashCodeBuilder.append(this.exceptions);
        hashCodeBuilder.append(this.format);
        hashCodeBuilder.append(this.sldBody);
        hashCodeBuilder.append(this.crs);
        return hashCodeBuilder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || this.preEqual(obj) && this.equalTo(obj);

    }

    private boolean preEqual(Object obj) {
        // Always true, as the direct superclass is Object; WMSQueryParameter reaches these private
        // methods through super.equals.
        return WMSMapParameter.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        WMSMapParameter wmsMapParameter = null;
        if (obj instanceof WMSMapParameter) {
            wmsMapParameter = (WMSMapParameter) obj;
        } else {
            return false;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.mapName, wmsMapParameter.mapName);
        equalsBuilder.append(this.width, wmsMapParameter.width);
        equalsBuilder.append(this.height, wmsMapParameter.height);
        equalsBuilder.append(this.layers, wmsMapParameter.layers);
        equalsBuilder.append(this.center, wmsMapParameter.center);
        equalsBuilder.append(this.entireBounds, wmsMapParameter.entireBounds);
        equalsBuilder.append(this.bounds, wmsMapParameter.bounds);
        equalsBuilder.append(this.styles, wmsMapParameter.styles);
        equalsBuilder.append(this.srs, wmsMapParameter.srs);
        equalsBuilder.append(this.transparent, wmsMapParameter.transparent);
        equalsBuilder.append(this.bgcolor, wmsMapParameter.bgcolor);
        equalsBuilder.append(this.exceptions, wmsMapParameter.exceptions);
        equalsBuilder.append(this.format, wmsMapParameter.format);
        equalsBuilder.append(this.sldBody, wmsMapParameter.sldBody);
        equalsBuilder.append(this.crs, wmsMapParameter.crs);
        return equalsBuilder.isEquals();
    }
}
