/*
 * Reads and writes realspace image tiles in MongoDB on top of DefaultMongoDBTilesetBase. Each tile
 * is split into an index entry in a tiles collection, which points through a tile_id to a document
 * holding the image bytes. put writes both entries under one key, and get follows the pointer back
 * to the bytes.
 */
package com.torrerio.services.tilesource.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.RealspaceImageTileInfo;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.Tileset;

import org.apache.commons.lang3.StringUtils;

public class MongoDBRealspaceImageTileset extends DefaultMongoDBTilesetBase<RealspaceImageMetaData, RealspaceImageTileInfo> implements Tileset<RealspaceImageMetaData, RealspaceImageTileInfo> {

  public MongoDBRealspaceImageTileset(String tilesetName, DBCollection metaDataCollection) {
    super(tilesetName, metaDataCollection);
  }

  @Override
  RealspaceImageMetaData loadMetaData(String tilesetName, DBCollection metaDataCollection) {
    return readMetaData(tilesetName, metaDataCollection);
  }

  RealspaceImageMetaData readMetaData(String tilesetName, DBCollection metaDataCollection) {
    DBObject object = new BasicDBObject().append("tilesetName", tilesetName);
    DBObject metaDataObject = metaDataCollection.findOne(object);
    // The lookup field is dropped so that only the metadata fields reach prase.
    metaDataObject.removeField("tilesetName");
    return prase(metaDataObject, RealspaceImageMetaData.class);
  }

  @Override
  public void put(RealspaceImageTileInfo tile) throws PutTileFailedException {
    String tileId = buildTileKey(tile);
    // The index entry is written before the image bytes, both under the same key from
    // buildTileKey.
    putTileToTilesCollection(tileId, tile);
    byte[] tileData = tile.tileData;
    putTileToImagesCollection(tileId, tile, tileData);
  }

  @Override
  public RealspaceImageTileInfo get(Tile tile) {
    DBObject tileObject = getTileInfoFromTilesCollection(tile, false);
    if (tileObject == null) {
      return null;
    }

    String tileDataId = (String) tileObject.get("tile_id");
    // A missing or empty tile_id counts as no tile, the same as a missing index entry.
    if (StringUtils.isEmpty(tileDataId)) {
      return null;
    }
    // create_time is unboxed from Long, so the index entry must hold a 64-bit integer there.
    long createTime = (Long) tileObject.get("create_time");
    DBObject tileDataObject = getTileDataFromImagesCollection(tileDataId);
    byte[] tileData = (byte[]) tileDataObject.get("tile_data");
    return new RealspaceImageTileInfo(tile, tileData, createTime);
  }

  @Override
  public boolean exists(Tile tile) {
    RealspaceImageTileInfo tileInfo = get(tile);
    // A tile counts as present only when its bytes were found, not merely its index entry.
    return tileInfo != null && tileInfo.tileData != null;
  }
}
