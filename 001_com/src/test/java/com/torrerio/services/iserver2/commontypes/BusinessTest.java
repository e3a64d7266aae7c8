package com.torrerio.services.iserver2.commontypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.Path;
import com.torrerio.services.components.commontypes.PathGuideItem;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.SpatialQueryMode;

import org.junit.Test;

/**
 * The V2 model of the older JavaScript client API: its JSON is read into the V2 types and converted
 * to the components' types, and back (what the handler servlet does with each call).
 */
public class BusinessTest {
    @Test
    public void readsV2JsonIntoTheComponentsTypesAndWritesThemBack() {
        Point2D point = Business.getPoint2D("{\"x\":1.5,\"y\":-2.0}");
        assertEquals(1.5, point.x, 0);
        assertEquals(-2.0, point.y, 0);

        String color = Business.getColorJson(new Color(10, 20, 30));
        assertTrue(color, color.contains("10") && color.contains("20") && color.contains("30"));

        // The V2 spatial query modes are numbered; each maps by name to the components' mode.
        assertEquals(SpatialQueryMode.INTERSECT, Business.getSpatialQueryMode(2));
    }

    /** Of two paths only the later has guide items: each keeps its own guide. */
    @Test
    public void pathGuidesStayWithTheirPaths() {
        Paths paths = new Paths();
        paths.add(new Path());
        Path guided = new Path();
        guided.pathGuideItems = new PathGuideItem[] { new PathGuideItem() };
        paths.add(guided);
        NetworkAnalystResult result = ConvertV6.convertPaths(paths);
        assertNull(result.pathGuides[0]);
        assertEquals(1, result.pathGuides[1].items.length);
    }

    @Test
    public void readsAGeometryWithoutPoints() {
        Geometry geometry = (Geometry) Decoder.decode("{\"id\":3,\"parts\":null,\"point2Ds\":null}", Geometry.class.getName());
        assertEquals(3, geometry.id);
        assertNull(geometry.point2Ds);
    }

    @Test
    public void writesALayerWhoseCaptionHoldsAQuoteAsValidJson() throws Exception {
        Layer layer = new Layer();
        layer.caption = "Roads \"main\"";
        layer.name = "Roads@World";
        assertEquals("Roads \"main\"", new org.json.JSONObject(Encoder.encode(layer)).getString("caption"));
    }

    /** The scan line runs through the larger second part; the first part does not reach it. */
    @Test
    public void findsTheCenterOfAPolygonWhoseFirstPartMissesTheScanLine() {
        Geometry polygon = new Geometry();
        polygon.feature = FeatureType.POLYGON;
        polygon.parts = new int[] {5, 5};
        polygon.point2Ds = points(10, 10, 11, 10, 11, 11, 10, 11, 10, 10, 0, 0, 4, 0, 4, 4, 0, 4, 0, 0);
        com.torrerio.services.iserver2.commontypes.Point2D center = polygon.getCenter();
        assertEquals(2.0, center.x, 1e-9);
        assertEquals(2.0, center.y, 1e-9);
    }

    private static com.torrerio.services.iserver2.commontypes.Point2D[] points(double... xy) {
        com.torrerio.services.iserver2.commontypes.Point2D[] points = new com.torrerio.services.iserver2.commontypes.Point2D[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new com.torrerio.services.iserver2.commontypes.Point2D(xy[2 * i], xy[2 * i + 1]);
        }
        return points;
    }
}
