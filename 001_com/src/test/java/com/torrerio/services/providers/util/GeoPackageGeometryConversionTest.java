package com.torrerio.services.providers.util;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;

import org.junit.Test;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;

/**
 * A GeoPackage feature's JTS geometry as a server geometry.
 */
public class GeoPackageGeometryConversionTest {

    @Test
    public void anEmptyMultiPolygonBecomesAnEmptyRegion() {
        Geometry geometry = GeoPackageGeometryConversion.getGeometry(
                new GeometryFactory().createMultiPolygon(new Polygon[0]), null, null, null);
        assertEquals(GeometryType.REGION, geometry.type);
        assertEquals(0, geometry.points.length);
    }
}
