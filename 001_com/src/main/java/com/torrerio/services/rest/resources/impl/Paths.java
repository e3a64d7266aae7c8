package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * REST-side wrapper that copies the paths of a component Paths into the list its result shows
 * (pathList, the key RestTransportationAnalystProvider reads back).
 */
public class Paths {
    public List<Path> pathList;

    public Paths() {
    }

    /**
     * A null paths throws NullPointerException at size(); an empty one leaves pathList null rather
     * than an empty list.
     */
    public Paths(com.torrerio.services.components.commontypes.Paths paths) {
        // For an empty input, pathList stays null, as in the other path wrappers.
        if (paths.size() > 0) {
            // Copies the element references once, so later adds or removes on the component Paths
            // do not reach pathList.
            pathList = new ArrayList<Path>(paths);
        }
    }
}
