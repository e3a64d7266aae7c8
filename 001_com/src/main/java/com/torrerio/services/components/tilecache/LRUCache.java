package com.torrerio.services.components.tilecache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * <p>
 * 标题: LRUCache 类
 * </p>
 * <p>
 * 描述: 此类封装了基本的LRU缓存功能。它使用<code>LinkedHashMap</code>作为缓存的存储空间；它使用了<code>removeEldestEntry</code>作为LRU的主要判断逻辑；
 * 方法<code>put</code><code>get</code>方法使用了<code>synchronized</code>关键字，目的是保证多线程时操作缓存空间的安全。
 * 
 * @param <K>
 *            缓存中值对应的键
 * @param <V>
 *            缓存值的类型
 */
public class LRUCache<K, V> {

    // 缓存容量
    private int capacity;

    // 负载因子。
    private static final float loadFactor = 0.75f;

    // 使用LinkedHashMap作为缓存空间。
    private Map<K, V> map;

    /**
     * 构造一个LRU缓存
     * 
     * @param capacity
     *            缓存容量
     */
    public LRUCache(int capacity) {
        // A capacity of zero or less leaves the map empty after every put, because the eldest
        // entry is evicted at once.
        this.capacity = capacity;
        // 按负载因子计算LinkedHashMap的初始容量，使缓存装满时也不需要扩容。
        int hashCapacity = (int) Math.ceil(capacity / loadFactor) + 1;

        // The true access-order flag makes get move an entry to the tail, so the head is always
        // the least recently used one.
        map = new LinkedHashMap<K, V>(hashCapacity, loadFactor, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest) {
                // Runs after each insertion; since a put adds at most one entry, removing the
                // single eldest keeps size at or below capacity.
                return size() > LRUCache.this.capacity;
            }
        };
    }

    /**
     * 获取键对应的值
     * 
     * @param key
     *            键
     * @return V 如找到，取出值返回，否则返回null
     */
    public synchronized V get(K key) {
        return map.get(key);
    }

    /**
     * 存储一对映射关系到缓存中
     * 
     * @param key
     *            存储的值对应的键
     * @param value
     *            要存储的值
     */
    public synchronized void put(K key, V value) {
        map.put(key, value);
    }

    /**
     * 清空缓存
     */
    public synchronized void clear() {
        map.clear();
    }

    /**
     * 获取当前缓存中存储的元素数量
     * 
     * @return 缓存中元素的数量
     */
    public synchronized int usedEntries() {
        return map.size();
    }

    /**
     * 获取缓存中所有的Entries(key,value)对
     * @return 缓存中所有条目的副本
     */
    public synchronized Collection<Map.Entry<K, V>> getAll() {
    	// 返回副本，调用方遍历时不受缓存后续变化影响
    	return new ArrayList<Map.Entry<K, V>>(map.entrySet());
    }
}
