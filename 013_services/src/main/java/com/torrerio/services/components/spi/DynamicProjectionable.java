package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.util.List;

/**
 * A provider that can output a map in other coordinate systems than its own (dynamic
 * projection); it lists the ones it supports.
 */
public interface DynamicProjectionable {

    /**
     * The coordinate systems the named map can be output in.
     */
    List<PrjCoordSys> getDynamicPrjCoordsyses(String mapName);
}
