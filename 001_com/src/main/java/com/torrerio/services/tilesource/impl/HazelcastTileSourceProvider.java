/*
 * Lists, opens and creates tilesets kept in one Hazelcast cluster shared by its members. A single
 * static cluster instance and a map of tileset ids are created lazily on first need. getTilesets
 * turns each id in that map into a HazelcastTileset, and getTileset strips the name prefix to get
 * an id. doCreateTileset builds a tileset, stores its image metadata and records its id.
 * Connecting, disconnecting and refreshing do no work.
 */
package com.torrerio.services.tilesource.impl;

import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.Tileset;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 基于Hazelcast实现的瓦片源.
 *
 * <p>
 * 通过使用Hazelcast分布式集群共享的InMemory数据格，使得集群内的所有iServer均能访问到同样的瓦片数据.
 *
 * <p>
 * 每个瓦片集包含两类数据:
 * <ul>
 * <li>瓦片集MetaData, 例如保存着瓦片集CRS等，来自{@link MetaData}. 数据保存到map {@code iserver_tile_tileset_metadatas}</li>
 * <li>每一个瓦片的 ImageData. 数据保存到 map = {@code iserver_tile_blobs_} + tilesetId</li>
 * </ul>
 *
 * <p>并且瓦片集列表保存到 {@link #TILESETS_MAP_NAME}.</p>
 */
public class HazelcastTileSourceProvider extends AbstractTileSourceProvider<TileSourceInfo> {

    private static final String TILESETS_MAP_NAME = "iserver_tile_tilesets";

    private static HazelcastInstance hazelcastInstance;

    private static IMap<String, String> tilesetMap;

    /**
     * 获取当前iServer的Hazelcast集群实例。
     * 如果当前没有实例，会自动创建并加入到集群中。
     */
    public static HazelcastInstance getHazelcast() {
        // A non-null tilesetMap marks initialization, so this unlocked check skips the lock once
        // it is set; initialize repeats the check under the lock so that racing callers create
        // only one instance.
        if(tilesetMap == null) {
            initialize();
        }

        return hazelcastInstance;
    }

    /**
     * 初始化Hazelcast集群实例, synchronized 确保只会创建唯一实例.
     */
    static synchronized void initialize() {
        if (tilesetMap == null) {
            hazelcastInstance = Hazelcast.newHazelcastInstance();
            tilesetMap = hazelcastInstance.getMap(TILESETS_MAP_NAME);
        }
    }

    @Override
    public Tileset[] getTilesets() {
        // Called only for its side effect of making sure tilesetMap exists before keySet is read.
        getHazelcast();
        Set<String> tilesetIds = tilesetMap.keySet();

        if (tilesetIds.size() == 0) {
            return new Tileset[0];
        }

        List<Tileset> tilesets = new ArrayList<Tileset>();
        for (String id : tilesetIds) {
            tilesets.add(new HazelcastTileset(id));
        }
        return tilesets.toArray(new Tileset[tilesets.size()]);
    }

    @Override
    public void refresh() {
    }

    /**
     * <p>去掉{@code tilesetName}的名称前缀得到tilesetId, 并返回对应的瓦片集; 名称为null或空时返回NULL.
     * </p>
     */
    @Override
    public Tileset getTileset(String tilesetName) {
        if (tilesetName != null && tilesetName.length() > 0) {
            // replace removes every occurrence of the prefix, so "hazelcast_tileset_roads" gives
            // the id "roads"; the id is not checked against tilesetMap, so an unlisted id still
            // yields a tileset object.
            String tilesetId = tilesetName.replace(HazelcastTileset.NAME_PREFIX, "");
            return new HazelcastTileset(tilesetId);
        }
        return null;
    }

    @Override
    public boolean doConnect(TileSourceInfo tileSourceInfo) {
        return true;
    }

    /**
     * <p>
     * 创建一个新的瓦片集. 唯一标识这个新瓦片集的 {@code tilesetId} 来源于 {@code metaData}.
     * </p>
     * @return a new ImageTileset, 不会返回NULL.
     */
    @Override
    public Tileset doCreateTileset(MetaData metaData) {
        final String tilesetId = metaData.getTilesetId();
        // Building the first HazelcastTileset loads that class, whose static field calls
        // getHazelcast, so tilesetMap is initialized before the id is put into it below.
        HazelcastTileset tileset = new HazelcastTileset(tilesetId);

        // Only ImageMetaData is stored, and setMetaData also writes it as JSON to the shared
        // metadata map; any other MetaData subtype leaves the tileset without metadata, although
        // its id is still listed.
        if (metaData instanceof ImageMetaData) {
            tileset.setMetaData((ImageMetaData) metaData);
        }

        // 创建后，把tilesetId放入 "tilesetMap", 供getTilesets()列出
        tilesetMap.put(tilesetId, tilesetId);

        return tileset;
    }

    @Override
    protected boolean doDisConnect() {
        return true;
    }

    @Override
    void validateMetaData(MetaData metaData) {
        super.validateMetaData(metaData);

        ImageMetaData imageMetaData = (ImageMetaData) metaData;
        if (imageMetaData == null) {
            throw new IllegalArgumentException("must be ImageMetaData");
        }

        // Beyond the superclass checks, a tile format is required.
        if (imageMetaData.tileFormat == null) {
            throw new IllegalArgumentException("metaData tileFormat null");
        }
    }
}
