package com.torrerio.services;

import com.torrerio.services.commontypes.BufferAnalystParam;
import com.torrerio.services.commontypes.Geometry;
import com.torrerio.services.commontypes.OverlayParam;
import com.torrerio.services.commontypes.OverlayResult;
import com.torrerio.services.commontypes.SpatialOperationParam;

/**
 * 空间分析服务：缓冲区、叠加、空间运算与距离。
 */
public interface ISpatialAnalystService extends IService {

    /**
     * This overload names a data source; the one below does not.
     */
    Geometry buffer(Geometry geometry, BufferAnalystParam buffertype, String datasourceName) throws Exception;
    Geometry buffer(Geometry geometry, BufferAnalystParam buffertype) throws Exception;
    /**
     * Returns the distance between the two geometries as a double.
     */
    double distance(Geometry geometry, Geometry otherGeometry) throws Exception;
    OverlayResult overlayAnalyst(OverlayParam param) throws Exception;
    Geometry spatialOperate(Geometry geometry, Geometry operatorGeometry, SpatialOperationParam spatialOperate) throws Exception;
}
