package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.Tileset;

import java.util.Map;

/**
 * 基于MongoDB的瓦片数据集读取器
 */
public interface MongoDBTilesetReader {
    /**
     * 获取所有MongoDB的数据集
     */
    public Map<String, Tileset<?, ?>> getTilesets();

}
