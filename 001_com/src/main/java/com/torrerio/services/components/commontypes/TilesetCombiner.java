package com.torrerio.services.components.commontypes;

import com.torrerio.services.tilesource.ImageTileset;

import java.util.List;

/**
 * 瓦片集合并器
 */
public interface TilesetCombiner {

    /**
     * 获取瓦片集
     * @return 瓦片集列表
     */
    List<ImageTileset> getTilesets();

    /**
     * 根据多个瓦片集信息合并生成地图参数类。
     * @param tilesets 多个瓦片设置。
     */
    MapParameter combineTilesets(List<TilesetSetting> tilesets);

    /**
     * 获取支持的输出类型。
     */
    OutputFormat[] getSupportTileFormats();

    /**
     * 获取支持的分辨率。
     */
    double[] getSupportResolutions();

    /**
     * 释放资源。
     */
    void dispose();
}
