/*
 * Serves realspace data from an image, grid or volume dataset by building an image cache on
 * demand. init picks the dataset and the cache name, and every later builder and config path uses
 * that name. getDataByIndex either produces a .vol file for given bounds or reads a tile from the
 * map cache, building that one tile and reading again on a miss. Every ImageCacheBuilder is
 * created and used while one per-reader ReentrantLock is held and is disposed afterwards.
 * getConfig writes one .sci config per compression type the first time it is asked for.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetImage;
import com.torrerio.data.DatasetVolume;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Workspace;
import com.torrerio.data.processing.CacheImageType;
import com.torrerio.data.processing.ImageCacheBuilder;
import com.torrerio.data.processing.ImageTilingMode;
import com.torrerio.data.processing.MapCacheFile;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.Layer3DDataset;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.Unit;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;

/**
 * 通过影像缓存方式输出的实景空间数据
 */
public class ImageRealspaceDataReader extends DynamicRealspaceDataReader {
    /**
     * Stays null until init sets it from the layer or the dataset. It names the builder's cache
     * and the config directory and file.
     */
    private String cacheName;
    /**
     * Makes builder work take turns within one reader instance; separate instances do not share
     * it.
     */
    private ReentrantLock lock = new ReentrantLock();

    public ImageRealspaceDataReader(Workspace workspace) {
        super(workspace);
    }

    @Override
    public void init() {
        // A layer takes precedence. When it is a Layer3DDataset, the dataset is looked up from it,
        // and the cache name is the layer's data name either way. Without a layer, a name such as
        // "Image@World" is built from the dataset name and the datasource alias.
        if (layer != null) {
            if (layer instanceof Layer3DDataset) {
                dataset = this.getDataset(((Layer3DDataset) layer).dataset);
            }
            this.cacheName = this.layer.dataName;
        } else if (this.dataset != null) {
            this.cacheName = String.format("%s@%s", dataset.getName(), dataset.getDatasource().getAlias());
        }
    }

    public RealspaceDataResult getDataByIndex(RealspaceDataParam param) throws RealspaceException {
        // Non-null bounds select the volume mode; otherwise the request is served from the tile
        // cache by scale or level.
        if (param.bounds != null) {
            RealspaceDataResult result = new RealspaceDataResult();
            // 按范围请求 Vol 数据
            ImageCacheBuilder cacheBuilder = null;
            try {
                lock.lock();
                cacheBuilder = createCacheBuilder(param.compressType);
                cacheBuilder.setClipRegion(rectangle2DToRegion(new Rectangle2D(param.bounds.getLeft(), param.bounds.getBottom(),
                        param.bounds.getRight(), param.bounds.getTop())));
                // For example, top 30, bottom 20, left 100 and right 110 give
                // outPutDir/<name>Vol/30.000000_20.000000/100.000000_110.000000.vol. Equal bounds
                // map to the same file, which is reused without building.
                String volPath = String.format(outPutDir + "/" + dataset.getName() + "Vol/%.6f_%.6f/%.6f_%.6f.vol",
                        param.bounds.getTop(), param.bounds.getBottom(), param.bounds.getLeft(),
                        param.bounds.getRight());
                File volFile = new File(volPath);
                if (!volFile.exists()) {
                    if (!cacheBuilder.buildWithoutConfigFile()) {
                        throw new RealspaceException(this.resource.getMessage("GENERATE_TILE_FAILED"));
                    }
                }
                byte[] volData = null;
                try {
                    volData = FileUtils.readFileToByteArray(volFile);
                } catch (IOException e) {
                    throw new RealspaceException(this.resource.getMessage("READ_TILE_FAILED"));
                }
                // 装配返回结果
                result.dataContent = volData;
                return result;
            } finally {
                // The lock is released before dispose, so disposing a builder does not hold up
                // other callers.
                lock.unlock();
                if (cacheBuilder != null) {
                    cacheBuilder.dispose();
                }
            }
        } else {
            // getConfig creates the .sci file first if needed, so the map cache always has a
            // config to open.
            MapCacheFile cache = getMapCacheFile(getConfig(param.compressType).getAbsolutePath());
            // 初始化比例尺
            if (param.scale < 0 && param.level >= 0) {
                double[] scaleList = cache.getScales();
                param.scale = param.level < scaleList.length ? scaleList[param.level] : scaleList[0];
            }
            // The tile extent is derived from the cache's top-left index origin, the dataset unit,
            // 256-pixel tiles and 96 DPI. This matches the sample size of 256 set in
            // createCacheBuilder.
            Rectangle2D tileBounds = getTileBounds(param, cache.getIndexBounds().getLeft(), cache.getIndexBounds().getTop(),
                    getDatasetUnit(), 256, 96.0);
            RealspaceDataResult result = readFromCache(cache, param, tileBounds);
            // A cache hit returns without taking the lock or building anything.
            if (result != null) {
                return result;
            }
            ImageCacheBuilder cacheBuilder = null;
            try {
                lock.lock();
                cacheBuilder = createCacheBuilder(param.compressType);
                cacheBuilder.setClipRegion(rectangle2DToRegion(tileBounds));
                // Builds only the missing tile's region at the one requested scale, then reads the
                // cache again. The second read is returned as it is, even if it is null.
                cacheBuilder.setOutputScales(new double[]{param.scale});
                if (!cacheBuilder.buildWithoutConfigFile()) {
                    throw new RealspaceException(this.resource.getMessage("GENERATE_TILE_FAILED"));
                }
                result = readFromCache(cache, param, tileBounds);
                return result;
            } finally {
                lock.unlock();
                if (cacheBuilder != null) {
                    cacheBuilder.dispose();
                }
            }
        }
    }

