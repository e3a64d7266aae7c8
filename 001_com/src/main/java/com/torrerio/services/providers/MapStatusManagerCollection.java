/*
 * Holds idle MapStatusManagers for reuse, both in one list in offer order and in per-map-name
 * lists, with every list change under synchronized methods. An atomic counter tracks live
 * managers, idle plus handed out, against capacity. MapPool raises it through tryAcquire when it
 * creates a manager and lowers it through release when one is disposed. takeByMapName, takeLast
 * and offer move managers between idle and in use without touching the count.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class MapStatusManagerCollection {

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    static LocLogger logger = loggerFactory.getLocLogger(MapStatusManagerCollection.class);

    /**
     * The most recently offered manager is last, so takeLast evicts it first.
     */
    private List<MapStatusManager> managers = new ArrayList<>(64);
    private Map<String, List<MapStatusManager>> managersByMapName = new HashMap<>();
    /**
     * This counts live managers, not idle ones.
     */
    private AtomicInteger usageCount = new AtomicInteger(0);
    private int capacity = 1;

    private long destroyWaitMillis = 5 * 60 * 1000; // 300000 millis

    void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    synchronized void disposeAll() {
        managers.forEach(m -> {
            m.close();
            m.dispose();
        });
        managers.clear();
        managersByMapName.clear();
        usageCount.set(0);
    }

    void destroyWhenNoUsing() {
        long t1 = System.currentTimeMillis();
        // usageCount minus the idle count is the number of managers still handed out. The loop
        // polls every 50 ms for at most destroyWaitMillis, then disposes regardless; an interrupt
        // is logged and the wait continues.
        while (usageCount.get() - managers.size() > 0 && (System.currentTimeMillis() - t1) < this.destroyWaitMillis) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                logger.info("InterruptedException in MapStatusManagerCollection.destroyWhenNoUsing.", e);
            }
        }
        this.disposeAll();
    }

    synchronized MapStatusManager takeLast() {
        // The caller must make sure at least one idle manager exists.
        int last = managers.size() - 1;

        MapStatusManager manager = managers.remove(last);
        managersByMapName.get(manager.getMapName()).remove(manager);
        return manager;
    }

    synchronized MapStatusManager takeByMapName(String name) {
        List<MapStatusManager> managers = managersByMapName.get(name);
        if (CollectionUtils.isEmpty(managers)) {
            return null;
        }
        MapStatusManager manager = managers.remove(0);
        this.managers.remove(manager);
        return manager;
    }

    synchronized boolean offer(MapStatusManager manager) {
        // Once the idle list exceeds capacity the manager is refused, and the caller then disposes
        // it.
        if (managers.size() > capacity) {
            return false;
        }

        managers.add(manager);
        List<MapStatusManager> managers = managersByMapName.get(manager.getMapName());
        if (managers == null) {
            managers = new LinkedList<MapStatusManager>();
            managersByMapName.put(manager.getMapName(), managers);
        }
        managers.add(manager);
        return true;
    }

    boolean tryAcquire() {
        // The counter increments even when the result is false, so a false result must be followed
        // by release.
        return usageCount.getAndIncrement() < capacity;
    }

    void release() {
        usageCount.decrementAndGet();
    }

}
