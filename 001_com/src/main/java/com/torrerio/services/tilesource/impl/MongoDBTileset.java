/*
 * Stores and reads versioned image tiles in MongoDB, storing each solid-color image once. put
 * resolves the tile version, derives an id (a color-based id for solid tiles, otherwise the tile
 * key), writes the tiles-collection record and then the image bytes; a color id found in an
 * in-memory queue of written ids skips the image write. get first looks up image data under the
 * tile's own key and, failing that, follows the tile_id recorded in the tiles collection, so tiles
 * of one solid color resolve to one stored image. Image data is read inline, or from GridFS when
 * stored as a string reference.
 */
package com.torrerio.services.tilesource.impl;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PureColorInfo;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersionList;

import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.lang3.StringUtils;

/**
 * 基于MongoDB的影像瓦片数据集实现
 */
public class MongoDBTileset extends DefaultMongoDBTilesetBase<ImageMetaData, ImageTileInfo> implements ImageTileset {

    // 缓存纯色主键，避免频繁IO
    private volatile ArrayBlockingQueue<String> pendingTileIds = new ArrayBlockingQueue<>(2000);

    /**
     * 无参构造函数
     */
    public MongoDBTileset() {
        super();
    }

    public MongoDBTileset(String name, DBCollection metadataCollection) {
        super(name, metadataCollection);
    }

    public void put(ImageTileInfo tileInfo) throws PutTileFailedException {
        byte[] tileData = tileInfo.tileData;

        // DXTZ tiles are never treated as solid color.
        boolean isPureImage = !(metaData.tileFormat == OutputFormat.DXTZ)
                && MBTilesUtil.isDistributedPureImage(tileData);

        TileVersionList versionList = getTileVersions();
        if ( tileInfo.version != null ) {
            // A supplied version is mapped to the version actually in effect for this tile; with
            // none, the newest version's name is used.
            tileInfo.version = versionList.getActualVersion(metaData.originalPoint, metaData.tileWidth, tileInfo);
        } else {
            tileInfo.version = versionList.getLastVersion().name;
        }

        String tileId = buildTileId(isPureImage, tileData, tileInfo);

        putTileToTilesCollection(tileId, tileInfo);

        // 纯色图片已写入过时不再重复存储
        if (isPureImage) {
            // A color id already in the queue means its image was stored earlier, so only the
            // tiles record written above is needed.
            if (pendingTileIds.contains(tileId)) {
                return;
            }

            tileData = MBTilesUtil.transformPureImageToCommonImageData(tileData);
        }

        putTileToImagesCollection(tileId, tileInfo, tileData);

        //将生成的key加入缓存中，以免重复插入
        if (isPureImage){
            // The id is cached only after the image write returns, so a write that throws is
            // attempted again for the next tile of that color.
            addPendingTileId(tileId);
        }

    }

    /**
     * 添加纯色图片生成的ID到缓存
     */
    private void addPendingTileId(String tileId) {
        // Tries the add without locking first. When the queue is full it retries under the lock
        // and, if still full, copies into a queue twice the current size, e.g. 2000 ids grow into
        // a queue of 4000 and the new id becomes entry 2001.
        try{
            pendingTileIds.add(tileId);
        }catch(IllegalStateException ise){
            synchronized (this){
                try{
                    pendingTileIds.add(tileId);
                } catch (IllegalStateException ise1){
                    // 此时说明pendingTileIds已满，需要扩容
                    ArrayBlockingQueue<String> newPendingIds =
                            new ArrayBlockingQueue<>(pendingTileIds.size() * 2);
                    newPendingIds.addAll(pendingTileIds);

                    pendingTileIds = newPendingIds;
                    pendingTileIds.add(tileId);
                }
            }
        }
    }

    @Override
    public ImageTileInfo get(Tile tile) {
        TileVersionList versionList = getTileVersions();
        boolean isversionValid = null != versionList;
        if ( isversionValid ) {
            // get changes the caller's tile in place: its version (when a version list exists) and
            // its resolution are replaced before the key is built.
            tile.version =
                    versionList.getActualVersion(metaData.originalPoint, metaData.tileWidth, tile);
        }

        updateResolution(tile);
        // 先按瓦片键直接查询影像数据
        String tileKey = buildTileKey(tile);
        // A direct hit uses the current time as the date and the tileset's format, since no tiles
        // record is read.
        ImageTileInfo result = buildTileInfo(tile, tileKey,
                System.currentTimeMillis(), metaData.tileFormat.toString());
        if (result != null) {
            return result;
        }
        // Fallback through the tiles collection, which yields the shared id for solid-color tiles.
        result = getTileInfo(tile, isversionValid);
        return result;
    }

    private void updateResolution(Tile tile)
    {
        tile.resolution = getActualResolution(tile.resolution);
    }

    private ImageTileInfo getTileInfo(Tile tile, boolean isVersionValid) {
        // 从tiles表查询
        DBObject tilesInfo = getTileInfoFromTilesCollection(tile, isVersionValid);
        if (tilesInfo == null) {
            return null;
        }
        String tileId = (String) tilesInfo.get("tile_id");

        if (StringUtils.isEmpty(tileId)) {
            return null;
        }
        // create_time must be stored as a Long.
        long date = (Long) tilesInfo.get("create_time");

        return buildTileInfo(tile, tileId, date,
                (String) tilesInfo.get("tile_formatName"));
    }

    private ImageTileInfo buildTileInfo(Tile tile, String tileId, long date, String formatName) {
        if (StringUtils.isEmpty(tileId)) {
            return null;
        }
        // A stored format name overrides the tile's own.
        if (StringUtils.isNotEmpty(formatName)) {
            tile.formatName = formatName;
        }
        final DBObject dbObject = getTileDataFromImagesCollection(tileId);
        if (dbObject == null) {
            return null;
        }
        byte[] tileData = null;
        Object dataObj = dbObject.get("tile_data");
        try {
            // When tile_data is not a byte array the cast throws, and the value is then used as a
            // string reference to GridFS content.
            tileData = (byte[]) dataObj;
        } catch (Exception e) {
            // 从GridFS中查询
            tileData = getTileDataFromGridfs((String)dataObj);
        }
        return new ImageTileInfo(tile, tileData, date);
    }

    ImageMetaData findMetaData(String tilesetName, DBCollection metadataCollection) {
        DBObject result = metadataCollection.findOne(new BasicDBObject().append("tilesetName", tilesetName));
        // The tilesetName field is dropped before prase maps the document onto ImageMetaData.
        result.removeField("tilesetName");
        return prase(result, ImageMetaData.class);
    }

    /**
     * 构造瓦片ID
     */
    String buildTileId(boolean isPureImage, byte[] tileData, Tile tile) {
        // Tiles with the same RGB value and alpha flag get the same id, so their tiles records all
        // point at one stored image.
        if (isPureImage) {
            PureColorInfo info = MBTilesUtil.getPureColorInfo(tileData);
            return MBTilesUtil.getTileIdByRGB(info.rgb, info.hasAlpha);
        }
        return super.buildTileKey(tile);
    }

    public boolean exists(Tile tile) {
        // Runs a full get, so it also changes the tile's version and resolution.
        ImageTileInfo tileInfo = get(tile);
        if (tileInfo == null || tileInfo.tileData == null) {
            return false;
        }

        return true;
    }

    @Override
    ImageMetaData loadMetaData(String tilesetName, DBCollection collection) {
        return  findMetaData(tilesetName, collection);
    }
}
