package com.torrerio.services.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;

import org.junit.Test;

public class GeometryUtilTest {

    /** Compressing an open line keeps it open; a region's ring stays closed. */
    @Test
    public void simpleCompressClosesRingsOnly() {
        Geometry line = new Geometry();
        line.type = GeometryType.LINE;
        line.parts = new int[] {3};
        line.points = new Point2D[] {new Point2D(0, 0), new Point2D(10, 0), new Point2D(10, 10)};
        Geometry compressed = GeometryUtil.simpleCompress(line, 1);
        assertArrayEquals(new int[] {3}, compressed.parts);
        assertEquals(new Point2D(10, 10), compressed.points[2]);

        line.type = GeometryType.REGION;
        assertEquals(new Point2D(0, 0), GeometryUtil.simpleCompress(line, 1).points[3]);
    }
}
