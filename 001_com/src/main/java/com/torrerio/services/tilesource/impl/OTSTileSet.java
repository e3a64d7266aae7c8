/*
 * Contract for OTS tilesets with byte-array tiles: build metadata from string field values, list
 * those field names, and initialise with metadata.
 */
package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.Tileset;

import java.util.Map;

public interface OTSTileSet<T extends MetaData, V extends TileInfo<byte[]>> extends Tileset<T,V> {
    /**
     * 创建新的 MetaData 并进行初始化设置
     * */
    public void createAndSetMetaData(Map<String,String> map);
    
    /**
     * 切片集初始化
     * */
    public boolean init(T metaData);
    
    /**
     * metaData 元数据信息字段
     * */
    public String[] getMetaDataFieldName();
}
