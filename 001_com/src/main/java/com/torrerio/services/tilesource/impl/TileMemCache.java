package com.torrerio.services.tilesource.impl;

import com.torrerio.services.tilesource.Tile;

/**
 * 
 * Description 基于LRU算法的Tile缓存，缓存以Tile为键值，T为缓存值的键值对
 *
 */
public class TileMemCache<T> {
    
    private LRUCache<Tile, T> cache;
    
    public Boolean onOff = true;
    
    /**
     * 使用给定的容量构造一个LRU缓存池。
     * @param MaxEntries 缓存容量
     */
    public TileMemCache(int MaxEntries){
        // Capacity is passed straight to LRUCache; eviction of the least recently used entry is
        // left to that class.
        cache = new LRUCache<Tile, T>(MaxEntries);
    }
    /**
     * 清空该缓存
     */
    public void clear() {
        // When onOff is false every operation is a no-op, so clear does not empty entries added
        // while it was on.
        if(onOff == false){
            return;
        }
        cache.clear();
    }

    /**
     * 向缓存中写入Tile的元信息
     * @param tile Tile
     * @param tileData tile信息
     */
    public void put(Tile tile, T tileData) {
        if(onOff == false){
            return;
        }
        // Null values are dropped here, so a null from get always means a miss or a disabled
        // cache, never a stored null.
        if(null == tileData){
            return; // 某些情况下tileData 会为null 过滤掉
        }
        cache.put(tile, tileData);
    }

    /**
     * 根据缓存的KEY获取缓存值
     * @param tile Tile
     * @return 缓存值，缓存关闭或不存在时为 null
     */
    public T get(Tile tile) {
        if(onOff == false){
            return null;
        }
        
        return cache.get(tile);
    }

}
