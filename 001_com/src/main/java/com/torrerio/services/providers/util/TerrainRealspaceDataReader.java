/*
 * Produces terrain tiles on demand from a grid dataset, using TerrainCacheBuilder to write a cache
 * config and any missing tiles. getConfig creates a config file under the output folder, named
 * after the cache and the compression type, and only when that file is absent. getDataByIndex
 * reads a tile from that cache; on a miss it builds only that tile's area at the requested scale
 * and reads again. outputDataToMemory builds the tiles for a bounds without touching the cache
 * files. One lock serializes all builder work, and each builder is disposed when its call ends;
 * init must run first.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.data.processing.TerrainCacheBuilder;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.TerrainLayer;
import com.torrerio.services.components.commontypes.Unit;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

public class TerrainRealspaceDataReader extends DynamicRealspaceDataReader {

    /**
     * Name of the cache folder and prefix of the config file: the layer's data name, or
     * "datasetName@datasourceAlias" when no layer is set.
     */
    private String cacheName;
    /**
     * Shared by getConfig, getDataByIndex and outputDataToMemory, so only one of this reader's
     * builders works at a time.
     */
    private ReentrantLock lock = new ReentrantLock();

    public TerrainRealspaceDataReader(Workspace workspace) {
        super(workspace);
    }

    @Override
    public void init() {
        if (layer != null) {
            cacheName = layer.dataName;
            // getTerrainLayer throws a RuntimeException when the layer is not a TerrainLayer.
            dataset = getDataset(getTerrainLayer().datasetGrid);
        } else {
            // Without a layer, dataset must already be set; a dataset "dem" in a datasource with
            // alias "src" gives "dem@src".
            cacheName = String.format("%s@%s", dataset.getName(), dataset.getDatasource().getAlias());
        }
    }

    /**
     * Returns a builder set up to write a whole-cache config, with sample size 128, the default
     * storage type and output scales computed by the builder; the caller must dispose it.
     */
    private TerrainCacheBuilder createCacheBuilder(CompressType type) {
        TerrainCacheBuilder builder = new TerrainCacheBuilder();
        configureBuilder(builder);
        if (dataset instanceof DatasetGrid) {
            builder.setDataset((DatasetGrid) dataset);
        }
        builder.setCacheName(cacheName);
        builder.setStorageType(DEFAULTSTORAGETYPE);
        builder.setSampleSize(128);
        builder.setOutputFolder(outPutDir);
        builder.computeOutputScales();
        return builder;
    }

    private void configureBuilder(TerrainCacheBuilder builder) {
        if (getPrjCoordSysType() == null) {
            return;
        }
    }

    @Override
    public File getConfig(CompressType compressType) throws RealspaceException {
        // A null compression type falls back to ZIP; with cacheName "dem" the file is
        // "<outPutDir>/dem/dem_X.sct", where X is the type's toString.
        compressType = compressType != null ? compressType : CompressType.ZIP;
        File configFile = new File(new File(outPutDir), String.format("%s/%s_%s.sct", cacheName, cacheName, compressType.toString()));
        // An existing config file is returned as it is, with no check against the current dataset.
        if (configFile.exists()) {
            return configFile;
        }
        if (!configFile.getParentFile().exists()) {
            // mkdir creates only the last folder, so outPutDir itself must already exist.
            configFile.getParentFile().mkdir();
        }

        TerrainCacheBuilder builder = null;

        try {
            lock.lock();
            builder = createCacheBuilder(compressType);

            // A false result from toConfigFile becomes a RealspaceException that names the path.
            if (!builder.toConfigFile(configFile.getAbsolutePath())) {
                throw new RealspaceException(resource.getMessage("RealspaceProviderHelper.toConfigFile.fail",
                        configFile.getAbsolutePath()));
            }
            return configFile;
        } finally {
            // The lock is released before dispose, so the builder is disposed outside the lock.
            lock.unlock();
            if (builder != null) {
                builder.dispose();
            }
        }
    }

    @Override
    public RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {
        if (dataParam.scale < 1e-20) {
            throw new IllegalArgumentException(resource.getMessage("argument.lessThan.zero", "scale"));
        }
        RealspaceDataResult result = null;
        // 获取配置文件
        File configFile = getConfig(dataParam.compressType);
        // The config is ensured, and created if needed, before reading, so the index bounds, tile
        // size and DPI used for the tile bounds come from it.
        MapCacheFile mapCacheFile = getMapCacheFile(configFile.getAbsolutePath());
        // 设置裁剪区域
        com.torrerio.data.Rectangle2D tileBounds = getTileBounds(dataParam,
                mapCacheFile.getIndexBounds().getLeft(),
                mapCacheFile.getIndexBounds().getTop(),
                getUnit(),
                mapCacheFile.getTileSize().value(),
                mapCacheFile.getDPI());
        // A non-null result is a cache hit and returns without ever taking the lock.
        result = readFromCache(mapCacheFile, dataParam, tileBounds);
        if (result != null) {
            return result;
        }

        TerrainCacheBuilder builder = null;
        try {
            lock.lock();
            builder = new TerrainCacheBuilder();
            configureBuilder(builder);
            // The builder starts from the config file and is then narrowed to the requested tile's
            // bounds and to one output scale.
            builder.fromConfigFile(configFile.getAbsolutePath());
            if (dataset instanceof DatasetGrid) {
                builder.setDataset((DatasetGrid) dataset);
            }
            builder.setClipRegion(rectangle2DToRegion(tileBounds));
            builder.setOutputScales(new double[] { dataParam.scale });
            builder.setOutputFolder(outPutDir);
            if (builder.buildWithoutConfigFile()) {
                result = readFromCache(mapCacheFile, dataParam, tileBounds);
            } else {
                throw new RealspaceException(resource.getMessage("GENERATE_TILE_FAILED"));
            }
        } finally {
            lock.unlock();
            if (builder != null) {
                builder.dispose();
            }
        }
        return result;
    }

    @Override
    public RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam dataParam) throws RealspaceException {
        TerrainCacheBuilder builder = null;
        try {
            lock.lock();
            builder = new TerrainCacheBuilder();
            configureBuilder(builder);
            if (dataset instanceof DatasetGrid) {
                builder.setDataset((DatasetGrid) dataset);
            }
            // The request bounds are converted once for the clip region and again for getTiles;
            // the sample size comes from the request rather than the fixed 128 used for config
            // files.
            builder.setClipRegion(rectangle2DToRegion(CommontypesConversion.getUGORectangle2D(dataParam.bounds)));
            builder.setSampleSize(dataParam.size);
            return buildOutputDataResult(builder.getTiles(
                    CommontypesConversion.getUGORectangle2D(dataParam.bounds), dataParam.scale));
        } finally {
            lock.unlock();
            if (builder != null) {
                builder.dispose();
            }
        }
    }

    private TerrainLayer getTerrainLayer() {
        if (!(layer instanceof TerrainLayer)) {
            throw new RuntimeException();
        }
        return (TerrainLayer) layer;
    }

    private Unit getUnit() {
        Dataset dataset = this.dataset;
        // Maps the dataset's coordinate unit to Unit by enum name, so a unit name with no matching
        // Unit constant makes Enum.valueOf throw IllegalArgumentException.
        return Enum.valueOf(Unit.class, dataset.getPrjCoordSys().getCoordUnit().name());
    }
}
