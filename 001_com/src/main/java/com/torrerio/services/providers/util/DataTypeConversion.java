package com.torrerio.services.providers.util;

import com.torrerio.data.DatasetVector;
import com.torrerio.data.DatasourceConnectionInfo;
import com.torrerio.data.EngineType;
import com.torrerio.data.SpatialIndexType;

import org.apache.commons.lang3.StringUtils;

/**
 * Conversions between the service's data types and the engine's.
 */
public class DataTypeConversion {

    private DataTypeConversion() {
    }

    /**
     * The engine's connection information for a datasource the service describes. POSTGIS is the
     * engine's PGGIS; every other engine type is taken by its name. Empty values are left out so
     * the engine's defaults stay in place.
     */
    public static DatasourceConnectionInfo getUGODatasourceConnectionInfo(
            com.torrerio.services.components.commontypes.DatasourceConnectionInfo dsConnInfo) {
        DatasourceConnectionInfo info = new DatasourceConnectionInfo();
        // dsConnInfo and, outside the POSTGIS case, its engineType must not be null, since the
        // engine type is looked up by name().
        if (com.torrerio.services.components.commontypes.EngineType.POSTGIS == dsConnInfo.engineType) {
            info.setEngineType(EngineType.PGGIS);
        } else {
            info.setEngineType((EngineType) EngineType.parse(EngineType.class, dsConnInfo.engineType.name()));
        }
        // Server is always copied, even when empty. The three flags below are always copied too.
        info.setServer(dsConnInfo.server);
        if (!StringUtils.isEmpty(dsConnInfo.alias)) {
            info.setAlias(dsConnInfo.alias);
        }
        if (!StringUtils.isEmpty(dsConnInfo.dataBase)) {
            info.setDatabase(dsConnInfo.dataBase);
        }
        if (!StringUtils.isEmpty(dsConnInfo.driver)) {
            info.setDriver(dsConnInfo.driver);
        }
        if (!StringUtils.isEmpty(dsConnInfo.user)) {
            info.setUser(dsConnInfo.user);
        }
        if (!StringUtils.isEmpty(dsConnInfo.password)) {
            info.setPassword(dsConnInfo.password);
        }
        info.setOpenLinkTable(dsConnInfo.openLinkTable);
        info.setReadOnly(dsConnInfo.readOnly);
        info.setAutoConnect(dsConnInfo.connect);
        return info;
    }

    /**
     * 为有记录的矢量数据集建立 R 树空间索引。
     */
    public static void createSpatailIndexIfNecessary(DatasetVector dataset) {
        // Datasets with no records get no index. A null dataset throws NullPointerException.
        if (dataset.getRecordCount() > 0) {
            dataset.buildSpatialIndex(SpatialIndexType.RTREE);
        }
    }
}
