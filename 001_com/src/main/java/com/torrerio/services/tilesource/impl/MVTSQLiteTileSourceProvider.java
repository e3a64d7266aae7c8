/*
 * Finds .mvtsqlite files in the configured output directory and opens each as an MVTSQLiteTileset,
 * keyed by file name in one map. doConnect does the first scan, refresh later opens only files not
 * yet in the map, and doCreateTileset registers a new tileset under its database file name. Reads
 * and updates of the map in getTilesets, refresh and newTileset are guarded by the inherited lock,
 * while doDisConnect closes every tileset it holds.
 */
package com.torrerio.services.tilesource.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.tilesource.MVTSQLiteTileSourceInfo;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class MVTSQLiteTileSourceProvider extends AbstractTileSourceProvider<MVTSQLiteTileSourceInfo> {

    private static final String sqliteSuffix = ".mvtsqlite";
    private Map<String, MVTSQLiteTileset> tilesets = Maps.newHashMap();

    public MVTSQLiteTileSourceProvider() {
    }

    @Override
    public Tileset<?, ?>[] getTilesets() {
        try {
            this.lock.lock();
            // Returns a new array each time, so callers can iterate over it after the lock is
            // released while the map changes.
            return ArrayUtils.addAll(this.tilesets.values().toArray(new Tileset[this.tilesets.size()]), new Tileset[0]);
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public void refresh() {
        MVTSQLiteTileSourceInfo sourceInfo = this.getTilesourceInfo();
        String outputPath = Tool.getApplicationPath(sourceInfo.getOutputPath());
        String[] sqliteFileNames = this.listSqliteFiles(new File(outputPath));
        if (ArrayUtils.isNotEmpty(sqliteFileNames)) {
            try {
                this.lock.lock();

                for (String tilesFileName : sqliteFileNames) {
                    // Only file names not already in the map are opened, so existing tilesets are
                    // kept as they are and files that failed to open are tried again on the next
                    // refresh.
                    if (!this.tilesets.containsKey(tilesFileName)) {
                        File f = new File(outputPath, tilesFileName);
                        MVTSQLiteTileset tilesetAdded = new MVTSQLiteTileset();

                        try {
                            tilesetAdded.open(f.getAbsolutePath());
                            this.tilesets.put(tilesFileName, tilesetAdded);
                        } catch (Exception e) {
                            // A file that fails to open is logged at debug level and skipped, so
                            // it doesn't stop the rest of the scan.
                            this.logger.debug("open svtiles file " + f.getAbsolutePath() + " failed ", e);
                        }
                    }
                }
            } finally {
                this.lock.unlock();
            }
        }

    }

    public Tileset<?, ?> getTileset(String tilesetName) {
        if (StringUtils.isBlank(tilesetName)) {
            return null;
        } else {
            for (Tileset<?, ?> tile : this.getTilesets()) {
                // Matches on the tileset's own name rather than on the file-name key, returning
                // the first match from a fresh snapshot of the map.
                if (tile.getName().equals(tilesetName)) {
                    return tile;
                }
            }

            return null;
        }
    }

    @Override
    protected boolean doConnect(MVTSQLiteTileSourceInfo info) {
        if (StringUtils.isEmpty(info.getOutputPath())) {
            throw new IllegalArgumentException("outputPath null");
        } else {
            String outputPath = Tool.getApplicationPath(info.getOutputPath());
            String[] sqliteFileNames = this.listSqliteFiles(new File(outputPath));
            // False only when the directory can't be listed, e.g. when it can't be created; files
            // that fail to open are skipped silently and still give true.
            if (sqliteFileNames == null) {
                return false;
            } else {
                for (String sqliteFile : sqliteFileNames) {
                    MVTSQLiteTileset addingTileset = new MVTSQLiteTileset();
                    File file = new File(outputPath, sqliteFile);
                    String path = file.getAbsolutePath();

                    try {
                        addingTileset.open(path);
                        this.tilesets.put(sqliteFile, addingTileset);
                    } catch (Exception e) {
                    }
                }

                return true;
            }
        }
    }

    @Override
    protected Tileset doCreateTileset(MetaData metaData) {
        // Any other metadata type gives null and creates nothing.
        return metaData instanceof MVTTileMetaData ? this.newTileset((MVTTileMetaData)metaData) : null;
    }

    @Override
    protected boolean doDisConnect() {
        Iterator iterator = this.tilesets.values().iterator();

        while(iterator.hasNext()) {
            MVTSQLiteTileset tileset = (MVTSQLiteTileset)iterator.next();
            if (tileset != null) {
                tileset.close();
            }
        }

        return true;
    }

    private String[] listSqliteFiles(final File directory) {
        // A missing output directory is created first; null is returned only when that creation
        // fails.
        if (!directory.exists() && !directory.mkdirs()) {
            this.logger.debug(directory.getAbsolutePath() + "failed to creat");
            return null;
        } else {
            return directory.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // The suffix check is case-sensitive, so a file ending in .MVTSQLITE is not
                    // picked up.
                    return name.endsWith(".mvtsqlite");
                }
            });
        }
    }

    private Tileset newTileset(MVTTileMetaData metaData) {
        MVTSQLiteTileSourceInfo sourceInfo = this.getTilesourceInfo();
        MVTSQLiteTileset newTileset = new MVTSQLiteTileset(metaData, new File(Tool.getApplicationPath(sourceInfo.getOutputPath())));
        File tilesetFile = newTileset.getDatabaseFile();
        try {
            this.lock.lock();
            // Keying by the database file name matches the keys used by the directory scan, so
            // refresh won't open the same file a second time.
            this.tilesets.put(tilesetFile.getName(), newTileset);
        } finally {
            this.lock.unlock();
        }
        return newTileset;
    }

}
