package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.KeywordsQueryParameterSet;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.VectorStyleQueryResult;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.util.VectorTileUtil;

/**
 * A tileset of vector tiles, with the styles and symbols of its layers.
 */
public interface VectorTileset extends Tileset<VectorMetaData, VectorTileInfo> {

    /**
     * 查询图层的矢量样式，没有时返回 null。
     */
    VectorStyleQueryResult getVectorStyle(String layerName, VectorStyleType styleType);

    /**
     * 查询所有图层的矢量样式。
     */
    VectorStyleQueryResult[] getAllVectorStyle(VectorStyleType styleType);

    /**
     * 更新图层的矢量样式。
     */
    void updateVectorStyle(String layerName, VectorStyleType styleType, String style);

    /**
     * 获取样式中符号的数据。
     */
    byte[] getSymbolData(VectorTileUtil.VectorStyleSymbolInfo symbolInfo);

    /**
     * 按符号名和格式获取符号的数据。
     */
    byte[] getSymbolData(String symbolId, OutputFormat format);

    /**
     * 按关键字查询瓦片中的要素。
     */
    QueryResult queryByKeywords(KeywordsQueryParameterSet queryParameterSet);
}
