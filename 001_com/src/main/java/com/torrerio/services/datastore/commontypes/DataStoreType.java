package com.torrerio.services.datastore.commontypes;

/**
 * The kinds of store a DataStoreInfo can describe.
 */
public enum DataStoreType {
    SPATIAL,
    TILES,
    BINARY,
    BIGDATAFILESHARE,
    RELATIONSHIP,
    SPATIOTEMPORAL,
    MLMODEL
}
