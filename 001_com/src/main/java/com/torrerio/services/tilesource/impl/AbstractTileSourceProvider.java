/*
 * Base for tile source providers: it tracks the connection info and a connected flag, and hands
 * out tilesets matching requested metadata, leaving the actual connect, disconnect and tileset
 * creation to subclasses. connect must succeed before getTileset, which otherwise throws.
 * getTileset looks for a compatible tileset, refreshes and looks again, and only then, when asked,
 * creates one; connecting, disconnecting and tileset lookups share one lock.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RemoteTileSourceAvailableListener;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceProvider;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.cal10n.LocLogger;

/**
 * 瓦片源提供者抽象类
 */
public abstract class AbstractTileSourceProvider<T> implements TileSourceProvider<T> {
    static ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
    static LocLogger logger = LogUtil.getLocLogger(TileSourceContainer.class, resourceManager);
    protected ReentrantLock lock = new ReentrantLock();
    /**
     * 是否已经创建了有效的连接
     */
    protected AtomicBoolean connected = new AtomicBoolean(false);
    private T tilesourceInfo;

    public boolean connect(T tilesourceInfo) {
        // A null source is rejected before any state changes.
        if (tilesourceInfo == null) {
            throw new IllegalArgumentException();
        } else {
            //保持连接信息
            this.setTilesourceInfo(tilesourceInfo);
            // Once connected, connect returns true without calling doConnect again.
            if (this.connected.get()) {
                return true;
            } else {
                try {
                    this.lock.lock();
                    boolean connectSucced = this.doConnect(tilesourceInfo);
                    // A failed doConnect leaves the flag false while the stored info stays set.
                    this.connected.set(connectSucced);
                    return connectSucced;
                } finally {
                    this.lock.unlock();
                }

            }
        }
    }

    @Override
    public boolean disConnect() {
        try {
            this.lock.lock();
            // The info is cleared before doDisConnect runs, whether or not it succeeds.
            this.tilesourceInfo = null;
            boolean disconnectSucced = this.doDisConnect();
            // The flag follows the result: on success it becomes false, on failure true, even if
            // the provider was never connected.
            this.connected.set(!disconnectSucced);
            return disconnectSucced;
        } finally {
            this.lock.unlock();
        }
    }

    protected abstract Tileset doCreateTileset(MetaData metaData);

    protected abstract boolean doConnect(T tilesourceInfo);

    protected abstract boolean doDisConnect();

    public void addAvailableListener(RemoteTileSourceAvailableListener listener) {
    }

    public void removeAvailableListener(RemoteTileSourceAvailableListener listener) {
    }

    public void setTilesourceInfo(T tilesourceInfo) {
        this.tilesourceInfo = tilesourceInfo;
    }

    public T getTilesourceInfo() {
        return this.tilesourceInfo;
    }

    public Tileset<?, ?> getTileset(MetaData metaData, boolean createIfNotExist) {
        // Checked before locking: an unconnected provider throws IllegalStateException, and bad
        // metadata throws IllegalArgumentException.
        this.ensureConnected();
        this.validateMetaData(metaData);

        try {
            this.lock.lock();
            //查找兼容的瓦片集
            Tileset tileset = this.getCompatibleTileset(metaData);
            if (tileset != null) {
                return tileset;
            } else {
                //刷新缓存
                this.refresh();
                Tileset refreshTileset = this.getCompatibleTileset(metaData);
                if (refreshTileset != null) {
                    return refreshTileset;
                } else {
                    if (createIfNotExist) {
                        refreshTileset = this.doCreateTileset(metaData);
                        if (refreshTileset == null) {
                            logger.warn(resourceManager.getMessage("AbstractTileSourceProvider.doCreateTileset.fail", metaData.getTilesetId()));
                        } else {
                            logger.info(resourceManager.getMessage("AbstractTileSourceProvider.doCreateTileset.succed", metaData.getTilesetId()));
                        }
                    }

                    // Null when nothing matches and creation was not asked for or failed; a
                    // created tileset is returned directly without a further lookup.
                    return refreshTileset;
                }
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Checks run in order and the first failing rule throws: metadata present, tile width and
     * height above zero, a map name on map metadata, and valid bounds when bounds are given; null
     * bounds are allowed.
     */
    void validateMetaData(MetaData metaData) {
        if (metaData == null) {
            throw new IllegalArgumentException("metaData null");
        } else if (metaData.tileWidth <= 0) {
            throw new IllegalArgumentException("metaData tileWidth not set");
        } else if (metaData.tileHeight <= 0) {
            throw new IllegalArgumentException("metaData tileHeight not set");
        } else if (metaData instanceof MapMetaData && ((MapMetaData) metaData).mapName == null) {
            throw new IllegalArgumentException("mapName tileFormat null");
        } else if (metaData.bounds != null && !metaData.bounds.isValid()) {
            throw new IllegalArgumentException("cacheBounds is inValid");
        }
    }

    void ensureConnected() {
        if (!this.connected.get()) {
            throw new IllegalStateException(resourceManager.getMessage("AbstractTileSourceProvider.notInited"));
        }
    }

    void setConnected(boolean isConnected) {
        this.connected.set(isConnected);
    }

    public boolean isConnected() {
        return this.connected.get();
    }

    /**
     * Returns the first non-null tileset, in the order getTilesets lists them, whose metadata the
     * requested metadata accepts as compatible; null metadata or no match gives null.
     */
    protected Tileset getCompatibleTileset(MetaData metaData) {
        if (metaData == null) {
            return null;
        } else {
            Iterator iterator = Arrays.asList(this.getTilesets()).iterator();

            Tileset tileset;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                tileset = (Tileset) iterator.next();
            } while (tileset == null || !metaData.isCompatible(tileset.getMetaData()));

            return tileset;
        }
    }
}
