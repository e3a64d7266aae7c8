package com.torrerio.services.components.spi;

import com.alibaba.fastjson.JSONObject;

/**
 * A tileset of MVT vector tiles that also holds the map's style, sprites and SDF fonts.
 */
public interface MVTTileset {

    /**
     * 获取指定地图的 MapBox 样式，地图不属于本瓦片集时返回 null。
     */
    JSONObject getMVTStyle(String mapName);

    /**
     * 获取可用的矢量符号库名称。
     */
    String[] listMVTSprites();

    /**
     * 获取指定矢量符号库的 JSON。
     */
    String getMVTSpriteJson(String spriteName);

    /**
     * 获取指定矢量符号库的图片。
     */
    byte[] getMVTSpriteResource(String spriteName);

    /**
     * 获取指定字体和编码范围的 SDF 字体。
     */
    byte[] getSDFFonts(String fontstack, String range);
}
