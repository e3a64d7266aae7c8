/*
 * Measures the length of a polyline of service points and converts it to a requested unit. In a
 * projected system the points are copied into a GeoLine, and its planar length is taken in the
 * system's distance unit. In a longitude/latitude system, each segment is a great-circle distance
 * on a sphere whose radius is the datum's semimajor axis, and the total is in meters. Both paths
 * then reject angular units and scale the length by the ratio of the two units' values.
 */
package com.torrerio.services.providers.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.GeoLine;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.util.ResourceManager;

import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 测量工具类。
 * 1. 测量给定点集的长度。
 * 2. 测量两点之间的距离。
 * */
public final class MeasureUtil {
    
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = locLoggerFactory.getLocLogger(MeasureUtil.class);
    private static final String PROJECTION_NAME = "Albers";
    /**
     * Multiplying a degree value by this gives radians, for example 90 × π/180 ≈ 1.5708.
     */
    private static final double DEG_TO_RAD = Math.PI / 180;
    /**
     * Used as the longitude bound and as the threshold for wrapping longitude differences.
     */
    private static final double HALF_CIRCLE_DEGREES = 180;
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.util.MeasureUtil");
    
    /**
     * 计算一条线的长度
     * 
     * @param points
     *            点坐标的集合
     * */
    public static double measureDistance(Point2D[] points, Unit unit, PrjCoordSys prjCoordSys) {
        return measureDistanceWithUnit(points, unit, prjCoordSys);
    }
    
