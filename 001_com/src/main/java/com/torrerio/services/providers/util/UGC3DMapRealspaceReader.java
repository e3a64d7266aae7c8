/*
 * Serves 3D tiles for one map by building them on demand with MapCache3DBuilder and returning the
 * files it writes under outPutDir/mapName. setMap must be called before init, which copies the
 * map's name; getConfig and getDataByIndex both build their paths from that name. Each generation
 * path builds under the one ReentrantLock, because all builds share the same Map object and output
 * directory, and disposes its builder in a finally block. A config or tile file that already
 * exists on disk is returned without taking the lock or building.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.CacheImageSize;
import com.torrerio.data.processing.CacheImageType;
import com.torrerio.data.processing.MapCache3DBuilder;
import com.torrerio.mapping.Map;
import com.torrerio.realspace.Scene;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class UGC3DMapRealspaceReader extends DynamicRealspaceDataReader {

    // 动态模型切片 瓦片上下文中只用 mapName 作为发布名称，0 和 15 作为切片的起始和终止级别。
    private final static int BEGIN_LEVEL = 0;
    /**
     * createBuilder applies these levels, and getConfig keeps them, while getDataByIndex replaces
     * both with the requested level so that only one level is built.
     */
    private final static int END_LEVEL = 15;
    private String           mapName;
    private Map              map;
    /**
     * Every acquisition is paired with an unlock in a finally block, so a failed build still
     * releases it.
     */
    private ReentrantLock    lock;

    public UGC3DMapRealspaceReader(Workspace workspace) {
        super(workspace);
        lock = new ReentrantLock();
    }

    public void setMap(Map map) {
        this.map = map;
    }

    @Override
    public File getConfig(CompressType compressType) throws RealspaceException {
        // With a mapName of "roads" this resolves to outPutDir/roads/roads.sci3d; mapName is only
        // set once init has run.
        File configFile = new File(new File(this.outPutDir), String.format("%s/%s.sci3d", mapName, mapName));

        if (configFile.exists()) {
            return configFile;
        } else {
            MapCache3DBuilder builder = null;
            try {
                lock.lock();
                builder = createBuilder();
                // A false return becomes a RealspaceException with a localized message, and the
                // finally block still unlocks and disposes the builder.
                if (!builder.toConfigFile(configFile.getAbsolutePath())) {
                    throw new RealspaceException(
                            this.resource.getMessage("RealspaceProviderHelper.createImageConfigFile.toConfigFile.fail"));
                }
                return configFile;
            } finally {
                lock.unlock();
                if (builder != null) {
                    builder.dispose();
                }
            }
        }
    }

    /**
     * Looks for the cached tile at tileDirName + tileDataFileName first and builds only that
     * single tile when no file is found; both branches turn the file into a result through
     * getDataResultByDataFile.
     */
    public RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        File dataFile;
        File cacheFile;
        Rectangle2D bounds;
        MapCache3DBuilder builder = null;
        RealspaceDataResult dataResult;
        String tileDirName, tileDataFileName, cacheDirName;
        cacheDirName = this.outPutDir + File.separator + mapName;
        tileDirName = getTileDataDirNameByIndex(dataParam.xIndex, dataParam.yIndex, dataParam.level, cacheDirName, false, false);
        tileDataFileName = getTileDataFileName(dataParam.xIndex, dataParam.yIndex, dataParam.dataVersion, dataParam.fileExtension, false);
        cacheFile = extractCacheFile(tileDirName + tileDataFileName, tileDirName, null);

        if (cacheFile.exists()) {
            dataFile = cacheFile;
        } else {
            // Converts the level/x/y tile index into bounds, which replace the full-map bounds
            // that createBuilder set.
            bounds = Scene.toBounds(dataParam.level, dataParam.xIndex, dataParam.yIndex);
            try {
                this.lock.lock();
                // The map is reset to its full extent before each build, under the lock, so a tile
                // does not depend on the view left by an earlier or concurrent request.
                map.viewEntire();
                builder = createBuilder();
                builder.setBounds(bounds);
                // With begin and end both set to the requested level, only that level is generated
                // instead of levels 0 to 15.
                builder.setBeginLevel(dataParam.level);
                builder.setEndLevel(dataParam.level);
                // 三维构建单层缓存不生成配置文件
                if (!builder.buildWithoutConfigFile()) {
                    throw new RealspaceException(this.resource.getMessage(
                            "RealspaceProviderHelper.getDataFileBydynamic.buildMapCache.fail", String.valueOf(dataParam.level),
                            String.valueOf(dataParam.xIndex), String.valueOf(dataParam.yIndex), dataParam.dataName));
                }

                // findTileDataFile requires computeImageFileName to report exactly one existing
                // path for this tile.
                cacheFile = findTileDataFile(builder.computeImageFileName(), dataParam.level, dataParam.xIndex, dataParam.yIndex);
                return getDataResultByDataFile(cacheFile, dataParam.dataName, dataParam.relativePath);
            } finally {
                this.lock.unlock();
                if (builder != null) {
                    builder.dispose();
                }
            }
        }
        dataResult = getDataResultByDataFile(dataFile, dataParam.dataName, dataParam.relativePath);
        return dataResult;
    }

    /**
     * Null or empty arrays and arrays with more than one entry fail with different messages, and
     * the single path must exist on disk, so a build that matches zero or several files fails
     * instead of picking one.
     */
    private File findTileDataFile(String[] fileNames, int level, int xIndex, int yIndex) throws RealspaceException {
        //[0]保存了实际的文件路径
        if (fileNames == null || fileNames.length == 0) {
            throw new RealspaceException(this.resource.getMessage("RealspaceProviderHelper.getTileDataFile.argument.fileNames.null"));
        }
        if (fileNames.length > 1) {
            throw new RealspaceException(this.resource.getMessage("RealspaceProviderHelper.getTileDataFile.findFile.fail",
                    String.valueOf(level), String.valueOf(xIndex), String.valueOf(yIndex)));
        }
        String filePath = fileNames[0];
        File cacheFile = new File(filePath);
        if (!cacheFile.exists()) {
            throw new RealspaceException(this.resource.getMessage("RealspaceProviderHelper.findFile.fail", cacheFile.getAbsolutePath()));
        }
        return cacheFile;
    }

    @Override
    public void init() {
        // Dereferences map, so setMap has to come first; the name becomes the cache directory and
        // file name used by every path above.
        this.mapName = map.getName();
    }

    /**
     * Builds over the full map bounds for levels 0 to 15 as 256-pixel transparent PNG tiles with
     * margin filling; both callers dispose the builder in their finally blocks.
     */
    private MapCache3DBuilder createBuilder() {
        MapCache3DBuilder builder = new MapCache3DBuilder(this.map, this.outPutDir, this.mapName);
        builder.setBeginLevel(BEGIN_LEVEL);
        builder.setEndLevel(END_LEVEL);
        builder.setStorageType(DEFAULTSTORAGETYPE);
        builder.setImageType(CacheImageType.PNG);
        builder.setTransparent(true);
        builder.setFillMargin(true);
        builder.setImageSize(CacheImageSize.SIZE256);
        builder.setBounds(map.getBounds());
        return builder;
    }
}
