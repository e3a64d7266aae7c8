/*
 * Runs geometry analysis and measurement for the GeometryProvider interface by using JTS geometry
 * operations and GeoTools referencing. Each analysis method turns its service geometries into JTS
 * objects with getJtsGeometry, runs one JTS operation, and turns the output back with getGeometry,
 * usually tagged with the source coordinate system. Buffer, distance and generalize methods
 * rescale lengths between a requested unit and the coordinate unit with per-unit meter factors.
 * Geodesic distance goes through GeodeticCalculator after the points are converted to a geographic
 * system. Area goes through a temporary Albers equal-area projection for longitude/latitude input,
 * or a signed planar area otherwise. The static logger is the only shared state.
 */
package com.torrerio.services.providers;

import static com.torrerio.services.providers.util.GeoPackageGeometryConversion.getGeometry;
import static com.torrerio.services.providers.util.GeoPackageGeometryConversion.getJtsGeometry;

import com.google.common.collect.Lists;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferEndType;
import com.torrerio.services.components.commontypes.BufferRadiusUnit;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.PrjParameter;
import com.torrerio.services.components.commontypes.Projection;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SpatialRefType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.spi.GeometryProvider;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.GeoToolsCalculateTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.PrjCoordSysConversionTool;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.geotools.geometry.jts.Geometries;
import org.geotools.geometry.jts.coordinatesequence.CoordinateSequences;
import org.geotools.referencing.CRS;
import org.geotools.referencing.GeodeticCalculator;
import org.locationtech.jts.densify.Densifier;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;
import org.locationtech.jts.operation.buffer.BufferOp;
import org.locationtech.jts.simplify.DouglasPeuckerSimplifier;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.cal10n.LocLogger;

/**
 * 几何对象空间分析实现类，主要用于缓冲、相交、合并、擦除等几何对象空间分析计算以及距离、面积量算
 */
public class GeoToolsGeometryProvider implements GeometryProvider {
	
	/**
	 * 日志组件
	 */
	protected static final LocLogger locLogger = LogUtil.getLocLogger(GeoToolsGeometryProvider.class);

