package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;

/**
 * 矢量瓦片提供者接口。
 */
public interface TiledVectorProvider extends KeywordsQueryable, MVTSupportedProvider,
        ProjectionExtent, SDFFontsSupportedProvider, SpritesSupportedProvider {

    /**
     * 获取 MVT 切片
     *
     * @param vectorTileParameter 矢量切片参数
     * @return 矢量切片数据
     */
    VectorTileData getVectorTile(VectorTileParameter vectorTileParameter);

    /**
     * 更新风格文件内容，风格文件类型可参考 VectorStyleType。
     */
    void updateVectorStyle(String mapName, VectorStyleType vectorStyleType, String vectorStyleContent);

    /**
     * 获取矢量符号内容。
     */
    byte[] getSymbolData(String uniqueCode, OutputFormat format);
}
