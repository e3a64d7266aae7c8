package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Style;

import java.io.Serializable;

/**
 * 地图的自定义高亮风格配置
 */
public class UGCMapSetting implements Serializable {

    /**
     * Key that the UGCMapProviderSetting highlight style lookups compare with equals; it is
     * case-sensitive and the first match in the list wins.
     */
    private String mapName;

    /**
     * A null style is passed back as is by getHighlightPointStyle, the same result it gives for a
     * map with no entry.
     */
    private Style pointStyle;

    private Style lineStyle;

    private Style regionStyle;

    /**
     * @param mapName the mapName to set
     */
    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    /**
     * @return the mapName
     */
    public String getMapName() {
        return mapName;
    }

    /**
     * @param pointStyle the pointStyle to set
     */
    public void setPointStyle(Style pointStyle) {
        this.pointStyle = pointStyle;
    }

    /**
     * @return the pointStyle
     */
    public Style getPointStyle() {
        return pointStyle;
    }

    /**
     * @param lineStyle the lineStyle to set
     */
    public void setLineStyle(Style lineStyle) {
        this.lineStyle = lineStyle;
    }

    /**
     * @return the lineStyle
     */
    public Style getLineStyle() {
        return lineStyle;
    }

    /**
     * @param regionStyle the regionStyle to set
     */
    public void setRegionStyle(Style regionStyle) {
        this.regionStyle = regionStyle;
    }

    /**
     * @return the regionStyle
     */
    public Style getRegionStyle() {
        return regionStyle;
    }
}
