package com.torrerio.server.config;

/**
 * A data store of the server: its id and its description (tile store, file share, spatial data
 * store or model file share).
 */
public class DataStoreSetting {
    public String id;
    /**
     * Its concrete type depends on the kind of store.
     */
    public Object dataStoreInfo;
}
