/*
 * Builds MongoDB-backed Tileset objects in two ways. newInstance reads the tileType field of a
 * tileset's stored metadata document and picks the matching Tileset subclass, falling back to the
 * plain image tileset. newInstanceAndInit instead picks by the runtime class of an in-memory
 * MetaData. It creates the tileset through the replaceable static factory and initializes it
 * against the given database before returning it.
 */
package com.torrerio.services.util;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.impl.MongoDBMVTTileset;
import com.torrerio.services.tilesource.impl.MongoDBRealspaceImageTileset;
import com.torrerio.services.tilesource.impl.MongoDBTerrainTileset;
import com.torrerio.services.tilesource.impl.MongoDBTileset;

/**
 * mongodb 瓦片工厂实现类
 *
 */
public class MongoDBTilesetFactory {

    public static Tileset newInstance(String tilesetName, DBCollection metaDataCollection) {
        // findOne returns null when no document has this tilesetName, and the next line then
        // throws NullPointerException. A tileType string that names no TileType constant makes
        // valueOf throw IllegalArgumentException.
        DBObject metaData = metaDataCollection.findOne(new BasicDBObject().append("tilesetName",
                tilesetName));
        TileType tileType = TileType.valueOf((String) metaData.get("tileType"));
        Tileset tileset = null;
        switch (tileType) {
            case Terrain:
                tileset = new MongoDBTerrainTileset(tilesetName, metaDataCollection);
                break;
            case RealspaceImage:
                tileset = new MongoDBRealspaceImageTileset(tilesetName, metaDataCollection);
                break;
            case Vector:
                tileset = new MongoDBMVTTileset(tilesetName, metaDataCollection);
                break;
            // Every tile type not listed above gets the plain MongoDBTileset.
            default:
                tileset = new MongoDBTileset(tilesetName, metaDataCollection);
        }

        return tileset;
    }


    public static Tileset newInstanceAndInit(MetaData metaData, DB smtilesDB,
                                             DBCollection metaDataCollection) {
        boolean init = false;
        Tileset tileset = null;
        // The instanceof checks run in this order and the first match wins. A MetaData of none of
        // these four kinds leaves init false, so the method throws below rather than returning
        // null.
        if (metaData instanceof MVTTileMetaData) {
            // The tileset is built from getTilesetId, whereas newInstance passes the tileset name.
            MongoDBMVTTileset MVTTileset = factory.newMongoDBMVTTileset(metaData.getTilesetId(), metaDataCollection);
            init = MVTTileset.init(smtilesDB, (MVTTileMetaData) metaData);
            tileset = MVTTileset;
        } else if (metaData instanceof ImageMetaData) {
            MongoDBTileset tilesetMongo = factory.newMongoDBTileset(metaData.getTilesetId(), metaDataCollection);
            init = tilesetMongo.init(smtilesDB, (ImageMetaData) metaData);
            tileset = tilesetMongo;
        } else if (metaData instanceof TerrainMetaData) {
            MongoDBTerrainTileset terrainTile = factory.newMongoDBTerrainTileset(metaData.getTilesetId(), metaDataCollection);
            init = terrainTile.init(smtilesDB, (TerrainMetaData) metaData);
            tileset = terrainTile;
        } else if (metaData instanceof RealspaceImageMetaData) {
            MongoDBRealspaceImageTileset realspaceTile = factory.newMongoDBRealspaceImageTileset(metaData.getTilesetId(), metaDataCollection);
            init = realspaceTile.init(smtilesDB, (RealspaceImageMetaData) metaData);
            tileset = realspaceTile;
        }

        // A false result from init discards the created tileset and becomes an
        // IllegalArgumentException, so callers get either an initialized tileset or an exception.
        if (!init) {
            throw new IllegalArgumentException("Init failed!");
        }
        return tileset;

    }

    /**
     * Creation hooks used only by newInstanceAndInit; newInstance calls the constructors directly
     * and ignores them.
     */
    interface MetaDataFactory {
        MongoDBTileset newMongoDBTileset(String tilesetId, DBCollection metaDataCollection);

        MongoDBTerrainTileset newMongoDBTerrainTileset(String tilesetId, DBCollection metaDataCollection);


        MongoDBRealspaceImageTileset newMongoDBRealspaceImageTileset(String tilesetId, DBCollection metaDataCollection);

        MongoDBMVTTileset newMongoDBMVTTileset(String tilesetId, DBCollection metaDataCollection);

    }

    /**
     * Default hooks, each just calling the matching constructor; setMetaDataFactory replaces the
     * whole object.
     */
    private static MetaDataFactory factory = new MetaDataFactory() {
        @Override
        public MongoDBTerrainTileset newMongoDBTerrainTileset(String tilesetId, DBCollection metaDataCollection) {
            return new MongoDBTerrainTileset(tilesetId, metaDataCollection);
        }

        @Override
        public MongoDBTileset newMongoDBTileset(String tilesetId, DBCollection metaDataCollection) {
            return new MongoDBTileset(tilesetId, metaDataCollection);
        }


        @Override
        public MongoDBRealspaceImageTileset newMongoDBRealspaceImageTileset(String tilesetId, DBCollection metaDataCollection) {
            return new MongoDBRealspaceImageTileset(tilesetId, metaDataCollection);
        }

        @Override
        public MongoDBMVTTileset newMongoDBMVTTileset(String tilesetId, DBCollection metaDataCollection) {
            return new MongoDBMVTTileset(tilesetId, metaDataCollection);
        }
    };

    /**
     * Swaps the static factory for every later newInstanceAndInit call in the process. The
     * interface is package-private, so implementations can only be written in this package.
     */
    public static void setMetaDataFactory(MetaDataFactory metaDataFactory) {
        factory = metaDataFactory;
    }
}
