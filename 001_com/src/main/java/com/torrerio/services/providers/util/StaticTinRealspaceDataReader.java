/*
 * Serves static TIN terrain tile data, either from loose cache files beside a config file or from
 * block-packed caches read through a tile storage connection. init loads the terrain cache config
 * and, when that config carries connection info, opens a storage manager set to the MONGO3D type.
 * setBlockscale chooses the block-packed path (scale above zero) or the loose-file path.
 * getDataByPath and getDataByIndex both branch first on whether extra tiles arrive as
 * semicolon-separated quad keys, then on block scale, then on whether a storage manager is open.
 * init must run before either read, because it sets configPath and storageManager.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Toolkit;
import com.torrerio.data.processing.CacheProcessTools;
import com.torrerio.data.processing.TerrainCacheInfo;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Layer3DType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.tilestorage.TileStorageConnection;
import com.torrerio.tilestorage.TileStorageManager;
import com.torrerio.tilestorage.TileStorageType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StaticTinRealspaceDataReader extends GeneralStaticRealspaceDataReader {

    /**
     * Path of the cache config file, copied from the layer in init; its parent folder is the root
     * for both loose tile files and local block-packed caches.
     */
    private String configPath;
    private TerrainCacheInfo cacheInfo;
    /**
     * Zero, the default, selects loose per-tile files; a positive value selects block-packed
     * extraction, and this scale is passed to CacheProcessTools.
     */
    private int blockScale;
    /**
     * Stays null unless the loaded config reports itself valid and holds a non-empty connection
     * string; while it is null, block-packed reads use the local config folder instead.
     */
    private TileStorageManager storageManager;

    public StaticTinRealspaceDataReader() {

    }

    @Override
    public void init() {

        if (layer != null) {
            configPath = layer.dataConfigPath;
        }
        cacheInfo = new TerrainCacheInfo();
        cacheInfo.load(configPath);
        String connStr = null;
        if (cacheInfo != null && cacheInfo.isValid()) {
            connStr = cacheInfo.getConnectionInfo();
        }

        if (connStr != null && !connStr.isEmpty()) {
            TileStorageConnection tileConn = new TileStorageConnection();
            tileConn.fromXML(connStr);
            // The storage type is set after fromXML, so MONGO3D replaces whatever type the XML
            // held.
            tileConn.setStorageType(TileStorageType.MONGO3D);
            storageManager = new TileStorageManager();
            storageManager.open(tileConn);
        }
    }

    public void setBlockscale(int scale){
        this.blockScale = scale;
    }
    @Override
    protected boolean supportGetDataByPath(RealspaceDataParam dataParam) {
        return true;
    }

    @Override
    public File getDataFileByPath(RealspaceDataParam dataParam) throws RealspaceException {
        // Rejects a null relative path and any ".." segment, then resolves the path against the
        // folder of the config file returned by getConfig.
        insureArgumentNotNull(dataParam.relativePath, "relativePath");
        insureRelativePathNotContainDotDot(dataParam.relativePath);
        File configFile = getConfig(dataParam.compressType);
        File configFilePath = new File(configFile.getAbsolutePath()).getParentFile();
        return new File(configFilePath, dataParam.relativePath);

    }

    @Override
    public RealspaceDataResult getDataByPath(RealspaceDataParam dataParam) {
        RealspaceDataResult result = new RealspaceDataResult();
        // Any whole ".." segment, with either slash as the separator, throws
        // IllegalArgumentException before the path is used.
        checkNoParentSegment(dataParam.relativePath);
        // relativePathExt is everything from the first dot onward, so "3/5/6.dat" gives ".dat";
        // the loose-file branch reuses it as the extension for every extra tile.
        String relativePathExt = dataParam.relativePath.substring(dataParam.relativePath.indexOf("."));
        File config = new File(configPath);
        File configPathFile = config.getParentFile();
        result.dataParam = dataParam;
        if (dataParam.extraTiles != null && !dataParam.extraTiles.isEmpty()) {
            // Each quad key is decoded by quadKeyToTileXY into a level, x and y.
            String[] tileIdsOri = dataParam.extraTiles.split(";");
            if (blockScale > 0) {
                List<String> tileIds = new ArrayList<String>();
                for (int i = 0; i < tileIdsOri.length; i++) {
                    Info tile = quadKeyToTileXY(tileIdsOri[i]);
                    // Block-packed tile names order the fields as level, y, x, so level 3, x 5, y
                    // 6 becomes "3_6_5".
                    tileIds.add(tile.level +"_"+tile.y+"_"+tile.x);
                }
                String[] tiles = tileIds.toArray(new String[tileIds.size()]);
                // An open storage manager takes precedence; otherwise the blocks are read from the
                // config folder with the layer's cache password.
                if (storageManager!=null) {
                    result.dataContent = CacheProcessTools.extractCacheFiles(storageManager, blockScale, tiles);
                } else {
                    result.dataContent = CacheProcessTools.extractCacheFiles(configPathFile.getAbsolutePath(), blockScale, tiles, layer.cachePassword);
                }
            } else {
                List<String> tileFileNamesList = new ArrayList<String>();
                String dataFileParent = "";
                for (int i = 0; i < tileIdsOri.length; i++) {
                    Info tile = quadKeyToTileXY(tileIdsOri[i]);
                    // Loose files sit at level/x/y under the config folder and take the requested
                    // path's extension, so level 3, x 5, y 6 with ".dat" gives "<config
                    // folder>/3/5/6.dat".
                    dataFileParent = tile.level + "/" + tile.x + "/" + tile.y;
                    tileFileNamesList.add((new File(configPathFile, dataFileParent + relativePathExt)).getAbsolutePath());
                }
                String[] tileFileNames = tileFileNamesList.toArray(new String[tileFileNamesList.size()]);
                result.dataContent = Toolkit.extractCacheFiles(tileFileNames, layer.cachePassword);
            }
        } else {
            if (blockScale > 0){
                // relativePath is taken as level/x/y.ext: "3/5/6.dat" splits into "3", "5" and
                // "6.dat", which become tile name "3_6_5" in the same level_y_x order used for
                // extra tiles.
                String[] levelFileArray = dataParam.relativePath.split("/");
                String tileName = levelFileArray[0]+"_"+levelFileArray[2].substring(0,levelFileArray[2].indexOf("."))+"_"+levelFileArray[1];
                if (storageManager!=null) {
                    result.dataContent = CacheProcessTools.extractCacheFile(storageManager, blockScale, tileName);
                } else {
                    result.dataContent = CacheProcessTools.extractCacheFile(configPathFile.getAbsolutePath(), blockScale, tileName, layer.cachePassword);
                }
            } else {
                // Without a block scale, the single file named by relativePath is read straight
                // from the config folder.
                result.dataContent = Toolkit.extractCacheFile2(
                        (new File(configPathFile, dataParam.relativePath)).getAbsolutePath(), layer.cachePassword);
            }
        }
        return result;
    }



    @Override
    public RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        // Requires a file extension and, for find-by-index requests, non-negative indices, all
        // before any path is built.
        checkDataParam(dataParam);
        RealspaceDataResult result = new RealspaceDataResult();
        result.dataParam = dataParam;

        // Builds the primary tile's path up front; only the single-tile loose-file branch near the
        // end reads it, through relativeFile.
        String dataFileParent = getDataFileParentByIndex(dataParam.dataName, dataParam.xIndex, dataParam.yIndex, dataParam.level, configPath, layer.oldCache, layer.layer3DType.equals(Layer3DType.VectorLayer));
        String fileName = getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion, dataParam.fileExtension, layer.oldCache);
        String dataFileName = dataFileParent + fileName;
        // Old-cache and vector-layer flags change the folder and file naming of loose-file tiles.
        boolean isOldCache = layer.oldCache;
        // Unlike getDataByPath, this method takes the config folder from the layer's
        // dataConfigPath rather than from the configPath field.
        String configPathSr = layer.dataConfigPath;
        File relativeFile = new File(dataFileName);
        File config = new File(configPathSr);
        File configPath = config.getParentFile();
        if (dataParam.extraTiles != null && !dataParam.extraTiles.isEmpty()) {
            String[] tileIdsOri = dataParam.extraTiles.split(";");
            boolean isVector = layer.layer3DType.equals(Layer3DType.VectorLayer);
            if (blockScale > 0) {
                List<String> tileIds = new ArrayList<String>();
                for (int i = 0; i < tileIdsOri.length; i++) {
                    Info tile = quadKeyToTileXY(tileIdsOri[i]);
                    tileIds.add(tile.level +"_"+tile.y+"_"+tile.x);
                }
                String[] tiles = tileIds.toArray(new String[tileIds.size()]);
                if (storageManager!=null) {
                    result.dataContent = CacheProcessTools.extractCacheFiles(storageManager, blockScale, tiles);
                } else {
                    result.dataContent = CacheProcessTools.extractCacheFiles(configPath.getAbsolutePath(), blockScale, tiles, layer.cachePassword);
                }
            } else {
                List<String> tileFileNamesList = new ArrayList<String>();
                String dataName = dataParam.dataName;
                String bgpRoot = getDataFileParentByIndex(dataName, dataParam.xIndex, dataParam.yIndex, dataParam.level, configPathSr, isOldCache, isVector);
                String bgpFileName = getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion, dataParam.fileExtension, isOldCache);
                for (int i = 0; i < tileIdsOri.length; i++) {
                    Info info = quadKeyToTileXY(tileIdsOri[i]);
                    // Each extra tile gets its own folder and file name from its decoded index,
                    // with the request's version and extension and the same old-cache and vector
                    // flags.
                    dataFileParent = getDataFileParentByIndex(dataName, info.x, info.y, info.level, configPathSr, isOldCache, isVector);
                    fileName = getTileDataFileName(info.x, info.y, dataParam.dataVersion, dataParam.fileExtension, isOldCache);
                    dataFileName = dataFileParent + fileName;
                    tileFileNamesList.add(dataFileName);
                }
                String[] tileFileNames = tileFileNamesList.toArray(new String[tileFileNamesList.size()]);
                result.dataContent = Toolkit.extractCacheFiles(tileFileNames, layer.cachePassword);
            }
        } else {
            if (blockScale > 0) {
                // Uses the same level_y_x naming as the extra-tile branch, so level 3, xIndex 5,
                // yIndex 6 gives "3_6_5".
                String tileName = dataParam.level +"_"+dataParam.yIndex+"_"+dataParam.xIndex;
                if (storageManager!=null) {
                    result.dataContent = CacheProcessTools.extractCacheFile(storageManager, blockScale, tileName);
                } else {
                    result.dataContent = CacheProcessTools.extractCacheFile(configPath.getAbsolutePath(), blockScale, tileName, layer.cachePassword);
                }
            } else {
                result.dataContent = Toolkit.extractCacheFile2(relativeFile.getAbsolutePath(), layer.cachePassword);
            }
        }

        return result;
    }

    /**
     * Splits on both forward and back slashes, so "a\..\b" is caught as well as "a/../b"; only a
     * segment that is exactly ".." throws, so a name like "..x" passes.
     */
    private static void checkNoParentSegment(String relativePath) {
        for (String segment : relativePath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                throw new IllegalArgumentException("relativePath");
            }
        }
    }

    /**
     * The extension is required for every find type, but the index bounds are checked only when
     * dataFindType is FINDBYINDEX; zero passes and -1 throws with a localized message.
     */
    private void checkDataParam(RealspaceDataParam dataParam) {
        insureArgumentNotNull(dataParam.fileExtension, "filePostfix");
        if (DataFindType.FINDBYINDEX.equals(dataParam.dataFindType)) {
            if (dataParam.xIndex < 0) {
                throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "xIndex"));
            }
            if (dataParam.yIndex < 0) {
                throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "yIndex"));
            }

            if (dataParam.level < 0) {
                throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "level"));
            }
        }
    }
}
