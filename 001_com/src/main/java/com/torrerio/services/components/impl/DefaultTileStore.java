/*
 * Adapts a tile source to the TileStore interface that generated tiles are written through. init
 * gets a TileSource from the shared static container, with this store as owner, then fetches or
 * creates the Tileset for the given MetaData and registers an availability listener. Only after
 * all of that does it mark the store initialized, and storing, version creation and latest-version
 * lookup require that order. Tiles are written straight into the tileset one at a time, so commit
 * has nothing to flush. When a remote source becomes available again, the listener re-fetches the
 * tileset with the saved MetaData, and dispose releases both the source and the listener.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.MathUtil;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.RemoteTileSourceAvailableListener;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileStoragesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.cal10n.LocLogger;

/**
 * <p>Title: 出图瓦片存储</p>
 * <p>Description: 默认的瓦片存储实现</p>
 */

public class DefaultTileStore implements TileStore {
    /**
     * One container is shared by every store; get(info, this) and remove(source, this) pass the
     * store as owner, so each init must be paired with a dispose.
     */
    private static TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.components.tileserverresource");
    private static LocLogger logger = LogUtil.getLocLogger(DefaultTileStore.class, resourceManager);

    /**
     * Set to true only as the last step of a successful init and never cleared in this class;
     * checkInited throws while it is false.
     */
    private AtomicBoolean inited = new AtomicBoolean(false);
    private TileSource<?> tileSource;
    private Tileset<?, ?> tileset;
    private RemoteTileSourceAvailableListener availableListener;
    /**
     * Kept so the listener can look the tileset up again with the same MetaData after a reconnect.
     */
    private MetaData metaData;

    /**
     * 初始化存储
     * @param tileSourceInfo    存储瓦片的TileSourcec信息
     * @param metaData          瓦片集的MetaData
     * @param createTilesetIfNotExist 是否在TileSource没有的时候进行创建，如果不创建，而且Tileset是不存在的，那么init方法将返回false
     * @return boolean 如果初始chenggong 返回true ，否则返回false。
     */

    @Override
    public boolean init(TileSourceInfo tileSourceInfo, MetaData metaData, boolean createTilesetIfNotExist) {
        // Both checks throw IllegalArgumentException before any field is touched, so a rejected
        // call leaves the store as it was.
        checkParameter(metaData, "metaData");
        checkParameter(tileSourceInfo, "tileSourceInfo");
        this.metaData = metaData;
        // A failed lookup here or below returns false with inited still false, but tileSource
        // keeps whatever was obtained, so dispose can still hand it back to the container.
        tileSource = tileSourceContainer.get(tileSourceInfo, this);
        if (tileSource == null) {
            logger.debug("DefaultTileStore.init.tilesource.null");
            return false;
        }
        tileSource.refresh();
        tileset = tileSource.getTileset(metaData, createTilesetIfNotExist);
        if (tileset == null) {
            logger.debug("DefaultTileStore.init.tileset.null");
            return false;
        }
        // The listener is registered only once a tileset exists, and inited is set after it, so no
        // guarded method runs against a missing tileset.
        availableListener = new Listener();
        tileSource.addAvailableListener(availableListener);
        inited.set(true);
        return true;
    }

    /**
     * 在版本中追加切片，并返回结果
     *
     * @param versionName   版本名
     * @param scaleDenoms   需要追加的比例尺
     * @param resolutions   需要追加的分辨率
     * @param bounds        追加的范围
     * @return
     */

    @Override
    public boolean appendTileVersionUpdate(String versionName, double[] scaleDenoms, double[] resolutions, Rectangle2D bounds) {
        Tileset tileSet = getTileset();
        MetaData metaData = tileSet.getMetaData();
        boolean isUserDefinedProvider = isUserDefinedProvider();
        // A user-defined provider without MetaData makes the append a plain failure, while any
        // other provider treats missing MetaData as an error.
        if (metaData == null && isUserDefinedProvider) {
            return false;
        }
        if (metaData == null) {
            throw new IllegalArgumentException("the metaData of tileset " + versionName + " is null");
        }
        List<Double> scaleDenomsList = new ArrayList<>();
        List<Double> resolutionsList = new ArrayList<>();
        TileVersion tileVersion = null;
        boolean contains = false;
        // scaleDenoms and resolutions are parallel arrays, and resolutions must be at least as
        // long. Each scale not yet in the tileset MetaData is queued with its resolution: with
        // MetaData scales {1000, 2000} and a request of {2000, 4000}, only 4000 is queued.
        for (int i = 0; scaleDenoms != null && i < scaleDenoms.length; i++) {
            if (!MathUtil.containsDouble(metaData.scaleDenominators, scaleDenoms[i])) {
                scaleDenomsList.add(scaleDenoms[i]);
                resolutionsList.add(resolutions[i]);
            }
        }
        if (versionName != null && !versionName.isEmpty()) {
            tileVersion = findTileVersion(versionName);
            if (tileVersion == null) {
                throw new IllegalStateException("tileVersions can't find" + versionName);
            }
            //处理VersionUpdate
            VersionUpdate versionUpdate = tileVersion.update;
            contains = versionUpdate.bounds.contains(bounds);
            double[] versionUpdatescaleDenoms = versionUpdate.scaleDenominators;
            // Scales are also queued when the version's own update lacks them, skipping any
            // already queued. With MetaData {1000, 2000}, update {1000} and a request of {2000},
            // the first loop adds nothing and this loop adds 2000.
            for (int i = 0; scaleDenoms != null && i < scaleDenoms.length; i++) {
                if (!MathUtil.containsDouble(versionUpdatescaleDenoms, scaleDenoms[i])) {
                    if (!scaleDenomsList.contains(scaleDenoms[i])) {
                        scaleDenomsList.add(scaleDenoms[i]);
                        resolutionsList.add(resolutions[i]);
                    }
                }
            }
        } else {
            // Without a version name, the request bounds are compared with the bounds of the whole
            // tileset rather than with those of a version update.
            contains = metaData.bounds.contains(bounds);
        }
        // 若不需追加，直接返回成功
        if (scaleDenomsList.size() <= 0 && contains) {
            return true;
        }

        return tileSet.append(MathUtil.doubleListToArray(scaleDenomsList), MathUtil.doubleListToArray(resolutionsList), bounds, versionName);
    }

