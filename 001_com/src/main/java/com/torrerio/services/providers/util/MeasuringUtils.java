/*
 * Measures the length of a polyline or the area of a polygon given as points in the coordinate
 * system of a MeasureParameter, and gives the result in that parameter's unit. measureDistance and
 * measureArea validate their input and then share measure. Distances are taken on the spheroid
 * when applyGeodesicMode and hasGeoSpheroid allow it, otherwise as planar length. Areas of
 * longitude/latitude input are first projected into an Albers projection fitted to the points'
 * bounding box. The raw value is then scaled by the ratio of the source unit to the requested
 * unit, squared for areas, angular units are rejected, and every failure raises
 * IllegalArgumentException with a message from the resource bundle.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoDatum;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.GeoSpheroid;
import com.torrerio.data.Geometrist;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.PrjParameter;
import com.torrerio.data.Projection;
import com.torrerio.data.ProjectionType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.services.components.commontypes.DistanceMode;
import com.torrerio.services.components.commontypes.MeasureParameter;
import com.torrerio.services.components.commontypes.MeasureResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 *
 * 提供基于 iServer 内核空间量测的方法。包含量测算法和一些通用静态方法。
 *
 */
public final class MeasuringUtils {
    /**
     * All error messages are looked up by key in this bundle; some keys take an argument such as
     * the parameter name or albersName.
     */
    private static final ResourceManager resourceManager =
            new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");
    private static final LocLogger logger = LogUtil.getLocLogger(MeasuringUtils.class, resourceManager);

    /**
     * Projection name put into error messages about the Albers step.
     */
    private static final String albersName = "Albers";

    /**
     *
     * 量测距离。
     *
     * @param points 量测距离的点的数组。
     * @param measureParam 距离量测的参数。
     * @return 返回距离量测的结果。
     */
    public static MeasureResult measureDistance(Point2D[] points, MeasureParameter measureParam) {
        // A distance needs at least 2 points; checking first means measure never sees null or
        // short input.
        checkMeasureArguments(measureParam, 2, points);
        return measure(points, measureParam, false);
    }

    /**
     * 量测面积。
     *
     * @param points 量测面积的点的数组。
     * @param measureParam 面积量测的参数。
     * @return 返回面积量测的结果。
     */
    public static MeasureResult measureArea(Point2D[] points, MeasureParameter measureParam) {
        // An area needs at least 3 points so the ring can enclose a surface.
        checkMeasureArguments(measureParam, 3, points);
        return measure(points, measureParam, true);
    }

