/*
 * Derives a coordinate system and a top-left origin point from a TileMatrixSet. getPrjCoorSys
 * turns the supportedCRS text into a PrjCoordSys. getOrigin calls it, parses the first level's
 * corner, and uses isWellKnownOrigin and swapPointCoordinate to put x and y in order. equalDouble
 * supplies the relative tolerance for those comparisons.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.PrjCoordSysConversionTool;

/**
 * WMTS地图助手类
 */
public class WMTSMapUtil {
	//2000 国家大地坐标系的经纬度坐标系
	private static final String WGS2000_GEOGCS_WKT =
			"GEOGCS[\"WGS_2000\",DATUM[\"WGS_2000\",SPHEROID[\"WGS_2000\",6378137,298.257221101]],PRIMEM[\"Greenwich\",0]," +
					"UNIT[\"degree\",0.0174532925199433]]";

	public static final int EPSG_CODE_CGCS2000 = 4490;
	public static final int EPSG_CODE_WEB_MERCATOR = 3857;

	/**
	 * 获取瓦片集设定的坐标系。
	 */
	public static PrjCoordSys getPrjCoorSys(TileMatrixSet tileMatrixSet) {
		int epsgCode;
		if (tileMatrixSet == null) {
			return new PrjCoordSys();
		}
		epsgCode = PrjCoordSysConversionTool.getEpsgCode(tileMatrixSet.supportedCRS);
		// Codes 102100 and 37313 are treated as aliases of the Web Mercator and CGCS2000 codes
		// before lookup.
		if (epsgCode == 102100) {
			epsgCode = EPSG_CODE_WEB_MERCATOR;
		}
		if (epsgCode == 37313) {
			epsgCode = EPSG_CODE_CGCS2000;
		}

		if (epsgCode > 0) {
			return PrjCoordSysConversionTool.getPrjCoordSys(epsgCode);
		} else if (tileMatrixSet.supportedCRS.toLowerCase().contains("geogcs")) {
			if (WGS2000_GEOGCS_WKT.equalsIgnoreCase(tileMatrixSet.supportedCRS))
				return PrjCoordSysConversionTool.getPrjCoordSys(EPSG_CODE_CGCS2000);
			return PrjCoordSysConversionTool.parseWKT(tileMatrixSet.supportedCRS);
		} else {
			PrjCoordSys prj = new PrjCoordSys();
			prj.name = "Plane coordinate system---m";
			prj.coordUnit = Unit.METER;
			prj.type = PrjCoordSysType.PCS_NON_EARTH;
			return prj;
		}
	}

	/**
	 * 返回瓦片集设置的原点左上角的坐标。
	 */
	public static Point2D getOrigin(TileMatrixSet matrixSet) {
		PrjCoordSys prj2D = getPrjCoorSys(matrixSet);
		String str = matrixSet.tileMatrixs.get(0).topLeftCorner;
		// The corner must hold x then y separated by a single space, such as "-180 90". Extra
		// spaces create empty tokens that fail to parse.
		String[] strArr = str.trim().split(" ");
		Point2D p = new Point2D(Double.parseDouble(strArr[0]),
				Double.parseDouble(strArr[1]));
		//针对某些xml设置的XY顺序不对的做特殊处理
		if (isWellKnownOrigin(p, prj2D))
			return p;
		//针对GCS坐标系引起的x/y轴坐标顺序颠倒的问题做一次转换
		if (PrjCoordSysConversionTool.isGCS(prj2D)) {
			// This branch is reached only when the corner is not a known origin. A geographic
			// system named in the EPSG namespace is then read as listing latitude first, so the
			// point is swapped.
			if (PrjCoordSysConversionTool.isEPSGNameSpace(matrixSet.supportedCRS))
				swapPointCoordinate(p);
		}
		return p;
	}

	/**
	 * 判断是否是简单坐标系原点
	 *
	 * @param point 地图范围中左上角点
	 * @return true 是原点 false 不是原点
	 */
	private static boolean isWellKnownOrigin(Point2D point, PrjCoordSys sys) {
		// The check may swap the point in place, so getOrigin sees the corrected order. Example:
		// corner "90 -180" in a geographic system fails the first test, passes the reversed one
		// and becomes (-180, 90).
		if (PrjCoordSysConversionTool.isGCS(sys)) {
			double minValue = -180;
			double maxValue = 90;
			if (equalDouble(minValue, point.x) && equalDouble(maxValue, point.y)) {
				return true;
			} else if (equalDouble(minValue, point.y) && equalDouble(maxValue, point.x)) {
				swapPointCoordinate(point);
				return true;
			}
		}
		//如果是Web墨卡托坐标系
		if (sys.epsgCode == EPSG_CODE_WEB_MERCATOR) {
			double minValue = -20037508.342789244;
			double maxValue = -minValue;
			if (equalDouble(minValue, point.x) && equalDouble(maxValue, point.y)) {
				return true;
			} else if (equalDouble(minValue, point.y) && equalDouble(maxValue, point.x)) {
				swapPointCoordinate(point);
				return true;
			}
		}
		return false;
	}


	/**
	 * 精度
	 */
	public static final double PRECISION = 1.0e6;

	/**
	 * 交换点的X轴坐标与Y轴坐标
	 *
	 * @param pt 需要交换坐标的点
	 */
	public static void swapPointCoordinate(Point2D pt) {
		double tmp = pt.x;
		pt.x = pt.y;
		pt.y = tmp;
	}

	/**
	 * 比较两个浮点数的大小相等
	 *
	 * @param lhs 浮点数
	 * @param rhs 浮点数
	 * @return true 大小相等 false 大小不相等
	 */
	public static boolean equalDouble(double lhs, double rhs) {
		// The tolerance is one millionth of lhs, not of rhs. For lhs -180 it is 0.00018, so rhs
		// -180.0001 matches. For lhs 0 it is 0, and the strict comparison returns false.
		double precise = lhs / PRECISION;
		if (Math.abs(lhs - rhs) < Math.abs(precise)) {
			return true;
		}
		return false;
	}

}
