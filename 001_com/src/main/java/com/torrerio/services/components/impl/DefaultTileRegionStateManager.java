/*
 * Keeps, in memory, a list of TileRegion entries for each component and map pair, keyed
 * "component_map" and guarded by a read/write lock. Appending regions merges compatible ones, and
 * changing a region's completed flag rewrites its list. Either way a copy of the list goes to a
 * background SaveStateThread, which writes one XML file per key under configDir. loadStates reads
 * those files back into the map. The constructor starts the saver thread at once, so setConfigDir,
 * when used, should come before loadStates and before any save.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.TileRegionStateManager;
import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.TileRegion;
import com.torrerio.services.components.commontypes.TileRegionConfig;
import com.torrerio.services.rest.resources.impl.MapComponentHelper;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

/**
 * 默认的缓存块区域管理实现类
 */
class DefaultTileRegionStateManager implements TileRegionStateManager {

    private static final String REGION_KEY_SEPARATOR = "_";

    /**
     * Writes take the write lock; a thread holding it may also take the read lock, as
     * updateTileRegionFinishedStatus does through getTileRegions.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Saves run on this thread through TheStateSaver, so callers never block on file writes.
     */
    private SaveStateThread<TileRegionConfig> stateSaveThread;
    private Map<String, List<TileRegion>> tileRegionsByKey;
    private File configDir;

    private static final String CONFIG_FILE_PREFIX = "dataPreProcess-config-";

    private static final String CONFIG_FILE_SUFFIX = ".xml";

    private static final String RESULT_NODE_NAME = "DataPreProcessResultNode";

    private static final String SAVER_THREAD_NAME = "TileRegionStateSaverThread";

    /**
     * 构造
     */
    DefaultTileRegionStateManager() throws IOException {
        this.stateSaveThread = new SaveStateThread<TileRegionConfig>(new TheStateSaver());
        this.tileRegionsByKey = new HashMap<String, List<TileRegion>>();
        // Default location under the configured path; setConfigDir can replace it later.
        this.configDir = new File(Tool.getConfigPath() + "/config/dataPreProcessResult");
        if (!this.configDir.exists()) {
            this.configDir.mkdirs();
        }
        this.stateSaveThread.setName(SAVER_THREAD_NAME);
        startSaveThread();
    }

    /**
     * 启动状态保存线程
     */
    private void startSaveThread() {
        this.stateSaveThread.start();
    }

    /**
     * Returns the cached list itself, not a copy, or null when nothing is stored for the pair.
     */
    List<TileRegion> getTileRegions(String componentName, String mapName) {
        List<TileRegion> tileRegions = null;
        lock.readLock().lock();
        try {
            tileRegions = getCachedTileRegions(componentName, mapName);
        } finally {
            lock.readLock().unlock();
        }
        return tileRegions;
    }

    @Override
    public void appendTileRegion(String componentName, String mapName, List<TileRegion> toAppends) {
        // A null list is ignored before the name checks, so a null name with a null list passes
        // silently.
        if (toAppends == null) {
            return;
        }
        if (componentName == null) {
            throw new IllegalArgumentException("componentName null");
        }
        if (mapName == null) {
            throw new IllegalArgumentException("mapName null");
        }
        lock.writeLock().lock();
        try {
            mergeTileRegions(componentName, mapName, toAppends);
        } finally {
            lock.writeLock().unlock();
        }
    }


    @Override
    public void updateTileRegionFinishedStatus(JobBuildConfig config, BigDecimal tileBoundsHeight, BigDecimal tileBoundsWidth, boolean finished) {
        // Looked up first under the read lock alone, then changed under the write lock.
        TileRegion existRegion = getSuitableTileRegion(config, tileBoundsHeight, tileBoundsWidth);
        lock.writeLock().lock();
        try {
            // When no region matches, the current list is still saved unchanged.
            if (existRegion != null) {
                existRegion.completed = finished;
            }
            String componentName = MapComponentHelper.getMapCompConnInfoFromDataXML(config.dataConnectionString).name;
            String mapName = config.mapName;
            saveTileRegions(componentName, mapName, getTileRegions(componentName, mapName));
        } finally {
            lock.writeLock().unlock();
        }
    }


