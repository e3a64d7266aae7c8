/*
 * Stores and reads rendered map images as tiles. Each call derives image metadata from the map
 * parameter and output option and asks the shared tile source for the matching tileset. That
 * tileset's metadata then maps the view bounds, viewer and tile version to a tile. Storing may
 * create the tileset, while reading and the origin lookup only find an existing one. All three
 * operations need a successful init from the base class first and throw without it.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * 默认的地图瓦片缓存管理器实现
 * 
 * 这里的几个概念如下： 
 * tileset:      一个地图在一个配置下的瓦片的集合。
 * tile:         瓦片图。
 * TileSource:   TileSet的容器。一个地图配置的各种输出格式，在一个TileSource中。
 * 
 */
public class DefaultImageTileCache<T extends TileSourceInfo> extends TileCacheBase<T> implements ImageTileCache<T> {

    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(DefaultImageTileCache.class, resourceManager);

    @Override
    public void cacheImage(MapParameter mapParameter, ImageOutputOption imageoption, byte[] content) {
        insureInited();
        // An unconnected or unopened tile source turns caching into a silent no-op.
        if (!isAvailable()) {
            return;
        }
        ImageTileset tileset = createTileset(mapParameter, imageoption, true);
        ImageTileInfo tileInfo = null;

        Tile tile = tileset.getMetaData().tile(mapParameter.viewBounds, mapParameter.viewer, mapParameter.tileversion);
        // A null tile means this view has no slot in the tileset, and the image is not stored.
        if (tile == null) {
            return;
        }

        try {
            tileInfo = new ImageTileInfo(tile, content);
            tileset.put(tileInfo);
        } catch (PutTileFailedException e) {
            return;
        }

    }

    @Override
    public ImageTileInfo getImageCache(MapParameter mapParameter, ImageOutputOption imageoption) throws MapException {
        insureInited();
        if (!isAvailable()) {
            return null;
        }
        // Passing false means reading never creates a tileset.
        ImageTileset tileset = createTileset(mapParameter, imageoption, false);
        if (tileset == null) {
            logger.debug("DefaultTileCache.createTilesetIfNecessary.fail");
            // A miss here gives an empty ImageTileInfo, while an unavailable cache gives null, so
            // callers must handle both.
            return new ImageTileInfo();
        }
        // Without an explicit version, the last entry of the tileset's version list is used and
        // written back into the caller's parameter. For versions [v1, v2] it becomes v2, and the
        // parameter keeps v2 after the call.
        if(mapParameter.tileversion==null){
            List<TileVersion> tileVersions=tileset.getVersions();
            if(tileVersions!=null && tileVersions.size()>0){
                mapParameter.tileversion=tileVersions.get(tileVersions.size()-1).name;
            }
        }
        Tile tile = tileset.getMetaData().tile(mapParameter.viewBounds, mapParameter.viewer, mapParameter.tileversion);
        // Negative tile indices count as a miss just like a null tile, and also give an empty
        // result.
        if (tile == null || tile.x < 0 || tile.y < 0) {
            logger.debug("tile 为 null 缓存不可用! mapParameter.bounds:" + mapParameter.bounds + ", MetaData.originalPoint:"
                    + tileset.getMetaData().originalPoint + ", MetaData.bounds"
                    + tileset.getMetaData().bounds);
            return new ImageTileInfo();
        }

        logger.debug("DefaultTileCache.getImageCache tile is " + tile.toString());
        try {
            return tileset.get(tile);
        } catch (IllegalArgumentException exception) {
            throw new MapException(exception.getMessage(), exception);
        }
    }

    private ImageTileset createTileset(MapParameter mapParameter, ImageOutputOption imageoption, boolean createIfNecessary) {
        ImageMetaData imageMetaData = ImageMetaData.from(mapParameter, imageoption);
        return (ImageTileset) tilesource.getTileset(imageMetaData, createIfNecessary);

    }


    @Override
    public Point2D getCompatibleTileOrigin(MapParameter mapParameter, ImageOutputOption imageoption) {
        insureInited();
        ImageTileset tileset = createTileset(mapParameter, imageoption, false);
        // Null when no tileset exists yet for this image configuration, since this lookup does not
        // create one.
        if (tileset == null || tileset.getMetaData() == null) {
            return null;
        }
        return tileset.getMetaData().originalPoint;
    }
}
