package com.torrerio.services.datastore.commontypes;

import java.io.Serializable;

/**
 * Base of the descriptions of the data stores of the data catalog; each says which kind of store it is.
 */
public class DataStoreInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private DataStoreType datastoreType;

    public DataStoreInfo() {
    }

    public DataStoreInfo(DataStoreInfo info) {
        if (info != null) {
            this.datastoreType = info.datastoreType;
        }
    }

    public DataStoreType getDatastoreType() {
        return datastoreType;
    }

    public void setDatastoreType(DataStoreType datastoreType) {
        this.datastoreType = datastoreType;
    }
}
