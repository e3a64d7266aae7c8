/*
 * Read side of the data store configuration: lists of big-data file shares, spatial data stores,
 * ML model file shares and machines. It also offers a copy method and getWriter for the write
 * operations.
 */
package com.torrerio.datacatalog.datastoreserver.config;

import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;

import java.util.List;

public interface DataStoreConfig {
    DataStoreConfig copy();

    DataStoreConfigWriter getWriter();

    List<BigDataFileShareInfo> getBigDataFileShareInfos();

    List<SpatialDataStoreInfo> getSpatialDataStoreInfos();

    List<MLModelFileShareInfo> getMlModelFileShareInfos();

    List<DataStoreMachine> getDataStoreMachines();

}
