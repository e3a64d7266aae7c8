package com.torrerio.services.providers;

import com.torrerio.mapping.Map;

abstract class MapFactory {
    /**
     * Subclasses supply how a com.torrerio.mapping.Map is created.
     */
    abstract Map createMap();
}
