package com.torrerio.services.rest.util;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;

import org.junit.Test;

/**
 * The compressed geometry that the ArcGIS network analyst interface gives its routes
 * (ArcGISNAUtil.convertToCompressedGeometry): the precision, then each point's step from the last in
 * base 32.
 */
public class ArcGISNAUtilTest {

    /** Projected coordinates that are all negative (south-west of the origin) are kept to the centimetre. */
    @Test
    public void projectedRouteSouthWestOfTheOriginIsEncodedToTheCentimetre() {
        Geometry route = Geometry.fromPoint2Ds(new Point2D[] {new Point2D(-4900000, -2600000), new Point2D(-4800000, -2500000)},
                GeometryType.LINE);
        // precision 100 ("34"), then -490000000 and -260000000 cm, then a step of 10000000 cm on each axis
        assertEquals("+34-ej9jk0-7nui80+9h5k0+9h5k0", ArcGISNAUtil.convertToCompressedGeometry(route));
    }
}
