package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.TilesDatastoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The tiles data store over the tile datastores of its machines, each a MongoDB tile source (an
 * in-memory MongoDB server on loopback, started by the test) holding the packet records of its
 * tile data: the data ids of all sources are counted and paged as one list.
 */
public class DefaultTilesBigDataProviderTest {

    private MongoServer server;
    private MongoClient client;
    private final Map<TileSourceInfo, DBCollection> collections = new HashMap<>();

    @Before
    public void startServer() {
        server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", 0);
        client = new MongoClient("127.0.0.1", server.getLocalAddress().getPort());
    }

    @After
    public void stopServer() {
        client.close();
        server.shutdownNow();
    }

    private DataStoreMachineInfo machine(DataStoreInfo... stores) {
        DataStoreMachineInfo machine = new DataStoreMachineInfo();
        machine.dataStoreInfos = Arrays.asList(stores);
        return machine;
    }

    private TilesDatastoreInfo store(String database, String... dataIds) {
        DBCollection collection = client.getDB(database).getCollection("packet_metadatas");
        for (String dataId : dataIds) {
            collection.insert(new BasicDBObject("dataId", dataId));
        }
        TilesDatastoreInfo store = new TilesDatastoreInfo();
        store.tilesourceInfo = new MongoDBTilesourceInfo().databse(database);
        collections.put(store.tilesourceInfo, collection);
        return store;
    }

    @Test
    public void theDataIdsOfEveryTileSourceAreCountedAndPagedAsOneList() {
        DefaultTilesBigDataProvider provider = new DefaultTilesBigDataProvider(Arrays.asList(machine(),
                machine(store("first", "a1", "a2", "a3")), machine(store("second", "b1", "b2"))));
        provider.setDbCollectionMap(collections);

        assertEquals(5, provider.getDataIdsCount());
        assertEquals(Arrays.asList("a3", "b1"), provider.getDataIds(3, 4));
    }
}
