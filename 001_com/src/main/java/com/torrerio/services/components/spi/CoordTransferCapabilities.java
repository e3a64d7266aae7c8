package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;

import java.util.List;

/**
 * A data provider that transforms geometries from one coordinate system to another.
 */
public interface CoordTransferCapabilities {

    /**
     * srcPrjCoorSys and descPrjCoorSys apply alike to every geometry in the array.
     */
    List<Geometry> coordtransfer(Geometry[] geometries, PrjCoordSys srcPrjCoorSys, PrjCoordSys descPrjCoorSys);
}
