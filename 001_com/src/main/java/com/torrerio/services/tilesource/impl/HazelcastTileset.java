/*
 * Stores one tileset's metadata and tile images in shared Hazelcast maps so that every cluster
 * member reads the same data. Tile bytes go into a per-tileset map keyed by tile id. Metadata is
 * serialized to JSON in a common metadata map and cached in the superclass after the first read.
 * setMetaData and doUpdateMetaData write to the cluster, getMetaData reads from it only while the
 * local copy is empty, and append merges new resolutions and bounds into the current metadata
 * under a lock.
 */
package com.torrerio.services.tilesource.impl;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersionList;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class HazelcastTileset extends AbstractImageTileset {

    /**
     * Loading this class calls HazelcastTileSourceProvider.getHazelcast, so the cluster instance
     * and the tileset id map exist before any tileset is built.
     */
    private static final HazelcastInstance hazelcast = HazelcastTileSourceProvider.getHazelcast();

    private static final ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
    private static final LocLogger logger = LogUtil.getLocLogger(HazelcastTileset.class, resourceManager);

    /**
     * TileSetMetaData map 名称
     */
    private static final String METADATA_MAP_NAME = "iserver_tile_tileset_metadatas";

    /**
     * ImgBlob map 的key前缀: &nbsp;{@value}[tilesetId]_ .
     */
    private static final String ImgBlobPrefix = "iserver_tile_blob_";

    /**
     * Json 转换工具
     */
    private static final JsonConverter jsonConverter = new JsonConverter();

    /**
     * The lock belongs to this object, so it orders append calls on this instance only, not across
     * other instances with the same id or across cluster members.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * 名称: {@value}[id]。
     */
    static final String NAME_PREFIX = "hazelcast_tileset_";

    private final String tilesetId;

    private final String blobKeyPrefix;

    private IMap<String, byte[]> blobMap = null;

    public HazelcastTileset(String tilesetId) {
        super();
        this.tilesetId = tilesetId;
        // For tilesetId "roads" the prefix is "iserver_tile_blob_roads_"; the trailing underscore
        // separates the tileset id from the tile id.
        this.blobKeyPrefix = ImgBlobPrefix + tilesetId + "_";
        // Each tileset gets its own blob map, named "iserver_tile_blobs_" plus its id, so tiles of
        // different tilesets never share a map.
        this.blobMap = hazelcast.getMap("iserver_tile_blobs_" + tilesetId);
    }

    @Override
    public void setMetaData(ImageMetaData metaData) {
        super.setMetaData(metaData);
        // 将MetaData内容写入远程map
        saveMetaData(metaData);
    }

    /**
     * 保存MetaData到远程map
     * 由 {@link HazelcastTileset#setMetaData(ImageMetaData)} 和
     * {@link HazelcastTileset#doUpdateMetaData(ImageMetaData, TileVersionList)} 调用.
     * @param metaData
     */
    private void saveMetaData(ImageMetaData metaData) {
        String metadata = toJson(metaData);
        hazelcast.getMap(METADATA_MAP_NAME).put(metadataKey(), metadata);
    }

    @Override
    public ImageMetaData getMetaData() {
        // A copy cached in the superclass wins, and the cluster is read only when that copy is
        // null.
        ImageMetaData metaData = super.getMetaData();
        if (metaData != null) {
            return metaData;
        }

        // 从远程map中获取metadata
        String metadataString = (String) hazelcast.getMap(METADATA_MAP_NAME).get(metadataKey());
        // A string that fails to parse is logged at debug level and yields null, which is then
        // cached and returned.
        ImageMetaData imageMetaData = parseMetaData(metadataString);

        // fill super class
        super.setMetaData(imageMetaData);
        return imageMetaData;
    }

    @Override
    public void put(final ImageTileInfo tileInfo) throws PutTileFailedException {
        if (tileInfo == null) {
            return;
        }

        final byte[] tileData = tileInfo.tileData;
        final int dataLength = tileData.length;

        // The scale text assumes 96 pixels per inch and 0.0254 metres per inch: a resolution of 1
        // gives 96 / 0.0254 ≈ 3779.53, logged as "1:3779.53…".
        logger.debug("{} putting tile: x:{},y:{},resolution:{},scale:{},viewBounds:{},tileID:{},data.length:{}.",
                    "hz_succeeded",
                    tileInfo.x,
                    tileInfo.y,
                    tileInfo.resolution,
                    "1:" + 1.0 / (0.0254 / (tileInfo.resolution * 96)),
                    tileInfo.viewBounds,
                    Tile.computeTileID(tileInfo),
                    dataLength);

        // This is only a hint, and small tiles are still stored.
        if (dataLength < 1000) { // 空图提示
            logger.debug("data.length is less than 1000, maybe empty image.");
        }

        // 存储瓦片img的key; 最终得到的 key = "iserver_tile_blob_[tilesetId]_[tileId]"
        final String key = blobKey(tileInfo);

        // put replaces any tile already stored under the same key.
        blobMap.put(key, tileData);
    }

    @Override
    public ImageTileInfo get(Tile tile) {
        final String key = blobKey(tile);

        byte[] data = blobMap.get(key);

        // A missing tile is logged with length -1 and returned as an ImageTileInfo that wraps
        // null, not as null.
        final int dataLength = data == null ? -1 : data.length;

        logger.debug("{} getting tile: x:{},y:{},resolution:{},scale:{},viewBounds:{},tileID:{},data.length:{}.",
                "hz_succeeded",
                tile.x,
                tile.y,
                tile.resolution,
                "1:" + 1.0 / (0.0254 / (tile.resolution * 96)),
                tile.viewBounds,
                Tile.computeTileID(tile),
                dataLength);

        return new ImageTileInfo(data);
    }

    @Override
    public String getName() {
        // This is the inverse of HazelcastTileSourceProvider.getTileset, which strips this prefix
        // to recover the id.
        return NAME_PREFIX + this.tilesetId;
    }

    /**
     * 得到map中存储单个瓦片Data的Key;
     * 包含 tilesetId.
     */
    private String blobKey(Tile tile) {
        String id = Tile.computeTileID(tile);
        return blobKeyPrefix + id;
    }

    /**
     * 得到map中存储瓦片集MetaData的Key;
     * 包含 tilesetId.
     */
    private String metadataKey() {
        // All tilesets share one metadata map, so the id in the key keeps their entries apart.
        return "iserver_tile_metadata_" + tilesetId;
    }

    private static String toJson(MetaData metaData) {
        return jsonConverter.toFormatedObject(metaData).toString();
    }

    private static ImageMetaData parseMetaData(String metaDataString) {
        try {
            return (ImageMetaData) jsonConverter.toObject(metaDataString, MetaData.class);
        } catch (JSONException e) {
            logger.debug("incorrect metadata string: {}", metaDataString);
            logger.debug(e.toString());
        }
        return null;
    }

    @Override
    public boolean append(double[] xResolutions, double[] yResolutions, Rectangle2D bounds, String crs) {
        try {
            lock.lock();
            // getMetaData may read from the cluster; a tileset with no metadata cannot be
            // extended, so false is returned.
            ImageMetaData metaData = getMetaData();
            if (metaData == null) {
                return false;
            }
            // Going through setMetaData updates both the local copy and the shared map.
            setMetaData((ImageMetaData) metaData.appendMetaData(xResolutions, yResolutions, bounds));

            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected boolean doUpdateMetaData(ImageMetaData imageMetaData, TileVersionList tileVersionList) {
        // Writes only to the shared map and always reports success.
        saveMetaData(imageMetaData);
        return true;
    }
}