    /**
     * 量测参数检查，检查参数是否为 null 以及 points 中是否包含为 null 的点。
     *
     * @param measureParam 量测参数。
     * @param minPointsCount 数组内的最小点数
     * @param points 量测参数表示的点的数组。
     */
    private static void checkMeasureArguments(MeasureParameter measureParam, int minPointsCount, Point2D[] points) {

        // Checks run in order (parameter, array, length, each element), and the first failure
        // throws.
        checkNotNull(measureParam, "measureParam");
        checkNotNull(points, "points");
        if (points.length < minPointsCount) {
            String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MEASUREAREA_POINTS_LESSTHANTHREE.name());
            throw new IllegalArgumentException(msg);
        }
        for (Point2D point2D : points) {
            if (point2D == null) {
                String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MEASUREAREA_POINT2D_NULL);
                throw new IllegalArgumentException(msg);
            }
        }
    }

    /**
     * Checks that the given object reference is not null. If it is, this method throws an
     * <code>IllegalArgumentException</code> with a message that identifies the null parameter.
     *
     * @param param null 时需要在异常消息中的参数名称
     * @param objectReference 要检查的参数
     */
    private static void checkNotNull(Object objectReference, String param) {
        if (objectReference == null) {
            String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_CHECKPARAMETER_NULL, param);
            throw new IllegalArgumentException(msg);
        }
    }


    /**
     *
     * 操作量测的基础方法，包含距离量测和面积量测，由面积参数决定。
     *
     * @param points 量测的点的数组。
     * @param measureParam 量测的参数。
     * @param isArea 是否为面积量测的参数
     * @return 返回量测的结果。
     */
    private static MeasureResult measure(Point2D[] points, MeasureParameter measureParam, boolean isArea) {
        // Distances come back in result.distance and areas in result.area, with result.unit always
        // the requested unit. Projection and unit settings are read from a copy of measureParam,
        // while the geodesic decision reads the original.
        MeasureResult result = new MeasureResult();
        Point2Ds ugoPoint2Ds = CommontypesConversion.getUGOPoint2Ds(points);

        // 量测状态。true,表示量测是否成功，false,表示量测失败。
        boolean measureStatus = false;
        boolean geodesicMeasured = false;
        double measureResultValue;
        Unit retResultUnit;
        MeasureParameter measureParamCopy = new MeasureParameter(measureParam);

        // Every later projection choice and the unit of the raw value come from this system.
        PrjCoordSys ugcPrjCoordSys = CommontypesConversion.getUGOPrjCoordSys(measureParamCopy.prjCoordSys);
        PrjCoordSys ugcAlbersPrjCoordSys = null;
        if (!isArea) {
            GeoLine geoLine = new GeoLine();
            GeoSpheroid geoSpheroid = null;
            geoLine.addPart(ugoPoint2Ds);
            // Example: a longitude/latitude system with a spheroid and no projection is always
            // measured geodesically. A projected system is measured geodesically only when
            // distanceMode is null or Geodesic.
            if (applyGeodesicMode(measureParam, ugcPrjCoordSys) && hasGeoSpheroid(ugcPrjCoordSys)) {
                if (ugcPrjCoordSys.getProjection() != null) {
                    // Projected points are turned back into longitude/latitude first, and the same
                    // Point2Ds object is then passed to the geodesic computation.
                    CoordSysTranslator.inverse(ugoPoint2Ds, ugcPrjCoordSys);
                }
                geoSpheroid = ugcPrjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid();
                // Uses the spheroid's semi-major axis and flattening, and the result is in meters,
                // which is why the unit step below takes METER as the source unit.
                measureResultValue = Geometrist.computeGeodesicDistance(ugoPoint2Ds, geoSpheroid.getAxis(),
                        geoSpheroid.getFlatten());
                geodesicMeasured = true;
                retResultUnit = Unit.METER;
            } else {
                // Planar length in the coordinate system's own units, converted below with its
                // distance unit.
                measureResultValue = geoLine.getLength();
                retResultUnit = Unit.METER;
            }
            geoLine.dispose();
        } else {
            PrjParameter prjParameter = new PrjParameter();
            GeoRegion geoRegion = null;
            geoRegion = new GeoRegion();
            geoRegion.addPart(ugoPoint2Ds);
            // The bounding box fixes the Albers parameters, and the temporary region is disposed
            // right after.
            Rectangle2D rectangle2D = geoRegion.getBounds();
            geoRegion.dispose();

            // Central meridian at the box's middle longitude: left 100 and right 120 give 110.
            prjParameter.setCentralMeridian((rectangle2D.getLeft() + rectangle2D.getRight()) / 2);
            double bottom = rectangle2D.getBottom();
            // When bottom and top sum to within 1e-10 of zero and bottom is positive, bottom is
            // raised by a millionth of itself (30 becomes 30.00003) so the two standard parallels
            // are not exact opposites.
            if (Math.abs(rectangle2D.getBottom() + rectangle2D.getTop()) < 0.0000000001 && rectangle2D.getBottom() > 0) {
                bottom = bottom + bottom / 1000000;
            }
            prjParameter.setStandardParallel1(bottom);
            prjParameter.setStandardParallel2(rectangle2D.getTop());


            Projection projection = new Projection();
            projection.setType(ProjectionType.PRJ_ALBERS);

            // Non-earth and user-defined systems skip Albers entirely, so measureStatus stays
            // false and the area is taken in native units.
            boolean nonEarthComOrUserDefined = ugcPrjCoordSys.getType().equals(PrjCoordSysType.PCS_NON_EARTH)
                    || ugcPrjCoordSys.getType().equals(PrjCoordSysType.PCS_USER_DEFINED);
            if (!nonEarthComOrUserDefined) {
                // The Albers system is built for every earth system, but points are projected into
                // it only for longitude/latitude; projected systems keep their own coordinates and
                // units.
                ugcAlbersPrjCoordSys = new PrjCoordSys(ugcPrjCoordSys.getGeoCoordSys(), projection, prjParameter, "albers");
                if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(ugcPrjCoordSys.getType())) {
                    try {
                        measureStatus = CoordSysTranslator.forward(ugoPoint2Ds, ugcAlbersPrjCoordSys);
                    } catch (IllegalArgumentException illegalArgumentException) {
                        String exceptionMsg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MEASURE_COORDSYSTRANSLATOR_FORWARD_EXCEPTION);
                        String msg = Tool.getExceptionMsg(exceptionMsg, illegalArgumentException);
                        throw new IllegalArgumentException(msg, illegalArgumentException);
                    }

                    // A false return from forward means the projection failed, and no area is
                    // computed.
                    if (!measureStatus) {
                        // 投影转换失败，抛出投影异常
                        String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MEASURE_PROJECTIONCONVERSION_FAIL,
                                albersName);
                        throw new IllegalArgumentException(msg);
                    }
                }
            }
            // 需要注意的是：不能像距离量测根据对象是否转成功，而判断成功与否
            GeoRegion geoRegion1 = new GeoRegion();
            geoRegion1.addPart(ugoPoint2Ds);
            // Area in whatever units the points now have: Albers units after forwarding, native
            // units otherwise.
            measureResultValue = geoRegion1.getArea();
            geoRegion1.dispose();

        }

        double resultValue;
        Unit resultUnit;
        // True only after longitude/latitude points were projected into Albers, so
        // ugcAlbersPrjCoordSys is non-null here.
        if (measureStatus) {
            // 暂不支持角度单位
            com.torrerio.data.Unit ugcAlbersDataUnits = ugcAlbersPrjCoordSys.getDistanceUnit();
            if (ugcAlbersDataUnits == null) {
                String msg = resourceManager
                        .getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MEASURE_PRJCOORDSYSTYPE_PCS_WORLD_ROBINSON_NAME_NULL, albersName);
                throw new IllegalArgumentException(msg);
            }
            if (!isAngularDataUnit(ugcAlbersDataUnits) && !isAngularUnit(measureParamCopy.unit)) {
                com.torrerio.data.Unit ugcMeasureParamUnit = CommontypesConversion.getUnit(measureParamCopy.unit);
                if (ugcMeasureParamUnit == null) {
                    String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MEASURE_NOTSUSTAIN_UNIT,
                            measureParamCopy.unit.name());
                    throw new IllegalArgumentException(msg);
                } else {
                    // Squared ratio of unit values: values 1000 and 10 give a factor of 100² =
                    // 10000.
                    resultValue = measureResultValue * Math.pow((double) ugcAlbersDataUnits.value() / ugcMeasureParamUnit.value(), 2);
                    resultUnit = measureParamCopy.unit;
                }
            } else {
                String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MEASURE_PROJECTION_NOTSUSTAIN_UNIT,
                        albersName);
                throw new IllegalArgumentException(msg);
            }
        } else {
            // A geodesic distance is already in meters; everything else is in the coordinate
            // system's distance unit.
            com.torrerio.data.Unit dataUnit = geodesicMeasured ? CommontypesConversion.getUnit(Unit.METER)
                    : ugcPrjCoordSys.getDistanceUnit();
            if (dataUnit == null) {
                String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MEASURE_GETDISTANCEUNIT_NULL);
                throw new IllegalArgumentException(msg);
            }
            if (!isAngularDataUnit(dataUnit) && !isAngularUnit(measureParamCopy.unit)) {
                com.torrerio.data.Enum ugoMeasureParamUnit = CommontypesConversion.getUnit(measureParamCopy.unit);
                // Area scales by the squared ratio and distance by the plain ratio: with values
                // 1000 and 10, a length of 3 becomes 300 and an area of 3 becomes 30000.
                if (isArea) {
                    resultValue = measureResultValue * Math.pow((double) dataUnit.value() / ugoMeasureParamUnit.value(), 2);
                } else {
                    resultValue = measureResultValue * ((double) dataUnit.value() / ugoMeasureParamUnit.value());
                }
                resultUnit = measureParamCopy.unit;
            } else {
                String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_MEASURE_PROJECTION_NOTSUSTAIN_UNIT,
                        albersName);
                throw new IllegalArgumentException(msg);
            }
        }
        if (isArea) {
            result.area = resultValue;
        } else {
            result.distance = resultValue;
        }
        result.unit = resultUnit;

        return result;
    }

    /**
     * Angular units have no fixed length ratio, so measure rejects them; the list is rebuilt on
     * every call.
     */
    private static boolean isAngularDataUnit(com.torrerio.data.Unit dataUnit) {
        List<com.torrerio.data.Unit> angularLengthUnit = new ArrayList<com.torrerio.data.Unit>();
        angularLengthUnit.add(com.torrerio.data.Unit.DEGREE);
        angularLengthUnit.add(com.torrerio.data.Unit.MINUTE);
        angularLengthUnit.add(com.torrerio.data.Unit.SECOND);
        angularLengthUnit.add(com.torrerio.data.Unit.RADIAN);
        return angularLengthUnit.contains(dataUnit);
    }

    private static boolean isAngularUnit(Unit unit) {
        List<Unit> angularUnit = new ArrayList<Unit>();
        angularUnit.add(Unit.DEGREE);
        angularUnit.add(Unit.MINUTE);
        angularUnit.add(Unit.SECOND);
        angularUnit.add(Unit.RADIAN);
        return angularUnit.contains(unit);
    }

    /**
     * Walks the chain from coordinate system to datum to spheroid and returns false at the first
     * missing link, including a null coordinate system.
     */
    private static boolean hasGeoSpheroid(PrjCoordSys prjCoordSys) {
        boolean hasGeoSpheroid = false;
        if (prjCoordSys == null) {
            return false;
        }
        GeoCoordSys geoCoordSys = prjCoordSys.getGeoCoordSys();
        if (geoCoordSys == null) {
            return false;
        }
        GeoDatum geoDatum = geoCoordSys.getGeoDatum();
        if (geoDatum == null) {
            return false;
        }
        GeoSpheroid geoSpheroid = geoDatum.getGeoSpheroid();
        if (geoSpheroid == null) {
            hasGeoSpheroid = false;
        } else {
            hasGeoSpheroid = true;
        }
        return hasGeoSpheroid;
    }

    /**
     *
     * 判断是否采用测地线方式量测：没有投影的经纬度坐标系时采用，否则由量测参数的距离模式决定（未指定时采用）。
     *
     * @param measureParam 量测的参数。
     * @param ugcPrjCoordSys 量测转换的坐标系。
     * @return 返回变量，true 表示采用测地线方式量测。
     */
    protected static boolean applyGeodesicMode(MeasureParameter measureParam, PrjCoordSys ugcPrjCoordSys) {
        // Defaults to geodesic. The default holds only for a non-null system that has a geographic
        // part and no projection; otherwise distanceMode decides, and null there also means
        // geodesic.
        boolean bgeoSpace = true;

        if (ugcPrjCoordSys == null || ugcPrjCoordSys.getGeoCoordSys() == null
                || ugcPrjCoordSys.getProjection() != null) {
            bgeoSpace = measureParam.distanceMode == null ? true
                    : measureParam.distanceMode.equals(DistanceMode.Geodesic);
        }
        return bgeoSpace;
    }
}