    /**
     * 计算点与点之间构成的线段的长度。该方法是以绝大多数用户采用的地图投影为前提构建的，是一个简化的算法。
     * 以后如果条件允许，需要对所有的投影以及少数特殊的投影进行测量的算法改进，以支持更精确的测量。
     * */
    private static double measureDistanceWithUnit(Point2D[] points, Unit unit, PrjCoordSys prjCoordSys) {
        double totalLength = 0;
        
        // For every system other than longitude/latitude, the coordinates are treated as planar and
        // measured as a polyline in the system's own units.
        if (!prjCoordSys.getType().equals(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE)) {
            // 非经纬度坐标系时，直接按平面折线计算长度
            GeoLine line = null;
            
            // Each service point is copied into a data-layer point, because GeoLine only accepts
            // data-layer point collections.
            Point2Ds pnts = new Point2Ds();
            
            for (int i = 0; i < points.length; i++) {
                pnts.add(new com.torrerio.data.Point2D(points[i].x, points[i].y));
            }
            line = new GeoLine();
            line.addPart(pnts);
            
            try {
                // The finally block disposes the line even when getLength throws.
                totalLength = line.getLength();
                
            } finally {
                line.dispose();
            }
            
        } else { // 经纬度坐标系时调用measureLengthOnSpheroid
            // TODO 当投影类型为Albers时，需要将点乘以转换因子值。
            double semimajorAxis = prjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid().getAxis();
            // A longitude/latitude system is measured on a sphere whose radius is the datum's semimajor
            // axis, with point coordinates taken as degrees.
            totalLength = measureLengthOnSpheroid(points, semimajorAxis);
        }
        
        // The spherical length is in meters, whatever the system's angular unit.
        com.torrerio.data.Unit distanceUnit = prjCoordSys.getType().equals(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE)
                ? com.torrerio.data.Unit.METER : prjCoordSys.getDistanceUnit();
        // Only a projected system can reach this with null, since the longitude/latitude branch
        // always supplies METER.
        if (distanceUnit == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("MeasureUtil.measure.getDistanceUnit.null"));
        }
        double m = 0;
        // The check runs on both the source and the requested unit; an angular unit on either side
        // throws.
        if (distanceUnit.equals(com.torrerio.data.Unit.DEGREE) || distanceUnit.equals(com.torrerio.data.Unit.MINUTE)
                || distanceUnit.equals(com.torrerio.data.Unit.SECOND) || distanceUnit.equals(com.torrerio.data.Unit.RADIAN)
                || Unit.DEGREE.equals(unit) || Unit.MINUTE.equals(unit) || Unit.SECOND.equals(unit) || Unit.RADIAN.equals(unit)) {
            // 角度单位不支持距离量算
            String msg = resourceManager.getMessage("MeasureUtil.measure.Projection.notsustain.unit", PROJECTION_NAME);
            throw new IllegalArgumentException(msg);
        }
        com.torrerio.data.Enum targetDistanceUnit = CommontypesConversion.getUnit(unit);
        // Scales by sourceValue / targetValue, and the cast keeps the division in floating point.
        m = totalLength * ((double) distanceUnit.value() / targetDistanceUnit.value());
        return m;
    }
    
    /**
     * 计算点集在椭球面上的折线长度，点坐标先由度转换为弧度。
     * 
     * @param points
     *            求线的距离的点集合
     * @param semimajorAxis
     *            椭球长半轴
     * */
    
    private static double measureLengthOnSpheroid(Point2D[] points, double semimajorAxis) {
        // With fewer than two points the loop never runs and the length is 0.
        double length = 0;
        for (int i = 0; i < points.length - 1; i++) {
            // Both coordinates are converted before the call, so greatCircleDistance works in
            // radians, with x taken as longitude and y as latitude.
            double radianLatJ = points[i].x * DEG_TO_RAD;
            double radianLngJ = points[i].y * DEG_TO_RAD;
            double radianLatK = points[i + 1].x * DEG_TO_RAD;
            double radianLngK = points[i + 1].y * DEG_TO_RAD;
            length += greatCircleDistance(new Point2D(radianLatJ, radianLngJ), new Point2D(radianLatK, radianLngK),
                    semimajorAxis);
        }
        return length;
    }
    
    /**
     * 
     * @param pnt1
     *            起始点(经，纬度)
     * @param pnt2
     *            截止点
     * @param semimajorAxis
     *            地球的半径，一般为6378137.0
     * */
    static double greatCircleDistance(Point2D pnt1, Point2D pnt2, double semimajorAxis) {
        // A point with x outside ±180 or y outside ±90 makes this segment count as 0 rather than
        // throw.
        if ((pnt1.x > HALF_CIRCLE_DEGREES) || (pnt1.x) < -HALF_CIRCLE_DEGREES || (pnt2.x) > HALF_CIRCLE_DEGREES
                || (pnt2.x) < -HALF_CIRCLE_DEGREES || (pnt1.y) > 90 || (pnt1.y) < -90 || (pnt2.y) > 90 || (pnt2.y) < -90) {
            return 0;
        }
        
        double deltaLngInRadian = pnt1.x - pnt2.x;
        
        // Wraps a difference beyond half a circle; a difference of 200 becomes 360 − 200 = 160,
        // and the sign does not matter because only its cosine is used.
        if (deltaLngInRadian < -HALF_CIRCLE_DEGREES) {
            deltaLngInRadian += 360;
        } else if (deltaLngInRadian > HALF_CIRCLE_DEGREES) {
            deltaLngInRadian = 360 - deltaLngInRadian;
        }
        
        double radianLatJ = pnt1.y;
        double radianLatK = pnt2.y;
        
        double cosLatJ = Math.cos(radianLatJ);
        double cosLatK = Math.cos(radianLatK);
        double sinLatJ = Math.sin(radianLatJ);
        double sinLatK = Math.sin(radianLatK);
        
        double delta = sinLatJ - sinLatK;
        // Squared chord length between the two points on a unit sphere; for two equator points 90°
        // apart, 0 + 1 + 1 − 0 = 2.
        double square = delta * delta + cosLatJ * cosLatJ + cosLatK * cosLatK - 2 * cosLatJ * cosLatK * Math.cos(deltaLngInRadian);
        
        // Rounding can make the value slightly negative for nearly equal points, and clamping it
        // keeps sqrt from returning NaN.
        if (square < 0) {
            square = 0;
        }
        
        // The central angle is 2·asin(chord/2), which is then scaled by the radius; for the chord
        // √2, 2·asin(0.7071) = π/2, so a radius of 6378137 gives about 10018754.
        return 2 * Math.asin(Math.sqrt(square) / 2) * semimajorAxis;
    }
}
