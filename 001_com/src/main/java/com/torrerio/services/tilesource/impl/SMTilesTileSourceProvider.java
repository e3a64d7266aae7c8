/*
 * Serves tilesets stored as .smtiles or .mbtiles files under an output path, keyed by file name in
 * a map that reads and refresh guard with the inherited lock. Connecting loads a single file, or
 * every matching file in a directory, creating the directory if it is absent. refresh later opens
 * only files not yet in the map, and creating a tileset makes a new file through SMTilesTileset
 * and registers it. getCompatibleTileset returns an existing tileset whose metadata matches,
 * preferring one whose MBTiles standard flag agrees with the request.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.SMTilesMetaData;
import com.torrerio.services.tilesource.SMTilesTileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SMTilesTileSourceProvider extends AbstractTileSourceProvider<SMTilesTileSourceInfo> {

    private static final String MBTILES_SUFFIX = ".mbtiles";

    private static final String SMTILES_SUFFIX = ".smtiles";
    
    /**
     * Rule version written into the metadata of every tileset this provider creates.
     */
    public static final String TILERULEVERSION = "1.1";

    private Map<String, SMTilesTileset> tilesets = new HashMap<String, SMTilesTileset>();

    @Override
    public boolean doDisConnect() {
        // Each non-null tileset is closed but the map keeps its entries; refresh skips names
        // already present, so only a new connect replaces them.
        for (SMTilesTileset tileset : tilesets.values()) {
            if (tileset == null) {
                continue;
            }
            tileset.close();
        }
        return true;
    }

    @Override
    void validateMetaData(MetaData metaData) {
        super.validateMetaData(metaData);
        // Besides the base checks, only image metadata with a tile format is accepted.
        if (!(metaData instanceof ImageMetaData)) {
            throw new IllegalArgumentException("must be ImageMetaData");
        }
        if ( ((ImageMetaData) metaData).tileFormat == null){
            throw new IllegalArgumentException("metaData tileFormat null");
        }
    }

    @Override
    public Tileset[] getTilesets() {
        try {
            lock.lock();
            // The values are copied into an array under the lock, so callers iterate a snapshot.
            Tileset[] tilesetArray = new Tileset[tilesets.size()];
            return tilesets.values().toArray(tilesetArray);
        } finally {
            lock.unlock();
        }
    }

    /** 遍历输出目录，如果有 *.SMTiles 文件就加载 */
    @Override
    public boolean doConnect(SMTilesTileSourceInfo tileSourceInfo) {
        checkOutputPath(tileSourceInfo);
        String outputPath = Tool.getApplicationPath(tileSourceInfo.getOutputPath());
        File outputDir = new File(outputPath);
        // An output path naming a file loads just that file. For a directory, a file that fails to
        // open is skipped, and connect fails only when the directory cannot be created or listed.
        if (outputDir.isFile()) {
            return loadTileset(outputPath);
        } else {
            String[] tilesetFiles = listTilesetFiles(outputDir);
            if (tilesetFiles == null) {
                return false;
            }
            for (String smTileFileName : tilesetFiles) {
                File smTilesFile = new File(outputPath, smTileFileName);
                loadTileset(smTilesFile.getAbsolutePath());
            }
        }
        return true;
    }

    /** 加载 smTilesFilePath 指向的 smtiles 文件 */
    private boolean loadTileset(String smTilesFilePath) {
        File smTilesFile = new File(smTilesFilePath);
        String fileName = smTilesFile.getName();
        // Anything that is not an existing file with one of the two suffixes is rejected without
        // opening; an open failure is logged and reported as false.
        if (!smTilesFile.isFile() || !(fileName.endsWith(SMTILES_SUFFIX) || fileName.endsWith(MBTILES_SUFFIX))) {
            return false;
        }
        SMTilesTileset tileset = new SMTilesTileset();
        try {
            tileset.open(smTilesFilePath);
            // The bare file name is the key refresh uses to tell already loaded files apart.
            tilesets.put(new File(smTilesFilePath).getName(), tileset);
            return true;
        } catch (Exception e) {
            logger.warn(e.getMessage());
            return false;
        }

    }

    public SMTilesTileset doCreateImageTileset(ImageMetaData imageMetaData) {
        // The rule version is written into the caller's metadata object before it is wrapped.
        imageMetaData.tileRuleVersion = TILERULEVERSION;
        SMTilesTileSourceInfo tiileSourceInfo = getTilesourceInfo();
        SMTilesTileset tileset = null;
        // Metadata that already is SMTilesMetaData is used as is, and other image metadata is
        // wrapped in a new SMTilesMetaData; both put the file in the output directory.
        if ((Object) imageMetaData instanceof SMTilesMetaData) {
            tileset = new SMTilesTileset((SMTilesMetaData) (Object) imageMetaData,
                    new File(Tool.getApplicationPath(tiileSourceInfo.getOutputPath())));
        } else {
            tileset = new SMTilesTileset(new SMTilesMetaData(imageMetaData, false),
                    new File(Tool.getApplicationPath(tiileSourceInfo.getOutputPath())));
        }
        File tilesFile = tileset.getDatabaseFile();
        // Registered under the name of the database file the tileset made, which matches the keys
        // used when loading.
        tilesets.put(tilesFile.getName(), tileset);
        return tileset;
    }

    /** 查看目录下是否有新的 smtiles 文件，如果有就加载 */
    @Override
    public void refresh() {
        SMTilesTileSourceInfo tileSourceInfo = getTilesourceInfo();
        File outputFolder = new File(Tool.getApplicationPath(tileSourceInfo.getOutputPath()));
        String[] arrayTileFiles = listTilesetFiles(outputFolder);
        if (ArrayUtils.isNotEmpty(arrayTileFiles)) {
            try {
                lock.lock();
                for (String tilesetName : arrayTileFiles) {
                    // Only names absent from the map are opened, so tilesets whose files were
                    // removed stay registered and existing ones are not reopened.
                    if (!tilesets.containsKey(tilesetName)) {
                        String newFilePath = new File(outputFolder, tilesetName).getAbsolutePath();
                        try {
                            SMTilesTileset tileset = new SMTilesTileset();
                            tileset.open(newFilePath);
                            tilesets.put(tilesetName, tileset);
                        } catch (Exception e) {
                            logger.debug("open smtiles file " + newFilePath + " failed ", e);
                            continue;
                        }
                    }

                }
            } finally {
                lock.unlock();
            }
        }
    }

    /** 返回 folder 路径下所有的 SMTiles、MBTiles 文件 */
    private String[] listTilesetFiles(File folder) {
        // A missing folder is created; if that fails, callers get null and find no tilesets.
        if (!folder.exists() && !folder.mkdirs()) { // 建不出文件夹，一个切片都找不到
            logger.debug(folder.getAbsolutePath() + "failed to creat");
            return null;
        }
        if (folder.isFile() && (folder.getName().endsWith(SMTILES_SUFFIX) || folder.getName().endsWith(MBTILES_SUFFIX))) {
            return new String[] { folder.getAbsolutePath() };
        }
        // File.list returns null when the folder is not a directory or cannot be read, and
        // doConnect reports that as failure.
        String[] arrayTileFiles = folder.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(SMTILES_SUFFIX) || name.endsWith(MBTILES_SUFFIX);
            }
        });
        return arrayTileFiles;
    }

    /** 检查输出路径是否为 null */
    private void checkOutputPath(SMTilesTileSourceInfo tileSourceInfo) {
        if (tileSourceInfo.getOutputPath() == null) {
            throw new IllegalArgumentException("outputPath null");
        }
    }

    public Tileset getTileset(String tilesetName) {
        if (StringUtils.isBlank(tilesetName)) {
            return null;
        }
        // Tilesets are matched by their own name, not by the map key, while scanning the locked
        // snapshot.
        Tileset[] tilesets = this.getTilesets();
        for (Tileset tileset : tilesets) {
            if (tileset.getName().equals(tilesetName)) {
                return tileset;
            }
        }
        return null;
    }

    @Override
    public Tileset doCreateTileset(MetaData metaData) {
        if (metaData instanceof ImageMetaData) {
            return doCreateImageTileset((ImageMetaData) metaData);
        }
        return null;
    }

    @Override
    protected Tileset<?, ?> getCompatibleTileset(MetaData metaData) {
        if (metaData == null) {
            return null;
        }

        // Example: the request is MBTiles-compatible and tilesets A (non-standard) and then B
        // (standard) both match; A is remembered and B is returned at once. If only A matched, A
        // is returned unless the request is SMTilesMetaData marked standard. If the request is not
        // MBTiles-compatible and only standard tilesets match, the result is null.
        boolean mbCompatible = isMBTilesCompatible(metaData);
        Tileset<?, ?> compatibleTileset = null;
        Tileset[] tilesets = getTilesets();
        for (Tileset tileset : tilesets) {
            // The cast requires every held tileset to carry SMTilesMetaData.
            SMTilesMetaData existedMetaData = (SMTilesMetaData) tileset.getMetaData();
            if (metaData.isCompatible(existedMetaData)) {
                compatibleTileset = tileset;
                if (!mbCompatible && !existedMetaData.standardMBTiles) {
                    return compatibleTileset;
                }
                if (mbCompatible && existedMetaData.standardMBTiles) {
                    return compatibleTileset;
                }
            }
        }
        if (compatibleTileset == null) {
            return null;
        }
        if (!mbCompatible && ((SMTilesMetaData) compatibleTileset.getMetaData()).standardMBTiles) {
            return null;
        }
        if (metaData instanceof SMTilesMetaData && ((SMTilesMetaData) metaData).standardMBTiles) {
            return null;
        }
        return compatibleTileset;
    }

    /**
     * Metadata explicitly marked non-standard, or naming no projection or origin (a look-up by the
     * tileset id's fields), is never MBTiles compatible; otherwise compatibility depends on the EPSG
     * code, origin and resolutions.
     */
    private boolean isMBTilesCompatible(MetaData metaData) {
        if (metaData instanceof SMTilesMetaData && !((SMTilesMetaData) metaData).standardMBTiles
                || metaData.prjCoordSys == null || metaData.originalPoint == null) {
            return false;
        }
        return MBTilesUtil.isMBTilesSpec(String.valueOf(metaData.prjCoordSys.epsgCode),
                metaData.originalPoint, metaData.resolutions);
    }
}
