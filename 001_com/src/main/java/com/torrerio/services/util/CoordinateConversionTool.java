/*
 * Converts geometries, single points, rectangles and JTS geometries between coordinate systems
 * with GeoTools, and looks up full extents by EPSG code. Each public convert first returns its
 * input when a system is null, non-earth or has the same valid EPSG code as the other. Otherwise
 * findTransformParameter builds a GeoTools CRS for each side, from WKT first and the EPSG code as
 * fallback, and pairs a lenient MathTransform with both axis orders. transformPoint then moves
 * each point through that transform, swapping x and y on whichever side is north-east ordered.
 * Lookup and transform failures are logged at debug level, and callers fall back to the input.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.PrjParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.geotools.geometry.DirectPosition2D;
import org.geotools.referencing.CRS;
import org.geotools.referencing.CRS.AxisOrder;
import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.opengis.geometry.Envelope;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>
 * 坐标转换工具类。
 * </p>
 *
 */
public final class CoordinateConversionTool {
	
	private CoordinateConversionTool() {}

	
	/**
	 * Returns null when either side yields no CRS or GeoTools finds no transform, and every public
	 * caller turns that null into returning its input unchanged.
	 */
	private static TransformParameter findTransformParameter(PrjCoordSys sourcePrj, PrjCoordSys targetPrj) {
		CoordinateReferenceSystem source = toCoordinateReferenceSystem(sourcePrj);
		CoordinateReferenceSystem target = toCoordinateReferenceSystem(targetPrj);
		
		if (source == null || target == null) {
			String msg = resourceManager.getMessage(
					"CoordinateConversionTool.getMathTransform", 
					PrjCoordSysConversionTool.toWKT(sourcePrj), PrjCoordSysConversionTool.toWKT(targetPrj));
			logger.debug(msg);
			return null;
		}
		
		try {
			// The lenient flag makes GeoTools build a transform even when datum shift information
			// is missing, instead of throwing a FactoryException.
			MathTransform transform = CRS.findMathTransform(source, target, true);
			TransformParameter parameter = new TransformParameter();
			
			parameter.transform = transform;
			// Axis orders are stored so transformPoint can feed and read coordinates in the order
			// each CRS expects. A CRS decoded by plain EPSG code can report NORTH_EAST, meaning
			// latitude first.
			parameter.sourceAxisOrder = CRS.getAxisOrder(source);
			parameter.targetAxisOrder = CRS.getAxisOrder(target);
			
			return parameter;
		} catch (FactoryException e) {
			String msg = resourceManager.getMessage(
					"CoordinateConversionTool.getMathTransform", 
					PrjCoordSysConversionTool.toWKT(sourcePrj), PrjCoordSysConversionTool.toWKT(targetPrj));
			logger.debug(msg);
			return null;
		}
	}
	
	/**
	 * Point2D is read and written with x as east and y as north, so coordinates are swapped on the
	 * way in when the source is NORTH_EAST and on the way out when the target is. For example,
	 * x=116, y=40 from a north-east source enters the transform as (40, 116).
	 */
	private static Point2D transformPoint(Point2D originPoint, 
			TransformParameter parameter) throws MismatchedDimensionException, TransformException {
		DirectPosition2D directPosition2d = null;

		if (AxisOrder.NORTH_EAST.equals(parameter.sourceAxisOrder)) {
			directPosition2d = new DirectPosition2D(originPoint.y, originPoint.x);
		} else {
			directPosition2d = new DirectPosition2D(originPoint.x, originPoint.y);
		}

		DirectPosition2D targetDp = new DirectPosition2D();

		parameter.transform.transform(directPosition2d, targetDp);
		directPosition2d = null;

		Point2D result = null;

		if (AxisOrder.NORTH_EAST.equals(parameter.targetAxisOrder)) {
			result = new Point2D(targetDp.y, targetDp.x);
		} else {
			result = new Point2D(targetDp.x, targetDp.y);
		}

		return result;
	}
	
