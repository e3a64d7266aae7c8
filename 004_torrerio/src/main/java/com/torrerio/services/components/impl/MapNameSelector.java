package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProviderSelector;

/**
 * 包含指定图名称的 Map 选择器。
 */
public final class MapNameSelector implements ProviderSelector {
    private String mapName;

    /**
     * 创建 MapNameSelector 实例。
     *
     * @param mapName 指定的地图名称
     */
    public MapNameSelector(String mapName) {
        this.mapName = mapName;
    }

    /**
     * 包含指定图名称的 Map 返回 true，不包含指定图名称的 provider 返回 false。
     *
     * @param provider 传入的 Map Provider
     * @return 返回 true 或者 false
     */
    @Override
    public boolean select(Object provider) {
        // Anything that is not a MapProvider is rejected.
        boolean select = false;

        if (provider instanceof MapProvider) {
            MapProvider mapProvider = (MapProvider) provider;
            // The match is an exact, case-sensitive contains on the published names. A null
            // mapName matches only if the list holds null.
            boolean containMap = mapProvider.getNames()
                    .contains(mapName);
            select = containMap;
        }

        return select;
    }

}
