package com.torrerio.services.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most a given number of entries: putting one more drops the entry that was
 * put first (the open-file and tile caches of the cache readers and the cluster monitor's check
 * items use it).
 */
public class QueuedHashMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1L;

    private final int capacity;

    public QueuedHashMap(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Called after every put. With insertion order, the eldest entry is the one put first, and
     * putting an existing key again keeps its place. A capacity of 0 removes each entry as soon as
     * it is put.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > capacity;
    }

    /**
     * Takes out the entry put first and returns its value; null when the map is empty.
     */
    public V poll() {
        // Insertion order, so this is the same entry removeEldestEntry would drop.
        Iterator<Map.Entry<K, V>> iterator = entrySet().iterator();
        if (!iterator.hasNext()) {
            return null;
        }
        V value = iterator.next().getValue();
        iterator.remove();
        return value;
    }
}
