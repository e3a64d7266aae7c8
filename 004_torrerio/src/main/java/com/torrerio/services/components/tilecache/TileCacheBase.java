/*
 * Base for tile caches that keeps one TileSource obtained from a container shared by all
 * instances, plus the info used to open it. init connects once and then sets an AtomicBoolean;
 * later calls return true without reconnecting. clear and getTilesetInfos call insureInited first,
 * so they throw until a connection has succeeded. getTilesetInfos selects tilesets whose
 * MapMetaData names the given map, and clear empties the given region in each of them. dispose
 * hands the source back to the container.
 */
package com.torrerio.services.components.tilecache;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSource;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.cal10n.LocLogger;

/**
 * <p>
 * 瓦片缓存基类
 * <p>
 *
 */
public class TileCacheBase<T extends TileSourceInfo> {

    /**
     * Static, so every cache instance takes sources from, and returns them to, the same container.
     */
    static final TileSourceContainer tileSourceContainer = TileSourceContainer.getInstance();
    static final ResourceManager resourceManager = new ResourceManager("resource.TileCache");
    static final LocLogger logger = LogUtil.getLocLogger(TileCacheBase.class, resourceManager);

    protected TileSource<T> tilesource;
    protected T tilesourceInfo;
    /**
     * Set only after a source was obtained; a failed init leaves it false, so a later call can try
     * to connect again.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public boolean init(T tilesourceInfo) {
        if(tilesourceInfo==null){
            throw new IllegalArgumentException();
        }
        // Once initialized, a new argument is ignored and the first source is kept.
        if (initialized.get()) {
            return true;
        }
        TileSource tileSource = connectTileSource(tilesourceInfo);
        if (tileSource == null) {
            logger.debug("fail open tilesource " + tilesourceInfo.toString());
            return false;
        }
        this.tilesource = tileSource;
        this.tilesourceInfo = tilesourceInfo;
        initialized.set(true);
        return true;
    }

    /**
     * 连接tilesource
     *
     * @param tilesourceInfo
     * @return
     */
    protected TileSource<T> connectTileSource(T tilesourceInfo) {
        // Passes this along with the info; dispose passes the same this when removing the source.
        return tileSourceContainer.get(tilesourceInfo, this);
    }

    protected void insureInited(){
        if(!initialized.get()){
            throw new IllegalArgumentException("DefaultTileCache is  not initialized");
        }
    }

    public void dispose() {
        if (null != tilesource) {
            tileSourceContainer.remove(tilesource, this);
        }
    }

    /**
     * 清空指定的缓存
     *
     * @param mapName 要清理的地图名称
     * @param region  指定的范围
     */
    public void clear(String mapName, Rectangle2D region) {
        insureInited();
        // An initialized cache whose source has disconnected clears nothing and returns silently.
        if (!isAvailable()) {
            return;
        }
        TilesetInfo[] infos = getTilesetInfos(mapName);
        if (null == infos) {
            return;
        }
        for (TilesetInfo info : infos) {
            // Each info came from an existing tileset, so the lookup uses create set to false.
            tilesource.getTileset(info.metaData, false).clear(region);
        }
    }

    /**
     * 获取缓存组信息
     *
     * @param mapName
     * @return
     */
    public TilesetInfo[] getTilesetInfos(final String mapName) {
        insureInited();
        if (!isAvailable()) {
            // Returns null both when the source is unavailable and when it reports no tilesets,
            // but an empty array when tilesets exist and none match.
            return null;
        }
        Tileset[] tilesets = tilesource.getTilesets();
        if (tilesets == null) {
            return null;
        }
        final List<TilesetInfo> infos = new ArrayList<>();
        IterableUtil.iterate(tilesets, new IterableUtil.Visitor<Tileset>() {
            @Override
            public boolean visit(Tileset ts) {
                MetaData metaData = ts.getMetaData();
                List<TileVersion> versions = ts.getVersions();
                if (metaData == null || !(metaData instanceof MapMetaData) || ((MapMetaData) metaData).mapName == null
                        || !((MapMetaData) metaData).mapName.equals(mapName)) {
                    return false;
                }
                TilesetInfo info = new TilesetInfo(ts.getName(), metaData, versions);
                infos.add(info);
                return false;
            }
        });

        return infos.toArray(new TilesetInfo[infos.size()]);
    }

    public boolean isAvailable(){
        // False when init never set a source; otherwise whatever the source reports as its
        // connection state.
        return  null!=tilesource?tilesource.isConnected():false;
    }
}
