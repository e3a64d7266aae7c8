package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;

/**
 * The spatial data store the distributed analysis writes its results to: its id, and its
 * connection as the data store reports it.
 */
public class OutputStoreInfo {
    /**
     * The id of the spatial data store that receives the results.
     */
    public String storageID;
    public DatasourceConnectionInfo connectionInfo;
}
