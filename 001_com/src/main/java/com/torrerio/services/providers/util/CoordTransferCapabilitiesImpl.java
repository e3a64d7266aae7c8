/*
 * Reprojects an array of geometries one at a time through the UGO-based conversion tool and
 * returns them in a list of the same length and order.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.spi.CoordTransferCapabilities;
import com.torrerio.services.util.CoordinateConversionToolUseUGO;

import java.util.ArrayList;
import java.util.List;

public class CoordTransferCapabilitiesImpl  implements CoordTransferCapabilities {
    @Override
    public List<Geometry> coordtransfer(Geometry[] geometry, PrjCoordSys sourcePrjCoorSys, PrjCoordSys targetPrjCoordSys) {
        List<Geometry> geometryList=new ArrayList<>();
        // An empty array gives an empty list; every element is converted on its own with the same
        // pair of systems.
        for(int i=0;i<geometry.length;i++){
            geometryList.add(CoordinateConversionToolUseUGO.convert(geometry[i],sourcePrjCoorSys,targetPrjCoordSys));
        }
        return geometryList;
    }
}