    @Override
    public RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam param) throws RealspaceException {
        // A negative scale is refused before any builder is created.
        if (param.scale < 0) {
            throw new IllegalArgumentException(this.resource.getMessage("argument.lessThan.zero", "scale"));
        }
        ImageCacheBuilder cacheBuilder = null;
        try {
            lock.lock();
            cacheBuilder = new ImageCacheBuilder();
            checkCoordSysType(cacheBuilder);
            // This builder gets its sample size and image type from the request, not from
            // createCacheBuilder's fixed 256 and PNG, and it sets no cache name or tiling mode.
            if (this.dataset instanceof DatasetImage) {
                cacheBuilder.setDataset((DatasetImage) dataset);
            } else if (dataset instanceof DatasetGrid) {
                cacheBuilder.setDatasetGrid((DatasetGrid) dataset);
            }
            cacheBuilder.setClipRegion(rectangle2DToRegion(CommontypesConversion.getUGORectangle2D(param.bounds)));
            cacheBuilder.setStorageType(DEFAULTSTORAGETYPE);
            cacheBuilder.setOutputFolder(outPutDir);
            cacheBuilder.setSampleSize(param.size);
            cacheBuilder.setImageType(
                    (CacheImageType) CacheImageType.parse(CacheImageType.class, param.format.name()));
            return buildOutputDataResult(
                    cacheBuilder.getTiles(CommontypesConversion.getUGORectangle2D(param.bounds), param.scale));
        } finally {
            lock.unlock();
            if (cacheBuilder != null) {
                cacheBuilder.dispose();
            }
        }
    }

    /**
     * Builds a builder for the current dataset with tiles of 256 samples and local tiling. MIX
     * selects JPG plus PNG, and any other type, null included, selects PNG. computeOutputScales
     * runs last, after the dataset and settings are in place.
     */
    private ImageCacheBuilder createCacheBuilder(CompressType type) {
        ImageCacheBuilder cacheBuilder = new ImageCacheBuilder();
        if (this.dataset instanceof DatasetImage) {
            cacheBuilder.setDataset((DatasetImage) this.dataset);
        } else if (this.dataset instanceof DatasetGrid) {
            cacheBuilder.setDatasetGrid((DatasetGrid) this.dataset);
        } else if (this.dataset instanceof DatasetVolume) {
            cacheBuilder.setDatasetVolume((DatasetVolume) this.dataset);
        }
        cacheBuilder.setCacheName(cacheName);
        cacheBuilder.setStorageType(DEFAULTSTORAGETYPE);
        cacheBuilder.setOutputFolder(this.outPutDir);
        cacheBuilder.setSampleSize(256);
        cacheBuilder.setTilingMode(ImageTilingMode.LOCAL);
        checkCoordSysType(cacheBuilder);
        if (CompressType.MIX.equals(type)) {
            cacheBuilder.setImageType(CacheImageType.JPG_PNG);
        } else {
            cacheBuilder.setImageType(CacheImageType.PNG);
        }
        cacheBuilder.computeOutputScales();
        return cacheBuilder;
    }

    private void checkCoordSysType(ImageCacheBuilder cacheBuilder) {
        if (this.getPrjCoordSysType() == null) {
            return;
        }
    }

    private Unit getDatasetUnit() {
        // The unit is mapped by enum constant name. If the dataset's unit has no constant of the
        // same name in Unit, valueOf throws IllegalArgumentException.
        return Enum.valueOf(Unit.class, this.dataset.getPrjCoordSys().getCoordUnit().name());
    }

    @Override
    public File getConfig(CompressType compressType) throws RealspaceException {
        // 获取缓存配置文件的路径，以原始动态 PNG 缓存与动态 JPG+PNG 混合流输出的方式缓存配置文件
        File configFile = null;
        // A null type is named NONE in the path, giving for example
        // outPutDir/<cacheName>/<cacheName>_NONE.sci. createCacheBuilder still receives the
        // original null and picks PNG.
        CompressType type = CompressType.NONE;
        if (compressType != null) {
            type = compressType;
        }
        configFile = new File(new File(this.outPutDir),
                String.format("%s/%s_%s.sci", cacheName, cacheName, type.toString()));
        if (configFile.exists()) {
            return configFile;
        }
        //获取配置文件父路径
        File parent = configFile.getParentFile();
        //父路径不存在时，创建路径
        if (!parent.exists()) {
            // mkdir creates only the last directory level, so the output directory itself must
            // already exist.
            parent.mkdir();
        }

        ImageCacheBuilder cacheBuilder = null;
        try {
            lock.lock();
            cacheBuilder = createCacheBuilder(compressType);
            // The config is written under the same lock as the builds. An existing file returns
            // earlier without taking the lock.
            if (!cacheBuilder.toConfigFile(configFile.getAbsolutePath())) {
                throw new RealspaceException(resource.getMessage("RealspaceProviderHelper.toConfigFile.fail", configFile.getAbsolutePath()));
            }
        } finally {
            lock.unlock();
            if (cacheBuilder != null) {
                cacheBuilder.dispose();
            }
        }
        return configFile;
    }
}
