/*
 * Write side of the data store configuration, obtained from DataStoreConfig.getWriter; every
 * operation returns a boolean. It adds file shares, ML model shares, spatial stores and machines,
 * and updates or deletes some of them. It also removes a datastore by name and changes dataset
 * entries, which are addressed by datastore name plus dataset name.
 */
package com.torrerio.datacatalog.datastoreserver.config;

import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;

public interface DataStoreConfigWriter {
    boolean addBigDataFileShareInfo(BigDataFileShareInfo bigDataFileShareInfo);

    boolean updateBigDataFileShare(BigDataFileShareInfo bigDataFileShareInfo);

    boolean addMLModelFileShareInfo(MLModelFileShareInfo mlModelFileShareInfo);

    boolean addSpatialDataStoreInfo(SpatialDataStoreInfo spatialDataStoreInfo);

    boolean removeDatastoreInfo(String datastoreName);

    /**
     * A single call covers both inserting a new dataset entry and replacing an existing one in the
     * named datastore.
     */
    boolean updataOrAddDataSetInfo(String datastoreName, BigDataFileShareDatasetInfo datasetInfo);

    boolean deleteDataSetInfo(String datastoreName, String datasetName);

    boolean deleteMLModelFileShareInfo(String name);

    boolean updateDataStoreMachine(DataStoreMachine dataStoreMachine);

    boolean deleteDataStoreMachine(DataStoreMachine dataStoreMachine);

    boolean addDataStoreMachine(DataStoreMachine dataStoreMachine);
}
