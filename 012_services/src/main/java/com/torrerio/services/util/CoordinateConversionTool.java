/*
 * Reprojects geometries and rectangles between PrjCoordSys projections using GeoTools. Each
 * projection becomes a CoordinateReferenceSystem, first from its WKT and, failing that, from its
 * EPSG code. A math transform between the two is then applied point by point. Whenever a
 * projection is missing, non-earth, identical by EPSG code, or no transform can be built, the
 * input is returned unchanged instead of throwing.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geotools.geometry.DirectPosition2D;
import org.geotools.referencing.CRS;
import org.geotools.referencing.operation.DefaultCoordinateOperationFactory;
import org.opengis.geometry.DirectPosition;
import org.opengis.geometry.MismatchedDimensionException;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public final class CoordinateConversionTool {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(CoordinateConversionTool.class);

    /**
     * Matched with find and ignoring case, so both "EPSG:4326" and "urn:ogc:def:crs:EPSG::4326"
     * switch axis order in rectifyPointIfEPSG4326.
     */
    private static final String EPSG4326_REGEX = "epsg:.*4326";
    private static final Pattern EPSG4326_PATTERN = Pattern.compile(EPSG4326_REGEX,Pattern.CASE_INSENSITIVE);

    private CoordinateConversionTool(){
    }

    private static MathTransform getMathTransform(PrjCoordSys srcCoorSys, PrjCoordSys dstCoorSys) {

        CoordinateReferenceSystem srcCrs = toCoordinateReferenceSystem(srcCoorSys);
        CoordinateReferenceSystem dstCrs = toCoordinateReferenceSystem(dstCoorSys);
        if (null != srcCrs && null != dstCrs) {
            try {
                // The lenient flag lets GeoTools build a transform even when datum-shift
                // information is missing, rather than failing.
                return CRS.findMathTransform(srcCrs, dstCrs, true);
            } catch (FactoryException e) {
                // A failure is only logged at debug level and falls through to return null, which
                // convert treats as "leave the geometry unchanged".
                String logMsg = resourceManager.getMessage("CoordinateConversionTool.getMathTransform", PrjCoordSysConversionTool.toWKT(srcCoorSys),PrjCoordSysConversionTool.toWKT(dstCoorSys));
                logger.debug(logMsg);
            }
        } else {
        	String logMsg = resourceManager.getMessage("CoordinateConversionTool.getMathTransform", PrjCoordSysConversionTool.toWKT(srcCoorSys),PrjCoordSysConversionTool.toWKT(dstCoorSys));
            logger.debug(logMsg);
        }
        return null;
    }

    private static Point2D transformPoint(Point2D srcPoint, MathTransform transform) throws MismatchedDimensionException, TransformException {
        DirectPosition srcPos = new DirectPosition2D(srcPoint.x, srcPoint.y);
        DirectPosition destPos = new DirectPosition2D();
        transform.transform(srcPos, destPos);
        return new Point2D(destPos.getOrdinate(0), destPos.getOrdinate(1));
    }

    /**
     * WKT parsing is tried first. The EPSG code is used only when that yields nothing, and a code
     * of zero or below gives null.
     */
    private static CoordinateReferenceSystem toCoordinateReferenceSystem(PrjCoordSys prjCoorsys) {
        CoordinateReferenceSystem srsCoor = null;
        String strWKT = PrjCoordSysConversionTool.toWKT(prjCoorsys);
        srsCoor = parseWkt(strWKT);

        if (null != srsCoor) {
            return srsCoor;
        }
        int epsgCode = prjCoorsys.epsgCode;
        if (epsgCode <= 0) {
            return null;
        }
        return createCrsFromEpsgCode(epsgCode);
    }

    private static CoordinateReferenceSystem createCrsFromEpsgCode(int epsgCode) {
        try {
            return CRS.decode("EPSG:" + epsgCode);
        } catch (FactoryException e) {
            return null;
        }
    }

    private static CoordinateReferenceSystem parseWkt(String wkt) {
        if (wkt == null) {
            return null;
        }
        try {
            String newWKT = wkt;
            // The uppercased copy is used only to search for keywords; the insertion is made into
            // the original-case text.
            wkt = wkt.toUpperCase();
            String wgs84Param = "TOWGS84[0,0,0,0,0,0,0],";
            // When no TOWGS84 clause is present, a zero seven-parameter shift is inserted right
            // after the bracket that opens the DATUM element. For example, DATUM["D",...] becomes
            // DATUM[TOWGS84[0,0,0,0,0,0,0],"D",...].
            if (wkt.indexOf("TOWGS84") < 0) {
                int datumIndex = wkt.indexOf("DATUM");
                if (datumIndex > 0) {
                    int twoNameIndex = newWKT.indexOf('[', datumIndex);
                    String preWkt = newWKT.substring(0, twoNameIndex + 1);
                    String nextStr = newWKT.substring(twoNameIndex + 1);
                    newWKT = preWkt + wgs84Param + nextStr;
                }
            }
            // Any parse failure returns null, which sends toCoordinateReferenceSystem on to its
            // EPSG-code fallback.
            return CRS.parseWKT(newWKT);
        } catch (NoSuchAuthorityCodeException e) {
            return null;
        } catch (FactoryException e) {
            return null;
        }
    }

    private static void suppressGeotoolsWarnings() {
        java.util.logging.Logger legger = DefaultCoordinateOperationFactory.LOGGER;
        // Runs on every convert call and lowers GeoTools' operation-factory logger so that only
        // SEVERE records are printed.
        legger.setLevel(Level.SEVERE);
    }

    /**
     * 坐标转换
     *
     * @param srcGeom     源 Geom
     * @param srcCoorSys  源投影信息
     * @param destCoorSys 目标投影信息
     * @return 返回转换后的Geom
     */
    public static Geometry convert(Geometry srcGeom, PrjCoordSys srcCoorSys, PrjCoordSys destCoorSys) {
        suppressGeotoolsWarnings();
        if (null == srcGeom
                || null == srcCoorSys
                || null == srcCoorSys.coordSystem
                || srcCoorSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            return srcGeom;
        }

        // Returns early when the target projection or its coordSystem is missing, so the geometry
        // is handed back unchanged.
        if (null == destCoorSys
                || null == destCoorSys.coordSystem
                || srcCoorSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            return srcGeom;
        }

        // 投影坐标系相等
        if (srcCoorSys.epsgCode == destCoorSys.epsgCode && srcCoorSys.epsgCode > 0) {
            return srcGeom;
        }

        // The copy is made before the transform check, but it is discarded whenever the original
        // geometry ends up being returned.
        Geometry destGeom = new Geometry(srcGeom);
        MathTransform transform = getMathTransform(srcCoorSys, destCoorSys);
        if (null == transform) {
            return srcGeom;
        }

        if (srcGeom.points == null) {
            return destGeom;
        }

        List<Point2D> listPoints = new ArrayList<Point2D>();
        for (Point2D srcPoint2D : srcGeom.points) {
            Point2D point2D;
            try {
                // For 4326 to 3857, y is clamped into the range -85.05112877980659 to
                // 85.05112877980659. The clamp writes into the source point itself, so the
                // caller's geometry is changed as well.
                if( srcCoorSys.epsgCode == 4326 && destCoorSys.epsgCode == 3857) {
                    if (srcPoint2D.y > 85.05112877980659) {
                        srcPoint2D.y = 85.05112877980659;
                    }
                    if (srcPoint2D.y < -85.05112877980659) {
                        srcPoint2D.y = -85.05112877980659;
                    }
                }
                point2D = transformPoint(srcPoint2D, transform);
                listPoints.add(point2D);
            } catch (MismatchedDimensionException ex) {
                String exMessage = resourceManager.getMessage("CoordinateConversionTool.convert.tranFormPoint",
                        srcPoint2D.x, srcPoint2D.y);
                exMessage = Tool.getExceptionMsg(exMessage, ex);
                logger.debug(exMessage);
            } catch (TransformException ex) {
                String exMessage = resourceManager.getMessage("CoordinateConversionTool.convert.tranFormPoint",
                        srcPoint2D.x, srcPoint2D.y);
                exMessage = Tool.getExceptionMsg(exMessage, ex);
                logger.debug(exMessage);
            }
        }
        // If every point fails, the original geometry is returned rather than an empty one.
        if (listPoints.size() == 0) {
            return srcGeom;//转换失败， 返回原数据
        }
        destGeom.points = listPoints.toArray(new Point2D[listPoints.size()]);
        return destGeom;
    }

    /**
     * 对Rectangle2D对象进行坐标转换处理
     *
     * @param srcBounds   源bounds
     * @param srcCoorSys  源投影信息
     * @param destCoorSys 目标投影信息
     * @return 返回转换后的bounds
     */
    public static Rectangle2D convert(Rectangle2D srcBounds, PrjCoordSys srcCoorSys, PrjCoordSys destCoorSys) {
        // Unlike the geometry overload, a null input throws IllegalArgumentException instead of
        // being returned.
        if (null == srcBounds) {
            throw new IllegalArgumentException("bounds null");
        }

        Geometry srcGeometry = new Geometry();
        srcGeometry.type = GeometryType.REGION;
        srcGeometry.points = new Point2D[4];
        // The four corners go in counter-clockwise order starting at the bottom-left; the result
        // is the bounding box of whichever corners transform.
        srcGeometry.points[0] = new Point2D(srcBounds.getLeft(), srcBounds.getBottom());
        srcGeometry.points[1] = new Point2D(srcBounds.getRight(), srcBounds.getBottom());
        srcGeometry.points[2] = new Point2D(srcBounds.getRight(), srcBounds.getTop());
        srcGeometry.points[3] = new Point2D(srcBounds.getLeft(), srcBounds.getTop());
        Geometry destGeometry = convert(srcGeometry, srcCoorSys, destCoorSys);
        if (null != destGeometry.points && destGeometry.points.length > 0) {
            Rectangle2D destBounds = destGeometry.getBounds();
            // For a geographic target, a right edge that lands on or near -180 is moved to 180, so
            // a box reaching the antimeridian does not collapse to a zero or negative width.
            if (PrjCoordSysConversionTool.isGCS(destCoorSys) && destBounds.getRight() <= -180+1e-10) {
                destBounds.setRight(180);
            }
            return destBounds;
        } else {
            return srcBounds;
        }
    }

    /**
     * 当坐标系为4326时，需要将点的横纵坐标交换
     *
     * @param point
     * @param epsgCode
     */
    public static void rectifyPointIfEPSG4326(Point2D point, String epsgCode) {
        // The point is swapped in place. epsgCode must not be null, because Pattern.matcher throws
        // on a null input.
        Matcher matcher = EPSG4326_PATTERN.matcher(epsgCode);
        if (matcher.find()) {
            double temp = point.x;
            point.x = point.y;
            point.y = temp;
        }
    }
}
