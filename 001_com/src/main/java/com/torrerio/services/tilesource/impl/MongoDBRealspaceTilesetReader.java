/*
 * Builds every realspace tileset found in one MongoDB database and returns them keyed by name.
 * OSGB tilesets come from TilesetName rows in metadatas_osgb. Terrain and image tilesets come from
 * BlockDataName rows in metadatas_blockset, read in two passes: the first opens a tile storage
 * manager for every block name, and the second creates a MongoDBRealspaceTerrainTileset for each
 * name without _v, all sharing one manager map. When both sources use the same name, the terrain
 * tileset replaces the OSGB one.
 */
package com.torrerio.services.tilesource.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.tilestorage.TileStorageConnection;
import com.torrerio.tilestorage.TileStorageManager;
import com.torrerio.tilestorage.TileStorageType;

import java.util.HashMap;
import java.util.Map;

public class MongoDBRealspaceTilesetReader implements MongoDBTilesetReader {
  private static final String osgbMetadataCollectionName = "metadatas_osgb";
  private static final String blocksetMetadataCollectionName = "metadatas_blockset";
  private DB database;
  private MongoDBTilesourceInfo tilesourceInfo;

  public MongoDBRealspaceTilesetReader(MongoDBTilesourceInfo tilesourceInfo, DB database) {
    this.tilesourceInfo = tilesourceInfo;
    this.database = database;
  }

  @Override
  public Map<String, Tileset<?, ?>> getTilesets() {
    // A null database fails here, before any collection lookup.
    if (database == null) {
      throw new NullPointerException("database null");
    }

    Map<String, Tileset<?, ?>> tilesets = new HashMap<String, Tileset<?, ?>>();
    tilesets.putAll(getOsgbTilesets());
    tilesets.putAll(getTerrainTilesets());
    return tilesets;
  }

  //得到所有矢量数据信息
  private Map<String, Tileset<?, ?>> getOsgbTilesets() {
    Map<String, Tileset<?, ?>> osgbTilesets = new HashMap<String, Tileset<?, ?>>();
    DBCollection osgbMetadataCollection = database.getCollection(osgbMetadataCollectionName);
    if (osgbMetadataCollection == null) {
      return osgbTilesets;
    }
    DBCursor osgbDataCursor = osgbMetadataCollection.find(
            new BasicDBObject().append("Name", "TilesetName"));
    try {
      while (osgbDataCursor.hasNext()) {
        DBObject dbObject = osgbDataCursor.next();
        String tilesetName = dbObject.get("Value").toString();
        // The ID is cast from Integer, so it must be stored as a 32-bit integer; a repeated name
        // keeps the last tileset built, and each constructor queries its metadata again.
        int tilesetId = (Integer) dbObject.get("ID");
        osgbTilesets.put(tilesetName, new MongoDBOSGBTileset(tilesetId, database));
      }
    } finally {
      osgbDataCursor.close();
    }
    return osgbTilesets;
  }


  //得到所有地形和影像数据信息
  private Map<String, Tileset<?, ?>> getTerrainTilesets() {
    Map<String, Tileset<?, ?>> terrainTilesets = new HashMap<String, Tileset<?, ?>>();
    DBCollection blocksetMetadataCollection = database.getCollection(blocksetMetadataCollectionName);
    if (blocksetMetadataCollection == null) {
      return terrainTilesets;
    }
    DBCursor terrainTilesetCursor = blocksetMetadataCollection.find(new BasicDBObject().append(
            "Name",
            "BlockDataName"));
    // Managers are opened for every block name, including the versioned ones skipped below, so a
    // terrain tileset can reach versioned storage through tilesetName_fileVersion keys.
    Map<String, TileStorageManager> storageManagers = new HashMap<String, TileStorageManager>();
    try {
      while (terrainTilesetCursor.hasNext()) {
        DBObject blockDataNameObject = terrainTilesetCursor.next();
        String blockName = blockDataNameObject.get("Value").toString();
        TileStorageConnection connection = createStorageConnection(blockName);
        TileStorageManager serverStorageManager = new TileStorageManager();
        // The connection is disposed once the manager has been opened with it; only the manager is
        // kept.
        serverStorageManager.open(connection);
        storageManagers.put(blockName, serverStorageManager);
        connection.dispose();
      }
    } finally {
      terrainTilesetCursor.close();
    }
    // A second query is used because the first cursor has been consumed and closed, and every
    // storage manager must exist before any tileset constructor opens its memory cache.
    DBCursor terrainTilesetCursorWithMetaData = blocksetMetadataCollection.find(new BasicDBObject().append("Name",
            "BlockDataName"));
    try {
      while (terrainTilesetCursorWithMetaData.hasNext()) {
        DBObject blockDataNameObject = terrainTilesetCursorWithMetaData.next();
        String blockName = blockDataNameObject.get("Value").toString();
        // Names containing _v get no tileset of their own; their storage is reachable only through
        // the shared map.
        if (blockName.indexOf("_v") != -1)
          continue;
        int tilesetId = (Integer) blockDataNameObject.get("ID");
        terrainTilesets.put(blockName, new MongoDBRealspaceTerrainTileset(tilesetId, blocksetMetadataCollection,
                blockName, storageManagers));
      }
    } finally {
      terrainTilesetCursorWithMetaData.close();
    }

    return terrainTilesets;
  }

  private TileStorageConnection createStorageConnection(String blockName) {
    TileStorageConnection connection = new TileStorageConnection();
    connection.setStorageType(TileStorageType.MONGO3D);
    // Only the first configured server address is used, every connection uses the MONGO3D storage
    // type, and the block name selects the stored data.
    connection.setServer(tilesourceInfo.serverAdresses[0]);
    connection.setDatabase(tilesourceInfo.database);
    connection.setUser(tilesourceInfo.username);
    connection.setPassword(tilesourceInfo.password);
    connection.setName(blockName);
    return connection;
  }
}
