/*
 * Stores map tiles for one named tileset in MongoDB and keeps the tileset's metadata and optional
 * version list in a shared metadata collection. Tile placement (resolution, column, row, version,
 * format) goes to a tiles collection under a tile_id, and the tile bytes go to an images
 * collection keyed by that same tile_id, so a read looks up the id first and then the data.
 * Resolutions are rounded to six decimals on both write and query so the two sides match. Every
 * change to metadata or versions is written back as one upserted document per tileset name. Either
 * init overload must run before tile access, because it sets the collections and, if the fs.files
 * collection exists, GridFS.
 */
package com.torrerio.services.tilesource.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.mongodb.WriteConcernException;
import com.mongodb.gridfs.GridFS;
import com.mongodb.gridfs.GridFSDBFile;
import com.mongodb.util.JSON;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MathUtil;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.TileVersionList;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * Title: 数据库对象访问基类。与底层表结构紧密绑定，不要轻易修改。
 * </p>
 */
public abstract class DefaultMongoDBTilesetBase<T extends MetaData, V extends TileInfo<byte[]>> {

    public final static String TILESET_NAME_FIELD_NAME = "tilesetName";
    public final static String TILESET_VERSIONS_FIELD_NAME = "tileversions";
    public static final String TILESET_TILETYPE_FIELDNAME = "tileType";
    public final static String TILESET_VERSION_NAME = "name";

    protected final static String TILES_COLLECTION_PRIFIX = "tiles";
    protected final static String IMAGES_COLLECTION_PRIFIX = "images";
    protected static final String TILE_COLUMN_FIELDNAME = "tile_column";
    protected static final String TILE_ROW_FIELDNAME = "tile_row";
    protected static final String TILE_RESOLUTION_FIELDNAME = "resolution";
    protected static final String CREATE_TIME_FIELDNAME = "create_time";

    protected static final String TILE_ID_FIELDNAME = "tile_id";
    protected static final String TILE_DATE_FIELDNAME = "tile_data";
    protected static final String TILE_FORMATNAME = "tile_formatName";

    protected static final String FS_FILES = "fs.files";

    protected static JsonConverter jsonConverter = new JsonConverter();

    private static ResourceManager resourceManager = new ResourceManager(
            "resource.TileSourceProvider");

    private static LocLogger logger = LogUtil.getLocLogger(FastDFSTileset.class,
            resourceManager);
    /**
     * Serializes append so that two threads cannot read and replace the same version or metadata
     * at once; it guards only this instance.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * 数据集名称
     */
    protected String name;

    protected DBCollection metadataCollection;

    protected DBCollection tilesCollection;

    protected DBCollection imagesCollection;

    /**
     * Current in-memory metadata; saveMetaData writes it out and append replaces it.
     */
    protected T metaData;

    /**
     * Null means versioning is off for this tileset; tileVersionSupported tests exactly this.
     */
    private TileVersionList tileVersions;

    private MongoDBHelper mongoDBHelper;

    /**
     * Stays null unless the database already had an fs.files collection when init ran, so
     * getTileDataFromGridfs then returns null.
     */
    private GridFS gridFS;

    DefaultMongoDBTilesetBase(String name, DBCollection metadataCollection) {
        this.name = name;
        this.metadataCollection = metadataCollection;
    }

    DefaultMongoDBTilesetBase() {
    }

    protected void setMetadataCollection(DBCollection metadataCollection) {
        this.metadataCollection = metadataCollection;
    }


    protected void setTilesCollection(DBCollection tilesCollection) {
        this.tilesCollection = tilesCollection;
    }

    protected void setImagesCollection(DBCollection imagesCollection) {
        this.imagesCollection = imagesCollection;
    }

    protected void setMongoDBHelper(MongoDBHelper mongoDBHelper) {
        this.mongoDBHelper = mongoDBHelper;
    }