	/**
	 * Prefers the WKT produced by PrjCoordSysConversionTool and uses the EPSG code only when that
	 * WKT is null or fails to parse.
	 */
	private static CoordinateReferenceSystem toCoordinateReferenceSystem(PrjCoordSys prjCoordSys) {
		CoordinateReferenceSystem result = null;
		
		result = parseWKT(PrjCoordSysConversionTool.toWKT(prjCoordSys));
		
		if (result != null) {
			return result;
		}

		int epsgCode = prjCoordSys.epsgCode;
		
		// WKT 解析失败且 epsgCode 无效（不大于0）时返回null，否则按 EPSG 代码解码
		if (epsgCode <= 0) {
			return null;
		} else {
			return decodeEpsg(epsgCode);
		}
	}
	
	/**
	 * Uses the authority's own axis order, because longitude-first is not forced here, unlike in
	 * getEnvelope. An unknown code gives null.
	 */
	private static CoordinateReferenceSystem decodeEpsg(int epsgCode) {
		try {
			return CRS.decode("EPSG:" + epsgCode);
		} catch (FactoryException e) {
			return null;
		}
	}
	
	private static CoordinateReferenceSystem parseWKT(String wkt) {
		CoordinateReferenceSystem result = null;
		if (wkt == null) {
			return null;
		} else {
			try {
				String wktForCrs = wkt;
				String upperWkt = wkt.toUpperCase();
				// 没有 TOWGS84 参数时，在 DATUM 节点中补上零参数
				if (upperWkt.indexOf("TOWGS84") < 0) {
					String towgs = "TOWGS84[0,0,0,0,0,0,0],";
					int posDatum = upperWkt.indexOf("DATUM");
					if (posDatum > 0) {
						int posBegin = wktForCrs.indexOf('[', posDatum);
						String subString1 = wktForCrs.substring(0, posBegin + 1);
						String subString2 = wktForCrs.substring(posBegin + 1);
						wktForCrs = subString1 + towgs + subString2;
					}

				}
				// Any FactoryException, NoSuchAuthorityCodeException included, gives null, which
				// sends toCoordinateReferenceSystem on to the EPSG fallback.
				result = CRS.parseWKT(wktForCrs);
			} catch (NoSuchAuthorityCodeException e) {
				result = null;
			} catch (FactoryException e) {
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Sets the level on a java.util.logging logger that is shared by the whole JVM, so the effect
	 * lasts beyond this call. Both Geometry-based and JTS convert call it on entry.
	 */
	private static void suppressLibraryLogging() {
		Logger libNoisyLogger = DefaultCoordinateOperationFactory.LOGGER;
		// 提高坐标转换所用第三方库的日志级别，过滤掉其不必要的信息
		libNoisyLogger.setLevel(Level.SEVERE);
	}

	/**
	 * <p>
	 * 实现坐标系转换。
	 * </p>
	 * 
	 * @param geometry 
	 * 待转换坐标系统的矢量图形对象。<BR>参见{@link com.torrerio.services.components.commontypes.Geometry}。
	 * @param sourcePrjCoordSys 
	 * 原坐标系统。<BR>参见{@link com.torrerio.services.components.commontypes.PrjCoordSys}。
	 * @param targetPrjCoordSys 
	 * 目标坐标系统。<BR>参见{@link com.torrerio.services.components.commontypes.PrjCoordSys}。
	 * @return 目标坐标系统的矢量图形对象。参见{@link com.torrerio.services.components.commontypes.Geometry}。
	 */
	public static Geometry convert(Geometry geometry, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {
		// 压制第三方库的信息日志
		suppressLibraryLogging();

		// A null geometry gives null, while every later guard returns the same input instance.
		if (geometry == null) {
			return null;
		}
		
		if (sourcePrjCoordSys == null || sourcePrjCoordSys.coordSystem == null) {
			return geometry;
		}

		// The source type must be non-null here, while the target check below also accepts a null
		// type.
		if (sourcePrjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
			return geometry;
		}
		
		if (targetPrjCoordSys == null || targetPrjCoordSys.coordSystem == null) {
			return geometry;
		}
		
		if (PrjCoordSysType.PCS_NON_EARTH.equals(targetPrjCoordSys.type)) {
			return geometry;
		}
		
		// 源和目标坐标系的 epsg 代码相同且有效时，不做转换
		if (sourcePrjCoordSys.epsgCode == targetPrjCoordSys.epsgCode 
				&& sourcePrjCoordSys.epsgCode > 0) {
			return geometry;
		}
		
		// Built with the Geometry copy constructor before the transform lookup, so a geometry
		// without points comes back as this copy and not as the input.
		Geometry result = new Geometry(geometry);
		TransformParameter parameter = findTransformParameter(sourcePrjCoordSys, targetPrjCoordSys);
		if (parameter == null) {
			return geometry;
		}
		
		if (geometry.points == null) {
			return result;
		}
		
		// A point whose transform throws is logged and dropped, so the result can have fewer
		// points than the input. If every point fails, the input geometry is returned.
		List<Point2D> resultPoint2ds = new ArrayList<Point2D>();
		for (Point2D point : geometry.points) {
			try {
				// The clamp applies only to the exact pair 4326 to 3857 and writes to the caller's
				// Point2D. For example, y=89 on the input point itself becomes 85.05112877980659.
				if (sourcePrjCoordSys.epsgCode == 4326
						&& targetPrjCoordSys.epsgCode == 3857) {

					// 将纬度限制在 Web 墨卡托的有效范围内
					if (point.y > 85.05112877980659) {
						point.y = 85.05112877980659;
					}
					if (point.y < -85.05112877980659) {
						point.y = -85.05112877980659;
					}
				}
				resultPoint2ds.add(transformPoint(point, parameter));
			} catch (MismatchedDimensionException e) {
				String msg = Tool.getExceptionMsg(
						resourceManager.getMessage("CoordinateConversionTool.convert.tranFormPoint", point.x, point.y), e);
				logger.debug(msg);
			} catch (TransformException e) {
				String msg = Tool.getExceptionMsg(
						resourceManager.getMessage("CoordinateConversionTool.convert.tranFormPoint", point.x, point.y), e);
				logger.debug(msg);
			}
		}// for 
		
		if (resultPoint2ds.size() == 0) {
			return geometry;
		}
		
		result.points = resultPoint2ds.toArray(new Point2D[resultPoint2ds.size()]);
		return result;
	}
	
	/**
	 * 将一个点从一个 EPSG 坐标系转换到另一个 EPSG 坐标系。
	 *
	 * @param sourceEpsgCode 原坐标系的 EPSG 代码。
	 * @param targetEpsgCode 目标坐标系的 EPSG 代码。
	 * @param point 待转换的点。
	 * @return 目标坐标系下的点；无需或无法转换时返回原点。
	 */
	public static Point2D convertPointByEpsg(int sourceEpsgCode, int targetEpsgCode, Point2D point) {
		// Wraps the point as a one-point POINT geometry. When a guard returns early or the single
		// transform fails, points[0] is the same instance that was passed in.
		Geometry geometry = new Geometry();
		geometry.type = GeometryType.POINT;
		geometry.points = new Point2D[] { point };
		Geometry result = convert(geometry, PrjCoordSysConversionTool.getPrjCoordSys(sourceEpsgCode),
				PrjCoordSysConversionTool.getPrjCoordSys(targetEpsgCode));
		return result.points[0];
	}

	/**
	 * <p>
	 * 实现 JTS 几何对象的坐标系转换。
	 * </p>
	 * 
	 * @param geometry 待转换坐标系统的 JTS 几何对象。
	 * @param sourcePrjCoordSys 原坐标系统。
	 * @param targetPrjCoordSys 目标坐标系统。
	 * @return 目标坐标系统下的几何对象副本（保留原对象的用户数据）；无需或无法转换时返回原对象。
	 */
	public static org.locationtech.jts.geom.Geometry convert(org.locationtech.jts.geom.Geometry geometry,
			PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {
		suppressLibraryLogging();
		if (geometry == null || sourcePrjCoordSys == null || sourcePrjCoordSys.coordSystem == null
				|| PrjCoordSysType.PCS_NON_EARTH.equals(sourcePrjCoordSys.type) || targetPrjCoordSys == null
				|| targetPrjCoordSys.coordSystem == null || PrjCoordSysType.PCS_NON_EARTH.equals(targetPrjCoordSys.type)) {
			return geometry;
		}
		if (sourcePrjCoordSys.epsgCode == targetPrjCoordSys.epsgCode && sourcePrjCoordSys.epsgCode > 0) {
			return geometry;
		}
		final TransformParameter parameter = findTransformParameter(sourcePrjCoordSys, targetPrjCoordSys);
		if (parameter == null) {
			return geometry;
		}
		// Only the copy is changed. A coordinate that fails to transform keeps its old value here,
		// while the Geometry overload drops such points. This overload applies no 4326 to 3857
		// latitude clamp.
		org.locationtech.jts.geom.Geometry result = geometry.copy();
		result.apply(new org.locationtech.jts.geom.CoordinateSequenceFilter() {
			@Override
			public void filter(org.locationtech.jts.geom.CoordinateSequence sequence, int index) {
				try {
					Point2D point = transformPoint(new Point2D(sequence.getX(index), sequence.getY(index)), parameter);
					sequence.setOrdinate(index, 0, point.x);
					sequence.setOrdinate(index, 1, point.y);
				} catch (MismatchedDimensionException | TransformException e) {
					logger.debug(Tool.getExceptionMsg(resourceManager.getMessage("CoordinateConversionTool.convert.tranFormPoint",
							sequence.getX(index), sequence.getY(index)), e));
				}
			}

			// Returning false visits every coordinate of every component.
			@Override
			public boolean isDone() {
				return false;
			}

			// Returning true makes JTS treat the geometry as changed after the filter runs.
			@Override
			public boolean isGeometryChanged() {
				return true;
			}
		});
		// The user data reference is carried over, because the copy is not assumed to keep it.
		result.setUserData(geometry.getUserData());
		return result;
	}
	
	/**
	 * <p>
	 * 实现坐标系转换。
	 * </p>
	 * 
	 * @param bounds 待转换坐标系统的地图对应的坐标范围对象，坐标单位与坐标系统一致。
	 * 参见{@link com.torrerio.services.components.commontypes.Rectangle2D}。
	 * @param sourcePrjCoordSys 原坐标系统。参见{@link com.torrerio.services.components.commontypes.PrjCoordSys}。
	 * @param targetPrjCoordSys 目标坐标系统。参见{@link com.torrerio.services.components.commontypes.PrjCoordSys}。
	 * @return 目标坐标系统下的坐标范围对象；转换失败时返回原范围。参见{@link com.torrerio.services.components.commontypes.Rectangle2D}。
	 * 
	 */
	public static Rectangle2D convert(Rectangle2D bounds, PrjCoordSys sourcePrjCoordSys, PrjCoordSys targetPrjCoordSys) {

		// Unlike the geometry overloads, a null rectangle throws, while null or non-earth systems
		// still fall through convert and return the input corners.
		if (bounds == null) {
			throw new IllegalArgumentException("bounds null");
		}
		// Only the four corners are transformed, and the result is the bounds of the transformed
		// corners, counter-clockwise from the lower left.
		Geometry geometry = new Geometry();
		geometry.type = GeometryType.REGION;
		geometry.points = new Point2D[4];
		geometry.points[0] = new Point2D(bounds.getLeft(), bounds.getBottom());
		geometry.points[1] = new Point2D(bounds.getRight(), bounds.getBottom());
		geometry.points[2] = new Point2D(bounds.getRight(), bounds.getTop());
		geometry.points[3] = new Point2D(bounds.getLeft(), bounds.getTop());

		Geometry targetGeo = convert(geometry, sourcePrjCoordSys, targetPrjCoordSys);
		
		if (targetGeo.points == null || targetGeo.points.length <= 0) {
			return bounds;
		}

		Rectangle2D targetBounds = targetGeo.getBounds();

		// 地理坐标系下右边界落在 -180 附近（含精度误差）时，改为 180
		if (PrjCoordSysConversionTool.isGCS(targetPrjCoordSys) && targetBounds.getRight() <= -180d + 0.0000000001) {
			targetBounds.setRight(180d);
		}
		return targetBounds;
	}
	
	/**
	 * <p>
	 * 坐标系描述为 4326 时，交换点的X,Y值。
	 * </p>
	 * 
	 * @param point 传递坐标点。
	 * @param strEpsgCode 坐标系描述字符串。
	 */
	public static void rectifyPointIfEPSG4326(Point2D point, String strEpsgCode) {

		// Because of find() and the '.*', any text holding "epsg:" followed later by "4326"
		// matches in any case. For example, "urn:ogc:def:crs:EPSG::4326" swaps (116, 40) to (40,
		// 116). A null string makes the matcher call throw.
		if (epsgPattern.matcher(strEpsgCode).find()) {
			double temp = point.x;
			point.x = point.y;
			point.y = temp;
		}
	}
	
	/**
	 * 根据指定EPSG代码获取投影外包矩形
	 * @param epsgCode EPSG代码。
	 * @return 外包矩形，获取失败时返回null。
	 */
	public static Rectangle2D getEnvelope(int epsgCode) {
		// A FactoryException of either kind is logged and gives null.
		try {
			if (epsgCode == 4326) {
				return new Rectangle2D(-180, -90, 180, 90);
			}
			// These four codes all share the same square extent, which is returned without any CRS
			// lookup.
			if (epsgCode == 3857 || epsgCode == 102100 || epsgCode == 102113 || epsgCode == 900913) {
				return new Rectangle2D(-20037508.342789244, -20037508.342789244, 20037508.342789244,
						20037508.342789244);
			}
			// Longitude-first is forced, so axis 0 of the envelope is east and maps to left and
			// right.
			CoordinateReferenceSystem crs = CRS.decode("EPSG:" + epsgCode, true);
			Envelope env = CRS.getEnvelope(crs);
			return new Rectangle2D(env.getMinimum(0), env.getMinimum(1), env.getMaximum(0), env.getMaximum(1));
		} catch (NoSuchAuthorityCodeException e) {
			logger.debug(e.getMessage());
		} catch (FactoryException e) {
			logger.debug(e.getMessage());
		}
		return null;
	}
	
	/**
	 * 获取坐标系的索引范围（切片所用的全图范围）：地理坐标系为经纬度全球范围，其他为其 EPSG 代码的投影外包矩形。
	 * @param prjCoordSys 坐标系。
	 * @return 索引范围，坐标系为 null 或获取失败时返回 null。
	 */
	public static Rectangle2D getIndexBounds(PrjCoordSys prjCoordSys) {
		if (prjCoordSys == null) {
			return null;
		}
		// Any longitude-latitude system gets the global range whatever its EPSG code, while every
		// other type goes through getEnvelope.
		if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.type)) {
			return new Rectangle2D(-180, -90, 180, 90);
		}
		return getEnvelope(prjCoordSys.epsgCode);
	}

	/**
	 * 根据指定EPSG代码获取投影参数。
	 * @param epsgCode EPSG代码。
	 * @return 该坐标系的投影参数，没有时返回null。
	 */
	public static PrjParameter getPrjParameterByEpsg(int epsgCode) {
		PrjCoordSys prjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
		return prjCoordSys == null ? null : prjCoordSys.projectionParam;
	}

	private static final String epsgRegex = "epsg:.*4326";
	/**
	 * Compiled case-insensitive and used with find(), so it can match inside a longer string.
	 */
	private static final Pattern epsgPattern = Pattern.compile("epsg:.*4326", Pattern.CASE_INSENSITIVE);
	/**
	 * Holds what findTransformParameter creates for one conversion call and what transformPoint
	 * reads.
	 */
	private static class TransformParameter {
		MathTransform transform;
		/** 源坐标系的轴顺序 */
		AxisOrder sourceAxisOrder;
		/** 目标坐标系的轴顺序 */
		AxisOrder targetAxisOrder;
		
	}
	
	/**
	 * Supplies the localized debug messages, looked up by key with the offending WKT or point
	 * coordinates as arguments.
	 */
	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
	private static IMessageConveyor mc = new MessageConveyor(Locale.getDefault());
	private static LocLoggerFactory llf = new LocLoggerFactory(mc);
	private static LocLogger logger = llf.getLocLogger(CoordinateConversionTool.class);
}
