/*
 * Converts the project's Geometry, a flat points array with per-part point counts, into
 * Elasticsearch geo shape builders backed by JTS coordinates. Point, line and polygon conversions
 * copy each point's x and y into a Coordinate, in order. The multi-line and multi-polygon
 * conversions first cut the flat points into one Geometry per part with splitParts, then pass each
 * slice to the matching single-shape method and add the result to the collection builder. The
 * point conversion reads only the first point.
 */
package com.torrerio.services.providers.es;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.Geometry;

import java.util.Arrays;
import java.util.List;

import org.elasticsearch.common.geo.builders.LineStringBuilder;
import org.elasticsearch.common.geo.builders.MultiLineStringBuilder;
import org.elasticsearch.common.geo.builders.MultiPointBuilder;
import org.elasticsearch.common.geo.builders.MultiPolygonBuilder;
import org.elasticsearch.common.geo.builders.PointBuilder;
import org.elasticsearch.common.geo.builders.PolygonBuilder;
import org.elasticsearch.common.geo.builders.ShapeBuilders;
import org.locationtech.jts.geom.Coordinate;

public class ShapeBuilderConverter {

	public static PointBuilder toPointBuilder(Geometry obj) {
		// Only points[0] is used; any further points are ignored, and an empty points array
		// throws.
		return ShapeBuilders.newPoint(newCoordinate(obj.points[0].x, obj.points[0].y));
	}

	private static Coordinate newCoordinate(double x, double y) {
		return new Coordinate(x, y);
	}

	public static MultiPointBuilder toMultiPointBuilder(Geometry obj) {
		List<Coordinate> coordinates = Lists.newArrayList();
		for(int i = 0;i < obj.points.length;i++) {
			coordinates.add(newCoordinate(obj.points[i].x, obj.points[i].y));
		}
		return ShapeBuilders.newMultiPoint(coordinates);
	}

	public static LineStringBuilder toLineStringBuilder(Geometry obj) {

		List<Coordinate> coords = Lists.newArrayList();
		for(int i = 0;i < obj.points.length;i++) {
			coords.add(newCoordinate(obj.points[i].x, obj.points[i].y));
		}
		return ShapeBuilders.newLineString(coords);
	}

	public static MultiLineStringBuilder toMultiLineStringBuilder(Geometry obj) {

		MultiLineStringBuilder mutilLine = ShapeBuilders.newMultiLinestring();
		Geometry[] lineArrays = splitParts(obj);
		for(int i = 0;i < lineArrays.length;i++) {
			mutilLine.linestring(toLineStringBuilder(lineArrays[i]));
		}
		return mutilLine;
	}

	public static PolygonBuilder toPolygonBuilder(Geometry obj) {
		List<Coordinate> coords = Lists.newArrayList();
		for(int i = 0;i < obj.points.length;i++) {
			coords.add(newCoordinate(obj.points[i].x, obj.points[i].y));
		}
		// The coordinates are passed exactly as stored; no closing point is added here.
		return ShapeBuilders.newPolygon(coords);
	}

	public static MultiPolygonBuilder toMultiPolygonBuilder(Geometry obj) {

		MultiPolygonBuilder multiPolygon = ShapeBuilders.newMultiPolygon();
		Geometry[] polygonArrays = splitParts(obj);
		for(int i = 0;i < polygonArrays.length;i++) {
			// Each part becomes its own polygon, so any inner rings stored as separate parts also
			// become separate polygons here.
			multiPolygon.polygon(toPolygonBuilder(polygonArrays[i]));
		}
		return multiPolygon;
	}

	// 按parts中各部件的点数，把多部件几何对象拆分为多个简单几何对象
	private static Geometry[] splitParts(Geometry obj) {
		List<Geometry> list = Lists.newArrayList();
		int index = 0;
		for(int i = 0;i < obj.parts.length;i++) {
			int temNu = obj.parts[i];
			
			// For example, parts {4,5} over 9 points gives the slices [0,4) and [4,9). copyOfRange
			// fills with nulls if the counts run past the end of points.
			int copyIndex = index + temNu;
			// Every slice keeps the original geometry's type.
			list.add(Geometry.fromPoint2Ds(Arrays.copyOfRange(obj.points, index, copyIndex), obj.type));
			index = copyIndex;
		}
		return list.toArray(new Geometry[] {});
	}
}
