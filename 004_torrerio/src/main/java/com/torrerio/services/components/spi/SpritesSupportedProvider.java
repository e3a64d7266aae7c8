package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.MapParameter;

/**
 * MVT 矢量符号库支持接口。
 */
public interface SpritesSupportedProvider {

    /**
     * 获取MVT可用符号列表。
     */
    String[] listMVTSprites(MapParameter mapParameter);

    /**
     * 获取指定地图的矢量符号json。
     *
     * @param mapParameter 地图参数
     * @param spriteName 单个符号库名称
     * @return 所列出的指定图片的 JSON 地址。
     */
    String getMVTSpriteJson(MapParameter mapParameter, String spriteName);

    /**
     * 获取指定地图的指定单个矢量符号。
     *
     * @param mapParameter 地图参数
     * @param spriteName 矢量符号库的名称
     * @return 返回的矢量符号库。
     */
    byte[] getMVTSpriteResource(MapParameter mapParameter, String spriteName);
}
