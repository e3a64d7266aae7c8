package com.torrerio.services.components;

/**
 * <p>
 * 名称：地图组件的切片组件接口
 * </p>
 **/
public interface MapTileBuilder extends TileBuilder{
    /**
     * 设置构建切片的组件信息
     *
     * @param map 地图组件信息
     */
    void setMap(Map map);

    /**
     * 设置构建切片的图名
     *
     * @param mapName 图名
     */
    void setMapName(String mapName);

    /**
     * 设置构建切片的透明度信息
     *
     * @param transparent 是否透明
     */
    void setTransparent(boolean transparent);
}
