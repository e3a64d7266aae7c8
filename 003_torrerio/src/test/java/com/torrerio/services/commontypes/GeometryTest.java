package com.torrerio.services.commontypes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeometryTest {

    /** The center of a polygon lies in its largest part, also when a smaller part comes first. */
    @Test
    public void theCenterOfATwoPartPolygonLiesInItsLargestPart() throws Exception {
        Geometry polygon = new Geometry();
        polygon.feature = FeatureType.POLYGON;
        polygon.parts = new int[] { 5, 7 };
        polygon.point2Ds = new Point2D[] { new Point2D(0, 10), new Point2D(1, 10), new Point2D(1, 11),
                new Point2D(0, 11), new Point2D(0, 10), new Point2D(0, 0), new Point2D(2, 0), new Point2D(4, 0),
                new Point2D(4, 2), new Point2D(2, 2), new Point2D(0, 2), new Point2D(0, 0) };
        Point2D center = polygon.getCenter();
        assertEquals(2, center.x, 0);
        assertEquals(1, center.y, 0);
    }
}
