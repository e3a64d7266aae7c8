/*
 * Kinds of layer data source as Enum instances, each created once in the static block with a fixed
 * int value. Layer's copy constructor and LayerCollection compare a setting's layerSettingType
 * against these shared constants to decide how to copy or mark it.
 */
package com.torrerio.services.commontypes;

/**
 * <p>图层的数据源类型。</p>
 */
public class LayerSettingType extends Enum {

    /**
     * 图层类型未定义的图层
     */
    public static final LayerSettingType UNDEFINED;
    /**
     * SuperMap地图服务提供的图层
     */
    public static final LayerSettingType SUPERMAP;
    /**
     * WMS地图服务提供的图层
     */
    public static final LayerSettingType WMS;
    /**
     * WFS地图服务提供的图层
     */
    public static final LayerSettingType WFS;
    /**
     * Google地图提供的图层
     */
    public static final LayerSettingType GOOGLEMAP;
    /**
     * KML地图提供的图层
     */
    public static final LayerSettingType KML;
    /**
     * 雅虎地图提供的图层
     */
    public static final LayerSettingType YAHOOMAP;
    /**
     * 微软地图提供的图层
     */
    public static final LayerSettingType VIRTUALEARTHMAP;
    /**
     * GeoRSS地图提供的图层
     */
    public static final LayerSettingType GEORSS;
    /**
     * 图层集合类型的图层
     */
    public static final LayerSettingType COLLECTION;
    /**
     * SuperMap 地图服务下的 Layer 集合类型的图层。
     */
    public static final LayerSettingType SUPERMAPCOLLECTION;

    private LayerSettingType(int i) {
        super(i);
    }

    public LayerSettingType() {
    }

    static {
        // UNDEFINED takes -1 through the local i. The others run from 1 to 8 in declaration order,
        // then COLLECTION is 11 and SUPERMAPCOLLECTION is 12, with no constant for 0, 9 or 10.
        int i = -1;
        UNDEFINED = new LayerSettingType(i);
        SUPERMAP = new LayerSettingType(1);
        WMS = new LayerSettingType(2);
        WFS = new LayerSettingType(3);
        GOOGLEMAP = new LayerSettingType(4);
        KML = new LayerSettingType(5);
        YAHOOMAP = new LayerSettingType(6);
        VIRTUALEARTHMAP = new LayerSettingType(7);
        GEORSS = new LayerSettingType(8);
        COLLECTION = new LayerSettingType(11);
        SUPERMAPCOLLECTION = new LayerSettingType(12);
    }
}
