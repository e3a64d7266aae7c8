/*
 * Serves OSGB tiles stored in MongoDB as a read-only tileset. The constructor reads every metadata
 * row for one numeric tileset ID from the metadatas_osgb collection and folds the Name/Value pairs
 * into one OSGBMetaData. It then binds to the collection named Tileset_ plus the loaded tileset
 * name, where getTile looks up a single document by its Tileset_Key and returns the stored bytes.
 * Writing, deleting, versioning and Tile-based lookup either throw UnsupportedOperationException
 * or return null.
 */
package com.torrerio.services.tilesource.impl;

import com.alibaba.fastjson.JSON;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.torrerio.services.components.commontypes.FileType;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderMode;
import com.torrerio.services.components.commontypes.TileSplitType;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.BoundingSphere;
import com.torrerio.services.tilesource.GeoBounds;
import com.torrerio.services.tilesource.OSGBMetaData;
import com.torrerio.services.tilesource.OSGBTileInfo;
import com.torrerio.services.tilesource.OSGBTileset;
import com.torrerio.services.tilesource.PointCloudLayerInfo;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mongodb数据源，获取矢量(osgb)数据，并且只支持根据key获取信息
 *
 */
public class MongoDBOSGBTileset implements OSGBTileset {

  /**
   * Each row in this shared collection carries an ID, a Name and a Value, so rows of several
   * tilesets can sit side by side under different IDs.
   */
  private static final String metadataCollectionName = "metadatas_osgb";
  private final int tilesetId;
  private final DBCollection tilesetCollection;
  private final DBCollection metadataCollection;
  /**
   * Filled once by the constructor and then returned as-is by getMetaData and getName.
   */
  private OSGBMetaData metaData;

  public MongoDBOSGBTileset(int tilesetId, DB db) {
    this.tilesetId = tilesetId;
    this.metadataCollection = db.getCollection(metadataCollectionName);
    // Metadata must be loaded first because the tile collection name is built from the TilesetName
    // row; for a tileset named city, tiles are read from Tileset_city.
    loadOSGBMetaData();
    this.tilesetCollection = db.getCollection("Tileset_" + metaData.tilesetName);
  }

  /**
   * 此处获取的对象是二进制文件
   *
   * @param tileName 表示磁贴名称
   */
  @Override
  public OSGBTileInfo getTile(String tileName) {
    OSGBTileInfo info = new OSGBTileInfo();
    info.tileName = tileName;
    // Tiles are matched only by the exact Tileset_Key string, with no level or row/column index
    // involved.
    DBObject osgbTileObject = tilesetCollection.findOne(new BasicDBObject().append("Tileset_Key", tileName));
    // When no document matches, the info is still returned with its name set and tileData left as
    // the new object had it, so callers must check the data rather than the result to detect a
    // miss.
    if (osgbTileObject != null) {
      info.tileData = (byte[]) osgbTileObject.get("Tileset_Value");
    }
    return info;
  }

  @Override
  public OSGBMetaData getMetaData() {
    return metaData;
  }

  private void loadOSGBMetaData() {
    metaData = new OSGBMetaData();
    metaData.tileInfos = new ArrayList<OSGBTileInfo>();
    // Every row with this tileset's ID contributes one Name/Value pair, applied in cursor order,
    // so a repeated scalar key keeps the last value seen.
    DBCursor metadataCursor = metadataCollection.find(
            new BasicDBObject().append("ID", tilesetId));
    try {
      while (metadataCursor.hasNext()) {
        DBObject currentObject = metadataCursor.next();
        String key = currentObject.get("Name").toString();
        Object value = currentObject.get("Value");
        applyMetaData(metaData, key, value);
      }
    } finally {
      // Closing in finally releases the cursor even when a value fails to parse and the exception
      // leaves the constructor.
      metadataCursor.close();
    }
  }

  //添加矢量数据元信息
  private void applyMetaData(OSGBMetaData metaData, String key, Object value) {
    // Names not matched below are ignored and leave the metadata unchanged.
    if ("TilesetName".equals(key)) {
      metaData.tilesetName = value.toString();
    } else if ("Version".equals(key)) {
      metaData.tileRuleVersion = value.toString();
    } else if ("FileType".equals(key)) {
      // valueOf throws IllegalArgumentException for a name that is not an enum constant; it is not
      // caught here, so it aborts construction.
      metaData.fileType = FileType.valueOf(value.toString());
    } else if ("RenderMode".equals(key)) {
      metaData.renderMode = RenderMode.valueOf(value.toString());
    } else if ("TileSplitType".equals(key)) {
      metaData.tileSplitType = TileSplitType.valueOf(value.toString());
    } else if ("Position".equals(key)) {
      metaData.position = parseJsonValue(value.toString(), Point3D.class);
    } else if ("GeoBounds".equals(key)) {
      metaData.geoBounds = parseJsonValue(value.toString(), GeoBounds.class);
    } else if ("TileInfo".equals(key)) {
      try {
        JSONObject jsonObject = new JSONObject(value.toString());
        OSGBTileInfo tileInfo = new OSGBTileInfo();
        tileInfo.tileName = Tool.safeGetString(jsonObject, "TileName");
        if (jsonObject.has("BoundingSphere")) {
          // The bounding sphere is optional: a missing field leaves it unset, and malformed JSON
          // for it yields null through parseJsonValue.
          tileInfo.boundingSphere = parseJsonValue(Tool.safeGetString(jsonObject, "BoundingSphere"), BoundingSphere.class);
        }
        metaData.tileInfos.add(tileInfo);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if ("CoordSys".equals(key)) {
      try {
        metaData.prjCoordSys = JSON.parseObject(value.toString(), PrjCoordSys.class);
      } catch (Exception e) {
        e.printStackTrace();
      }

    } else if ("PointCloudLayers".equals(key)) {
      // Parse errors here are not caught, unlike CoordSys, so malformed layer JSON propagates out
      // of the constructor.
      metaData.pointCloudLayerInfos = JSON.parseArray(value.toString(), PointCloudLayerInfo.class);
    }
  }

  @Override
  public double findResolutionByScaleDenominator(double scaleDenominator) {
    throw new UnsupportedOperationException();
  }

  @Override
  public String getName() {
    return metaData.tilesetName;
  }

  @Override
  public void put(TileInfo<?> tileInfo) throws PutTileFailedException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void deleteAll() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void delete(List<Tile> tiles) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean append(double[] toAppendScales, double[] toAppendResolutions,
                        Rectangle2D toAppendBounds, String tileVersion) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void clear(Rectangle2D bounds) {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean exists(Tile tile) {
    throw new UnsupportedOperationException();
  }

  public TilesetDesc getTilesetDesc() {
    return null;
  }

  @Override
  public void close() {
  }

  @Override
  public List<TileVersion> getVersions() {
    return null;
  }

  @Override
  public TileVersion createTileVersion(String tileVersion, String parentVersion, VersionUpdate versionUpdate) {
    return null;
  }

  @Override
  public TileInfo<?> get(Tile tile) {
    throw new UnsupportedOperationException();
  }

  /**
   * Only a JSONException becomes null, so a bad value leaves one field empty instead of failing
   * the whole load; other exception types still propagate.
   */
  private <T> T parseJsonValue(String jsonValue, Class<T> valueType) {
    try {
      return JsonConverter.parseJson(jsonValue, valueType);
    } catch (JSONException e) {
      return null;
    }
  }
}
