package com.torrerio.services.components.spi;

import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;

/**
 * MVT 向量切片支持的接口
 */
public interface VectorTileSupportedComponent {

    /**
     * 获取 MVT 切片
     */
    VectorTileData getVectorTile(VectorTileParameter tileParameter) throws DataException;
}
