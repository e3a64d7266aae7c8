package com.torrerio.services.iserver2.commontypes;

/**
 * LayerSettingType 为图层数据类型的设置。
 */
class LayerSettingType extends Enum {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 图层数据类型未定义。
     */
    public static final LayerSettingType UNDEFINED = new LayerSettingType(-1);

    /**
     * 图层数据为 SuperMap 英特网格式，在此情况下，必须设置 SuperMapLayerSetting。
     */
    public static final LayerSettingType SUPERMAP = new LayerSettingType(1);

    /**
     *  图层数据为 WMS 英特网格式，在此情况下，必须设置 WmsLayerSetting。
     */
    public static final LayerSettingType WMS = new LayerSettingType(2);

    /**
     *  图层数据为 WFS 英特网格式，在此情况下，必须设置 WfsLayerSetting。
     */
    public static final LayerSettingType WFS = new LayerSettingType(3);

    /**
     *  图层数据为谷歌地图。
     */
    public static final LayerSettingType GOOGLEMAP = new LayerSettingType(4);

    /**
     *  图层数据为 KML 或 KMZ 格式。
     */
    public static final LayerSettingType KML = new LayerSettingType(5);

    /**
     *  图层数据为 yahoo 地图。
     */
    public static final LayerSettingType YAHOOMAP = new LayerSettingType(6);

    /**
     *  图层数据为 VirtualEarth 地图。
     */
    public static final LayerSettingType VIRTUALEARTHMAP = new LayerSettingType(7);

    /**
     *  图层数据为 GeoRSS 格式。
     */
    public static final LayerSettingType GEORSS = new LayerSettingType(8);

    /**
     *  图层数据为集合类型。
     */
    public static final LayerSettingType COLLECTION = new LayerSettingType(11);

    /**
     * 图层数据为SuperMap云SDX+专题图标注子图层文档。
     */
    public static final LayerSettingType SUPERMAPCOLLECTION = new LayerSettingType(12);

    /**
     * 默认构造函数。
     */
    public LayerSettingType() {

    }

    /**
     * 内部构造函数。
     *
     * @param value 枚举值。
     */
    private LayerSettingType(int value) {
        super(value);
    }
}
