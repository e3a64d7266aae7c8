package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * A provider that knows the extent of a map's projection.
 */
public interface ProjectionExtent {

    /**
     * Takes a map name, so one provider can answer for several maps.
     */
    Rectangle2D getProjectionExtent(String mapName);
}
