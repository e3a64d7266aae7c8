package com.torrerio.services.components.vectortile;

import com.torrerio.services.components.commontypes.VectorTileData;

/**
 * 矢量瓦片生成器
 *
 */
public interface VectorTileGenerator {

    /**
     *  生成源数据的矢量瓦片
     * @return 生成的矢量瓦片
     */
    VectorTileData generate();
}
