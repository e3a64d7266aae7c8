/*
 * Connects to a MongoDB database (named in the tile source info, or smtiles by default) and keeps
 * an in-memory map from tileset name to tileset. doConnect checks that the server is reachable,
 * opens the database and metadata collection, then fills the map from three sources in turn: image
 * and terrain tilesets listed in metadatas, tilesets supplied by the realspace reader, and 3D
 * Tiles tilesets listed in metadatas_3dTiles. A later source overwrites an earlier entry with the
 * same name. refresh clears the map and repeats the same loading, doCreateTileset adds new
 * tilesets one at a time, and doDisConnect closes the client and drops the database and reader.
 */
package com.torrerio.services.tilesource.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoException;
import com.mongodb.MongoTimeoutException;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.Tileset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 基于MongoDB的瓦片源提供者实现
 *
 */
public class MongoDBTileSourceProvider extends RemoteTileSourceProvider<MongoDBTilesourceInfo> {

    private static final String DEFAULT_DB_NAME = "smtiles";
    protected static final String METADATA_COLLECTION_NAME = "metadatas";
    private static final String THREE_D_TILES_COLLECTION_NAME = "metadatas_3dTiles";

    public static final String TILERULEVERSION = "1.0";

    private DBCollection metadataCollection;
    private DB smtilesDB;
    private MongoClient mongoClient;
    private MongoDBHelper mongoDBHelper;
    /**
     * A concurrent map, so lookups can run while connect, refresh or create write to it.
     */
    private Map<String, Tileset<?, ?>> tilesets = new ConcurrentHashMap<String, Tileset<?, ?>>();
    private MongoDBRealspaceTilesetReader realspaceTilesetReader;

    @Override
    public Tileset<?, ?>[] getTilesets() {
        ensureConnected();
        // Returns a snapshot array of the tilesets registered at the time of the call.
        Tileset<?, ?>[] result = new Tileset[tilesets.size()];
        result = tilesets.values().toArray(result);
        return result;
    }

    @Override
    public void refresh() {
        ensureConnected();
        List<String> tilesetNames = listTilesetNames(metadataCollection);
        // Clearing before reloading drops tilesets whose metadata has since been removed from the
        // database.
        this.tilesets.clear();
        this.tilesets.putAll(loadTilesets(tilesetNames, metadataCollection));
        // Reloads image/terrain, realspace and 3D Tiles tilesets in the same order as at connect.
        this.tilesets.putAll(realspaceTilesetReader.getTilesets());
        this.tilesets.putAll(loadThreeDTilesets(this.smtilesDB));
    }

    public Tileset<?, ?> getTileset(String tilesetName) {
        ensureConnected();
        // Null or empty names return null without a map lookup.
        if (tilesetName == null || tilesetName.length() <= 0) {
            return null;
        }
        return this.tilesets.get(tilesetName);
    }

    MongoDBRealspaceTilesetReader getRealspaceTilesetReader() {
        return this.realspaceTilesetReader;
    }

    void setRealspaceTilesetReader(MongoDBRealspaceTilesetReader reader) {
        this.realspaceTilesetReader = reader;
    }

    protected void setMetadataCollection(DBCollection metadataCollection) {
        this.metadataCollection = metadataCollection;
    }

    protected DBCollection getMetadataCollection() {
        return this.metadataCollection;
    }
    protected DB getSmtilesDB() {
        return smtilesDB;
    }

    protected void setSmtilesDB(DB smtilesDB) {
        this.smtilesDB = smtilesDB;
    }

    protected MongoClient getMongo() {
        return mongoClient;
    }

    protected void setMongo(MongoClient mongo) {
        this.mongoClient = mongo;
    }

    /**
     * Always returns true. A helper set here is kept by doConnect, which only creates its own when
     * none is set.
     */
    protected boolean setMongoDBHelper(MongoDBHelper helper) {
        this.mongoDBHelper = helper;
        return true;
    }

