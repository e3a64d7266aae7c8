/*
 * Stores generated tiles as individual files under a root directory taken from a system property,
 * which defaults to the working directory, with one subdirectory per map and one per resolution.
 * init must run before any tile is stored: it takes the map name from realspace or map metadata
 * and fixes the file extension. storeTile then writes each tile to mapName/resolution/y_x plus the
 * extension beneath the root. Commit and disposal do nothing, and the version and tileset queries
 * return null or false.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RealspaceMetaData;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.io.IOUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 根据metadata找到对应地图名称的文件夹，
 * 将瓦片存储在这个文件夹中
 */
class FileTileStore implements TileStore {

    private static LocLogger logger = LogUtil.getLocLogger(FileTileStore.class,
            ResourceManager.getCommontypesResource());

    private static final File storeRoot = new File(System.getProperty(
            "supermapfiletilestorepath", "./"));

    private File mapDirectory;

    /**
     * Makes directory creation run one call at a time among concurrent storeTile calls on this
     * store.
     */
    private Object directoryLock = new Object();

    @Override
    public void dispose() {

    }

    private String fileExtension;

    /**
     * Metadata other than RealspaceMetaData or MapMetaData throws. For image metadata the
     * extension is the tile format's enum name; otherwise it is the lowercased tile type, in both
     * cases prefixed with a dot. Any call that does not throw returns true.
     */
    @Override
    public boolean init(TileSourceInfo info, MetaData metaData, boolean createTilesetIfNotExist) {
        String mapName = null;
        if (metaData instanceof RealspaceMetaData) {
            RealspaceMetaData realspaceMetaData = (RealspaceMetaData) metaData;
            mapName = realspaceMetaData.mapName;
        } else if (metaData instanceof MapMetaData) {
            MapMetaData mapMetaData = (MapMetaData) metaData;
            mapName = mapMetaData.mapName;
        } else {
            throw new RuntimeException("Metadata not supported!");
        }
        mapDirectory = new File(storeRoot, mapName);
        if (!mapDirectory.exists()) {
            mapDirectory.mkdirs();
        }
        String subType = "";
        if (metaData.getTileType().equals(TileType.Image) && metaData instanceof ImageMetaData) {
            ImageMetaData imageMetaData = (ImageMetaData) metaData;
            subType = imageMetaData.tileFormat.name();
        } else {
            subType = metaData.getTileType().toString().toLowerCase();
        }
        fileExtension = "." + subType;
        return true;
    }

    @Override
    public void storeTile(TileInfo<?> tile) {
        // Rounds the resolution half-up to 10 decimal places so near-equal values share one
        // directory: 1.23456789012345 becomes 1.2345678901, and its String.valueOf text names the
        // directory.
        double hashedResolution = BigDecimal.valueOf(tile.resolution).setScale(10, RoundingMode.HALF_UP)
                .doubleValue();
        File f = new File(mapDirectory, String.valueOf(hashedResolution));
        if (!f.exists()) {
            ensureDirectory(f);
        }
        // The file name is the row and then the column, so y=3 and x=5 give 3_5 plus the
        // extension. An existing file is overwritten, only ImageTileInfo data is written, and IO
        // errors are logged, not thrown.
        try (FileOutputStream fos = new FileOutputStream(new File(f, tile.y + "_" + tile.x
                + fileExtension))) {
            if (tile instanceof ImageTileInfo) {
                ImageTileInfo imageTileInfo = (ImageTileInfo) tile;
                IOUtils.write(imageTileInfo.tileData, fos);
            }

        } catch (IOException e) {
            logger.warn("exception:", e);
        }
    }

    /**
     * Checks existence again under the lock; the caller's unlocked check only skips the lock when
     * the directory already exists.
     */
    private void ensureDirectory(File file) {
        synchronized (directoryLock) {
            if (!file.exists()) {
                file.mkdirs();
            }
        }

    }

    @Override
    public void storeTiles(TileInfo<?>[] tiles) {
        for (TileInfo<?> tile : tiles) {
            storeTile(tile);
        }
    }

    @Override
    public void commit() {

    }

    @Override
    public String createNewVersion(String version, String description, VersionUpdate versionUpdate) {
        return null;
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        return null;
    }

    @Override
    public String getLastTileVersion() {
        return null;
    }

    @Override
    public boolean appendTileVersionUpdate(String tileVersionName, double[] scales,
            double[] resolutions, Rectangle2D bounds) {
        return false;
    }

}
