/*
 * Pairs a Geometry with a projected coordinate system. Both constructors copy the geometry through
 * the Geometry copy constructor. When a prj is present, they store a new PrjCoordSys built from it
 * rather than the passed object; a null prj leaves the field null.
 */
package com.torrerio.services.protocols.wfs;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.PrjCoordSys;

/**
 * Title:GeometryWithPrjCoordSys
 * Description: GeometryWithPrjCoordSys extend Geometry and with a prj field
 */

public class GeometryWithPrjCoordSys extends Geometry {

    private static final long serialVersionUID = -8113408117357143508L;

    public PrjCoordSys prj;

    public GeometryWithPrjCoordSys(Geometry geometry, PrjCoordSys prj) {
        super(geometry);
        if (prj != null) {
            this.prj = new PrjCoordSys(prj);
        }
    }

    public GeometryWithPrjCoordSys(GeometryWithPrjCoordSys geoWithPrj) {
        super(geoWithPrj);
        if (geoWithPrj.prj != null) {
            this.prj = new PrjCoordSys(geoWithPrj.prj);
        }
    }
}
