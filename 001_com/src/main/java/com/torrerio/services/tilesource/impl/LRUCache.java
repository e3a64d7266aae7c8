/*
 * Bounded cache built on an access-ordered LinkedHashMap, whose removeEldestEntry evicts the least
 * recently read or written entry once size exceeds capacity. Every method is synchronized on the
 * cache, including get, because in access order a read also reorders the map.
 */
package com.torrerio.services.tilesource.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实现LRU 算法的缓存类
 * 
 * 丢弃元素的标准是：最近最少被使用过的
 */
public class LRUCache<K,V> {
    
    private static final float LOAD_FACTOR = 0.75f;
    private Map<K,V> map;
    private int capacity ; 
    
    public LRUCache(final int cacheSize){
        // The initial map capacity is sized so that the load factor does not trigger a resize
        // before eviction: a capacity of 100 gives ceil(133.33) + 1 = 135.
        this.capacity = cacheSize;
        //按负载因子计算初始容量
        int oldCapacity = (int)Math.ceil(cacheSize / (double) LOAD_FACTOR) + 1;
        //该map按访问顺序排列，从最久未访问到最近访问
        map = new LinkedHashMap<K, V>(oldCapacity, LOAD_FACTOR, true){
            private static final long serialVersionUID = 1L;
            
            //数量超过容量时移除最久未使用的条目
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest){
                return size() > capacity;
            }
        };
    }

    public synchronized V get(K key){
        return map.get(key);
    }
    
    public synchronized void put(K key,V value){
        map.put(key, value);
    }
    
    public synchronized Collection<Map.Entry<K, V>> getAll(){
        return new ArrayList<Map.Entry<K, V>>(map.entrySet());
    }
    
    public synchronized int usedEntries(){
        return map.size();
    }
    
    public synchronized void clear(){
        map.clear();
    }
}
