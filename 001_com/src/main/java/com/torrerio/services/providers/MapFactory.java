package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;

abstract class MapFactory {
    /**
     * Subclasses supply how a com.torrerio.mapping.Map is created.
     */
    abstract Map createMap();

    /**
     * A new map attached to the given workspace.
     */
    Map newMap(Workspace workspace) {
        Map map = createMap();
        map.setWorkspace(workspace);
        return map;
    }
}