    /**
     * 中断状态保存线程
     */
    void interruptSaveThread() {
        this.stateSaveThread.interrupt();
    }

    /**
     * 设置状态保存目录及初始化目录
     *
     * @param configDir 保存目录
     */
    void setConfigDir(File configDir) throws IOException {
        this.configDir = configDir;
        if (!this.configDir.exists()) {
            this.configDir.mkdirs();
        }
    }

    /**
     * 从配置目录中载入缓存块区域信息
     */
    void loadStates() {
        if (this.configDir == null || !this.configDir.exists()) {
            return;
        }
        // Only files named dataPreProcess-config-*.xml are loaded. A file that fails to parse
        // is skipped, and a later file with the same key replaces the earlier one.
        IterableUtil.iterate(this.configDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathName) {
                String name = pathName.getName();
                if (name.startsWith(CONFIG_FILE_PREFIX) && name.endsWith(CONFIG_FILE_SUFFIX)) {
                    return true;
                } else {
                    return false;
                }
            }
        }), new IterableUtil.Visitor<File>() {
            @Override
            public boolean visit(File pathName) {
                if (pathName.exists()) {
                    Document document = XMLTool.parse(pathName);
                    if (document != null) {
                        Object config = XMLTransformUtils.fromNode(document, new String[]{RESULT_NODE_NAME}, new Class[]{TileRegionConfig.class});
                        if (config != null) {
                            TileRegionConfig theConfig = TileRegionConfig.class.cast(config);
                            String key = buildKey(theConfig.componentName, theConfig.mapName);
                            // Replaces whatever list is already cached for the same pair.
                            tileRegionsByKey.put(key, theConfig.tileRegions);
                        }
                    } else {
                        // 无法解析的文件跳过，继续载入其余文件
                    }
                }
                return false;
            }
        });
    }

    /**
     * 这里要先合并再保存，且保存合并结果，避免保存的缓存块信息过于琐碎
     */
    void mergeTileRegions(String componentName, String mapName, List<TileRegion> tileRegions) {
        // Called under the write lock from appendTileRegion. The cached list is extended in place
        // before merging, so the merged result replaces it.
        List<TileRegion> allRegions = getCachedTileRegions(componentName, mapName);
        String key = this.buildKey(componentName, mapName);
        if (allRegions == null) {
            allRegions = new ArrayList<TileRegion>();
            this.tileRegionsByKey.put(key, allRegions);
        }
        allRegions.addAll(tileRegions);
        List<TileRegion> toSaveState = this.mergeCompatibleRegions(allRegions);
        this.tileRegionsByKey.put(key, toSaveState);
        saveTileRegions(componentName, mapName, toSaveState);
    }

    /**
     * 合并可以合并在一起的固定缓存块
     */
    List<TileRegion> mergeCompatibleRegions(List<TileRegion> regions) {
        // Sorts the caller's list in place. A list of zero or one element is returned as the same
        // object, unmerged.
        Collections.sort(regions);
        int len = regions.size();
        if (len <= 1) {
            return regions;
        } else {
            List<TileRegion> result = new ArrayList<TileRegion>();
            TileRegion last = null;
            TileRegion curRegion;
            for (int i = 0; i < len; i++) {
                curRegion = regions.get(i);
                if (last == null) {
                    result.add(curRegion);
                    last = curRegion;
                } else {
                    // Each region is tested only against the last region kept. For example, in
                    // sorted A, B, C where A is compatible with B but not with C, B goes to
                    // A.unionTo and is dropped, giving [A, C].
                    if (last.isCompatible(curRegion)) {
                        last.unionTo(curRegion);
                    } else {
                        result.add(curRegion);
                        last = curRegion;
                    }
                }
            }
            return result;
        }
    }

    @Override
    public TileRegion getSuitableTileRegion(JobBuildConfig config, BigDecimal tileBoundsHeight, BigDecimal tileBoundsWidth) {

        String componentName = MapComponentHelper.getMapCompConnInfoFromDataXML(config.dataConnectionString).name;
        String mapName = config.mapName;

        List<TileRegion> tileRegions = getTileRegions(componentName, mapName);
        TileRegion existRegion = null;
        if (tileRegions != null) {
            for (TileRegion region : tileRegions) {
              /*
              原JobBuildConfig配置与已保存region对比，当tileboundsHeight，
              tileboundsWidth，originalPoint，rowCount，columnCount相同时，
              认为它是匹配的区域
               */
                boolean isEqualHeight = Math.abs(region.tileHeight - tileBoundsHeight.doubleValue()) < 0.0000001;
                boolean isEqualWidth = Math.abs(region.tileWidth - tileBoundsWidth.doubleValue()) < 0.0000001;

                boolean isEqualOriginalPoint = region.leftTopPoint.equals(config.originalPoint);

                // Without dataPreProcessInfo the counts cannot be compared, so no region matches.
                boolean isEqualRowCount = config.dataPreProcessInfo != null ? (region.rowCount == config.dataPreProcessInfo.rowCount) : false;
                boolean isEqualColCount = config.dataPreProcessInfo != null ? (region.colCount == config.dataPreProcessInfo.columnCount) : false;

                if (isEqualHeight && isEqualWidth && isEqualOriginalPoint && isEqualRowCount && isEqualColCount) {
                    existRegion = region;
                    break;
                }
            }
        }
        return existRegion;
    }

    private String buildKey(String componentName, String mapName) {
        // For example, component "World" and map "China" give "World_China".
        return componentName + REGION_KEY_SEPARATOR + mapName;
    }

    private void saveTileRegions(String componentName, String mapName, List<TileRegion> tileRegions) {
        String key = buildKey(componentName, mapName);
        // Replaces the cached list and queues a copy of it and of its regions, so later changes
        // to the cached list or regions don't reach the queued state.
        this.tileRegionsByKey.put(key, tileRegions);

        TileRegionConfig toSaveConfig = new TileRegionConfig();
        toSaveConfig.componentName = componentName;
        toSaveConfig.mapName = mapName;
        if (tileRegions != null) {
            toSaveConfig.tileRegions = new ArrayList<TileRegion>();
            for (TileRegion region : tileRegions) {
                toSaveConfig.tileRegions.add(new TileRegion(region));
            }
        }

        // Queued under the same key, so the saver writes this copy to that key's file.
        this.stateSaveThread.addStateToSaveQueue(buildKey(componentName, mapName), toSaveConfig);
    }

    private List<TileRegion> getCachedTileRegions(String componentName, String mapName) {
        return this.tileRegionsByKey.get(this.buildKey(componentName, mapName));
    }

    /**
     * 保存实例
     */
    class TheStateSaver implements SaveStateThread.StateSaver<TileRegionConfig> {
        /**
         * 保存缓存块区域对象到文件
         */
        @Override
        public void save(String key, TileRegionConfig toSave) throws IOException {
            // Runs on the saver thread; the root node name matches the one loadStates parses.
            String xml = XMLTransformUtils.toString(XMLTransformUtils.toNode(toSave, new String[]{RESULT_NODE_NAME}, new Class[]{toSave.getClass()}));
            // Overwrites the key's file outright; a failed write can leave it truncated, and the
            // next loadStates() then skips it.
            OutputStream outputStream = new FileOutputStream(getConfigFile(key));
            try {
                IOUtils.write(xml, outputStream, "utf-8");
            } finally {
                IOUtils.closeQuietly(outputStream);
            }
        }
    }

    private File getConfigFile(String key) {
        // For example, key "World_China" gives "dataPreProcess-config-World_China.xml", which
        // matches the prefix and suffix loadStates filters on.
        String fileName = CONFIG_FILE_PREFIX + key + CONFIG_FILE_SUFFIX;
        return new File(configDir, fileName);
    }
}
