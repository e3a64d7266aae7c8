/*
 * Stores and reads terrain tiles in MongoDB as two records per tile: a tiles-collection entry that
 * maps the tile to a tile_id and creation time, and an images-collection entry holding the bytes
 * under that id. put writes both under the same key, get follows the stored id back to the bytes,
 * and exists is a get whose data is non-null. Metadata comes from the metadata-collection document
 * whose tilesetName matches.
 */
package com.torrerio.services.tilesource.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.Tileset;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于MongoDB的地形瓦片数据集实现
 */
public class MongoDBTerrainTileset extends DefaultMongoDBTilesetBase<TerrainMetaData, TerrainTileInfo> implements Tileset<TerrainMetaData, TerrainTileInfo> {
    public MongoDBTerrainTileset(String name, DBCollection metadataCollection) {
        super(name, metadataCollection);
    }

    /**
     * The tiles record is written before the image data, both under the key built from the tile,
     * so a reader that finds the record can look up the bytes under the same key.
     */
    public void put(TerrainTileInfo tileInfo) throws PutTileFailedException {
        byte[] tileData = tileInfo.tileData;
        String tileId = buildTileKey(tileInfo);
        putTileToTilesCollection(tileId, tileInfo);
        putTileToImagesCollection(tileId, tileInfo, tileData);
    }

    @Override
    public TerrainTileInfo get(Tile tile) {
        // false is passed as the version flag, so this lookup does not use tile versions.
        DBObject tileInfoFromTilesCollection = getTileInfoFromTilesCollection(tile, false);
        if (tileInfoFromTilesCollection == null) {
            return null;
        }
        String tileId = (String) tileInfoFromTilesCollection.get("tile_id");
        if (StringUtils.isEmpty(tileId)) {
            return null;
        }
        // create_time must be stored as a Long; it becomes the returned tile's date.
        long date = (Long) tileInfoFromTilesCollection.get("create_time");
        final DBObject dbObject = getTileDataFromImagesCollection(tileId);
        byte[] tileData = (byte[]) dbObject.get("tile_data");
        TerrainTileInfo tileInfo = new TerrainTileInfo(tile,tileData,date);
        return tileInfo;
    }

    TerrainMetaData findMetaData(String tilesetName, DBCollection metadataCollection) {
        DBObject result = metadataCollection.findOne(new BasicDBObject().append("tilesetName", tilesetName));
        // The tilesetName field is dropped before prase maps the document onto TerrainMetaData.
        result.removeField("tilesetName");
        return prase(result, TerrainMetaData.class);
    }

    /**
     * Runs a full get, so it reads the tile bytes just to test for their presence.
     */
    public boolean exists(Tile tile) {
        TerrainTileInfo tileInfo = get(tile);
        if (tileInfo == null || tileInfo.tileData == null) {
            return false;
        }

        return true;
    }

    @Override
    TerrainMetaData loadMetaData(String tilesetName, DBCollection collection) {
        return findMetaData(tilesetName, collection);
    }

}
