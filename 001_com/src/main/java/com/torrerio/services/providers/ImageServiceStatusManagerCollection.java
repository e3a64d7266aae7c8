/*
 * Holds ImageServiceStatusManager objects both in insertion order and grouped by map name, and
 * keeps a separate atomic count of active slots that is limited by capacity. The add, remove and
 * clear methods are synchronized and update the list and the per-name lists together;
 * tryAcquireSlot and releaseSlot touch only the counter.
 */
package com.torrerio.services.providers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections.CollectionUtils;

/**
 * 地图解析结果管理集合类
 */
class ImageServiceStatusManagerCollection {
    private List<ImageServiceStatusManager> managers = new ArrayList<>(64);
    private Map<String,List<ImageServiceStatusManager>> managersByMapName  = new HashMap<>();
    private AtomicInteger activeCount = new AtomicInteger(0);
    private int capacity =  1 ;

    void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Every manager is closed and disposed, and the slot count is reset to zero even if callers
     * still hold slots.
     */
    synchronized void clear(){
        managers.forEach(manager -> {
            manager.close();
            manager.dispose();
        });
        managers.clear();
        managersByMapName.clear();
        activeCount.set(0);
    }

    synchronized ImageServiceStatusManager removeLast(){
        // Removes the most recently added manager, and an empty list throws
        // IndexOutOfBoundsException; the removed manager is not closed here, so the caller owns
        // it.
        int index = managers.size() - 1;
        ImageServiceStatusManager imageServiceStatusManager = managers.remove(index);
        managersByMapName.get(imageServiceStatusManager.getMapName())
                .remove(imageServiceStatusManager);
        return imageServiceStatusManager;
    }

    synchronized ImageServiceStatusManager removeByMapName(String mapName){
        List<ImageServiceStatusManager> imageServiceStatusManagers = managersByMapName.get(mapName);
        if (CollectionUtils.isEmpty(imageServiceStatusManagers)){
            return null;
        }
        // Takes the oldest manager stored under this name, or returns null when there is none.
        ImageServiceStatusManager serviceStatusManager = imageServiceStatusManagers.remove(0);
        managers.remove(serviceStatusManager);
        return serviceStatusManager;
    }

    synchronized boolean addManager(ImageServiceStatusManager manager){
        // An add is refused only once more than capacity managers are stored, so with capacity 1
        // the adds at sizes 0 and 1 both succeed.
        if (managers.size() > capacity){
            return false;
        }
        managers.add(manager);
        List<ImageServiceStatusManager> imageServiceStatusManagers = managersByMapName.computeIfAbsent(manager.getMapName()
                , k -> new LinkedList<>());
        imageServiceStatusManagers.add(manager);
        return true;
    }

    boolean tryAcquireSlot(){
        // The counter rises even when false is returned, so every call needs a matching
        // releaseSlot; with capacity 1, two calls return true and then false and leave the count
        // at 2.
        return activeCount.getAndIncrement() < capacity;
    }

    void releaseSlot(){
        activeCount.decrementAndGet();
    }


}
