/*
 * Tracks cache-entry markers in a shared map and sets a marker's expired flag when the map
 * provider reports a cleared region or a temporary layer changes. addItem registers a marker under
 * a counter key. notifyCacheCleared and expireByTmpLayer walk the map and set the flag on the
 * markers that match. A marker's notifyCacheRemoved takes it back out through removeItem. Callers
 * poll isCacheExpired, and an expired marker stays in the map until it is removed or bulk-cleared.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.ServerCacheSupport;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.event.CacheClearedListener;
import com.torrerio.services.util.MapVisitUtils;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

class MapProviderCacheClearedListenerImpl implements CacheClearedListener {
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = loggerFactory.getLocLogger(MapProviderCacheClearedListenerImpl.class);
    private static final int maxCachedItems = 40000;
    private static final long clearCheckIntervalMillis = 60000;
    /**
     * Time of the last bulk clear; addItem compares against it, and it moves only when clearAll
     * actually runs.
     */
    private long lastClearTime = System.currentTimeMillis();
    /**
     * Keyed by the counter value each marker carries, so removeItem can find the entry again.
     */
    private Map<Integer, ExpiredByClearCacheImpl> expiredItems = new ConcurrentHashMap<Integer, ExpiredByClearCacheImpl>();
    /**
     * Starts at zero and is pre-incremented, so the first key handed out is 1.
     */
    private final AtomicInteger nextKey = new AtomicInteger();

    @Override
    public void notifyCacheCleared(final String mapName, final Rectangle2D clearedBounds) {
        MapVisitUtils.Visitor<Integer, ExpiredByClearCacheImpl> visitor = new MapVisitUtils.Visitor<Integer, ExpiredByClearCacheImpl>() {
            @Override
            public boolean visit(Integer integer, ExpiredByClearCacheImpl expiredByClearCache) {
                if (matchesName(expiredByClearCache, mapName, clearedBounds)) {
                    expiredByClearCache.expire();
                }
                return true;
            }

            private boolean matchesName(ExpiredByClearCacheImpl item, String mapName, Rectangle2D b) {
                return mapName.equalsIgnoreCase(item.mapName) && intersects(item.bounds, b);
            }

            private boolean intersects(Rectangle2D bound1, Rectangle2D bound2) {
                // Overlap means an intersection or containment either way, e.g. a small cleared
                // tile lying wholly inside a marker's bounds still matches.
                return Rectangle2D.isIntersected(bound1, bound2) || bound1.contains(bound2) || bound2.contains(bound1);
            }
        };
        MapVisitUtils.visit(this.expiredItems, visitor);
    }

    /**
     * Only markers of the temporary-layer subtype are checked, and the layer id must match
     * exactly, case included.
     */
    void expireByTmpLayer(final String layerId) {
        MapVisitUtils.Visitor<Integer, ExpiredByClearCacheImpl> visitor = new MapVisitUtils.Visitor<Integer, ExpiredByClearCacheImpl>() {

            @Override
            public boolean visit(Integer integer, ExpiredByClearCacheImpl expiredByClearCache) {
                if (expiredByClearCache instanceof ExpiredByTmpLayerImpl) {
                    ExpiredByTmpLayerImpl expired = (ExpiredByTmpLayerImpl) expiredByClearCache;
                    if (matchesLayerId(expired, layerId)) {
                        expired.expire();
                    }
                }
                return true;
            }

            private boolean matchesLayerId(ExpiredByTmpLayerImpl item, String layerId) {
                return layerId.equals(item.layerId);
            }
        };
        MapVisitUtils.visit(this.expiredItems, visitor);
    }

    private void removeItem(ExpiredByClearCacheImpl item) {
        Integer key = item.key;
        ExpiredByClearCacheImpl removed = this.expiredItems.remove(item.key);
        // A key with no entry is not treated as an error; it is only logged as returning null.
        logger.debug("remove " + key.intValue() + (removed == null ? " returns null." : " succeed"));
        if (logger.isDebugEnabled()) {
            logger.debug("count of cached item:" + expiredItems.size());
        }
    }


    void addItem(ExpiredByClearCacheImpl item) {
        // -1 means the size has not been read yet; it is read here only when debug logging is on,
        // otherwise only if the interval check below needs it.
        int itemCount = -1;
        {
            if (logger.isDebugEnabled()) {
                itemCount = this.expiredItems.size();
                logger.debug("count of cached items:" + itemCount);
            }


            long currentTimeMillis = System.currentTimeMillis();
            if (System.currentTimeMillis() - this.lastClearTime > clearCheckIntervalMillis) {
                // check whether the items need to be cleared everytime the checkintervalms has passed
                if (itemCount == -1) {
                    itemCount = this.expiredItems.size();
                }
                // Example: more than 60000 ms since the last clear with 40001 entries clears
                // everything first; with exactly 40000 nothing is cleared and lastClearTime stays
                // put, so the check repeats on every later add.
                if (itemCount > maxCachedItems) {
                    this.lastClearTime = currentTimeMillis;
                    clearAll();
                }
            }
            // Keys come from a per-listener counter, set before the put so that removeItem can
            // later find the entry by the same key; adding the same item again keeps its key.
            if (item.key == null) {
                item.key = nextKey.incrementAndGet();
            }
            // The put comes after any bulk clear, so the new marker is not swept away by it.
            this.expiredItems.put(item.key, item);
            logger.debug("putting item into cache takes " + (System.currentTimeMillis() - currentTimeMillis));
        }
    }

    private void clearAll() {
        logger.debug("count of cached items is greater than 40000, clear all items.");
        Iterator<Map.Entry<Integer, ExpiredByClearCacheImpl>> iter = this.expiredItems.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, ExpiredByClearCacheImpl> entry = iter.next();
            ExpiredByClearCacheImpl item = entry.getValue();
            // Each marker is expired before its entry goes, so code still holding a marker sees it
            // as expired although the map no longer holds it.
            item.expire();
            iter.remove();
        }
    }

    /**
     * Marker held by a cache entry: an expired flag plus the key, map name and bounds used to find
     * it.
     */
    static class ExpiredByClearCacheImpl implements ServerCacheSupport {

        private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
        private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
        static LocLogger logger = loggerFactory.getLocLogger(ExpiredByClearCacheImpl.class);
        private static final long serialVersionUID = -7816367070424365473L;
        /**
         * AtomicBoolean makes a flag set by a visiting thread visible to threads polling
         * isCacheExpired.
         */
        private AtomicBoolean isExpired = new AtomicBoolean(false);
        private Integer key;
        String mapName;     // used to check whether the item is in the list that should be cleared when receiving notification of cache cleared from map provider.
        Rectangle2D bounds; // used to check whether the item is in the list that should be cleared when receiving notification of cache cleared from map provider.

        public boolean isCacheExpired() {
            return isExpired.get();
        }

        public void notifyCacheRemoved() {
            // Removal is by this marker's key, so it finds the entry only after addItem has
            // assigned one.
            ImageResourceBase.cacheClearedListener.removeItem(this);
        }

        void expire() {
            logger.debug(System.identityHashCode(this) + " " + mapName + " " + bounds.toString() + " expired");
            // Expiry is one-way, since nothing here resets the flag, so a second call changes
            // nothing.
            isExpired.set(true);
        }
    }

    /**
     * Besides its layer id, it is still matched by map name and bounds in notifyCacheCleared like
     * any other marker.
     */
    static class ExpiredByTmpLayerImpl extends ExpiredByClearCacheImpl {
        private static final long serialVersionUID = -1651508139435136035L;
        String layerId;     // used to expire the item when the temporary layer with this id changes.

        ExpiredByTmpLayerImpl(String layerId) {
            this.layerId = layerId;
        }

        @Override
        void expire() {
            // The base call sets the flag; this override only adds a log line naming the layer.
            super.expire();
            logger.debug(System.identityHashCode(this) + " " + this.layerId + " expired");
        }
    }
}