    /**
     * 储存一张瓦片图
     *
     * @param tile            中新瓦片
     * @throws StoreTileFailedException
     */

    @Override
    public void storeTile(TileInfo<?> tile) throws StoreTileFailedException {
        checkParameter(tile, "tile");
        checkInited();
        putTile(tile);
    }


    protected Tileset getTileset() {
        return tileset;
    }

    /**
     * 批量存储瓦片
     * @param tileInfos         瓦片信息
     * @throws StoreTileFailedException
     */

    @Override
    public void storeTiles(TileInfo<?>[] tileInfos) throws StoreTileFailedException {
        checkParameter(tileInfos, "tiles");
        checkInited();
        // Tiles are stored in array order and the loop stops at the first failure, leaving earlier
        // tiles already written. A null element throws IllegalArgumentException from storeTile.
        for (TileInfo<?> tile : tileInfos) {
            storeTile(tile);
        }
    }

    /**
     * Has nothing to do because putTile writes each tile into the tileset as soon as it is stored.
     */
    @Override
    public void commit() {
        //nothing to do
    }

    /**
     * 查找指定的版本信息，如果不存在返回null
     */

    protected TileVersion findTileVersion(String versionName) {
        // Returns the first version whose name equals the given one exactly; the caller passes a
        // non-empty name.
        List<TileVersion> versions = getTileset().getVersions();
        for (TileVersion version : versions) {
            if (version.name.equals(versionName)) {
                return version;
            }
        }
        return null;
    }

    /**
     * 获取瓦片集描述信息
     */

    @Override
    public TilesetDesc getTilesetDesc() {
        // Returns null until init has found a tileset.
        if (tileset != null) {
            return tileset.getTilesetDesc();
        }
        return null;
    }

    protected void setTileset(Tileset<?, ?> tileset) {
        this.tileset = tileset;
    }

    @Override
    public void dispose() {
        // Undoes the two registrations made by init; a store whose init never reached the
        // container does nothing here.
        if (tileSource != null) {
            tileSourceContainer.remove(tileSource, this);
            tileSource.removeAvailableListener(availableListener);
        }
    }

    @Override
    public String createNewVersion(String parentVersion, String description, VersionUpdate versionUpdate) {
        checkInited();
        // The tileset generates the new version and its name, and that name is returned for later
        // appends.
        TileVersion version = tileset.createTileVersion(description, parentVersion, versionUpdate);
        return version.name;
    }

    public boolean inited() {
        return inited.get();
    }

    /**
     * 最新底图版本
     *
     * @return
     */
    @Override
    public String getLastTileVersion() {
        checkInited();
        String version = null;
        if (null == tileset) {
            return version;
        }

        List<TileVersion> tileVersions = tileset.getVersions();
        // A null list means the tileset type has no versioning, which is logged and answered with
        // null; an empty list also yields null.
        if(tileVersions == null){
            logger.warn("tileversion is not supported by " + tileset.getClass().getCanonicalName());
            return null;
        }

        // The last element of the list is treated as the newest version.
        TileVersion lastTileVersion = tileVersions.size() > 0 ? tileVersions.get(tileVersions.size() - 1) : null;
        if(lastTileVersion != null){
            version = lastTileVersion.name;
        }
        return version;
    }

    void checkParameter(Object parameter, String parameterName) {
        if (parameter == null) {
            throw new IllegalArgumentException("param " + parameterName + " null");
        }
    }

    void checkInited() {
        if (!inited()) {
            throw new IllegalStateException("tileStore not initialized");
        }
    }

    /**
     * Converts the tile-source failure into the store's own checked exception, keeping it as the
     * cause.
     */
    void putTile(TileInfo<?> tile) throws StoreTileFailedException {
        try {
            TileStoragesUtil.putTile(tileset, tile);
        } catch (PutTileFailedException e) {
            throw new StoreTileFailedException(e);
        }
    }

    /**
     * Needs tileSource to be set, so it can only be used after init has obtained a source; a
     * source without TileSourceInfo throws IllegalStateException.
     */
    protected boolean isUserDefinedProvider() {
        if (tileSource.getTileSourceInfo() != null) {
            return tileSource.getTileSourceInfo().getType() == TileSourceType.UserDefined;
        } else {
            throw new IllegalStateException("tilesource null");
        }
    }

    class Listener implements RemoteTileSourceAvailableListener {
        @Override
        public void onAvailableStateChanged(boolean lastState, boolean availble) {
            // Acts only on an unavailable-to-available transition. It passes false so no tileset
            // is created here, and if the tileset is gone the field becomes null.
            if (!lastState && availble) {
                tileset = tileSource.getTileset(metaData, false);
            }
        }
    }
}