    /**
     * 新建普通的瓦片数据集时使用本方法进行初始化。
     *
     * @param db       mongoDB对应的数据库对象
     * @param metaData 元数据对象
     * @return 数据集是否建立成功
     */
    public boolean init(final DB db, T metaData) {
        // Metadata must be set before createTileVersion, because that call persists metaData
        // together with the version list.
        setMetaData(metaData);

        if (metaData instanceof ImageMetaData) {
            // The list must exist before createTileVersion, which returns null when tileVersions
            // is null; only image metadata gets a first version.
            setTileVersions(new TileVersionList());
            VersionUpdate update = new VersionUpdate(metaData.bounds, metaData.scaleDenominators, metaData.resolutions);
            TileVersion version = createTileVersion("V1", null, update);
            if (version == null) {
                logger.debug(resourceManager.getMessage("MongoDBTileset.createOriginalVersion.fail", name));
            } else {
                logger.debug(resourceManager.getMessage("MongoDBTileset.createOriginalVersion.succeed", name));
            }
        }
        // Writes the metadata even when no version was created; for image metadata this repeats
        // the save createTileVersion already did.
        saveMetaData(metaData, tileVersions);

        if (mongoDBHelper == null) {
            mongoDBHelper = new MongoDBHelper();
        }
        // Collections are created through the helper, not through this class's own create methods;
        // the helper is made lazily when none was injected.
        tilesCollection = mongoDBHelper.createTilesCollection(db, name);
        imagesCollection = mongoDBHelper.createImagesCollection(db, name);
        if (db.collectionExists(FS_FILES)) {
            gridFS = mongoDBHelper.createGridFS(db);
        }
        return true;
    }

    /**
     * 用于打开某已经存在的数据集
     */
    public boolean init(DB db) {
        // Looks the document up by the name given to the constructor, so that constructor must
        // have been used.
        setMetaData(loadMetaData(name, metadataCollection));

        tilesCollection = getTilesCollection(db, name);

        if (metaData instanceof ImageMetaData) {
            TileVersion[] tileVersionArray = loadTileVersions(name, metadataCollection);
            // When no stored version array exists, tileVersions is left as it was, so a freshly
            // built object opens with versioning off.
            if (tileVersionArray != null) {
                setTileVersions(new TileVersionList(tileVersionArray));
            }
        }
        imagesCollection = getImagesCollection(db, name);
        if (db.collectionExists(FS_FILES)) {
            if (mongoDBHelper == null) {
                mongoDBHelper = new MongoDBHelper();
            }
            gridFS = mongoDBHelper.createGridFS(db);
        }
        return true;
    }

    protected void putTileToTilesCollection(String tile_id, Tile tile) throws PutTileFailedException {
        // Upserts the placement record with update(query, doc, upsert=true, multi=false): an
        // existing record with the same resolution, column, row, version and format is replaced
        // whole, and otherwise a new one is inserted. The resolution is rounded to six decimals
        // but is not snapped to a metadata resolution here, unlike on read.
        BasicDBObject tileMetaDoc = new BasicDBObject().
                append(TILE_RESOLUTION_FIELDNAME, getResolutionRatio(tile.resolution)).
                append(TILE_COLUMN_FIELDNAME, tile.x).
                append(TILE_ROW_FIELDNAME, tile.y).
                append(TILE_ID_FIELDNAME, tile_id).
                append(CREATE_TIME_FIELDNAME, System.currentTimeMillis()).
                append(TILESET_VERSION_NAME, tile.version).
                append(TILE_FORMATNAME, tile.formatName);

        BasicDBObject query = new BasicDBObject().append(TILE_RESOLUTION_FIELDNAME, getResolutionRatio(tile.resolution)).
                append(TILE_COLUMN_FIELDNAME, tile.x).
                append(TILE_ROW_FIELDNAME, tile.y).
                append(TILESET_VERSION_NAME, tile.version).
                append(TILE_FORMATNAME, tile.formatName);
        try {
            // Both Mongo failure types are logged and rethrown as PutTileFailedException with the
            // cause kept.
            tilesCollection.update(query, tileMetaDoc, true, false);
        } catch (WriteConcernException wce) {
            logger.debug("MongoDBRepoProvider.doUpdate.WriteConcernException", wce);
            throw new PutTileFailedException(wce.getMessage(), wce);
        } catch (MongoException me) {
            logger.debug("MongoDBRepoProvider.doUpdate.MongoException", me);
            throw new PutTileFailedException(me.getMessage(), me);
        }
    }

    protected void putTileToImagesCollection(String tile_id, Tile tile, byte[] data) throws PutTileFailedException {
        BasicDBObject tileDataDoc = new BasicDBObject().
                append(TILE_ID_FIELDNAME, tile_id).
                append(TILE_DATE_FIELDNAME, data);

        BasicDBObject query = new BasicDBObject().append(TILE_ID_FIELDNAME, tile_id);
        try {
            // Upsert on tile_id, so writing the same id again replaces the stored bytes instead of
            // adding a second document.
            imagesCollection.update(query, tileDataDoc, true, false);
        } catch (WriteConcernException wce) {
            logger.debug("MongoDBRepoProvider.doUpdate.WriteConcernException", wce);
            throw new PutTileFailedException();
        } catch (MongoException me) {
            logger.debug("MongoDBRepoProvider.doUpdate.MongoException", me);
            throw new PutTileFailedException();
        }
    }

