/*
 * Serves a read-only 3D Tiles dataset from MongoDB, identified by a numeric id. Construction
 * gathers the Name/Value metadata entries for that id from metadatas_3dtiles, uses the TilesetName
 * entry to choose the collection Tileset_<name>, then parses the root file's JSON for the rule
 * version and bounds. Files are fetched from that collection by Tileset_Key, with their bytes in
 * Tileset_Value. The grid-tile operations of the interface either throw
 * UnsupportedOperationException or return null.
 */
package com.torrerio.services.tilesource.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.BoundingSphere;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.ThreeDTilesMetaData;
import com.torrerio.services.tilesource.ThreeDTilesTileInfo;
import com.torrerio.services.tilesource.ThreeDTilesTileset;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于MongoDB的3D Tiles数据集实现
 */
public class MongoDBThreeDTilesTileset implements ThreeDTilesTileset {
    private static final String METADATA_COLLECTION_NAME = "metadatas_3dtiles";
    private final int tilesetId;
    private final DBCollection tilesetCollection;
    private final DBCollection metadataCollection;
    /**
     * Filled by loadMetaData, then given the rule version and optional bounds by readTilesetJson.
     */
    private ThreeDTilesMetaData metaData;

    public MongoDBThreeDTilesTileset(int tilesetId, DB db) {
        this.tilesetId = tilesetId;
        this.metadataCollection = db.getCollection(METADATA_COLLECTION_NAME);
        // Metadata has to load first because the tileset collection name is built from its
        // tilesetName, and readTilesetJson needs both that collection and rootFileName.
        this.metaData = loadMetaData();
        this.tilesetCollection = db.getCollection("Tileset_" + this.metaData.tilesetName);

        readTilesetJson();
    }

    @Override
    public ThreeDTilesMetaData getMetaData() {
        return metaData;
    }

    public List<TileVersion> getVersions() {
        return null;
    }

    public TileVersion createTileVersion(String desc, String parent, VersionUpdate update) {
        return null;
    }

    public void put(TileInfo<?> tileInfo) throws PutTileFailedException {
        throw new UnsupportedOperationException();
    }

    public void deleteAll() {
        throw new UnsupportedOperationException();
    }

    public void delete(List<Tile> tiles) {
        throw new UnsupportedOperationException();
    }

    public boolean append(double[] toAppendScales, double[] toAppendResolutions, Rectangle2D toAppendBounds, String tileVersion) {
        throw new UnsupportedOperationException();
    }

    public void clear(Rectangle2D bounds) {
        throw new UnsupportedOperationException();
    }

    public boolean exists(Tile tile) {
        throw new UnsupportedOperationException();
    }

    public TileInfo<?> get(Tile tile) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ThreeDTilesTileInfo getTile(String tileName) {
        // The returned info always carries the requested name; tileData stays null when no
        // document has that Tileset_Key.
        ThreeDTilesTileInfo info = new ThreeDTilesTileInfo();
        info.tileName = tileName;

        DBObject obj = tilesetCollection.findOne(new BasicDBObject().append("Tileset_Key", tileName));
        if (obj != null) {
            info.tileData = (byte[]) obj.get("Tileset_Value");
        }

        return info;
    }

    @Override
    public byte[] getConfigFile() {
        // Looks up the root file named by the Root metadata entry and returns null when no such
        // document exists.
        DBObject obj = tilesetCollection.findOne(new BasicDBObject().append("Tileset_Key", metaData.rootFileName));
        if (obj != null) {
            return (byte[]) obj.get("Tileset_Value");
        }
        return null;
    }

    public void close() {
    }

    public String getName() {
        return metaData.tilesetName;
    }

    public TilesetDesc getTilesetDesc() {
        return null;
    }

    public double findResolutionByScaleDenominator(double scaleDenominator) {
        throw new UnsupportedOperationException();
    }

    private ThreeDTilesMetaData loadMetaData() {
        ThreeDTilesMetaData metaData = new ThreeDTilesMetaData();
        metaData.tileInfos = new ArrayList<>();

        // Each matching document is one Name/Value pair, so a tileset's metadata is spread across
        // several documents that share the same ID.
        DBCursor cursor = metadataCollection.find(new BasicDBObject().append("ID", tilesetId));
        try {
            while (cursor.hasNext()) {
                DBObject obj = cursor.next();
                parseMetaDataEntry(metaData, obj.get("Name").toString(), obj.get("Value"));
            }
        } finally {
            // Closing in finally releases the server cursor even if reading an entry throws.
            cursor.close();
        }

        return metaData;
    }

    /**
     * Names other than TilesetName, Root and TileInfo are ignored. A TileInfo value is a JSON
     * string with TileName and an optional BoundingSphere given as a nested JSON string; if it
     * cannot be read, the stack trace is printed and only that entry is skipped.
     */
    private void parseMetaDataEntry(ThreeDTilesMetaData metaData, String name, Object value) {
        if ("TilesetName".equals(name)) {
            metaData.tilesetName = value.toString();
        } else if ("Root".equals(name)) {
            metaData.rootFileName = value.toString();
        } else if ("TileInfo".equals(name)) {
            try {
                JSONObject jsonObject = new JSONObject(value.toString());
                ThreeDTilesTileInfo tileInfo = new ThreeDTilesTileInfo();
                tileInfo.tileName = jsonObject.getString("TileName");
                if (jsonObject.has("BoundingSphere")) {
                    // parseJsonAs yields null for an unreadable sphere, so the tile info is still
                    // added, without a sphere.
                    tileInfo.boundingSphere = parseJsonAs(jsonObject.getString("BoundingSphere"), BoundingSphere.class);
                }
                metaData.tileInfos.add(tileInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void readTilesetJson() {
        DBObject obj = tilesetCollection.findOne(new BasicDBObject().append("Tileset_Key", metaData.rootFileName));

        byte[] configFile =  (byte[]) obj.get("Tileset_Value");
        String configContent = new String(configFile, StandardCharsets.UTF_8);
        // The root file is decoded as UTF-8 JSON; the asset object and its version are required,
        // and that version becomes tileRuleVersion.
        JSONObject fileJsonObject = new JSONObject(configContent);
        JSONObject assetJsonObject = fileJsonObject.getJSONObject("asset");
        metaData.tileRuleVersion = assetJsonObject.get("version").toString();

        if (fileJsonObject.has("properties")) {
            JSONObject propertiesJsonObject = fileJsonObject.getJSONObject("properties");
            JSONObject regionJsonObject = propertiesJsonObject.getJSONObject("region");
            double west = regionJsonObject.getNumber("west").doubleValue();
            double east = regionJsonObject.getNumber("east").doubleValue();
            double north = regionJsonObject.getNumber("north").doubleValue();
            double south = regionJsonObject.getNumber("south").doubleValue();
            // Rectangle2D receives west, south, east, north in that order, e.g. west 100, south
            // 20, east 110, north 30 gives (100, 20, 110, 30). Without a properties object the
            // bounds are left unset.
            metaData.bounds = new Rectangle2D(west, south, east, north);
        }
    }

    /**
     * Swallows JSONException and returns null, so callers treat an unparseable value as absent.
     */
    private <T> T parseJsonAs(String json, Class<T> clazz) {
        try {
            return JsonConverter.parseJson(json, clazz);
        } catch (JSONException e) {
            return null;
        }
    }
}
