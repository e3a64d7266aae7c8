package com.torrerio.services;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.PrjParameter;
import com.torrerio.data.Projection;
import com.torrerio.data.ProjectionType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.Unit;
import com.torrerio.mapping.Map;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.MeasureParam;
import com.torrerio.services.commontypes.MeasureResult;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Units;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;
import java.util.HashMap;

/**
 * Measures lengths and areas on the held map. Longitude/latitude input is first projected to a
 * local projection built around the input, so results come out in linear units and not in degrees.
 */
public class MapContainer {
	private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

	/** * 用于存储地图对象 */
	protected Map superMap;

	/**
	 * 输出日志的目标
	 */
	protected String logName;

	// region 长度量算
	/**
	 * <p>
	 * Title: supermap.services.MapContainer.measureDistance
	 * </p>
	 * <p>
	 * Description: 量算空间长度
	 * </p>
	 * 
	 * @param points
	 *            空间长度量算的坐标点
	 * @param measureParam
	 *            量算参数,通过这个参数的expectedUnit属性来获取量算结果的单位
	 * @return 返回量算得到的空间长度
	 * @exception Exception
	 *                空间长度量算失败时抛出异常。
	 */
	public MeasureResult measureDistance(Point2D[] points, MeasureParam measureParam) throws Exception {
		MeasureResult result = new MeasureResult();
		double distance = 0.0;
		boolean success = false;// 投影转换是否成功
		String prjFileName = "";
		String temp = "";
		PrjCoordSys source; // 源坐标系
		PrjCoordSys target = null; // 目标坐标系
		GeoLine geoLine; // GeoLine
		String strMsg = "";
		Logger.debug(resource.getMessage("MapContainer.measureDistance.enter.measureDistance"), LogType.FILE, logName);

		// All argument checks run before handleBeforeCommand, so bad input throws
		// IllegalArgumentException without ever reaching the before/after command handling.
		if (null == points) {
			strMsg = resource.getMessage("MapContainer.measureDistance.points.null");
			Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
					logName);
			throw new IllegalArgumentException(strMsg);
		} else if (points.length < 2) {
			strMsg = resource.getMessage("MapContainer.measureDistance.points.lessThanTwo");
			Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
					logName);
			throw new IllegalArgumentException(strMsg);
		} else if (measureParam == null) {
			strMsg = resource.getMessage("MapContainer.measureDistance.measureParam.null");
			Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
					logName);
			throw new IllegalArgumentException(strMsg);
		} else {
			// A single null element rejects the whole call, so no partial line is ever measured.
			for (int i = 0; i < points.length; i++) {
				if (null == points[i]) {
					strMsg = resource.getMessage("MapContainer.measureDistance.point2D.null");
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg),
							LogType.FILE, logName);
					throw new IllegalArgumentException(strMsg);
				}
			}
		}

		// Measuring is skipped only when the returned map holds Boolean.TRUE under "cancel". A
		// missing entry or any other value lets it run. When it is skipped, the result keeps its
		// default distance, and handleAfterCommand still runs.
		HashMap status = handleBeforeCommand(null);
		boolean cancel = Boolean.TRUE.equals(status.get("cancel"));// 量算取消
		if (!cancel) {
			Point2Ds point2Ds = new Point2Ds();
			for (int i = 0; i < points.length; i++) {
				if (null != points[i]) {
					point2Ds.add(new com.torrerio.data.Point2D(points[i].x, points[i].y));
				}
			}
			// 复制量算参数
			MeasureParam targetMeasureParam = new MeasureParam(measureParam);
			// region 等距方位投影
			source = superMap.getPrjCoordSys();
			// The target keeps the map's geographic coordinate system and only swaps in an
			// equidistant azimuthal projection. Datum and ellipsoid therefore match the source,
			// and the forward conversion is a pure projection.
			target = new PrjCoordSys();
			Projection projection = new Projection();
			projection.setType(ProjectionType.PRJ_EQUIDISTANT_AZIMUTHAL);
			target.setProjection(projection);
			target.setGeoCoordSys(source.getGeoCoordSys());

			// This line exists only to get the bounds of the raw input points. Its center becomes
			// the projection origin, so it has to be read before the points are converted.
			geoLine = new GeoLine();
			geoLine.addPart(point2Ds);
			com.torrerio.data.Point2D geoLineCenter = geoLine.getBounds().getCenter();
			PrjParameter prjParameter = new PrjParameter();
			// The origin is the center of the bounding box in source coordinates. For example,
			// points (100, 30) and (110, 40) give central meridian 105 and central parallel 35.
			// Distances near the origin are then kept true.
			prjParameter.setCentralMeridian(geoLineCenter.getX());
			prjParameter.setCentralParallel(geoLineCenter.getY());
			target.setPrjParameter(prjParameter);
			// endregion

			// region source
			if (source == null) {
				strMsg = resource.getMessage("MapContainer.measureDistance.projectionFrame.null");
				Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
						logName);
				throw new Exception(strMsg);
			} else if (null == source.getType()) {
				strMsg = resource.getMessage("MapContainer.measureDistance.prjCoordSys.getType.null", superMap.getName());
				Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
						logName);
				throw new Exception(strMsg);
			}
			// endregion

			// 如果原坐标系为经纬度坐标系,将点集转换到等距方位投影系下。
			if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(source.getType())) {
				try {
					@SuppressWarnings("deprecation")
					boolean isTrans = CoordSysTranslator.Forward(point2Ds, target);
					success = isTrans;
				} catch (Exception e) {
					strMsg = Tool.getExceptionMsg(resource.getMessage("MapContainer.measureDistance.Forward.exception"), e);
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
							logName);
					throw new Exception(strMsg);
				}
				// A conversion that returns false is treated the same as one that throws. Both
				// stop the measurement with an exception.
				if (!success) {
					strMsg = resource.getMessage("MapContainer.measureDistance.projectionConversion.fail", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
							logName);
					throw new Exception(strMsg);
				}
			}

			// 计算线对象的长度
			geoLine = new GeoLine();
			geoLine.addPart(point2Ds);
			distance = geoLine.getLength();
			geoLine.dispose();

			// 当进行投影变换后，根据投影坐标系单位和预期单位计算结果.
			if (success) {
				Unit unit = target.getDistanceUnit();
				if (null == unit) {
					strMsg = resource.getMessage("MapContainer.measureDistance.unit.null",
							PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
							logName);
					throw new Exception(strMsg);
				}
				// 投影坐标系单位为degree时不支持；预期单位为空或为degree时抛出异常，否则换算成预期单位，不支持的预期单位抛出异常。
				if (unit.equals(Unit.DEGREE)) {
					strMsg = resource.getMessage("MapContainer.measureDistance.notsustain.unit", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
							logName);
					throw new Exception(strMsg);
				} else {
					if (targetMeasureParam.expectedUnit == null || targetMeasureParam.expectedUnit.equals(Units.DEGREE)) {
						Logger.warning(resource.getMessage("MapContainer.measureDistance.measureParam.expectedUnit.null"),
								LogType.FILE, logName);
						distance = distance * ((double) unit.value() / (double) Unit.METER.value());
						throw new Exception(temp);
					} else {
						// The requested unit is matched to the data-library Unit by name. A name
						// with no match is reported as an unsupported unit.
						Unit expectedUnit = (Unit) Unit.parse(Unit.class, targetMeasureParam.expectedUnit.getName());
						if (expectedUnit == null) {
							strMsg = resource.getMessage("MapContainer.measureDistance.notsustain.unit", targetMeasureParam.expectedUnit.getName());
							Logger.warning(resource.getMessage("MapContainer.measureDistance.exception", strMsg), LogType.FILE,
									logName);
							throw new Exception(strMsg);
						} else {
							// The length is scaled by the ratio of the two unit values, source
							// unit over requested unit.
							distance = distance * ((double) unit.value() / (double) expectedUnit.value());
						}
					}
				}
			} else {
				// 原坐标系不是经纬度坐标系时，根据原坐标系的单位和预期单位计算结果.
				Unit source_unit = source.getDistanceUnit();
				// The requested unit is used only when the map unit is known, the map unit is not
				// degrees, and the requested unit is not degrees. Otherwise the length is scaled
				// toward meters.
				if (null != source_unit && !source_unit.equals(Units.DEGREE) && !Units.DEGREE.equals(targetMeasureParam.expectedUnit)) {
					distance = distance * (source_unit.value() / targetMeasureParam.expectedUnit.value());
				} else {
					Logger.warning(
							resource.getMessage("MapContainer.measureDistance.measureParam.expectedUnit.null"),
							LogType.FILE, logName);
					distance = distance * (source_unit.value() / Units.METER.value());
				}
			}
			result.distance = distance;
		}
		handleAfterCommand(null);
		Logger.debug(resource.getMessage("MapContainer.measureDistance.exit.measureDistance"), LogType.FILE, logName);
		return result;
	}
	// endregion

	// region 面积量算
	/**
	 * <p>
	 * Title: supermap.services.MapContainer.measureArea
	 * </p>
	 * <p>
	 * Description: 面量算，points存储的是多边形的顶点。地图坐标系为经纬度坐标系时，先将顶点转换到Albers投影下再计算面积，
	 * 然后根据坐标系单位和预期量算单位换算结果。
	 * </p>
	 * 
	 * @param points
	 *            多边形的二维顶点
	 * @param measureParam
	 *            量算所要得到结果的单位。例如：米、千米等。
	 * @return 量算得到的面积
	 * @exception Exception
	 *                量算面积失败时抛出异常。
	 */
	public MeasureResult measureArea(Point2D[] points, MeasureParam measureParam) throws Exception {
		// Same flow as measureDistance, but the local projection is Albers equal-area, so areas
		// survive the conversion.
		MeasureResult result = new MeasureResult();
		double dblArea = 0.0;// 面积
		boolean success = false;// 投影转换是否成功
		String prjFileName = "";
		String temp = "";
		PrjCoordSys prjCoordSys;// 地图坐标系
		PrjCoordSys target_prjCoordSys;// 目标坐标系
		GeoRegion geoRegion;// 几何形面对象
		String strMsg = "";
		Logger.debug(resource.getMessage("MapContainer.measureArea.enter.measureArea"), LogType.FILE, logName);

		if (null == points) {
			strMsg = resource.getMessage("MapContainer.measureArea.points.null");
			Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else if (points.length < 3) {
			strMsg = resource.getMessage("MapContainer.measureArea.points.lessThanThree");
			Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else if (measureParam == null) {
			strMsg = resource.getMessage("MapContainer.measureArea.measureParam.null");
			Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else {
			for (int i = 0, count = points.length; i < count; i++) {
				if (null == points[i]) {
					strMsg = resource.getMessage("MapContainer.measureArea.Point2D.null");
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new IllegalArgumentException(strMsg);
				}
			}
		}

		// The same cancel rule as the length measurement applies. A cancelled call returns the
		// default area but still runs handleAfterCommand.
		HashMap status = handleBeforeCommand(null);
		boolean cancel = Boolean.TRUE.equals(status.get(("cancel")));// 量算取消

		if (!cancel) {
			// 传递过来的Point2D对应的多边形的顶点
			Point2Ds point2Ds = new Point2Ds();
			for (int i = 0, count = points.length; i < count; i++) {
				if (null != points[i]) {
					point2Ds.add(new com.torrerio.data.Point2D(points[i].x, points[i].y));
				}
			}

			double pointBarycentre = 0;
			MeasureParam targetMeasureParam = new MeasureParam(measureParam);

			// region Albers 等积圆锥投影目标坐标系
			prjCoordSys = superMap.getPrjCoordSys();

			// 多边形的区域对象
			geoRegion = new GeoRegion();
			// This region exists only to get the bounds of the unconverted vertices, which fix the
			// Albers parameters.
			geoRegion.addPart(point2Ds);
			Rectangle2D geoRegionBounds = geoRegion.getBounds();

			// 创建坐标系
			PrjParameter prjParameter = new PrjParameter();
			// The standard parallels are the southern and northern edges of the bounding box, and
			// the central meridian is its horizontal center. For example, a box from 20 to 50
			// latitude and 100 to 120 longitude gives parallels 20 and 50 and meridian 110, which
			// keeps distortion low inside the polygon.
			prjParameter.setCentralMeridian(geoRegionBounds.getCenter().getX());
			prjParameter.setStandardParallel1(geoRegionBounds.getBottom());
			prjParameter.setStandardParallel2(geoRegionBounds.getTop());
			Projection projection = new Projection();
			projection.setType(ProjectionType.PRJ_ALBERS);
			target_prjCoordSys = new PrjCoordSys(prjCoordSys.getGeoCoordSys(), projection, prjParameter, ("albers"));
			// endregion

			// region 地图坐标系
			if (prjCoordSys == null) {
				strMsg = resource.getMessage("MapContainer.measureArea.mapProjection.null");
				Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
				throw new Exception(strMsg);
			} else if (null == prjCoordSys.getType()) {
				strMsg = resource.getMessage("MapContainer.measureArea.prjCoordSys.getType.null", superMap.getName());
				Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
				throw new Exception(strMsg);
			}
			// endregion

			// region 当前的源投影：经纬度投影，坐标转化
			if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.getType())) {
				try {
					@SuppressWarnings("deprecation")
					boolean isTrans = CoordSysTranslator.Forward(point2Ds, target_prjCoordSys);
					success = isTrans;
				} catch (Exception e) {
					strMsg = Tool.getExceptionMsg(resource.getMessage("MapContainer.measureArea.CoordSysTranslator.Forward.exception"), e);
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
				if (!success) {
					strMsg = resource.getMessage("MapContainer.measureArea.projectionConversion.fail");
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
			}
			// endregion

			// 计算面对象的面积
			geoRegion = new GeoRegion();
			geoRegion.addPart(point2Ds);
			dblArea = geoRegion.getArea();
			geoRegion.dispose();
			
			// 当进行投影变换后，根据投影坐标系单位和预期单位计算结果.
			if (success) {
				Unit unit = target_prjCoordSys.getDistanceUnit();
				if (null == unit) {
					strMsg = resource.getMessage("MapContainer.measureArea.PrjCoordSysType.PCS_WORLD_ROBINSON.name.null", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
				// 投影坐标系单位为degree时不支持；预期单位为空或为degree时按米计算，否则换算成预期单位，不支持的预期单位抛出异常。
				if (unit.equals(Unit.DEGREE)) {
					strMsg = resource.getMessage("MapContainer.measureArea.Projection.notsustain.unit", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				} else {
					if (targetMeasureParam.expectedUnit == null || targetMeasureParam.expectedUnit.equals(Units.DEGREE)) {
						Logger.warning(resource.getMessage("MapContainer.measureArea.measureParam.expectedUnit.null"),	LogType.FILE, logName);
						dblArea = dblArea * ((double) Unit.METER.value() / (double) unit.value());
					} else {
						Unit expectedUnit = (Unit) Unit.parse(Unit.class, targetMeasureParam.expectedUnit.getName());
						if (expectedUnit == null) {
							strMsg = resource.getMessage("MapContainer.measureArea.notsustain.unit", targetMeasureParam.expectedUnit.getName());
							Logger.warning(resource.getMessage("MapContainer.measureArea.exception", strMsg), LogType.FILE,logName);
							throw new Exception(strMsg);
						} else {
							// An area scales by the square of the length ratio. A length ratio of
							// 1000 gives an area factor of 1,000,000.
							dblArea = dblArea
									* Math.pow(((double) unit.value()) / (double) expectedUnit.value(), 2.0);
						}
					}
				}
			} else {
				// 原坐标系不是经纬度坐标系时，根据原坐标系的单位和预期单位计算结果.
				Unit source_unit = prjCoordSys.getDistanceUnit();
				// The requested unit is used only when the map unit is known and neither the map
				// unit nor the requested unit is degrees. Otherwise the squared scaling is toward
				// meters.
				if (null != source_unit && !source_unit.equals(Units.DEGREE) && !Units.DEGREE.equals(targetMeasureParam.expectedUnit)) {
					dblArea = dblArea * Math.pow(((double) source_unit.value()) / (double) targetMeasureParam.expectedUnit.value(), 2.0);
				} else {
					Logger.warning(resource.getMessage("MapContainer.measureArea.measureParam.expectedUnit.null"),LogType.FILE, logName);
					dblArea = dblArea * Math.pow(((double) source_unit.value()) / (double) Units.METER.value(), 2.0);
				}
			}
			result.area = dblArea;
		}
		handleAfterCommand(null);
		Logger.debug(resource.getMessage("MapContainer.measureArea.exit.measureArea"), LogType.FILE, logName);
		return result;
	}

	/**
	 * <p>
	 * Title: supermap.services.MapContainer.measureArea
	 * </p>
	 * <p>
	 * Description: 面量算，根据面几何对象的各部分构造区域对象计算面积；地图坐标系为经纬度坐标系时，先转换到Albers投影下再计算。
	 * </p>
	 * 
	 * @param geometry
	 *            几何对象，必须为面类型
	 * @param measureParam
	 *            量算所要得到结果的单位。例如：米、千米等。
	 * @return 量算得到的面积
	 * @exception Exception
	 *                量算面积失败时抛出异常。
	 */
	public MeasureResult measureArea(com.torrerio.services.commontypes.Geometry geometry, MeasureParam measureParam) throws Exception {
		// Measures the area of a polygon geometry that may have several parts, such as rings. Each
		// part becomes one part of a single region.
		MeasureResult result = new MeasureResult();
		double dblArea = 0.0;// 面积
		boolean success = false;// 投影转换是否成功
		String prjFileName = "";
		String temp = "";
		PrjCoordSys prjCoordSys;// 地图坐标系
		PrjCoordSys target_prjCoordSys = null;// 目标坐标系
		GeoRegion geoRegion;// 几何形面对象
		String strMsg = "";
		Logger.debug(resource.getMessage("MapContainer.measureArea.enter.measureAreaByGeometry.geometry"), LogType.FILE, logName);

		if (null == geometry) {
			strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.points.null");
			Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else if (!geometry.feature.equals(FeatureType.POLYGON)) {
			strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.geometry.isNotPolygon");
			Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE,logName);
			throw new IllegalArgumentException(strMsg);
		} else if (measureParam == null) {
			strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.measureParam.null");
			Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
			throw new IllegalArgumentException(strMsg);
		} else {
			// Every vertex in the flat point array must be non-null before any part is assembled.
			for (int i = 0, count = geometry.point2Ds.length; i < count; i++) {
				if (null == geometry.point2Ds[i]) {
					strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.Point2D.null");
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new IllegalArgumentException(strMsg);
				}
			}
		}

		// The same cancel rule applies. A cancelled call returns the default area and still runs
		// handleAfterCommand.
		HashMap status = handleBeforeCommand(null);
		boolean cancel = Boolean.TRUE.equals(status.get("cancel"));// 量算取消

		if (!cancel) {
			MeasureParam targetMeasureParam = new MeasureParam(measureParam);

			// 获取地图坐标系
			prjCoordSys = superMap.getPrjCoordSys();

			// region 通过geometry创建几何对象
			// 得到几何对象的区域面
			geoRegion = new GeoRegion();
			// parts holds the number of points in each part, and the vertices are read one after
			// another from the flat array. For example, parts {4, 3} uses indices 0 to 3 for the
			// first part and 4 to 6 for the second. The sum of parts must not exceed the length of
			// point2Ds.
			for (int i = 0, geoPointIndex = 0; i < geometry.parts.length; i++) {
				int geoPartCount = geometry.parts[i];// 当前部分的点的个数
				Point2Ds point2Ds = new Point2Ds();
				Point2D firstPoint2d = null;
				for (int j = 0; j < geoPartCount; j++, geoPointIndex++) {
					Point2D geometryPoint2D = geometry.point2Ds[geoPointIndex];
					if (0 == j) {
						firstPoint2d = geometryPoint2D;
					}
					point2Ds.add(new com.torrerio.data.Point2D(geometryPoint2D.x, geometryPoint2D.y));
				}
				// Repeating the first vertex closes each ring explicitly before it becomes a
				// region part.
				point2Ds.add(new com.torrerio.data.Point2D(firstPoint2d.x, firstPoint2d.y));// 添加首点
				geoRegion.addPart(point2Ds);
			}
			// endregion

			// region 以区域对象的范围构造 Albers 投影坐标系
			Rectangle2D geoRegionBounds = geoRegion.getBounds();
			// 得到参数
			PrjParameter prjParameter = new PrjParameter();
			prjParameter.setCentralMeridian(geoRegionBounds.getCenter().getX());
			prjParameter.setStandardParallel1(geoRegionBounds.getBottom());
			prjParameter.setStandardParallel2(geoRegionBounds.getTop());
			// 投影方式
			Projection projection = new Projection();
			projection.setType(ProjectionType.PRJ_ALBERS);
			target_prjCoordSys = new PrjCoordSys(prjCoordSys.getGeoCoordSys(), projection, prjParameter, ("albers"));
			// endregion

			// region 地图坐标系
			if (prjCoordSys == null) {
				strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.mapProjection.null");
				Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
				throw new Exception(strMsg);
			} else if (null == prjCoordSys.getType()) {
				strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.prjCoordSys.getType.null", superMap.getName());
				Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
				throw new Exception(strMsg);
			}
			// endregion

			// region 当前的源投影：经纬度投影，坐标转化并计算面积
			if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.getType())) {
				try {
					// 将各部分转换到 Albers 投影下
					GeoRegion newGeoRegion = new GeoRegion();// 投影后的面对象
					// Each part is copied into a new collection before conversion, so the
					// conversion writes into the copy and not into the source region.
					int partCount = geoRegion.getPartCount();
					for (int i = 0; i < partCount; i++) {
						Point2Ds point2Ds = new Point2Ds();
						Point2Ds point2Ds_geoRegion = geoRegion.getPart(i);
						int element = point2Ds_geoRegion.getCount();

						for (int j = 0; j < element; j++) {
							point2Ds.add(new com.torrerio.data.Point2D(point2Ds_geoRegion.getItem(j).getX(), point2Ds_geoRegion.getItem(j).getY()));
						}
						// 添加首点
						point2Ds.add(new com.torrerio.data.Point2D(point2Ds_geoRegion.getItem(0).getX(), point2Ds_geoRegion.getItem(0).getY()));
						// 坐标转化
						success = CoordSysTranslator.Forward(point2Ds, target_prjCoordSys);
						newGeoRegion.addPart(point2Ds);
					}
					// 计算面对象的面积
					dblArea = newGeoRegion.getArea();
					newGeoRegion.dispose();
				} catch (Exception e) {
					strMsg = Tool.getExceptionMsg(resource.getMessage("MapContainer.measureAreaByGeometry.CoordSysTranslator.Forward.exception"), e);
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
				if (!success) {
					strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.projectionConversion.fail");
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
			} else {
				// 非经纬度坐标系直接计算面积
				dblArea = geoRegion.getArea();
			}
			// endregion

			// 当进行投影变换后，根据投影坐标系单位和预期单位计算结果.
			if (success) {
				Unit unit = target_prjCoordSys.getDistanceUnit();
				if (null == unit) {
					strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.PrjCoordSysType.PCS_WORLD_ROBINSON.name.null"
							, PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				}
				// 投影坐标系单位为degree时不支持；预期单位为空或为degree时按米计算，否则换算成预期单位，不支持的预期单位抛出异常。
				if (unit.equals(Unit.DEGREE)) {
					strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.Projection.notsustain.unit", PrjCoordSysType.PCS_WORLD_ROBINSON.name());
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
					throw new Exception(strMsg);
				} else {
					if (targetMeasureParam.expectedUnit == null || targetMeasureParam.expectedUnit.equals(Units.DEGREE)) {
						Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.measureParam.expectedUnit.null"), LogType.FILE, logName);
						dblArea = dblArea * ((double) Unit.METER.value() / (double) unit.value());
					} else {
						Unit expectedUnit = (Unit) Unit.parse(Unit.class, targetMeasureParam.expectedUnit.getName());
						if (expectedUnit == null) {
							strMsg = resource.getMessage("MapContainer.measureAreaByGeometry.notsustain.unit", targetMeasureParam.expectedUnit.getName());
							Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.exception", strMsg), LogType.FILE, logName);
							throw new Exception(strMsg);
						} else {
							// The length ratio between units is squared to convert an area.
							dblArea = dblArea * Math.pow((double) unit.value() / (double) expectedUnit.value(), 2.0);
						}
					}
				}
			} else {
				// 原坐标系不是经纬度坐标系时，根据原坐标系的单位和预期单位计算结果.
				Unit source_unit = prjCoordSys.getDistanceUnit();
				if (null != source_unit && !source_unit.equals(Units.DEGREE) && !Units.DEGREE.equals(targetMeasureParam.expectedUnit)) {
					// The requested unit is used only when the map unit is known and not degrees
					// and the requested unit is not degrees. Otherwise the area is scaled toward
					// square meters.
					dblArea = dblArea * Math.pow(((double) source_unit.value()) / (double) targetMeasureParam.expectedUnit.value(), 2.0);
				} else {
					Logger.warning(resource.getMessage("MapContainer.measureAreaByGeometry.measureParam.expectedUnit.null"), LogType.FILE, logName);
					dblArea = dblArea * Math.pow(((double) source_unit.value()) / (double) Units.METER.value(), 2.0);
				}
			}
			result.area = dblArea;
		}
		handleAfterCommand(null);
		Logger.debug(resource.getMessage("MapContainer.measureArea.exit.measureAreaByGeometry"), LogType.FILE, logName);
		return result;
	}
	// endregion
}