	/**
	 * Rejects construction with IllegalArgumentException whenever the global Tool.startMode is
	 * SOLE_EXTEND_MODULE. The mode is read once here, so an instance built in another mode keeps
	 * working if the mode changes later.
	 */
	public GeoToolsGeometryProvider(){
		if(StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)){
			throw new IllegalArgumentException("The License of "+ ProductTypeUtil.getProductType().name()+" is not found. Please makde sure the license is correctly configured");
		}
	}
	/**
	 *  进行缓冲区分析，得到缓冲区分析结果。
	 * 
	 * @param bufferAnalystparameter Buffer 的参数
	 * @param resultSetting 缓冲区结果设置
	 * @return 缓冲分析结果
	 */
	@Override
	public GeometrySpatialAnalystResult buffer(com.torrerio.services.components.commontypes.Geometry geometry, BufferAnalystParameter bufferAnalystparameter, GeometrySpatialAnalystResultSetting resultSetting) {
		checkNotNull(geometry,"geometry");
		checkNotNull(bufferAnalystparameter,"bufferAnalystparameter");
		checkNotNull(resultSetting,"resultSetting");
		// Wraps the geometry with a null coordinate system, so the overload skips unit conversion
		// and uses rightDistance directly in coordinate units.
		return buffer(new GeometryWithPrjCoordSys(geometry,null), bufferAnalystparameter, resultSetting);
	}

	/**
	 * Buffers one geometry whose coordinate system may be known, converting the radius unit into
	 * map units when it is.
	 */
	@Override
	public GeometrySpatialAnalystResult buffer(com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys geometry, BufferAnalystParameter bufferAnalystparameter, GeometrySpatialAnalystResultSetting resultSetting) {

			checkNotNull(geometry,"geometry");
			checkNotNull(bufferAnalystparameter,"bufferAnalystparameter");
			checkNotNull(resultSetting,"resultSetting");
	
		GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
		// When no geometry is requested, an empty result comes back before any conversion, with
		// succeed left at its default.
		if (!resultSetting.returnGeometry) {
			return result;
		}

		org.locationtech.jts.geom.Geometry geo = getJtsGeometry(geometry);
		// Only rightDistance is read, so the buffer is the same width on every side.
		double bufferDistance = bufferAnalystparameter.rightDistance.value;
		if (geometry.prjCoordSys != null && geometry.prjCoordSys.coordUnit != null) {
			Unit unit = toUnit(bufferAnalystparameter.radiusUnit);
			double meterPerMapUnits = TileTool.getMeterPerMapUnit(geometry.prjCoordSys.coordUnit);
			double meterPerBufUnit = TileTool.getMeterPerMapUnit(unit);
			// The factor is meters per radius unit divided by meters per map unit. For example, if
			// a meter map unit gives 1 and KILOMETER gives 1000, a rightDistance of 2 becomes 2000
			// map units.
			bufferDistance = (1 /meterPerMapUnits * meterPerBufUnit) * bufferAnalystparameter.rightDistance.value;
		} 
		// JTS takes segments per quarter circle, so the per-semicircle count is halved: for
		// example, 8 segments per semicircle become 4 per quadrant.
		org.locationtech.jts.geom.Geometry geometryRtn = geo.buffer(bufferDistance,
				bufferAnalystparameter.semicircleLineSegment / 2, toEndCapStyle(bufferAnalystparameter.endType));

		// The same system is passed as source and target, so the buffer result is not reprojected.
		result.resultGeometry = getGeometry(geometryRtn, geometry.prjCoordSys, geometry.prjCoordSys);
		result.succeed = true;
		return result;
	}

	/**
	 * Only FLAT yields CAP_FLAT, and ROUND and every other end type yield CAP_ROUND. A null
	 * endType makes the enum switch throw NullPointerException.
	 */
	private int toEndCapStyle(BufferEndType endType) {
		
		int endCapStyle = BufferOp.CAP_ROUND;
		switch (endType) {
			case ROUND:
				endCapStyle = BufferOp.CAP_ROUND;
				break;
			case FLAT:
				endCapStyle = BufferOp.CAP_FLAT;
				break;
			default:
				endCapStyle = BufferOp.CAP_ROUND;
				break;
		}
		return endCapStyle;
    }

	/**
	 * Maps each buffer radius unit to the Unit constant of the same name (MILLIMETER goes to
	 * Unit.MILIMETER as spelled there). Values not listed fall back to METER, and null throws
	 * NullPointerException from the switch.
	 */
	private Unit toUnit(BufferRadiusUnit unit) {

		Unit unit2 = Unit.METER;
		switch (unit) {
			case METER:
				unit2 = Unit.METER;
				break;
			case KILOMETER:
				unit2 = Unit.KILOMETER;
				break;

			case MILE:
				unit2 = Unit.MILE;
				break;
			case YARD:
				unit2 = Unit.YARD;
				break;
			case MILLIMETER:
				unit2 = Unit.MILIMETER;
				break;
			case CENTIMETER:
				unit2 = Unit.CENTIMETER;
				break;
			case INCH:
				unit2 = Unit.INCH;
				break;
			case DECIMETER:
				unit2 = Unit.DECIMETER;
				break;
			case FOOT:
				unit2 = Unit.FOOT;
				break;
			default:
				unit2 = Unit.METER;
		}
		
		return unit2;

    }

	/**
	 * 用操作几何对象擦除源几何对象并返回擦除分析后的结果。
	 * 
	 * @param sourceGeometry
	 *            源几何对象。
	 * @param operateGeometry
	 *            操作几何对象。
	 * @param resultSetting 结果设置
	 * @return 分析结果。
	 */
	@Override
	public GeometrySpatialAnalystResult erase(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
		checkNotNull(sourceGeometry,"sourceGeometry");
		checkNotNull(operateGeometry,"operateGeometry");
		checkNotNull(resultSetting,"resultSetting");
		GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
		if (!resultSetting.returnGeometry) {
			return result;
		}

		org.locationtech.jts.geom.Geometry eraseGeo = getJtsGeometry(sourceGeometry);
		org.locationtech.jts.geom.Geometry operateGeo = getJtsGeometry(operateGeometry);

		// The difference keeps the parts of the source that the operate geometry does not cover.
		org.locationtech.jts.geom.Geometry resultGeo = eraseGeo.difference(operateGeo);

		// Only the source's coordinate system is attached, and the operate geometry's system is
		// never consulted, so both inputs must already be in the same coordinates.
		result.resultGeometry = getGeometry(resultGeo, sourceGeometry.prjCoordSys, sourceGeometry.prjCoordSys);
		result.succeed = true;
		return result;
	}

	/**
	 * 用源几何对象与操作几何对象进行合并并返回合并分析后的结果，仅支持面对象。
	 * 
	 * @param sourceGeometry
	 *            源几何对象。
	 * @param operateGeometry
	 *            操作几何对象。
	 * @param resultSetting 设置返回的内容
	 * @return 分析结果。
	 */
	@Override
	public GeometrySpatialAnalystResult identity(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {

		checkNotNull(sourceGeometry,"sourceGeometry");
		checkNotNull(operateGeometry,"operateGeometry");
		checkNotNull(resultSetting,"resultSetting");
		// Non-region input returns null instead of a result object, so callers must check for null
		// as well as for succeed.
		if ((sourceGeometry.type == GeometryType.REGION) && (operateGeometry.type == GeometryType.REGION)) {
			GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
			if (!resultSetting.returnGeometry) {
				return result;
			}

			org.locationtech.jts.geom.Geometry src = getJtsGeometry(sourceGeometry);
			org.locationtech.jts.geom.Geometry operate = getJtsGeometry(operateGeometry);

			// Union of the two regions, tagged below with the source's coordinate system.
			org.locationtech.jts.geom.Geometry resultGeo = src.union(operate);

			result.resultGeometry = getGeometry(resultGeo, sourceGeometry.prjCoordSys, sourceGeometry.prjCoordSys);
			result.succeed = true;
			return result;
		}

		return null;
	}

	/**
	 * 用源几何对象与操作几何对象进行相交操作并返回操作分析后的结果。
	 * 
	 * @param sourceGeometry
	 *            源几何对象。
	 * @param operateGeometry
	 *            操作几何对象。
	 * @param resultSetting 返回内容
	 * @return 分析结果。
	 */
	@Override
	public GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
			checkNotNull(sourceGeometry,"sourceGeometry");
			checkNotNull(operateGeometry,"operateGeometry");
			checkNotNull(resultSetting,"resultSetting");
		
		GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
		if (!resultSetting.returnGeometry) {
			return result;
		}

		org.locationtech.jts.geom.Geometry intersect = getJtsGeometry(sourceGeometry);
		org.locationtech.jts.geom.Geometry interOperate = getJtsGeometry(operateGeometry);

		org.locationtech.jts.geom.Geometry resultGeo = intersect.intersection(interOperate);

		// Unlike the other conversions here, this call passes Geometries.POLYGON as an extra
		// argument to getGeometry.
		Geometry interResult = getGeometry(resultGeo, sourceGeometry.prjCoordSys, sourceGeometry.prjCoordSys, Geometries.POLYGON);
		// Success is set before the filtering below, so a dropped result still reports succeed
		// with a null geometry.
		result.succeed = true;
		// Results of lower dimension than the inputs are dropped. A POINT result is kept only if
		// one input is a point, and a LINE result is dropped when both inputs are regions. For
		// example, two squares that share only an edge intersect in a line, which gives succeed
		// with no geometry.
		switch (interResult.type) {
		case POINT:
			if (sourceGeometry.type != GeometryType.POINT && operateGeometry.type != GeometryType.POINT) {
				result.resultGeometry = null;
				return result;
			}
			break;
		case LINE:
			if (sourceGeometry.type == GeometryType.REGION && operateGeometry.type == GeometryType.REGION) {
				result.resultGeometry = null;
				return result;
			}
			break;
		default:
			break;
		}
		result.resultGeometry = interResult;
		return result;
	}

	/**
	 * 用操作几何对象对源几何对象进行裁剪 返回裁剪分析后的结果。
	 * 
	 * @param sourceGeometry
	 *            源几何对象。
	 * @param operateGeometry
	 *            操作几何对象。
	 * @param resultSetting
	 *            设置结果返回
	 * @return 分析结果。
	 */
	@Override
	public GeometrySpatialAnalystResult clip(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
		checkNotNull(sourceGeometry,"sourceGeometry");
		checkNotNull(operateGeometry,"operateGeometry");
		checkNotNull(resultSetting,"resultSetting");
		// Clip is the same intersection, including the filtering of point and line results.
		return intersect(sourceGeometry, operateGeometry, resultSetting);
	}

	/**
	 * 用源几何对象与操作几何对象取不相交的几何元素并返回分析后的结果，仅支持面对象。
	 * 
	 * @param sourceGeometry
	 *            源几何对象。
	 * @param operateGeometry
	 *            操作几何对象。
	 * @param resultSetting
	 *            设置结果内容
	 * @return 分析结果。
	 */
	@Override
	public GeometrySpatialAnalystResult xor(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting) {
		checkNotNull(sourceGeometry,"sourceGeometry");
		checkNotNull(operateGeometry,"operateGeometry");
		checkNotNull(resultSetting,"resultSetting");
		// Like identity, any input that is not two regions returns null.
		if ((sourceGeometry.type == GeometryType.REGION) && (operateGeometry.type == GeometryType.REGION)) {
			GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
			if (!resultSetting.returnGeometry) {
				return result;
			}

			org.locationtech.jts.geom.Geometry eraseGeo = getJtsGeometry(sourceGeometry);
			org.locationtech.jts.geom.Geometry operateGeo = getJtsGeometry(operateGeometry);

			// Symmetric difference keeps what lies in exactly one of the two regions.
			org.locationtech.jts.geom.Geometry resultGeo = eraseGeo.symDifference(operateGeo);

			// The single-argument getGeometry is used here, so the source's coordinate system is
			// not passed on as it is in erase and identity.
			result.resultGeometry = getGeometry(resultGeo);
			result.succeed = true;
			return result;
		}

		return null;
	}

	/**
	 * 根据指定测量量算法进行距离测量。
	 * 
	 * @param points
	 *            测量的点数组。
	 * @param measureParam
	 *            量算参数。
	 * @return 量算结果。
	 */
	@Override
	public MeasureResult measureDistance(Point2D[] points, MeasureParameter measureParam) {
		checkNotNull(measureParam,"measureParam");
		checkNotNull(measureParam.prjCoordSys,"measureParam.prjCoordSys");
		MeasureResult result = new MeasureResult();
		// Fewer than two points cannot form a segment, so the result has distance 0 and no unit
		// set.
		if (points == null || points.length < 2) {
			result.distance = 0.0;
			return result;
		}

		GeometryFactory gf = new GeometryFactory();

		double distance = 0;

		// Planar (non-geodesic) measurement is handed entirely to GeoToolsCalculateTool.
		if (!applyGeodesicMode(measureParam)) {
			return GeoToolsCalculateTool.measureDistance(points, measureParam);
		}

		// prjCoordSys was already checked for null, so only an epsgCode of -1 skips this branch
		// and makes the method return null.
		if (measureParam.prjCoordSys != null && measureParam.prjCoordSys.epsgCode != -1) {

			com.torrerio.services.components.commontypes.Geometry jtsGeometry = Geometry.fromPoint2Ds(points, GeometryType.LINE);

			// The target system is looked up from the coordinate system type. The converted points
			// are then fed to the calculator as geographic positions, with x as longitude and y as
			// latitude.
			PrjCoordSys toPrjCoordSys = PrjCoordSysConversionTool.getPrjCoordSys(measureParam.prjCoordSys.coordSystem.type.value());
			com.torrerio.services.components.commontypes.Geometry geometry = CoordinateConversionTool.convert(jtsGeometry, measureParam.prjCoordSys, toPrjCoordSys);
			points = geometry.points;

			CoordinateReferenceSystem targetCRS = null;
			try {
				// A decoding failure is logged only as a warning, and the null CRS then makes the
				// method return null.
				targetCRS = CRS.decode("EPSG:" + toPrjCoordSys.epsgCode);
			} catch (FactoryException e) {
				locLogger.warn(e.getMessage());
			}
			if (targetCRS == null) {
				return null;
			}
			GeodeticCalculator calculator = new GeodeticCalculator(targetCRS);
			// Orthodromic lengths of consecutive pairs are summed. A null point skips both
			// segments that touch it: for A, null, C nothing is added, and the gap from A to C is
			// not measured either.
			for (int i = 0; i < points.length - 1; i++) {
				{
					Point2D pointS = points[i];
					if (pointS != null) {
						calculator.setStartingGeographicPoint(pointS.x, pointS.y);
						Point2D pointE = points[i + 1];
						if (pointE != null) {
							calculator.setDestinationGeographicPoint(pointE.x, pointE.y);
							distance += calculator.getOrthodromicDistance();
						}
					}
				}
			}

			result.unit = measureParam.unit;
			// The calculator returns meters, so dividing by the unit's meters factor gives the
			// requested unit. For example, 5000 m with a factor of 1000 becomes 5.
			result.distance = distance
					/ TileTool.getMeterPerDegreeForAGS(result.unit);
			return result;
		}

		return null;

	}

	/**
	 * 判断是否按测地线方式量算，未指定距离模式时默认按测地线量算。
	 * 
	 * @param measureParam 量算参数
	 * @return 是否按测地线量算
	 */
	protected static boolean applyGeodesicMode(MeasureParameter measureParam) {
			checkNotNull(measureParam,"measureParam");
			checkNotNull(measureParam.prjCoordSys,"measureParam.prjCoordSys");
		// A missing distanceMode counts as geodesic, and any mode other than Geodesic selects
		// planar measurement.
		return measureParam.distanceMode == null ? true : measureParam.distanceMode.equals(DistanceMode.Geodesic);
	}

	/**
	 * 根据指定测量量算法进行面积测量。
	 * 
	 * @param points
	 *            测量的点数组。
	 * @param measureParam
	 *            测量参数。
	 * @return 量算结果。
	 */
	@Override
	public MeasureResult measureArea(Point2D[] points, MeasureParameter measureParam) {
		checkNotNull(measureParam,"measureParam");
		checkNotNull(measureParam.prjCoordSys,"measureParam.prjCoordSys");
		// The points are wrapped as a single REGION and measured by measureGeoArea, which picks
		// projected or geographic handling from the coordinate system type.
		return measureGeoArea(Geometry.fromPoint2Ds(points, GeometryType.REGION), measureParam);
	}

	/**
	 * 根据源坐标系统和目标坐标系统对指定的几何对象进行坐标转换。
	 * 
	 * @param geometry
	 *            源几何对象。
	 * @param sourcePrjCoorSys
	 *            源坐标系统。
	 * @param targetPrjCoordSys
	 *            目标坐标系统。
	 * @return Geometry转换后的几何对象。
	 */
	@Override
	public List<com.torrerio.services.components.commontypes.Geometry> coordtransfer(com.torrerio.services.components.commontypes.Geometry[] geometry, PrjCoordSys sourcePrjCoorSys, PrjCoordSys targetPrjCoordSys) {	
		checkNotNull(geometry,"geometry");
		checkNotNull(sourcePrjCoorSys,"sourcePrjCoorSys");
		checkNotNull(targetPrjCoordSys,"targetPrjCoordSys");

		List<com.torrerio.services.components.commontypes.Geometry> geoList = Lists.newArrayList();
		// Each geometry is converted on its own, so the output keeps the input's order and length.
		for (int i = 0; i < geometry.length; i++) {
			geoList.add(CoordinateConversionTool.convert(geometry[i], sourcePrjCoorSys, targetPrjCoordSys));
		}

		return geoList;
	}
	
	/**
	 * Throws IllegalArgumentException naming the parameter. Most public methods call it first, so
	 * null arguments fail before any geometry conversion starts.
	 */
	private static void checkNotNull(Object value, String paramName) {
		if(value == null){
			throw new IllegalArgumentException("The "+paramName+" parameter is illegal. It cannot be null.");
		}
		
	}
	/**
	 * 地理坐标系统的测距功能。
	 * 
	 * @param geometry
	 *            几何对象。
	 * @param measureParam
	 *            测量参数。
	 * @return 量算结果。
	 */
	public MeasureResult measureGeoDistance(Geometry geometry, MeasureParameter measureParam) {
		
			MeasureResult distanceResult = null;

		// Multi-part geometries are measured part by part, so no distance is counted from the end
		// of one part to the start of the next. For example, parts {3, 2} over 5 points measure
		// the ranges [0,3) and [3,5) and add the two totals.
		if (geometry.parts.length >= 2) {
			int startIndex = 0;
			for (int i = 0; i < geometry.parts.length; i++) {
				Point2D[] pointsTemp = Arrays.copyOfRange(geometry.points, startIndex, startIndex + geometry.parts[i]);
				if (distanceResult == null) {
					distanceResult = measureDistance(pointsTemp, measureParam);
				} else {
					// Later parts add their distance into the first part's result object, so the
					// unit comes from the first call.
					distanceResult.distance += measureDistance(pointsTemp, measureParam).distance;
				}
				startIndex += geometry.parts[i];
			}
		} else {
			// With zero or one part, the whole point array is measured as one line.
			distanceResult = measureDistance(geometry.points, measureParam);
		}
		return distanceResult;
	}

	/**
	 * 地理坐标系统的测面功能。 投影坐标系的测面功能，单位是平方米
	 * 
	 * @param geometry
	 *            面几何对象。
	 * @param measureParam
	 *            测量参数。
	 * @return 量算结果。
	 */
	public MeasureResult measureGeoArea(Geometry geometry, MeasureParameter measureParam) {
		
		double areaUnitNomal = 0.0d;

		// Degree coordinates cannot give areas directly, so this branch reprojects before it
		// measures.
		if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(measureParam.prjCoordSys.type)) {
			// 经纬度坐标系下，将几何对象投影到以其范围为参数的阿尔伯斯等积投影后计算面积
			PrjCoordSys albers = new PrjCoordSys(measureParam.prjCoordSys);
			albers.projection = new Projection(ProjectionType.PRJ_ALBERS);
			albers.projection.name = "albers";
			albers.coordUnit = Unit.METER;
			albers.epsgCode = -1000;
			albers.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_PROJECTION;
			albers.name = "User Define";
			albers.type = PrjCoordSysType.PCS_USER_DEFINED;

			albers.projectionParam = new PrjParameter();
			Rectangle2D bounds = geometry.getBounds();
			// The central meridian is the middle of the longitude range: a left bound of 100 and a
			// right bound of 120 give 110.
			double oriLogitude = (bounds.getLeft() + bounds.getRight()) / 2.0d;
			albers.projectionParam.centralMeridian = oriLogitude;
            double secondStandardParallel = bounds.getBottom();
            // 上下边界关于赤道对称时，略微调整第一标准纬线
            if(Math.abs(bounds.getBottom() + bounds.getTop() ) < 1e-10 && bounds.getBottom() < 0){
                secondStandardParallel = secondStandardParallel + secondStandardParallel / 1000000;
            }
			// The bottom latitude, held in the variable named secondStandardParallel, becomes the
			// first standard parallel, and the top becomes the second.
			albers.projectionParam.firstStandardParallel = secondStandardParallel;
			albers.projectionParam.secondStandardParallel = bounds.getTop();
			

			com.torrerio.services.components.commontypes.Geometry albersGeo = CoordinateConversionTool.convert(geometry, measureParam.prjCoordSys, albers);

			org.locationtech.jts.geom.Geometry jtsAlbersGeo = getJtsGeometry(albersGeo);

			// The projected coordinates are in meters, so the JTS area is in square meters before
			// the scaling below.
			areaUnitNomal = jtsAlbersGeo.getArea();

			// The scaling depends on whether the source system carries a projection object:
			// without one, the area is multiplied once by the METER factor, and with one, by the
			// square of the factor for the source coordUnit.
			if (measureParam.prjCoordSys.projection == null) {
				areaUnitNomal = areaUnitNomal * TileTool.getMeterPerDegreeForAGS(Unit.METER);
			} else {
				areaUnitNomal = areaUnitNomal * Math.pow(TileTool.getMeterPerDegreeForAGS(measureParam.prjCoordSys.coordUnit), 2);
			}
		} else {
			org.locationtech.jts.geom.Geometry gisGeo = getJtsGeometry(geometry);
			// 按坐标单位对应的米数换算为平方米
			double meterUnit = TileTool.getMeterPerDegreeForAGS(measureParam.prjCoordSys.coordUnit);
			// The area in coordinate units is squared-scaled to square meters: for example, 2
			// square units with a factor of 1000 per unit give 2,000,000 m².
			areaUnitNomal = computeSignedArea(gisGeo) * Math.pow(meterUnit, 2);

		}
		MeasureResult result = new MeasureResult();
		result.unit = measureParam.unit;
		double meterIn = TileTool.getMeterPerDegreeForAGS(result.unit);
		// Square meters are divided by the squared factor of the requested unit: for example,
		// 2,000,000 m² in a unit with factor 1000 gives 2.
		result.area = (areaUnitNomal / (Math.pow(meterIn, 2)));
		return result;
	}

	// 逆时针环的面积记为负值，顺时针环的面积记为正值
	private double computeSignedArea(org.locationtech.jts.geom.Geometry gisGeo) {

		double area = 0d;
		// Each member of a collection is tested for orientation over all its coordinates together
		// (shell and holes in one sequence), and its area is subtracted or added. For example, a
		// clockwise 2×2 square adds 4 and the same square counter-clockwise subtracts 4.
		if(gisGeo instanceof org.locationtech.jts.geom.GeometryCollection){
			org.locationtech.jts.geom.GeometryCollection polygons = (org.locationtech.jts.geom.GeometryCollection) gisGeo;
			int size = polygons.getNumGeometries();
			for(int i = 0; i < size; i++){
				org.locationtech.jts.geom.Geometry geo = polygons.getGeometryN(i);
				boolean isCCW = CoordinateSequences.isCCW(new CoordinateArraySequence(geo.getCoordinates()));
				double geoArea = geo.getArea();
				if(isCCW){
					area = area - geoArea;
				}else{
					area = area + geoArea;
				}
			}
		}else if(gisGeo instanceof org.locationtech.jts.geom.Polygon) {
			boolean isCCW = CoordinateSequences.isCCW(new CoordinateArraySequence(gisGeo.getCoordinates()));
			double geoArea = gisGeo.getArea();
			if(isCCW){
				area = area - geoArea;
			}else{
				area = area + geoArea;
			}
		}else{
			// Other types, such as lines or points, fall back to JTS's unsigned area, which is 0
			// for them.
			area = gisGeo.getArea();
		}
		return area;
	
	}

	/**
	 * Buffers many geometries with many parameter sets, optionally unioning per parameter and
	 * reprojecting the output.
	 */
	@Override
	public List<GeometrySpatialAnalystResult> buffer(List<com.torrerio.services.components.commontypes.Geometry> geometry, List<BufferAnalystParameter> bufferAnalystparameters,
			GeometrySpatialAnalystResultSetting resultSetting, boolean isUnion, PrjCoordSys targetPrjCoordSys) {

		checkNotNull(geometry,"geometry");
		checkNotNull(bufferAnalystparameters,"bufferAnalystparameter");
		checkNotNull(resultSetting,"resultSetting");

		
		List<GeometrySpatialAnalystResult> result = new ArrayList<GeometrySpatialAnalystResult>();
		// The returnGeometry check comes first, so a request without geometry returns one empty
		// result even when the lists are empty.
		if (!resultSetting.returnGeometry) {
			result.add(new GeometrySpatialAnalystResult());
			return result;
		}
		int bufCounts = geometry.size();
		// Empty parameter or geometry lists return null rather than an empty list.
		if(bufferAnalystparameters.size() == 0 || geometry.size() == 0){
			return null;
		}
		
			// Every output is converted from the first geometry's coordinate system, so all inputs
			// are expected to share it.
			PrjCoordSys geoPrj = geometry.get(0).prjCoordSys;
		
		
		List<org.locationtech.jts.geom.Geometry> toRaster = new ArrayList<org.locationtech.jts.geom.Geometry>();
		// Parameters form the outer loop, so results come out parameter by parameter. For example,
		// 2 parameters and 3 geometries give 6 results (p1g1, p1g2, p1g3, p2g1, …) without union,
		// or 2 with union. Null parameters and null geometries are skipped, so the counts can be
		// lower.
		for (BufferAnalystParameter bufferAnalystparameter : bufferAnalystparameters) {
			if(bufferAnalystparameter == null){
				locLogger.debug("bufferAnalystParameter is null");
				continue;
			}

			List<org.locationtech.jts.geom.Geometry> resultList = new ArrayList<org.locationtech.jts.geom.Geometry>();
			for (int i = 0; i < bufCounts; i++) {
				com.torrerio.services.components.commontypes.Geometry buffGeo = geometry.get(i);
				if(buffGeo == null ){
					locLogger.debug("geometry is null");
					continue;
				}
				org.locationtech.jts.geom.Geometry geo = getJtsGeometry(buffGeo);
				double bufferDistance = bufferAnalystparameter.rightDistance.value;

				// 根据单位换算缓冲距离
				if (buffGeo.prjCoordSys != null && buffGeo.prjCoordSys.coordUnit != null) {
					Unit unit = toUnit(bufferAnalystparameter.radiusUnit);
					double meterPerMapUnits = TileTool.getMeterPerMapUnit(buffGeo.prjCoordSys.coordUnit);
					// The radius factor comes from getMeterFactor rather than TileTool directly,
					// so YARD and MILE use its fixed constants.
					double meterUnit = getMeterFactor(unit);
					bufferDistance = (1 / meterPerMapUnits * meterUnit) * bufferAnalystparameter.rightDistance.value;
				}

				org.locationtech.jts.geom.Geometry geometryRtn = geo.buffer(bufferDistance, bufferAnalystparameter.semicircleLineSegment / 2,
						toEndCapStyle(bufferAnalystparameter.endType));
				resultList.add(geometryRtn);
			}

			// 需要合并时，将同一缓冲参数下的结果合并为一个几何对象
			if (isUnion == true) {
				// The union is folded pairwise in list order, starting from the first buffer of
				// this parameter.
				org.locationtech.jts.geom.Geometry unionGeo = null;
				for (org.locationtech.jts.geom.Geometry subGeo : resultList) {
					if (unionGeo == null) {
						unionGeo = subGeo;
					} else {
						unionGeo = unionGeo.union(subGeo);
					}
				}
				toRaster.add(unionGeo);
			} else {
				toRaster.addAll(resultList);
			}
		}


		for (org.locationtech.jts.geom.Geometry subGeo : toRaster) {
			org.locationtech.jts.geom.Geometry resultGeo = null;

			com.torrerio.services.components.commontypes.Geometry geoRtn ;
			// When a target system is given, the results are reprojected into it; otherwise they
			// stay in the first geometry's system.
			if (targetPrjCoordSys != null) {
				geoRtn = getGeometry(subGeo, geoPrj, targetPrjCoordSys);
			} else {
				 geoRtn = getGeometry(subGeo, geoPrj, geoPrj);
			}
			
			
			if(toRaster == null ){
				continue;
			}
			GeometrySpatialAnalystResult apr = new GeometrySpatialAnalystResult();
			apr.resultGeometry = geoRtn;
			apr.succeed = true;
			result.add(apr);
		}
		return result;

	
	}

	@Override
	public List<GeometrySpatialAnalystResult> getLabelPoints(List<com.torrerio.services.components.commontypes.Geometry> geometry, GeometrySpatialAnalystResultSetting resultSetting) {
		
		List<GeometrySpatialAnalystResult> result = new ArrayList<GeometrySpatialAnalystResult>();
		// Null geometries are skipped, so the output can be shorter than the input and positions
		// may not line up.
		for (com.torrerio.services.components.commontypes.Geometry sgeo : geometry) {
			if(sgeo == null ){
				locLogger.debug("geometry is null");
				continue;
			}
			org.locationtech.jts.geom.Geometry geo = getJtsGeometry(sgeo);

			// The label point is the JTS centroid, which for a concave or ring-shaped polygon can
			// fall outside the shape.
			org.locationtech.jts.geom.Geometry geometryRtn = geo.getCentroid();

			com.torrerio.services.components.commontypes.Geometry geoRtn = getGeometry(geometryRtn);
			// resultSetting 暂未使用
			GeometrySpatialAnalystResult apr = new GeometrySpatialAnalystResult();
			apr.resultGeometry = geoRtn;
			apr.succeed = true;
			result.add(apr);
		}
		return result;
	}

	/**
	 * Returns the planar minimum distance between two geometries as a one-element list, converted
	 * into the requested unit.
	 */
	@Override
	public List<Double> distance(com.torrerio.services.components.commontypes.Geometry sgeo1, com.torrerio.services.components.commontypes.Geometry sgeo2, MeasureParameter measureLength) {

		List<Double> list = new ArrayList<Double>();
		org.locationtech.jts.geom.Geometry geo1 = getJtsGeometry(sgeo1);
		org.locationtech.jts.geom.Geometry geo2 = getJtsGeometry(sgeo2);

		Double distance = geo1.distance(geo2);

		// Coordinate units are scaled to meters and then to the target unit: for example, 0.5
		// units with a coordUnit factor of 1000 and a meter output factor of 1 give 500.
		distance = distance * getMeterFactor(measureLength.prjCoordSys.coordUnit) / getMeterFactor(measureLength.unit);

		list.add(distance);
		return list;
	}

	/**
	 * Returns meters per unit. YARD and MILE use fixed constants, SECOND and MINUTE are fractions
	 * of a degree, and the other units come from TileTool.
	 */
	private double getMeterFactor(Unit unit) {
		Double meterUnit = 1.0;
		switch (unit) {

		case YARD:
			meterUnit = 0.9144;
			break;
		case MILE:
			meterUnit = 1609.0;
			break;
		case SECOND:
			// A second is 1/3600 of a degree, so if a degree spans D meters, a second spans D /
			// 3600.
			meterUnit = 1.0d / 3600 * TileTool.getMeterPerMapUnit(Unit.DEGREE);
			break;
		case MINUTE:
			meterUnit = 1.0d / 60 * TileTool.getMeterPerMapUnit(Unit.DEGREE);
			break;
		case RADIAN:
			meterUnit = Math.PI / 180 * TileTool.getMeterPerMapUnit(Unit.DEGREE);
		default:
			meterUnit = TileTool.getMeterPerMapUnit(unit);
			break;

		}

		return meterUnit;
	}

	@Override
	public com.torrerio.services.components.commontypes.Geometry convexHull(List<com.torrerio.services.components.commontypes.Geometry> sgeo) {
		checkNotNull(sgeo, "sourceGeometry");
		// All the inputs' points are pooled into one array with one extra slot, so the hull covers
		// every input together.
		int pointsNum = 0;

		for (com.torrerio.services.components.commontypes.Geometry geo : sgeo) {
			pointsNum = pointsNum + geo.points.length;
		}
		Point2D[] points = new Point2D[pointsNum + 1];
		int index = 0;
		for (com.torrerio.services.components.commontypes.Geometry geometry : sgeo) {
			for (int i = 0; i < geometry.points.length; i++) {
				points[index] = geometry.points[i];
				index++;
			}
		}

		// The extra slot repeats the first point, which closes the array into a ring when it is
		// built as a REGION.
		points[index] = points[0];

		com.torrerio.services.components.commontypes.Geometry geo = null;
		// The geometry type is chosen from the total point count: 1 point builds a POINT from the
		// first geometry's points, 2 build a LINE, and 3 or more build a REGION. For example,
		// inputs of 2 and 3 points give a 6-slot ring whose hull is computed by JTS.
		if (pointsNum == 1) {
			geo = Geometry.fromPoint2Ds(sgeo.get(0).points, GeometryType.POINT);
		} else if (pointsNum == 2) {
			geo = Geometry.fromPoint2Ds(points, GeometryType.LINE);
		} else {
			geo = Geometry.fromPoint2Ds(points, GeometryType.REGION);
		}

		org.locationtech.jts.geom.Geometry jtsGeometry = getJtsGeometry(geo);
		org.locationtech.jts.geom.Geometry convexGeometry = jtsGeometry.convexHull();
		com.torrerio.services.components.commontypes.Geometry geoRtn = getGeometry(convexGeometry);

		return geoRtn;
	}

	@Override
	public List<com.torrerio.services.components.commontypes.Geometry> densify(List<com.torrerio.services.components.commontypes.Geometry> sgeo, Double maxSegmentLength,
			MeasureParameter measureLength) {
		List<com.torrerio.services.components.commontypes.Geometry> geoRtnList = new ArrayList<com.torrerio.services.components.commontypes.Geometry>();
		for (com.torrerio.services.components.commontypes.Geometry geo : sgeo) {
			org.locationtech.jts.geom.Geometry jtsGeometry = getJtsGeometry(geo);
			// maxSegmentLength is applied as-is in the geometry's coordinate units, and vertices
			// are inserted until no segment is longer.
			org.locationtech.jts.geom.Geometry geometryRtn = Densifier.densify(jtsGeometry, maxSegmentLength);
			com.torrerio.services.components.commontypes.Geometry geoRtn = getGeometry(geometryRtn);
			geoRtnList.add(geoRtn);
		}
		return geoRtnList;
	}

	// Douglas-Peucker算法
	@Override
	public List<com.torrerio.services.components.commontypes.Geometry> generalize(List<com.torrerio.services.components.commontypes.Geometry> sgeo, Double maxDeviation, MeasureParameter measureLength) {
		// 将 maxDeviation 从量算单位换算为坐标系单位
		maxDeviation = maxDeviation * getMeterFactor(measureLength.unit);
		// The deviation goes from measurement unit to meters to coordinate units: for example, 2
		// in a unit of factor 1000 gives 2000 m, and a coordinate unit of factor 1 leaves 2000.
		maxDeviation = maxDeviation / getMeterFactor(measureLength.prjCoordSys.coordUnit);
		List<com.torrerio.services.components.commontypes.Geometry> geoRtnList = new ArrayList<com.torrerio.services.components.commontypes.Geometry>();
		for (com.torrerio.services.components.commontypes.Geometry geo : sgeo) {
			org.locationtech.jts.geom.Geometry jtsGeometry = getJtsGeometry(geo);
			// Douglas-Peucker removes vertices whose offset from the simplified line stays within
			// maxDeviation.
			org.locationtech.jts.geom.Geometry geometryRtn = DouglasPeuckerSimplifier.simplify(jtsGeometry, maxDeviation);
			com.torrerio.services.components.commontypes.Geometry geoRtn = getGeometry(geometryRtn);
			geoRtnList.add(geoRtn);
		}
		return geoRtnList;
	}

	// 依次求对称差（并集减去交集），将多个要素组合为一个几何对象
	@Override
	public com.torrerio.services.components.commontypes.Geometry simplify(List<com.torrerio.services.components.commontypes.Geometry> sgeoList) {

		// The first element is the starting value. A single-element list returns that element
		// unchanged, and an empty list throws IndexOutOfBoundsException.
		com.torrerio.services.components.commontypes.Geometry geoRtn = sgeoList.get(0);
		for (int i = 1; i < sgeoList.size(); i++) {
			// The running result is converted back to JTS on each pass. After all passes, an area
			// covered by an odd number of inputs remains: for example, with three overlapping
			// squares, the zone inside all three survives.
			org.locationtech.jts.geom.Geometry jtsGeo1 = getJtsGeometry(geoRtn);
			org.locationtech.jts.geom.Geometry jtsGeo2 = getJtsGeometry(sgeoList.get(i));
			org.locationtech.jts.geom.Geometry jtsUnion = jtsGeo1.union(jtsGeo2);
			org.locationtech.jts.geom.Geometry jtsIntersection = jtsGeo1.intersection(jtsGeo2);
			org.locationtech.jts.geom.Geometry geometryRtn = jtsUnion.difference(jtsIntersection);
			geoRtn = getGeometry(geometryRtn);
		}
		return geoRtn;
	}
}