    @Override
    protected boolean doConnect(MongoDBTilesourceInfo info) {
        // 初始化MongoDB注册信息
        if (ArrayUtils.isEmpty(info.serverAdresses)) {
            // A null or empty address array is rejected with an exception rather than a false
            // result.
            throw new IllegalArgumentException("serverAdresses null");
        }
        boolean result = false;
        if (this.mongoDBHelper == null) {
            this.mongoDBHelper = new MongoDBHelper();
        }

        MongoClient client = this.mongoDBHelper.initMongoClient(info);
        // A null client from the helper ends the connect with false before any field is assigned.
        if (client == null) {
            return false;
        }
        this.mongoClient = client;

        try {
            // 打开smtiles数据库
            smtilesDB = openDatabase(client);
        } finally {
            // Runs whether openDatabase returned or threw. When smtilesDB is still null here, the
            // new client is closed, a warning is logged and false is returned, which also discards
            // any exception thrown by openDatabase.
            if (smtilesDB == null) {
                this.mongoClient.close();
                logger.warn(resourceManager.getMessage("MongoDBTileSourceProvider.connectMongodb.fail", info.toString()));
                return false;
            }
        }

        // 初始化元数据存储表
        this.metadataCollection = smtilesDB.getCollection(METADATA_COLLECTION_NAME);
        // 不存在时创建元数据表
        if(null == metadataCollection) {
            // When getCollection gives null, an uncapped metadata collection is created instead.
            metadataCollection = this.createMetaDataCollection(this.smtilesDB);
        }

        if (this.realspaceTilesetReader == null) {
            // The reader is built only when none exists, so one set earlier through
            // setRealspaceTilesetReader is kept.
            this.realspaceTilesetReader = new MongoDBRealspaceTilesetReader(info, smtilesDB);
        }

        // 提取所有的数据集名称
        List<String> tilesetNames = listTilesetNames(metadataCollection);
        // loadTilesets must run after smtilesDB is assigned, because each tileset is initialized
        // against that database.
        this.tilesets.putAll(loadTilesets(tilesetNames, metadataCollection));
        this.tilesets.putAll(this.realspaceTilesetReader.getTilesets());
        this.tilesets.putAll(loadThreeDTilesets(this.smtilesDB));

        result = true;
        return result;
    }

    /**
     * Probes the server by listing the collections of the configured database. A timeout means
     * unavailable; any other MongoException falls back to listing database names, and success
     * there still counts as available.
     */
    protected boolean isMonogdbAvailable(MongoClient client) {
        try {
            client.getDB(getDatabaseName(getTilesourceInfo())).getCollectionNames();
            return true;
        } catch (MongoTimeoutException e) {
            // ignore
            return false;
        } catch (MongoException e) {
            logger.debug("getCollectionNames MongoException ", e);

            try {
                client.getDatabaseNames();
                return true;
            } catch (MongoException e1) {
                logger.debug("getDatabaseNames MongoException ", e1);
                return false;
            }
        }
    }

    protected Map<String, Tileset<?, ?>> loadTilesets(List<String> tilesetNames, DBCollection collection) {
        Map<String, Tileset<?, ?>> tilesets = new HashMap<String, Tileset<?, ?>>();
        int num = tilesetNames.size();
        for (int i = 0; i < num; i++) {
            String tilesetName = tilesetNames.get(i);
            if (StringUtils.isEmpty(tilesetName))
                continue;

            Tileset tileset = mongoDBHelper.newInstanceTileset(tilesetName, collection);
            // Only DefaultMongoDBTilesetBase instances can be initialized here; other types, and
            // instances whose init returns false, are left out of the map.
            boolean isTileset = tileset instanceof DefaultMongoDBTilesetBase;
            if (!isTileset) {
                continue;
            }

            DefaultMongoDBTilesetBase tilesetBase = (DefaultMongoDBTilesetBase) tileset;
            if (tilesetBase.init(smtilesDB)) {
                // 初始化成功
                tilesets.put(tilesetName, tileset);
            }

        }
        return tilesets;
    }

    @Override
    protected Tileset<?, ?> doCreateTileset(MetaData metaData) {
        // Only image, terrain and realspace image metadata are accepted; any other kind throws.
        if (!(metaData instanceof ImageMetaData) && !(metaData instanceof TerrainMetaData)
                && !(metaData instanceof RealspaceImageMetaData)) {
            throw new UnsupportedOperationException("Mongodb is only support to store image tile");
        }

        String tilesetName = metaData.getTilesetId();
        // Every tileset created here is stamped with rule version 1.0 before it is initialized.
        metaData.tileRuleVersion = TILERULEVERSION;
        Tileset tileset = null;
        try {
            tileset = mongoDBHelper.newInstanceAndInit(metaData, smtilesDB, metadataCollection);
            this.tilesets.put(tilesetName, tileset);
            return tileset;
        } catch (IllegalArgumentException e) {
            logger.debug(resourceManager.getMessage("FastDFSTileSourceProvider.tileset.init.fail"));
            return null;
        }
    }

