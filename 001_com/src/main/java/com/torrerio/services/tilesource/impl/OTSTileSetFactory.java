/*
 * Creates OTS tilesets, each one an OTSImageTileSet whatever the tile type; newInstanceAndInit
 * also writes the initial metadata and throws if that fails.
 */
package com.torrerio.services.tilesource.impl;

import com.aliyun.openservices.ots.OTSClient;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.Tileset;

/**
 * 根据 OTS 客户端创建金字塔切片集工厂类。
 */
public class OTSTileSetFactory {

    /**
     * 根据表名和瓦片类型创建切片集 Tileset
     * 
     * @param tilesetName  切片集名称
     * @param tiletype     瓦片图类型
     * @param client       OTS 客户端
     */
    public static Tileset newInstance(String tilesetName, TileType tiletype, OTSClient client) {
        // A null type falls back to Image, and the switch has only a default branch, so every type
        // builds an OTSImageTileSet, whose constructor also makes sure the table exists.
        if (tiletype == null) {
            tiletype = TileType.Image;
        }
        switch (tiletype) {
            default: {
                return new OTSImageTileSet(tilesetName, client);
            }
        }
    }

    /**
     * 根据表名和元数据信息创建并初始化切片集。
     * @param tilesetName 切片集名称。
     * @param metaData 元数据
     * @param client OTS 客户端
     */
    public static Tileset newInstanceAndInit(String tilesetName,
                                             MetaData metaData, OTSClient client) {
        boolean initFlag = false;
        OTSImageTileSet tileSet = null;
        // Only ImageMetaData is accepted; any other type, or init returning false, ends in
        // IllegalArgumentException.
        if (metaData instanceof ImageMetaData) {
            tileSet = factory.newInstance(tilesetName, client);
            initFlag = tileSet.init((ImageMetaData) metaData);
        }
        if (!initFlag) {
            throw new IllegalArgumentException("Init failed!");
        }
        return tileSet;
    }

    /**
     * Only newInstanceAndInit uses this creator, and same-package code can replace it through
     * setOTSImageTilesetFactory; newInstance always constructs directly.
     */
    private static OTSImageTileSetFactory factory = new OTSImageTileSetFactory() {

        @Override
        public OTSImageTileSet newInstance(String tilesetName, OTSClient client) {
            return new OTSImageTileSet(tilesetName, client);
        }
    };

    interface OTSImageTileSetFactory {
        OTSImageTileSet newInstance(String tilesetName, OTSClient client);
    }

    protected static void setOTSImageTilesetFactory(OTSImageTileSetFactory imageTilesetFactory) {
        factory = imageTilesetFactory;
    }
}
