package com.torrerio.services.commontypes;

import java.io.Serializable;
import java.util.Arrays;

/**
 * 地图参数：地图名、图层、可视范围、中心点、比例尺、出图尺寸与出图选项。
 */
public class MapParam implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mapName;

    public LayerCollection layerCollection;

    /**
     * 可视范围（地理坐标）
     */
    public Rect2D viewBounds;

    /**
     * 地图全幅范围
     */
    public Rect2D mapBounds;

    /**
     * 出图窗口（像素）
     */
    public Rect viewer;

    public Point2D center;

    public double mapScale;

    public double[] mapScales;

    public TrackingLayer trackingLayer;

    public MapCoordsSys coordsSys;

    public Option option;

    /**
     * 以可视范围还是以中心点与比例尺确定地图状态；为空时由地图容器决定。
     */
    public RectifyType rectifyType;

    public boolean returnImage = true;

    public boolean isCacheEnabled = true;

    public String customParams;

    public MapParam() {
        option = new Option();
    }

    public MapParam(MapParam mapParam) {
        mapName = mapParam.mapName;
        if (mapParam.layerCollection != null) {
            layerCollection = new LayerCollection(mapParam.layerCollection);
        }
        if (mapParam.viewBounds != null) {
            viewBounds = new Rect2D(mapParam.viewBounds);
        }
        if (mapParam.mapBounds != null) {
            mapBounds = new Rect2D(mapParam.mapBounds);
        }
        if (mapParam.viewer != null) {
            viewer = new Rect(mapParam.viewer);
        }
        if (mapParam.center != null) {
            center = new Point2D(mapParam.center);
        }
        mapScale = mapParam.mapScale;
        if (mapParam.mapScales != null) {
            mapScales = mapParam.mapScales.clone();
        }
        if (mapParam.trackingLayer != null) {
            trackingLayer = new TrackingLayer(mapParam.trackingLayer);
        }
        if (mapParam.coordsSys != null) {
            coordsSys = new MapCoordsSys(mapParam.coordsSys);
        }
        option = mapParam.option == null ? new Option() : new Option(mapParam.option);
        rectifyType = mapParam.rectifyType;
        returnImage = mapParam.returnImage;
        isCacheEnabled = mapParam.isCacheEnabled;
        customParams = mapParam.customParams;
    }

    /**
     * Fills what this parameter leaves unset from the defaults. Caching is used only where the
     * defaults allow it.
     */
    public void standardize(MapParam defaults) {
        if (defaults == null) {
            return;
        }
        if (mapName == null) {
            mapName = defaults.mapName;
        }
        if (layerCollection == null && defaults.layerCollection != null) {
            layerCollection = new LayerCollection(defaults.layerCollection);
        }
        if (viewBounds == null && defaults.viewBounds != null) {
            viewBounds = new Rect2D(defaults.viewBounds);
        }
        if (mapBounds == null && defaults.mapBounds != null) {
            mapBounds = new Rect2D(defaults.mapBounds);
        }
        if (viewer == null && defaults.viewer != null) {
            viewer = new Rect(defaults.viewer);
        }
        if (center == null && defaults.center != null) {
            center = new Point2D(defaults.center);
        }
        if (mapScale <= 0) {
            mapScale = defaults.mapScale;
        }
        if (mapScales == null && defaults.mapScales != null) {
            mapScales = defaults.mapScales.clone();
        }
        if (coordsSys == null && defaults.coordsSys != null) {
            coordsSys = new MapCoordsSys(defaults.coordsSys);
        }
        if (option == null) {
            option = defaults.option == null ? new Option() : new Option(defaults.option);
        } else if (defaults.option != null) {
            option.standardize(defaults.option);
        }
        if (!defaults.isCacheEnabled) {
            isCacheEnabled = false;
        }
    }

    /**
     * Makes view bounds, center and scale agree with the viewer size, measured against a reference
     * parameter of the same map (its view bounds shown in its viewer at its scale). BYVIEWBOUNDS
     * keeps the view bounds and derives center and scale; BYCENTERANDMAPSCALE keeps center and scale
     * and derives the view bounds (a larger scale shows a smaller area).
     */
    public void rectify(MapParam reference, RectifyType type) {
        rectifyType = type;
        if (RectifyType.BYVIEWBOUNDS.equals(type)) {
            if (viewBounds == null) {
                return;
            }
            center = viewBounds.getCenter();
            double unitsPerPixel = getUnitsPerPixel(reference);
            if (unitsPerPixel > 0 && viewer != null && viewer.getWidth() > 0) {
                mapScale = reference.mapScale * unitsPerPixel / (viewBounds.getWidth() / viewer.getWidth());
            }
        } else if (RectifyType.BYCENTERANDMAPSCALE.equals(type)) {
            double unitsPerPixel = getUnitsPerPixel(reference);
            if (center == null || mapScale <= 0 || unitsPerPixel <= 0) {
                return;
            }
            Rect size = viewer != null ? viewer : reference.viewer;
            double halfWidth = unitsPerPixel * reference.mapScale / mapScale * size.getWidth() / 2;
            double halfHeight = unitsPerPixel * reference.mapScale / mapScale * size.getHeight() / 2;
            viewBounds = new Rect2D(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth,
                    center.y + halfHeight);
        }
    }

    /**
     * Center and scale stay, the view bounds follow them.
     */
    public void rectify(MapParam reference) {
        rectify(reference, RectifyType.BYCENTERANDMAPSCALE);
    }

    /**
     * Map units per pixel of the reference at its scale; 0 when the reference cannot tell.
     */
    private static double getUnitsPerPixel(MapParam reference) {
        if (reference == null || reference.viewBounds == null || reference.viewer == null
                || reference.viewer.getWidth() <= 0 || reference.mapScale <= 0) {
            return 0;
        }
        return reference.viewBounds.getWidth() / reference.viewer.getWidth();
    }

    /**
     * Whether the image of this parameter may come from and go to the tile cache.
     */
    public boolean isUsingCache() {
        return isCacheEnabled;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MapParam)) {
            return false;
        }
        return Arrays.equals(key(), ((MapParam) obj).key());
    }

    /**
     * Built from what decides the image (map, layers, view, size and output), so equal requests
     * share a cache entry.
     */
    public int hashCode() {
        return Arrays.hashCode(key());
    }

    private Object[] key() {
        return new Object[] { mapName, viewBounds, center, Double.valueOf(mapScale), viewer, layerCollection,
                option };
    }

    /**
     * 地图状态的校正方式。
     */
    public static class RectifyType extends Enum {
        private static final long serialVersionUID = 1L;

        public static final RectifyType BYVIEWBOUNDS = new RectifyType(0);

        public static final RectifyType BYCENTERANDMAPSCALE = new RectifyType(1);

        public RectifyType() {
        }

        private RectifyType(int value) {
            super(value);
        }
    }

    /**
     * 出图选项：图片格式、前景与背景色、透明、压缩率、缓存类型与瓦片行列号。
     */
    public static class Option implements Serializable {
        private static final long serialVersionUID = 1L;

        public ImageFormat format;

        public Color bgColor;

        public Color fgColor;

        public boolean transparent;

        /**
         * JPEG 压缩质量（0-100），0 表示不压缩
         */
        public int compression;

        /**
         * 缓存类型："default" 或 "simple"
         */
        public String cacheTpye;

        public int indexX;

        public int indexY;

        /**
         * 请求给出的比例尺基数（scaleradix 参数）
         */
        public String scaleRadix;

        public Option() {
        }

        public Option(Option option) {
            format = option.format;
            bgColor = option.bgColor == null ? null : new Color(option.bgColor);
            fgColor = option.fgColor == null ? null : new Color(option.fgColor);
            transparent = option.transparent;
            compression = option.compression;
            cacheTpye = option.cacheTpye;
            indexX = option.indexX;
            indexY = option.indexY;
            scaleRadix = option.scaleRadix;
        }

        void standardize(Option defaults) {
            if (format == null) {
                format = defaults.format;
            }
            if (bgColor == null && defaults.bgColor != null) {
                bgColor = new Color(defaults.bgColor);
            }
            if (fgColor == null && defaults.fgColor != null) {
                fgColor = new Color(defaults.fgColor);
            }
            if (cacheTpye == null) {
                cacheTpye = defaults.cacheTpye;
            }
        }

        public boolean equals(Object obj) {
            return obj instanceof Option && Arrays.equals(key(), ((Option) obj).key());
        }

        public int hashCode() {
            return Arrays.hashCode(key());
        }

        private Object[] key() {
            return new Object[] { format, bgColor, fgColor, Boolean.valueOf(transparent),
                    Integer.valueOf(compression), cacheTpye, Integer.valueOf(indexX), Integer.valueOf(indexY) };
        }
    }
}
