package com.torrerio.services;

import com.torrerio.services.commontypes.EditResult;
import com.torrerio.services.commontypes.Entity;
import com.torrerio.services.commontypes.QueryParam;
import com.torrerio.services.commontypes.ResultSet;
import com.torrerio.services.commontypes.SpatialQueryMode;
import com.torrerio.services.commontypes.StatisticMode;

/**
 * 数据服务：数据源与数据集信息、查询、统计和实体编辑。
 */
public interface IDataService extends IService {

    /**
     * Edits address a dataset inside a data source. Deletion takes entity IDs, while add and
     * update take whole entities.
     */
    EditResult addEntities(Entity[] entities, String datasetName, String dataSourceName) throws Exception;
    EditResult deleteEntities(int[] entityIDs, String datasetName, String dataSourceName) throws Exception;
    EditResult updateEntities(Entity[] entities, String datasetName, String dataSourceName) throws Exception;
    /**
     * The queries name a map, not a data source; queryParam carries the conditions.
     */
    ResultSet findNearest(com.torrerio.services.commontypes.Geometry geometry, double tolerance, int spatialQueryObjType, String mapName, QueryParam queryParam) throws Exception;
    ResultSet query(String mapName, QueryParam queryParam) throws Exception;
    ResultSet queryByDistance(com.torrerio.services.commontypes.Geometry geometry, double queryDistance, String mapName, QueryParam queryParam) throws Exception;
    ResultSet queryByGeometry(com.torrerio.services.commontypes.Geometry geometry, SpatialQueryMode spatialQueryMode, String mapName, QueryParam queryParam) throws Exception;
    /**
     * The two overloads differ only in giving the statistic field by index or by name.
     */
    double statistic(String datasourceName, String datasetName, int statisticField, StatisticMode statisticMode) throws Exception;
    double statistic(String datasourceName, String datasetName, String statisticField, StatisticMode statisticMode) throws Exception;
}
