/*
 * Pools map-backed status managers for one image provider and caps how many are in use at once.
 * getStatusManager takes a permit from the limiter. It then reuses an idle manager whose map name
 * matches, opens a new map while the collection has free slots, or reopens the last pooled
 * manager's map under the new name. release returns the manager to the pool, or closes and
 * disposes it if the pool refuses it, and always gives the permit back. setSize must be called
 * first, because it creates the limiter.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.util.ResourceManager;

import java.awt.Dimension;
import java.util.Arrays;

class ImagePool {

    ImageProviderSetting setting;
    private ImagePoolConcurrentCountLimiter concurrencyLimiter = null;

    private static final ResourceManager resource = new ResourceManager(ImageServiceResource.class);
    /**
     * Number of seconds for each wait on the limiter; ImagePoolConcurrentCountLimiter decides
     * whether a wait repeats.
     */
    private static final long WAIT_SECONDS = 60;
    private MapFactory mapFactory = new DefaultMapFactory();

    private ImageServiceStatusManagerCollection statusManagers = new ImageServiceStatusManagerCollection();
    private ImageServiceStatusManagerCollection spareStatusManagers = new ImageServiceStatusManagerCollection();

    /**
     * @param setting 初始化配置
     */
    public ImagePool(ImageProviderSetting setting) {
        this.setting = setting;
    }

    /**
     * Pool capacity and permit count share one size, so callers hold at most size permits at a
     * time.
     */
    public void setSize(int size) {
        this.statusManagers.setCapacity(size);
        this.spareStatusManagers.setCapacity(size);
        concurrencyLimiter = new ImagePoolConcurrentCountLimiter(size, WAIT_SECONDS);
    }

    /**
     * 获取状态管理器，获取失败时释放并发许可
     *
     * @param parameter 影像参数
     * @return 状态管理器
     */
    public ImageServiceStatusManager getStatusManager(ImageServiceParameter parameter) {
        ImageServiceStatusManagerCollection collection = this.statusManagers;
        // After a successful return the permit stays held until release. On any exception, the
        // finally block returns it at once.
        concurrencyLimiter.acquire();

        boolean isOk = false;
        try {
            ImageServiceStatusManager manager = openStatusManager(collection, parameter);

            isOk = true;
            return manager;
        } finally {
            if (!isOk) {
                this.concurrencyLimiter.release();
            }
        }

    }

    public void setMapFactory(MapFactory factory) {
        this.mapFactory = factory;
    }


    private ImageServiceStatusManager openStatusManager(ImageServiceStatusManagerCollection collection, ImageServiceParameter parameter) {
        //已有可用的状态管理，直接返回

        ImageServiceStatusManager statusManager;
        // A map name is the setting id, an underscore and the parameter name, e.g. "img1_world".
        // An idle manager already opened under that name is returned as is.
        statusManager = collection.removeByMapName(setting.getId() + "_" + parameter.name);
        if (statusManager != null) {
            return statusManager;
        }
        if (collection.tryAcquireSlot()) {
            //新建地图
            Map map = mapFactory.newMap();

            boolean isOk = false;
            try {
                if (map.open(setting.getId() + "_" + parameter.name)) {
                    // New maps get fixed rendering settings: system DPI off, 96 DPI and alpha on.
                    // Parameter values are applied only to reused maps.
                    map.setUseSystemDPI(false);
                    map.setDPI(96);
                    map.setGraphicsAlphaEnable(true);

                    statusManager = new ImageServiceStatusManager(map, parameter);

                    isOk = true;
                } else {
                    throw new IllegalArgumentException(resource.getMessage(ImageServiceResource.MAP_OPEN_FAIL));
                }
            } finally {
                // On failure the slot is returned and the map is closed, and dispose still runs if
                // close throws.
                if (!isOk) {
                    collection.releaseSlot();
                    try {
                        map.close();
                    } finally {
                        map.dispose();
                    }
                }
            }
        } else {
            // The failed tryAcquireSlot still counted, so that count is given back before a pooled
            // manager is reused; on failure below the manager is closed and disposed.
            collection.releaseSlot();
            statusManager = collection.removeLast();
            boolean isOk = false;
            try {
                Map map = statusManager.getMap();
                if (map.open(setting.getId() + "_" + parameter.name)) {
                    // The reused map keeps its earlier settings except the image size and DPI
                    // taken from the parameter.
                    applyParameters(map, parameter);
                    isOk = true;
                } else {
                    throw new IllegalArgumentException(resource.getMessage(ImageServiceResource.MAP_OPEN_FAIL));
                }
            } finally {
                if (!isOk) {
                    collection.releaseSlot();
                    try {
                        statusManager.close();
                    } finally {
                        statusManager.dispose();
                    }
                }
            }
            // Only reused managers get the new default parameter here; new ones receive it through
            // the constructor.
            statusManager.setDefaultImageServiceParameter(parameter);
        }
        return statusManager;
    }

    private static void applyParameters(Map map, ImageServiceParameter param) {
        // Null inputs leave the map unchanged. A dpi of zero or less keeps the map's DPI, and
        // setDPI is skipped when the value already matches.
        if (param == null || map == null) {
            return;
        }

        if (param.viewer != null) {
            map.setImageSize(new Dimension(param.viewer.getWidth(), param.viewer.getHeight()));
        }
        if (param.dpi > 0 && map.getDPI() != param.dpi) {
            map.setDPI(param.dpi);
        }
    }

    public void release(ImageServiceStatusManager statusManager) {
        if (statusManager == null) {
            return;
        }
        try {
            // A false return means the collection did not keep the manager, so it is closed and
            // disposed here.
            if (!this.statusManagers.addManager(statusManager)) {
                statusManager.close();
                statusManager.dispose();
            }
        } finally {
            this.concurrencyLimiter.release();
        }
    }

    public void destroy() {
        Arrays.asList(this.statusManagers, this.spareStatusManagers).forEach(ImageServiceStatusManagerCollection::clear);
    }

    private static class DefaultMapFactory implements MapFactory {
        /**
         * Every map from this factory shares the single workspace returned by
         * ImageServiceWorkspaceFactory.getInstance().
         */
        private final Workspace workspace = ImageServiceWorkspaceFactory.getInstance();

        @Override
        public final Map newMap() {
            return new Map(workspace);
        }
    }

    /**
     * 创建地图的工厂
     */
    public interface MapFactory {
        Map newMap();
    }
}