    protected DBObject getTileInfoFromTilesCollection(Tile tile, boolean checkVersion) {

        // Snaps to a metadata resolution first and then rounds, so a tile written under a slightly
        // different resolution still matches; for example 0.5000000001 becomes 0.5.
        double resolution = getResolutionRatio(getActualResolution(tile.resolution));

        BasicDBObject query = new BasicDBObject().
                append(TILE_RESOLUTION_FIELDNAME, resolution).
                append(TILE_COLUMN_FIELDNAME, tile.x).
                append(TILE_ROW_FIELDNAME, tile.y);
        // Without checkVersion the query ignores version, so findOne returns whichever matching
        // record the server finds first.
        if (checkVersion) {
            query = query.append(TILESET_VERSION_NAME, tile.version);
        }
        // The projection returns only id, create time, version and format; the bytes are read
        // separately through tile_id.
        BasicDBObject cond = new BasicDBObject().
                append(TILE_ID_FIELDNAME, 1).
                append(CREATE_TIME_FIELDNAME, 1).
                append(TILESET_VERSION_NAME, 1).
                append(TILE_FORMATNAME, 1);
        return tilesCollection.findOne(query, cond);
    }

    /* 缓存的瓦片的分辨率与元数据的分辨率可能有微小差异，查询时改用元数据中相近的分辨率 */
    protected double getActualResolution(double resolution) {
        // Returns the first metadata resolution within 1e-8 of the argument; with metadata 0.5 and
        // 0.25, an input of 0.25000000002 returns 0.25. With no match, or with no metadata or
        // resolutions, the input comes back unchanged.
        MetaData meta = getMetaData();
        if (meta != null && !ArrayUtils.isEmpty(meta.resolutions)) {
            for (double meteResolution : meta.resolutions) {
                if ((Math.abs(meteResolution - resolution) <= 1e-8)) {
                    return meteResolution;
                }
            }
            return resolution;
        } else {
            return resolution;
        }
    }

    /**
     * Second step of a read: the tile_id comes from getTileInfoFromTilesCollection, and the
     * projection returns only tile_data.
     */
    protected DBObject getTileDataFromImagesCollection(String tile_id) {
        BasicDBObject query = new BasicDBObject().append(TILE_ID_FIELDNAME, tile_id);
        BasicDBObject cond = new BasicDBObject().append(TILE_DATE_FIELDNAME, 1);
        return imagesCollection.findOne(query, cond);
    }

    protected byte[] getTileDataFromGridfs(String fileName) {
        if (gridFS == null) {
            logger.debug("gridFS fs.files not exist");
            return null;
        }
        // findOne returns null when the file is missing, and null is returned in that case.
        GridFSDBFile gridFSDBFile = gridFS.findOne(fileName);
        if (gridFSDBFile == null) {
            return null;
        }
        // The whole GridFS file is read into memory; an IOException is logged and leads to null,
        // just like a missing file.
        InputStream inputStream = gridFSDBFile.getInputStream();
        try {
            return IOUtils.toByteArray(inputStream);
        } catch (IOException e) {
            logger.debug("getTileDataFromGridfs failed", e);
        }
        return null;
    }

    public String getName() {
        return name;
    }

    /**
     * 在meta数据集合中持久化给定的metaData
     *
     * @param metaData
     */
    void saveMetaData(T metaData, TileVersionList versions) {
        // Builds the document by converting the metadata to JSON and parsing it into a DBObject,
        // then adds tilesetName as the key for the upsert.
        DBObject metaDataBson = (DBObject) JSON.parse(JsonConverter.toJson(metaData));
        metaDataBson.put(TILESET_NAME_FIELD_NAME, name);
        if (metaData instanceof ImageMetaData && versions != null) {
            // For MVT metadata, the version array is also stored on the metadata object itself, so
            // the in-memory copy carries the versions too.
            if (metaData instanceof MVTTileMetaData) {
                MVTTileMetaData mvtTileMetaData = (MVTTileMetaData) metaData;
                mvtTileMetaData.tileversions = versions.toArray();
            }
            metaDataBson.put(TILESET_VERSIONS_FIELD_NAME,
                    (DBObject) JSON.parse(JsonConverter.toJson(versions.toArray()).toString()));
        }

        // Each tileset name has at most one metadata document: the upsert replaces it whole or
        // inserts it.
        BasicDBObject tilesetNameSelection = new BasicDBObject().append(TILESET_NAME_FIELD_NAME,
                name);
        try {
            metadataCollection.update(tilesetNameSelection, metaDataBson, true, false);
        } catch (WriteConcernException wce) {
            logger.debug("MongoDBRepoProvider.doUpdate.WriteConcernException", wce);
            throw new IllegalStateException("insert metadata document to mongodb error ,and message is "
                    + wce.getMessage());
        } catch (MongoException me) {
            logger.debug("MongoDBRepoProvider.doUpdate.MongoException", me);
            throw new IllegalStateException("insert metadata document to mongodb error ,and message is "
                    + me.getMessage());
        }
    }

