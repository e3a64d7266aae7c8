/*
 * Keeps UTFGrid tilesets in a map keyed by absolute file path, backed by files ending in
 * ".utfgrid" in the output folder from the tile source info. doConnect opens every such file, and
 * refresh later opens only files not yet in the map, holding the inherited lock while it does so.
 * doCreateTileset builds a new tileset from UTFGridMetaData and registers it under its database
 * file path. getTilesets copies the map's values under the lock, and dispose and doDisConnect
 * close each stored tileset without removing it from the map.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.UTFGridMetaData;
import com.torrerio.services.tilesource.UTFGridTileSourceInfo;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

/**
 * UTFGridTileSourceProvider是管理UTFGrid文件的Provider。
 */
public class UTFGridTileSourceProvider extends AbstractTileSourceProvider<UTFGridTileSourceInfo> {

    /**
     * Keys are absolute paths, so refresh can test with containsKey whether a file found on disk
     * is already open.
     */
    private Map<String, UTFGridTilesetImpl> tilesetMap = new HashMap<String, UTFGridTilesetImpl>();
    private static final String GRID_FILE_EXTENSION = ".utfgrid";
    private static final String TILE_RULE_VERSION = "1.3";

    public void dispose() {
        if (tilesetMap != null) {
            for (String key : tilesetMap.keySet()) {
                UTFGridTilesetImpl tileset = tilesetMap.get(key);
                if (tileset != null) {
                    tileset.close();
                }
            }
        }
    }

    @Override
    public Tileset[] getTilesets() {
        try {
            lock.lock();
            // The array is sized and filled while the lock is held, so callers get a snapshot they
            // can iterate without the lock.
            Tileset[] tilesets = new Tileset[tilesetMap.size()];
            return tilesetMap.values().toArray(tilesets);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void refresh() {
        UTFGridTileSourceInfo info = getTilesourceInfo();
        String gridFileRoot = Tool.getApplicationPath(info.getOutputPath());
        String[] gridfiles = listGridFiles(new File(gridFileRoot));
        if (ArrayUtils.isNotEmpty(gridfiles)) {
            try {
                lock.lock();
                for (String gridfile : gridfiles) {
                    String gridFileDescriptor = new File(gridFileRoot, gridfile).getAbsolutePath();
                    // Files already loaded are skipped, so refresh only adds tilesets; entries for
                    // files deleted from disk stay in the map.
                    if (!tilesetMap.containsKey(gridFileDescriptor)) {
                        UTFGridTilesetImpl gridTileSet = new UTFGridTilesetImpl();
                        try {
                            gridTileSet.open(gridFileDescriptor);
                            tilesetMap.put(gridFileDescriptor, gridTileSet);
                        } catch (Exception e) {
                            // A file that fails to open is not stored, so each later refresh tries
                            // to open it again.
                            logger.debug("open gridFiles file " + gridFileDescriptor + " failed ", e);
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Searches a snapshot in map order and returns the first tileset whose name matches, or null
     * when none does.
     */
    public Tileset getTileset(String name) {
        for (Tileset tilset : getTilesets()) {
            if (tilset.getName().equals(name)) {
                return tilset;
            }
        }
        return null;
    }

    @Override
    public boolean doConnect(UTFGridTileSourceInfo info) {
        String gridFileRoot = Tool.getApplicationPath(info.getOutputPath());
        String[] gridfiles = listGridFiles(new File(gridFileRoot));
        // Null means only that the folder was missing and could not be created; an existing empty
        // folder gives an empty array and still returns true.
        if (gridfiles == null) {
            return false;
        }
        for (String gridfile : gridfiles) {
            UTFGridTilesetImpl gridTileSet = new UTFGridTilesetImpl();
            String gridFileDescriptor = new File(gridFileRoot, gridfile).getAbsolutePath();
            try {
                gridTileSet.open(gridFileDescriptor);
                tilesetMap.put(gridFileDescriptor, gridTileSet);
            } catch (Exception e) {
                // files that cannot be opened are skipped
            }
        }
        return true;
    }

    private Tileset createTileset(UTFGridMetaData metaData) {
        // Writes the rule version into the caller's own metadata object before the tileset is
        // built from it.
        metaData.tileRuleVersion = TILE_RULE_VERSION;
        String outputPath = getTilesourceInfo().getOutputPath();
        UTFGridTilesetImpl gridTileSet = new UTFGridTilesetImpl(metaData, new File(Tool.getApplicationPath(outputPath)));
        File graidfile = new File(gridTileSet.getDatabaseFilePath());
        // Uses the same absolute-path key form as refresh, which checks for an existing key before
        // opening a file.
        tilesetMap.put(graidfile.getAbsolutePath(), gridTileSet);
        return gridTileSet;
    }

    @Override
    public boolean doDisConnect() {
        for (UTFGridTilesetImpl tileset : tilesetMap.values()) {
            if (tileset != null) {
                tileset.close();
            }
        }
        return true;
    }

    /**
     * @param file UtfGrid Files Base Folder
     * @return names of the UTFGrid files in the folder, or null if the folder cannot be created
     */
    private String[] listGridFiles(File file) {

        // A missing output folder is created, so a new path connects with zero tilesets instead of
        // failing.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                logger.debug(file.getAbsolutePath() + "failed to creat");
                return null;
            }
        }

        return file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(GRID_FILE_EXTENSION);
            }
        });
    }

    @Override
    public Tileset doCreateTileset(MetaData metaData) {
        // Any other metadata type creates nothing and returns null.
        if (metaData instanceof UTFGridMetaData) {
            return createTileset((UTFGridMetaData) metaData);
        }
        return null;
    }
}
