/*
 * Limits and reuses Map objects opened on one Workspace. getMap takes a permit from a
 * ConcurrentCountLimiter sized by setSize, then obtainManager draws a MapStatusManager from either
 * the by-bounds or the plain MapStatusManagerCollection. It prefers an idle manager already on the
 * same map name. Failing that, it opens a new Map while the collection is under capacity, and
 * otherwise it reopens the last idle manager on the requested map. release hands the manager back
 * to its collection, disposing it if refused, and always returns the permit. setSize must run
 * before getMap or release, since it creates the limiter, and each getMap must be paired with one
 * release.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.util.ResourceManager;

import java.awt.Dimension;
import java.util.Arrays;

class MapPool {

    /**
     * This is both the permit count and the capacity of each collection.
     */
    private int poolSize = 1;

    private Workspace workspace = null;

    /**
     * This stays null until setSize is called.
     */
    private ConcurrentCountLimiter limiter = null;
    private final static long acquireTimeout = 15;

    private ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");

    private MapFactory mapFactory = new DefaultMapFactory();
    private MapStatusManagerFactory statusManagerFactory = new DefaultMapStaturManagerFactory();
    private MapStatusManagerFactory byBoundsStatusManagerFactory = new DefaultByBoundsMapStatusManagerFactory();
    private boolean inflatDisabled;
    private MapStatusManagerCollection statusManagerCollection = new MapStatusManagerCollection();
    private MapStatusManagerCollection byBoundsStatusManagerCollection = new MapStatusManagerCollection();
    /**
     * Zero unless set. Only a positive value replaces the system DPI, and only on newly opened
     * maps.
     */
    private double dpi;

    public MapPool(Workspace workspace) {
        this.workspace = workspace;
    }

    public MapPool(Workspace workspace, double dpi) {
        this(workspace);
        this.dpi = dpi;
    }

    public void setSize(int poolSize) {
        // Zero becomes 1, so setSize(0) still allows one map at a time.
        this.poolSize = poolSize == 0 ? 1 : poolSize;
        this.statusManagerCollection.setCapacity(this.poolSize);
        this.byBoundsStatusManagerCollection.setCapacity(this.poolSize);
        // Each call builds a fresh limiter with poolSize permits and replaces the previous one.
        limiter = new ConcurrentCountLimiter(this.poolSize, acquireTimeout);
    }

    public MapStatusManager getMap(MapParameter defaultMapParameter, boolean isDefaultByBounds) {
        limiter.acquire();
        // On success the permit stays held for release to return. If obtainManager throws, the
        // finally block gives it back at once.
        boolean succeeded = false;
        try {
            MapStatusManagerCollection collection = isDefaultByBounds ? byBoundsStatusManagerCollection : statusManagerCollection;
            MapStatusManagerFactory mapStatusManagerFactory = isDefaultByBounds ? byBoundsStatusManagerFactory : statusManagerFactory;
            MapStatusManager manager = obtainManager(collection, defaultMapParameter, mapStatusManagerFactory);
            succeeded = true;
            return manager;
        } finally {
            if (!succeeded) {
                limiter.release();
            }
        }
    }

    private MapStatusManager obtainManager(MapStatusManagerCollection collection, MapParameter defaultMapParameter, MapStatusManagerFactory mapStatusManagerFactory) {
        // An idle manager already on this map is reused without reopening and without changing the
        // live count.
        MapStatusManager manager = collection.takeByMapName(defaultMapParameter.name);
        if (manager != null) {
            return manager;
        }

        // tryAcquire counts a new live manager, but it increments even when it fails, which is why
        // the else branch calls release first.
        if (collection.tryAcquire()) {
            Map map = mapFactory.newMap();
            // 在open前先设置workspace
            map.setWorkspace(workspace);
            boolean succeeded = false;
            try {
                // A failed open raises IllegalArgumentException with a localised message, and the
                // finally block undoes the count taken by tryAcquire.
                if (!map.open(defaultMapParameter.name)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_INITIALIZE_OPENMAP_FAILD,
                            new Object[0]));
                }
                if (dpi > 0) {
                    map.setUseSystemDPI(false);
                    map.setDPI(dpi);
                }
                // The factory chosen in getMap decides whether a plain or by-bounds manager is
                // built.
                manager = mapStatusManagerFactory.newMapStatusManager(map, defaultMapParameter);
                succeeded = true;
            } finally {
                if (!succeeded) {
                    collection.release();
                }
            }
        } else {
            // This undoes the failed tryAcquire increment. The manager reused below was already
            // counted when it was created.
            collection.release();
            // The most recently offered idle manager, whatever its map name, is evicted and its
            // Map reopened on the requested name.
            manager = collection.takeLast();

            boolean succeeded = false;
            try {
                Map map = manager.getMap();
                if (!map.open(defaultMapParameter.name)) {
                    throw new IllegalArgumentException(resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_INITIALIZE_OPENMAP_FAILD,
                            new Object[0]));
                }
                // Reused maps take image size and DPI from the parameter rather than from the dpi
                // field.
                applyParameters(map, defaultMapParameter);
                succeeded = true;
            } finally {
                // If the reopen fails, the evicted manager leaves the live count and is closed
                // then disposed. dispose sits in a finally block so it runs even if close throws.
                if (!succeeded) {
                    collection.release();
                    try {
                        manager.close();
                    } finally {
                        manager.dispose();
                    }
                }
            }
            // This is only reached after a successful reopen, so the manager's default parameter
            // matches the map it now shows.
            manager.setDefaultMapParameter(defaultMapParameter);
        }

        return manager;
    }

    private void applyParameters(Map map, MapParameter paramsToApply) {
        if (paramsToApply == null || map == null) {
            return;
        }

        if (paramsToApply.viewer != null) {
            // The map's image size is taken from the viewer's width and height.
            map.setImageSize(new Dimension(paramsToApply.viewer.getWidth(), paramsToApply.viewer.getHeight()));
        }

        // DPI changes only when the parameter gives a positive value that differs from the map's
        // current one.
        if (paramsToApply.dpi > 0 && map.getDPI() != paramsToApply.dpi) {
            map.setDPI(paramsToApply.dpi);
        }
    }

    public void release(MapStatusManager manager) {
        if (manager == null) {
            return;
        }
        try {
            // The collection is chosen by runtime type. A manager from a custom by-bounds factory
            // returns to the by-bounds collection only if it is a DefaultByBoundsMapStatusManager.
            MapStatusManagerCollection collection = manager instanceof DefaultByBoundsMapStatusManager ? byBoundsStatusManagerCollection : statusManagerCollection;
            // A refused manager is closed, disposed and removed from the live count. The outer
            // finally returns the permit in every case.
            if (!collection.offer(manager)) {
                try {
                    manager.close();
                    manager.dispose();
                } finally {
                    collection.release();
                }
            }
        } finally {
            limiter.release();
        }
    }

    public interface MapFactory {
        /**
         * 创建Map对象。
         * 
         * @return Map对象。
         */
        Map newMap();
    }

    public void setMapFactor(MapFactory mapFactory) {
        this.mapFactory = mapFactory;
    }

    public void setMapStatusManagerFactory(MapStatusManagerFactory mapStatusManagerFactory) {
        this.statusManagerFactory = mapStatusManagerFactory;
    }

    public void setDefaultViewByBoundsMapStatusManagerFactory(MapStatusManagerFactory mapStatusManagerFactory) {
        this.byBoundsStatusManagerFactory = mapStatusManagerFactory;
    }

    private static class DefaultMapFactory implements MapFactory {
        @Override
        public final Map newMap() {
            return new Map();
        }
    }

    private static class DefaultMapStaturManagerFactory implements MapStatusManagerFactory {
        @Override
        public MapStatusManager newMapStatusManager(Map ugoMapStatus, MapParameter iServerMapStatus) {
            return new MapStatusManager(ugoMapStatus, iServerMapStatus);
        }
    }

    private static class DefaultByBoundsMapStatusManagerFactory implements MapStatusManagerFactory {
        @Override
        public MapStatusManager newMapStatusManager(Map ugoMapStatus, MapParameter iServerMapStatus) {
            return new DefaultByBoundsMapStatusManager(ugoMapStatus, iServerMapStatus);
        }
    }

    public static interface MapStatusManagerFactory {
        MapStatusManager newMapStatusManager(Map ugoMapStatus, MapParameter iServerMapStatus);
    }

    public void setInflatDisabled(boolean inflatDisabled) {
        this.inflatDisabled = inflatDisabled;
    }

    public void destroy() {
        // Disposes the idle managers each collection holds and resets their counts immediately,
        // without waiting for managers that are still handed out.
        for (MapStatusManagerCollection collection : Arrays.asList(statusManagerCollection, byBoundsStatusManagerCollection)) {
            collection.disposeAll();
        }
    }

    public void destroyAfterNoUsing() {
        // Each collection waits up to its timeout for handed-out managers to come back before
        // disposing.
        for (MapStatusManagerCollection collection : Arrays.asList(statusManagerCollection, byBoundsStatusManagerCollection)) {
            collection.destroyWhenNoUsing();
        }
    }

}