    /**
     * 创建存储元数据的数据集合.
     */
    protected DBCollection createMetaDataCollection(DB smtilesDB) {
        DBCollection metadataCollection = null;
        // capped false gives an ordinary collection with no fixed size limit.
        metadataCollection = smtilesDB.createCollection(METADATA_COLLECTION_NAME, new BasicDBObject().append("capped", false));

        return metadataCollection;

    }

    @Override
    protected boolean doDisConnect() {
        // Always reports success.
        boolean result = true;

        if (smtilesDB != null) {
            smtilesDB = null;
        }
        if (mongoClient != null) {
            // The client is closed but the field still refers to it until the next connect
            // replaces it.
            mongoClient.close();
        }
        if (this.realspaceTilesetReader != null) {
            // Dropping the reader makes the next doConnect build a fresh one for the newly opened
            // database.
            this.realspaceTilesetReader = null;
        }

        return result;
    }


    /**
     * 提取所有的数据集的元数据名称
     */
    List<String> listTilesetNames(DBCollection metadataCollection) {
        // A null collection gives an empty list.
        if (metadataCollection == null) {
            return new ArrayList<String>();
        }

        List<String> result = new ArrayList<String>();
        DBCursor cursor = null;
        // 查询
        DBObject ref = new BasicDBObject();
        // The projection returns only the tilesetName field. Documents without a non-empty name
        // are skipped, and duplicate names stay in the list, so the later tileset replaces the
        // earlier one in the map.
        DBObject key = new BasicDBObject().append("tilesetName", 1);
        cursor = metadataCollection.find(ref, key);

        try {
            while (cursor.hasNext()) {
                DBObject object = cursor.next();
                if (object == null) {
                    continue;
                }
                String tilesetName = (String) object.get("tilesetName");
                if (StringUtils.isEmpty(tilesetName))
                    continue;
                result.add(tilesetName);
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns null when the availability probe fails, which doConnect treats as a failed
     * connection.
     */
    DB openDatabase(MongoClient mongoClient) {
        // 判断是否存活，不存活返回null
        if (!isMonogdbAvailable(mongoClient)) {
            return null;
        }
        return mongoClient.getDB(getDatabaseName(getTilesourceInfo()));
    }

    @Override
    boolean checkAvailable() {
        // Probes through the client held by this provider.
        return isMonogdbAvailable(mongoClient);
    }

    /**
     * 获取数据库名称
     */
    private String getDatabaseName(MongoDBTilesourceInfo info) {
        String result;

        // A null, empty or whitespace-only database name falls back to smtiles.
        if (StringUtils.isNotBlank(info.database)) {
            result = info.database;
        } else {
            result = DEFAULT_DB_NAME;
        }
        return result;
    }

    private Map<String, Tileset<?, ?>> loadThreeDTilesets(DB db) {
        HashMap<String, Tileset<?, ?>> threeDTilesets = new HashMap<String, Tileset<?, ?>>();

        // Entries named TilesetName carry the tileset's name in Value and its numeric id in ID;
        // each becomes a MongoDBThreeDTilesTileset, which loads the rest of that id's metadata
        // itself.
        DBCollection metadataCollection = db.getCollection(THREE_D_TILES_COLLECTION_NAME);
        if (metadataCollection == null) {
            return threeDTilesets;
        }

        DBCursor cursor = metadataCollection.find(new BasicDBObject().append("Name", "TilesetName"));
        try {
            while (cursor.hasNext()) {
                DBObject obj = cursor.next();
                Object tilesetNameObj = obj.get("Value");
                String tilesetName = tilesetNameObj.toString();

                // The cast requires ID to be stored as a 32-bit integer.
                int tilesetId = (int) obj.get("ID");

                MongoDBThreeDTilesTileset tileset = new MongoDBThreeDTilesTileset(tilesetId, db);
                // Each 3D Tiles tileset is registered directly in the provider's map under its
                // name.
                tilesets.put(tilesetName, tileset);
            }
        } finally {
            cursor.close();
        }

        return threeDTilesets;
    }
}
