package com.torrerio.services.event;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * 缓存清除监听器：地图提供者清除某地图在某范围内的缓存后，通知持有该范围缓存项的监听者使其过期。
 * 通过 EventUtils 的代理分发，参数依次为地图名和被清除的范围。
 */
public interface CacheClearedListener {

    /**
     * Listeners expire their cached items of mapName that lie within clearedBounds.
     */
    void notifyCacheCleared(String mapName, Rectangle2D clearedBounds);
}
