/*
 * Writes a geometry expression as GML under a given node. It picks MultiLineString, MultiPoint or
 * MultiPolygon by geometry type and tags the element with the expression's CRS code as srsName.
 * The geometry keeps all points in one flat array, plus a parts array of point counts. Each writer
 * walks the parts with a running start index and passes each slice to writeCoordinates.
 */
package com.torrerio.services.ogc.filter.encode;

import com.torrerio.services.Node;
import com.torrerio.services.XMLWriter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.GeometryExpression;

final class GeometryEncoder {

	private GeometryEncoder(){}

	/**
	 * Elements use this prefix without declaring it; the Filter root written by
	 * ExpressionEncoderImpl binds gml.
	 */
	private static final String gmlPrefix="gml:";

	public static void encode(Filter geometry,Node fatherNode){
		if (geometry instanceof GeometryExpression) {
			GeometryExpression expression = (GeometryExpression) geometry;
			GeometryType type = expression.geometry.type;
			// Types other than LINE, POINT and REGION, and filters that are not
			// GeometryExpression, throw IllegalArgumentException.
			switch (type) {
			case LINE:
				writeLine(expression, fatherNode);
				break;
			case POINT:
				writeMultiPoint(expression, fatherNode);
				break;
			case REGION:
				writeRegion(expression, fatherNode);
				break;
			default:
				throw new IllegalArgumentException();
			}
		}else{
			throw new IllegalArgumentException();
		}
	}

	private static void writeLine(GeometryExpression expression,Node fatherNode){
		Node multiLineString;
		Node lineStringMember;
		Node lineString;
		int partStartIndex=0;
		multiLineString=XMLWriter.writeChildNode(fatherNode, gmlPrefix+"MultiLineString", new String[]{"srsName"}, new String[]{expression.crsCode});
		Geometry geometry = expression.geometry;
		for (int i = 0; i < geometry.parts.length; i++) {
			lineStringMember=XMLWriter.writeChildNode(multiLineString, gmlPrefix+"lineStringMember");
			lineString=XMLWriter.writeChildNode(lineStringMember, gmlPrefix+"LineString");
			writeCoordinates(lineString, geometry.points, partStartIndex, geometry.parts[i]);
			// Running offset into the flat point array: with parts {3, 4}, the first line uses
			// points 0 to 2 and the second uses points 3 to 6.
			partStartIndex += geometry.parts[i];
		}
	}

	private static void writeMultiPoint(GeometryExpression expression,Node fatherNode){
		Node multiPoint;
		Node pointMember;
		Node point;
		int partStartIndex=0;
		multiPoint=XMLWriter.writeChildNode(fatherNode, gmlPrefix+"MultiPoint", new String[]{"srsName"}, new String[]{expression.crsCode});
		Geometry geometry = expression.geometry;
		// The assignment stays on the expression's geometry after this call returns.
		if (geometry.parts == null) {
			geometry.parts = new int[]{1};  //如果part为null，需要手动赋值成{1}，否则无法全部输出。
		}
		for (int i = 0; i < geometry.parts.length; i++) {
			pointMember=XMLWriter.writeChildNode(multiPoint, gmlPrefix+"pointMember");
			point=XMLWriter.writeChildNode(pointMember, gmlPrefix+"Point");
			// Each part yields exactly one Point, taken from the first point of that part.
			writeCoordinates(point, geometry.points, partStartIndex, 1);
			partStartIndex += geometry.parts[i];
		}
	}

	private static void writeRegion(GeometryExpression expression, Node fatherNode) {
		Node multiPolygon;
		Node polygon;
		Node outerBoundaryIs;
		Node linearRing;
		int partStartIndex=0;
		multiPolygon=XMLWriter.writeChildNode(fatherNode, gmlPrefix+"MultiPolygon", new String[]{"srsName"}, new String[]{expression.crsCode});
		Geometry geometry = expression.geometry;
		// Each part becomes one polygon with only an outer boundary ring; no inner rings are
		// written.
		for (int i = 0; i < geometry.parts.length; i++) {
			polygon=XMLWriter.writeChildNode(multiPolygon, gmlPrefix+"polygonMember");
			polygon=XMLWriter.writeChildNode(polygon, gmlPrefix+"Polygon");
			outerBoundaryIs=XMLWriter.writeChildNode(polygon, gmlPrefix+"outerBoundaryIs");
			linearRing=XMLWriter.writeChildNode(outerBoundaryIs, gmlPrefix+"LinearRing");
			writeCoordinates(linearRing, geometry.points, partStartIndex, geometry.parts[i]);
			partStartIndex += geometry.parts[i];
		}
	}

	private static void writeCoordinates(Node fatherNode,Point2D[] coordinates,int offset,int length){
		StringBuffer sb=new StringBuffer();
		// Points are written as comma-joined x and y pairs, each followed by a space, so two
		// points give "x1,y1 x2,y2 " before trimming.
		for (int i = offset; i < offset+length; i++) {
			sb.append(coordinates[i].x).append(',');
			sb.append(coordinates[i].y).append(' ');
		}
		// Removes the trailing space. Length must be at least one: an empty slice leaves an empty
		// buffer, and deleteCharAt(-1) throws.
		sb.deleteCharAt(sb.length()-1);
		XMLWriter.writeChildNode(fatherNode, gmlPrefix+"coordinates", sb.toString());
	}
}
