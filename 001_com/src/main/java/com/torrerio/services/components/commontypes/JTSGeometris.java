/*
 * Static helpers that turn this package's point-based geometries and rectangles into JTS polygons
 * and union them. Each union folds left starting from the first element and returns null for an
 * empty array. createPolygon builds a polygon with no holes from its points, using one shared
 * factory.
 */
package com.torrerio.services.components.commontypes;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.geom.impl.CoordinateArraySequence;

public class JTSGeometris {

	static GeometryFactory geometryFactory = new GeometryFactory();

	private JTSGeometris() {
		// 工具类
	}

	public static com.vividsolutions.jts.geom.Geometry union(Geometry[] toUnion) {
		// check size
		if (toUnion.length == 0) {
			return null;
		}
		// Each geometry's points become a polygon shell, so they must form a closed ring.
		com.vividsolutions.jts.geom.Geometry unionGeo = createPolygon(toUnion[0].points);
		for (int i = 1; i < toUnion.length; i++) {
			unionGeo = unionGeo.union(createPolygon(toUnion[i].points));
		}
		return unionGeo;
	}

	public static com.vividsolutions.jts.geom.Geometry union(com.vividsolutions.jts.geom.Geometry[] toUnion) {
		// check size
		if (toUnion.length == 0) {
			return null;
		}
		com.vividsolutions.jts.geom.Geometry unionGeo = toUnion[0];
		for (int i = 1; i < toUnion.length; i++) {
			unionGeo = unionGeo.union(toUnion[i]);
		}
		return unionGeo;
	}

	public static Polygon createPolygon(Point2D... pointsXY) {
		int length = pointsXY.length;
		Coordinate[] coordinates = new Coordinate[length];
		for (int i = 0; i < coordinates.length; i++) {
			coordinates[i] = new Coordinate(pointsXY[i].x, pointsXY[i].y);
		}
		CoordinateArraySequence sequence = new CoordinateArraySequence(coordinates);
		// JTS rejects a ring whose first and last points differ, which is why fromRect2D repeats
		// its first corner.
		LinearRing shell = new LinearRing(sequence, geometryFactory);
		return new Polygon(shell, null, geometryFactory);
	}

	/**
	 * 封闭的多边形，多注意
	 */
	public static com.vividsolutions.jts.geom.Geometry fromRect2D(Rectangle2D rect2D) {
		// Five points: the four corners in order around the rectangle, then the top-left corner
		// again to close the ring.
		Point2D[] point2Ds = new Point2D[5];
		double left = rect2D.getLeft();
		double right = rect2D.getRight();
		double top = rect2D.getTop();
		double bottom = rect2D.getBottom();
		point2Ds[0] = new Point2D(left, top);
		point2Ds[1] = new Point2D(right, top);
		point2Ds[2] = new Point2D(right, bottom);
		point2Ds[3] = new Point2D(left, bottom);
		point2Ds[4] = new Point2D(left, top);

		return createPolygon(point2Ds);
	}
}