    DBCollection getTilesCollection(DB db, String name) {
        // The collection name is the prefix, an underscore and this.name; for a tileset named
        // roads this gives tiles_roads.
        return db.getCollection(TILES_COLLECTION_PRIFIX + "_" + this.name);
    }

    DBCollection getImagesCollection(DB db, String name) {
        return db.getCollection(IMAGES_COLLECTION_PRIFIX + "_" + this.name);
    }

    DBCollection createTilesCollection(DB db, String name) {
        // An explicitly non-capped collection with an index on resolution, row and column, the
        // fields read queries filter on.
        DBCollection collection = db.createCollection(TILES_COLLECTION_PRIFIX + "_" + name,
                new BasicDBObject().append("capped", false));
        createTilesIndex(collection);
        return collection;
    }

    private void createTilesIndex(DBCollection tileCollection) {
        tileCollection.createIndex(new BasicDBObject().
                append(TILE_RESOLUTION_FIELDNAME, 1).
                append(TILE_ROW_FIELDNAME, 1).
                append(TILE_COLUMN_FIELDNAME, 1));
    }

    DBCollection createImagesCollection(DB db, String name) {
        DBCollection collection = db.createCollection(IMAGES_COLLECTION_PRIFIX + "_" + name,
                new BasicDBObject().append("capped", false));
        // Indexed on tile_id, the only key this class uses to read or upsert image documents.
        collection.createIndex(new BasicDBObject().append(TILE_ID_FIELDNAME, 1));
        return collection;
    }

    /**
     * 从mongodb中加载某个指定名称的元数据
     */
    abstract T loadMetaData(final String name, final DBCollection metadataCollection);

    TileVersion[] loadTileVersions(final String name, final DBCollection metadataCollection) {
        BasicDBObject tilesetNameSelection = new BasicDBObject().append(TILESET_NAME_FIELD_NAME,
                name);
        // Reads only the tileversions field from the tileset's metadata document; a document
        // without that field gives null.
        DBObject tileVersionsNameSelection = (DBObject) metadataCollection.findOne(tilesetNameSelection).get(TILESET_VERSIONS_FIELD_NAME);
        if (tileVersionsNameSelection == null) {
            return null;
        }
        return prase(tileVersionsNameSelection, TileVersion[].class);
    }

    String buildTileKey(Tile tile) {
        // Produces resolution string, column, row and version joined by underscores; x=3, y=5 and
        // version v1 give R_3_5_v1, where R is MBTilesUtil's resolution string.
        return String.format("%s_%d_%d_%s",
                MBTilesUtil.getResolutionString(tile.resolution), tile.x, tile.y, tile.version);
    }

    protected <I> I prase(DBObject object, Class<I> i) {
        // Converts the DBObject back to JSON text and then into the requested type; empty text or
        // a JSONException gives null instead of an exception.
        String str = JSON.serialize(object);
        if (StringUtils.isEmpty(str)) return null;
        try {
            return jsonConverter.to(str, i);
        } catch (JSONException e) {
            return null;
        }
    }

    public static double getResolutionRatio(double resolution) {
        int DEFAULT_RESOLUTION_RATIO_SCALE = 6;
        // The BigDecimal starts from the exact binary value of the double and is rounded half up
        // to 6 decimals, so 0.1234567 becomes 0.123457 and 0.0000123456789 becomes 0.000012.
        BigDecimal bigDecimal = new BigDecimal(resolution);
        return bigDecimal.setScale(DEFAULT_RESOLUTION_RATIO_SCALE, RoundingMode.HALF_UP).doubleValue();
    }

    public void setMetaData(T metaData) {
        this.metaData = metaData;
    }

