/*
 * Keeps an in-memory map from .svtiles file name to an opened vector tileset in the source's
 * output directory, and creates that directory when it is absent. doConnect runs the first scan.
 * refresh later opens only files whose names are not yet in the map. Both go through
 * listTilesetFiles and createTileset, which reads each database's "version" metadata to pick the
 * tileset class before the tileset is opened. New vector tilesets are always SVTilesV2Tileset and
 * are registered under their database file name.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.SVTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.VectorMetaData;
import com.torrerio.services.util.SQLiteUtil;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Tile source provider for .svtiles files in the output directory.
 */
public class SVTilesTileSourceProvider extends AbstractTileSourceProvider<SVTilesTileSourceInfo> {
    /**
     * File suffix of SVTiles databases.
     */
    private static final String fileSuffix = ".svtiles";
    /**
     * Keyed by bare file name as returned by File.list, such as "a.svtiles", not by path; refresh
     * uses the key to skip files already loaded.
     */
    private Map<String, SVTilesTileset> tilesets = new HashMap<String, SVTilesTileset>();
    // metadata "version" value of the old (V1) storage format
    private static final String versionCode = "201310";

    @Override
    public Tileset[] getTilesets() {
        try {
            lock.lock();
            // Copies the values into a fresh array while the inherited lock is held, so callers
            // iterate a snapshot rather than the live map.
            Tileset tileSets[] = new Tileset[tilesets.size()];
            return tilesets.values().toArray(tileSets);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void refresh() {
        SVTilesTileSourceInfo sourceInfo = getTilesourceInfo();
        String outputPath = Tool.getApplicationPath(sourceInfo.getOutputPath());
        String[] files = listTilesetFiles(new File(outputPath));
        // Returns early when the listing is null (directory missing and not creatable) or empty.
        if (!ArrayUtils.isNotEmpty(files)) {
            return;
        }
        try {
            lock.lock();
            for (String file : files) {
                if (tilesets.containsKey(file)) {
                    continue;
                }
                File f = new File(outputPath, file);
                // createTileset sits outside the inner try, so an exception from it leaves the
                // loop; the finally still releases the lock.
                SVTilesTileset tileset = createTileset(f.getAbsolutePath());
                try {
                    tileset.open(f.getAbsolutePath());
                    tilesets.put(file, tileset);
                } catch (Exception ex) {
                    logger.debug("open svtiles file " + f.getAbsolutePath() + " failed ", ex);
                }
            }
        } finally {
            lock.unlock();
        }

    }

    public Tileset getTileset(String name) {
        // Matches on getName(), which for these tilesets is "svtiles_tileset_" plus the tileset
        // id, not on the file-name key; returns null when nothing matches.
        for (Tileset tileset : getTilesets()) {
            if (tileset.getName().equals(name)) {
                return tileset;
            }
        }
        return null;
    }

    @Override
    public boolean doConnect(SVTilesTileSourceInfo sourceInfo) {
        if (StringUtils.isEmpty(sourceInfo.getOutputPath())) {
            throw new IllegalArgumentException("outputPath null");
        }
        String outputPath = Tool.getApplicationPath(sourceInfo.getOutputPath());
        String[] files = listTilesetFiles(new File(outputPath));
        // Only a null listing fails the connection; an empty directory still connects with no
        // tilesets, and a file that fails to open is skipped without logging.
        if (files == null) {
            return false;
        }
        for (String file : files) {
            File f = new File(outputPath, file);
            SVTilesTileset tileset = createTileset(f.getAbsolutePath());
            try {
                tileset.open(f.getAbsolutePath());
                tilesets.put(file, tileset);
            } catch (Exception ex) {

            }

        }
        return true;
    }

    public Tileset doCreateVectorTileset(VectorMetaData vectorMetaData) {
        SVTilesTileSourceInfo sourceInfo = getTilesourceInfo();
        SVTilesV2Tileset tileset = new SVTilesV2Tileset(vectorMetaData, new File(Tool.getApplicationPath(sourceInfo.getOutputPath())));
        File file = tileset.getDatabaseFile();
        // The database file name matches the keys refresh builds from the directory listing, so
        // this file is not opened a second time.
        tilesets.put(file.getName(),tileset);
        return tileset;
    }

    @Override
    public boolean doDisConnect() {
        for (SVTilesTileset t : tilesets.values()) {
            if (t != null) {
                t.close();
            }
        }
        return true;
    }

    /**
     * Returns names, not paths, of entries ending in ".svtiles" (case-sensitive); null comes back
     * when the directory cannot be created or when File.list itself fails.
     */
    private String[] listTilesetFiles(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                logger.debug(dir.getAbsolutePath() + "failed to creat");
                return null;
            }
        }
        return dir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(fileSuffix);
            }
        });
    }

    @Override
    void validateMetaData(MetaData metaData) {
        super.validateMetaData(metaData);
        if (!(metaData instanceof VectorMetaData)) {
            throw new IllegalArgumentException("must be VectorMetaData");
        }
    }

    @Override
    public Tileset doCreateTileset(MetaData metaData) {
        if (metaData instanceof VectorMetaData) {
            return this.doCreateVectorTileset((VectorMetaData) metaData);
        }
        return null;
    }

    /**
     * Opens a short-lived connection only to read the "version" metadata and closes it in the
     * finally; the returned tileset is not open yet, so callers must call open on it.
     */
    private static SVTilesTileset createTileset(String fileName) {
        Connection conn = null;
        try {
            conn = SQLiteUtil.getConnection(fileName, true);
            String version = MBTilesUtil.getMetadata(conn, "version");

            // A version equal to versionCode, the value SVTilesV1Tileset.getVersion writes,
            // selects SVTilesV1Tileset; any other value, null included, selects SVTilesV2Tileset.
            boolean isNewVersion = versionCode.equals(version);

            if (isNewVersion) {
                return new SVTilesV1Tileset();
            }
            return new SVTilesV2Tileset();

        } finally {
            SQLiteUtil.close(conn);
        }

    }

}
