/*
 * Performs the same geometry, point and rectangle conversions through the com.torrerio.data
 * CoordSysTranslator instead of GeoTools. Commontypes arguments are turned into engine objects by
 * CommontypesConversion, converted by the translator, and turned back. Each translator call uses a
 * default CoordSysTransParameter and the coordinate-frame method. Unlike the GeoTools tool, null
 * arguments throw IllegalArgumentException, and a false result from the translator throws
 * IllegalStateException, except in the single-point overload, which returns null.
 */
package com.torrerio.services.util;

import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.providers.util.CommontypesConversion;

public class CoordinateConversionToolUseUGO {

	/**
	 * Non-earth systems are not treated specially here and are passed to the engine like any other
	 * system.
	 */
	public static Geometry convert(Geometry geometry, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {

		if (geometry == null) {
			throw new IllegalArgumentException("geometry null");
		}

		if (sourcePrjCoordSys == null) {
			throw new IllegalArgumentException("sourcePrjCoordSys null");
		}

		if (targetPrjCoordSys == null) {
			throw new IllegalArgumentException("targetPrjCoordSys null");
		}

		com.torrerio.data.PrjCoordSys source = CommontypesConversion.getUGOPrjCoordSys(sourcePrjCoordSys);

		com.torrerio.data.PrjCoordSys target = CommontypesConversion.getUGOPrjCoordSys(targetPrjCoordSys);

		com.torrerio.data.Geometry geo = CommontypesConversion.getUGOGeometry(geometry);

		// The return value is ignored because the engine overload hands back the same geo object
		// it passed to the translator, and that object is read back below.
		convert(geo, source, target);

		return CommontypesConversion.getGeometry(geo);
	}

	/**
	 * Takes the four corners as a REGION, then bounds of the converted geometry. Unlike the
	 * GeoTools version, a right edge near -180 is not adjusted.
	 */
	public static Rectangle2D convert(Rectangle2D bounds, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {

		if (bounds == null) {
			throw new IllegalArgumentException("bounds null");
		}
		Geometry geometry = new Geometry();
		geometry.type = GeometryType.REGION;
		geometry.points = new Point2D[4];
		geometry.points[0] = new Point2D(bounds.getLeft(), bounds.getBottom());
		geometry.points[1] = new Point2D(bounds.getRight(), bounds.getBottom());
		geometry.points[2] = new Point2D(bounds.getRight(), bounds.getTop());
		geometry.points[3] = new Point2D(bounds.getLeft(), bounds.getTop());

		return convert(geometry, sourcePrjCoordSys, targetPrjCoordSys).getBounds();
	}

	/**
	 * Relies on CoordSysTranslator reporting success as a boolean and converting the passed
	 * geometry itself, so the same instance is returned.
	 */
	public static com.torrerio.data.Geometry convert(com.torrerio.data.Geometry geometry,
			com.torrerio.data.PrjCoordSys sourcePrjCoordSys, com.torrerio.data.PrjCoordSys targetPrjCoordSys) {

		if (geometry == null) {
			throw new IllegalArgumentException("geometry null");
		}
		if (sourcePrjCoordSys == null) {
			throw new IllegalArgumentException("sourcePrjCoordSys null");
		}
		if (targetPrjCoordSys == null) {
			throw new IllegalArgumentException("targetPrjCoordSys null");
		}

		if (!CoordSysTranslator.convert(geometry, sourcePrjCoordSys, targetPrjCoordSys, new CoordSysTransParameter(),
				CoordSysTransMethod.MTH_COORDINATE_FRAME)) {
			throw new IllegalStateException("geometry conversion failed");
		}

		return geometry;
	}

	/**
	 * Converts one point; null when the engine reports the conversion failed.
	 */
	public static com.torrerio.data.Point2D convert(com.torrerio.data.Point2D point,
			com.torrerio.data.PrjCoordSys sourcePrjCoordSys, com.torrerio.data.PrjCoordSys targetPrjCoordSys) {
		// There are no null checks here, and the result is read back from the Point2Ds wrapper and
		// not from the argument.
		Point2Ds points = new Point2Ds(new com.torrerio.data.Point2D[] { point });
		if (!CoordSysTranslator.convert(points, sourcePrjCoordSys, targetPrjCoordSys, new CoordSysTransParameter(),
				CoordSysTransMethod.MTH_COORDINATE_FRAME)) {
			return null;
		}
		return points.getItem(0);
	}

	public static com.torrerio.data.Rectangle2D convert(com.torrerio.data.Rectangle2D bounds,
			com.torrerio.data.PrjCoordSys sourcePrjCoordSys, com.torrerio.data.PrjCoordSys targetPrjCoordSys) {

		if (bounds == null) {
			throw new IllegalArgumentException("bounds null");
		}

		com.torrerio.data.Point2D[] originPoints = new com.torrerio.data.Point2D[4];
		originPoints[0] = new com.torrerio.data.Point2D(bounds.getLeft(), bounds.getBottom());
		originPoints[1] = new com.torrerio.data.Point2D(bounds.getRight(), bounds.getBottom());
		originPoints[2] = new com.torrerio.data.Point2D(bounds.getRight(), bounds.getTop());
		originPoints[3] = new com.torrerio.data.Point2D(bounds.getLeft(), bounds.getTop());

		Point2Ds points2Ds = new Point2Ds(originPoints);

		if (!CoordSysTranslator.convert(points2Ds, sourcePrjCoordSys, targetPrjCoordSys, new CoordSysTransParameter(),
				CoordSysTransMethod.MTH_COORDINATE_FRAME)) {
			throw new IllegalStateException("bounds conversion failed");
		}

		// The converted corners become one region part so the engine computes their enclosing
		// rectangle.
		GeoRegion region = new GeoRegion();
		region.addPart(points2Ds);

		return region.getBounds();
	}

	/**
	 * True only for the PCS_NON_EARTH type, and false for null.
	 */
	public static boolean isPlaneCoordSys(com.torrerio.data.PrjCoordSys prj) {

		if (prj == null) {
			return false;
		}

		return PrjCoordSysType.PCS_NON_EARTH.equals(prj.getType());

	}

	/**
	 * Same test for the commontypes PrjCoordSys, which has its type as a field.
	 */
	public static boolean isPlaneCoordSys(PrjCoordSys prj) {

		if (prj == null) {
			return false;
		}

		return com.torrerio.services.components.commontypes.PrjCoordSysType.PCS_NON_EARTH.equals(prj.type);

	}
}
