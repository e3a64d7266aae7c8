/*
 * Selects a MapProvider whose getNames list contains the configured map name, as decided by
 * List.contains, and rejects any other object.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.components.spi.ProviderSelector;

public final class MapNameSelector implements ProviderSelector {
    private String mapName;

    public MapNameSelector(String mapName) {
        this.mapName = mapName;
    }

    @Override
    public boolean select(Object provider) {
        if (provider instanceof MapProvider
                && ((MapProvider) provider).getNames().contains(mapName)) {
            return true;
        } else {
            return false;
        }
    }
}
