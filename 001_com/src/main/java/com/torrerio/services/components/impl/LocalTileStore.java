/*
 * Buffers tiles from tile workers and writes them in batches to an inner DefaultTileStore. init
 * accepts only a RemoteTileSourceInfo and opens the inner store on the source it wraps. storeTile
 * and storeTiles append under a lock and hand off the whole buffer once it holds MAX_COMMIT tiles,
 * and commit writes the remainder at the end of a job. A full batch is written after the lock is
 * released, so other workers can keep adding tiles meanwhile.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.cal10n.LocLogger;

public class LocalTileStore implements TileStore {
    /**
     * Set by init; appendTileVersionUpdate reads it, so init must have succeeded with a remote
     * source before that call.
     */
    private RemoteTileSourceInfo remoteTileSourceInfo = null;
    private LocLogger logger = LogUtil.getLocLogger(LocalTileStore.class, resourceManager);
    /**
     * Guarded by lock; when a storing call leaves the lock, its size is below MAX_COMMIT.
     */
    private ArrayList<TileInfo<?>> pendingTiles = new ArrayList<TileInfo<?>>(MAX_COMMIT);
    private final ReentrantLock lock = new ReentrantLock();
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    /**
     * Batch threshold. With 399 tiles pending, the next storeTile makes 400; those 400 are copied
     * out, the buffer is emptied and the batch is written.
     */
    protected static final int MAX_COMMIT = 400;
    private DefaultTileStore defaultTileStore;

    public LocalTileStore() {
        defaultTileStore = new DefaultTileStore();
    }


    @Override
    public void dispose() {
        defaultTileStore.dispose();
    }

    /**
     * 初始瓦片生成任务的切片数据源。
     *
     */
    @Override
    public boolean init(TileSourceInfo tileSourceInfo, MetaData metaData, boolean tilesetIfNotExist) {
        if (tileSourceInfo instanceof RemoteTileSourceInfo) {
            RemoteTileSourceInfo remoteTileSourceInfo = (RemoteTileSourceInfo) tileSourceInfo;
            this.remoteTileSourceInfo = remoteTileSourceInfo;
            // Opens the inner store on the wrapped source and returns that call's result.
            return defaultTileStore.init(remoteTileSourceInfo.getInnerTileSourceInfo(), metaData, tilesetIfNotExist);
        } else {
            logger.error("Only remoteTileSourceInfo support remoteTileStore");
        }
        return false;

    }

    /**
     * 切片工作线程调用，将生成的瓦片数据保存。
     *
     * @param tileInfo 要保存的瓦片数据信息。
     */
    @Override
    public void storeTile(TileInfo<?> tileInfo) throws StoreTileFailedException {
        TileInfo<?>[] tileInfos = null;
        lock.lock();
        try {
            pendingTiles.add(tileInfo);
            if (pendingTiles.size() >= MAX_COMMIT) {
                // The snapshot is taken and the buffer cleared inside the lock, so each buffered
                // tile goes into exactly one batch.
                tileInfos = pendingTiles.toArray(new TileInfo<?>[pendingTiles.size()]);
                pendingTiles.clear();
            }
        } finally {
            lock.unlock();
        }
        flushTiles(tileInfos);
    }

    @Override
    public void storeTiles(TileInfo<?>[] tileInfos) throws StoreTileFailedException {
        TileInfo<?>[] tileInfoList = null;
        lock.lock();
        try {
            for (TileInfo tileInfo : tileInfos) {
                pendingTiles.add(tileInfo);
            }

            // One large call can push the buffer well past the threshold: 100 pending plus 500 new
            // tiles are flushed together as one batch of 600.
            if (pendingTiles.size() >= MAX_COMMIT) {
                // The array is typed TileInfo, so tiles of any TileInfo type can be stored in it.
                tileInfoList = pendingTiles.toArray(new TileInfo<?>[pendingTiles.size()]);
                pendingTiles.clear();

            }

        } finally {
            lock.unlock();
        }
        flushTiles(tileInfoList);
    }

    @Override
    public String createNewVersion(String tileVersion, String versionDescription, VersionUpdate versionUpdate) {
        return null;
    }

    /**
     * 查询当前数据源的版本号。
     */
    @Override
    public String getLastTileVersion() {
        return defaultTileStore.getLastTileVersion();
    }

    /**
     * 追加瓦片版本更新信息，仅在内部数据源为UGCV5类型时生效。
     *
     */
    @Override
    public boolean appendTileVersionUpdate(String currentVersion, double[] scaleDenominators,
                                           double[] resolutions, Rectangle2D dirtyBounds) {
        // Only a UGCV5 inner source receives the update; the method returns true in both cases.
        if (this.remoteTileSourceInfo.getInnerTileSourceInfo().getType().equals(TileSourceType.UGCV5)) {
            defaultTileStore.appendTileVersionUpdate(currentVersion, scaleDenominators, resolutions, dirtyBounds);

        }
        return true;
    }

    /**
     * 切片任务执行完毕，提交剩余的瓦片数据。
     */
    @Override
    public void commit() throws StoreTileFailedException {
        lock.lock();
        try {
            // The write happens while holding the lock, so no tile can be added during the final
            // flush. If the write throws, the buffer is not cleared and the tiles stay pending.
            flushTiles(pendingTiles.toArray(new TileInfo<?>[pendingTiles.size()]));
            pendingTiles.clear();
        } finally {
            lock.unlock();
        }
    }

    private void flushTiles(TileInfo<?>[] tileInfos) throws StoreTileFailedException {
        // ArrayUtils.isEmpty treats null and zero-length arrays alike. A store call below the
        // threshold or a commit with nothing pending therefore writes nothing.
        if (ArrayUtils.isEmpty(tileInfos)) {
            return;
        }
        defaultTileStore.storeTiles(tileInfos);
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        return defaultTileStore.getTilesetDesc();
    }

    /**
     * Package-private replacement of the inner store, overriding the one the constructor created.
     */
    void setDefaultTileStore(DefaultTileStore defaultTileStore) {
        this.defaultTileStore = defaultTileStore;
    }
}
