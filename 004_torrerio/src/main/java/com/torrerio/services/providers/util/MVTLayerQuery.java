package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryParameterSet;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.wdtinc.mapbox_vector_tile.VectorTile;

import java.util.List;
import java.util.Set;

/**
 * This is a source of Mapbox vector tile layers for a named layer within given bounds at a zoom
 * level. The parameters that are not documented are passed through as they are.
 */
public interface MVTLayerQuery {
    /**
     * 查询属性信息
     *
     * @param feildNames         需要返回的字段值
     * @param returnFeildNames   需要返回的字段别名
     * @param bounds             查询范围
     * @param layerName          图层名字
     * @param coordSys           坐标系
     * @param zoom               zoom
     * @param queryParameterSet  查询集的信息
     * @return 返回对应zoom级别的矢量瓦片
     * @throws Exception 发生异常
     */
    List<VectorTile.Tile.Layer> getMVTLayer(Set<String> feildNames, Set<String> returnFeildNames,
                                                   Rectangle2D bounds, String layerName, PrjCoordSys coordSys, int zoom,
                                                   QueryParameterSet queryParameterSet, String referencedFileName, PrjCoordSys prj,
                                            QueryParameter queryParameter, String dotsPerMM) throws Exception;
}
