/*
 * Datastore description for tile storage, holding a server list and MongoDB tile source info; the
 * constructor sets the datastore type to TILES for every new instance.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;

import java.util.ArrayList;

public class TilesDatastoreInfo extends DataStoreInfo {
    private static final long serialVersionUID = -8488512311606574644L;
    public ArrayList<String> servers;
    public MongoDBTilesourceInfo tilesourceInfo;

    public TilesDatastoreInfo() {
        super();
        this.setDatastoreType(DataStoreType.TILES);
    }


}
