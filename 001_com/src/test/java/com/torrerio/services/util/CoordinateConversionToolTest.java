package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;

import org.junit.Test;

public class CoordinateConversionToolTest {

    @Test
    public void pointGoesFromWgs84ToWebMercatorAndBack() {
        PrjCoordSys wgs84 = PrjCoordSysConversionTool.getPrjCoordSys(4326);
        PrjCoordSys webMercator = PrjCoordSysConversionTool.getPrjCoordSys(3857);
        Geometry point = Geometry.fromPoint2D(new Point2D(10, 45));
        point.type = GeometryType.POINT;

        Geometry projected = CoordinateConversionTool.convert(point, wgs84, webMercator);
        // x = R * lon, y = R * ln(tan(pi/4 + lat/2)) on the sphere of radius 6378137 m
        assertEquals(1113194.908, projected.points[0].x, 0.01);
        assertEquals(5621521.486, projected.points[0].y, 0.01);

        Geometry back = CoordinateConversionTool.convert(projected, webMercator, wgs84);
        // The round trip must land within 1e-7 degrees of the start point.
        assertEquals(10, back.points[0].x, 1e-7);
        assertEquals(45, back.points[0].y, 1e-7);
    }
}