    public T getMetaData() {
        return metaData;
    }

    public double findResolutionByScaleDenominator(double scale) {
        // A positive result from the metadata is used as is; otherwise the resolution is scaled in
        // proportion from the first resolution and scale pair. For example, resolution 2 at scale
        // 1000 gives 4 for scale 2000. It returns -1 when there are no resolutions.
        double resolution = metaData.findResolutionByScaleDenominator(scale);
        if (resolution > 0) {
            return resolution;
        }
        if (ArrayUtils.isNotEmpty(metaData.resolutions)) {
            return metaData.resolutions[0] * scale / metaData.scaleDenominators[0];
        }
        return -1;
    }

    /**
     * 根据具体需要清空某个范围的缓存，提供一个空实现，具体逻辑可以根据需要重写
     */
    public void clear(Rectangle2D bounds) {
    }

    public void close() {
    }

    public void delete(List<Tile> tiles) {
    }

    public void deleteAll() {
    }

    /**
     * 获得数据集的描述信息
     */
    public TilesetDesc getTilesetDesc() {
        TilesetDesc desc = new TilesetDesc();
        desc.name = getName();
        return desc;
    }


    protected String generateVersionName() {
        return UUID.randomUUID().toString();
    }

    /**
     * 创建瓦片版本
     */
    public TileVersion createTileVersion(String description, String parent, VersionUpdate update) {
        if (!tileVersionSupported()) {
            return null;
        } else {
            // Version names are random UUIDs; the description passed in, such as V1 from init, is
            // not used as the name.
            String version = generateVersionName();
            long timeStamp = System.currentTimeMillis();

            TileVersion newVersion = new TileVersion(version, description, parent, update, timeStamp);
            // The whole list is persisted with the metadata after each new version, so a failed
            // save leaves the version in memory but not in the database.
            tileVersions.add(newVersion);
            saveMetaData(metaData, tileVersions);
            return newVersion;
        }
    }

    public List<TileVersion> getVersions() {
        if (!tileVersionSupported()) {
            return null;
        } else {
            // Returns a new list, so callers can change it without touching tileVersions; it
            // returns null when versioning is off.
            List<TileVersion> versions = new ArrayList<>();
            TileVersion[] versionArray = tileVersions.toArray();
            versions.addAll(Arrays.asList(versionArray));
            return versions;
        }
    }

    /**
     * 设置tileVersionList
     *
     * @param tileVersionList
     */
    public void setTileVersions(TileVersionList tileVersionList) {
        this.tileVersions = tileVersionList;
    }

    /**
     * 获得tileVersionList
     */
    public TileVersionList getTileVersions() {
        return tileVersions;
    }

    protected boolean tileVersionSupported() {
        return tileVersions != null;
    }

    public boolean append(double[] scaleDenominators,
                          double[] resolutions,
                          Rectangle2D bounds,
                          String versionName) {
        lock.lock();
        try {
            // appendMetaData returns the updated metadata, which is stored and persisted after the
            // version update below.
            MetaData updatedMetaData = getMetaData()
                    .appendMetaData(scaleDenominators, resolutions, bounds);

            boolean supportTileVersion = tileVersionSupported();
            if (versionName == null && supportTileVersion) {
                // A null version name means the last version in the list is extended.
                versionName = tileVersions.getLastVersion().name;
            }

            Rectangle2D updatedBounds = bounds;
            if (supportTileVersion) {
                TileVersion version = tileVersions.get(versionName);
                // The version is copied and then replaced in the list by name. Each supplied array
                // is unioned with the version's existing values, and the bounds are widened to
                // cover both rectangles. Null arguments leave that part unchanged.
                TileVersion newVersion = new TileVersion(version);
                if (scaleDenominators != null) {
                    double[] arrays = MathUtil.unionDoubles(version.update.scaleDenominators, scaleDenominators);
                    newVersion.update.scaleDenominators = arrays;
                }
                if (resolutions != null) {
                    double[] arrays = MathUtil.unionDoubles(version.update.resolutions, resolutions);
                    newVersion.update.resolutions = arrays;
                }
                if (bounds != null) {
                    updatedBounds = Rectangle2D.union(new Rectangle2D[]{version.update.bounds, bounds});
                    newVersion.update.bounds = updatedBounds;
                }
                tileVersions.replace(versionName, newVersion);
            }
            setMetaData((T) updatedMetaData);
            saveMetaData((T) updatedMetaData, tileVersions);
            return true;
        } finally {
            lock.unlock();
        }
    }
}
