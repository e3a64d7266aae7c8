/*
 * Datastore description that marks itself BINARY when constructed and keeps a public server list,
 * which is null until set.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.ArrayList;

public class BinaryDatastoreInfo extends DataStoreInfo {

    private static final long serialVersionUID = 8268553726050714300L;

    public ArrayList<String> servers;

    public BinaryDatastoreInfo() {
        setDatastoreType(DataStoreType.BINARY);
    }
}
