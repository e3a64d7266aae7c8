/*
 * Converts coordinate reference systems between GeoTools objects, EPSG codes, CRS code strings,
 * WKT text and the PrjCoordSys model with its CoordSys, Datum, Spheroid, PrimeMeridian, Projection
 * and PrjParameter parts. Going in, a code or WKT is decoded by GeoTools and mapped field by
 * field, or some PROJCS text is read element by element. EPSG codes are identified from
 * identifiers, then aliases, then names. A few codes get hand-built objects. Going out, toWKT
 * nests per-element writers and takes TOWGS84 clauses from an EPSG datum factory that a proxy
 * looks up on first use. getEpsgCode(PrjCoordSys) may round-trip that WKT through GeoTools and
 * keeps answers in a bounded, synchronized FIFO keyed by hashCode.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.commontypes.CoordSys;
import com.torrerio.services.components.commontypes.CoordSysType;
import com.torrerio.services.components.commontypes.Datum;
import com.torrerio.services.components.commontypes.DatumType;
import com.torrerio.services.components.commontypes.PrimeMeridian;
import com.torrerio.services.components.commontypes.PrimeMeridianType;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.PrjParameter;
import com.torrerio.services.components.commontypes.Projection;
import com.torrerio.services.components.commontypes.ProjectionType;
import com.torrerio.services.components.commontypes.SpatialRefType;
import com.torrerio.services.components.commontypes.Spheroid;
import com.torrerio.services.components.commontypes.SpheroidType;
import com.torrerio.services.components.commontypes.Unit;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.geotools.factory.FactoryNotFoundException;
import org.geotools.metadata.iso.citation.Citations;
import org.geotools.referencing.CRS;
import org.geotools.referencing.NamedIdentifier;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.crs.AbstractSingleCRS;
import org.geotools.referencing.crs.DefaultGeocentricCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.crs.DefaultVerticalCRS;
import org.geotools.referencing.factory.DeferredAuthorityFactory;
import org.geotools.referencing.factory.PropertyAuthorityFactory;
import org.geotools.util.WeakCollectionCleaner;
import org.opengis.parameter.ParameterNotFoundException;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.IdentifiedObject;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.datum.DatumAuthorityFactory;
import org.opengis.referencing.datum.GeodeticDatum;
import org.opengis.referencing.operation.OperationMethod;
import org.opengis.util.GenericName;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 坐标系转成wkt
 *
 */
public final class PrjCoordSysConversionTool {

    private static final String CLOSE_BRACKET = "]";

    private static final String COMMA = ",";

    private static final String QUOTE = "\"";

    /**
     * Upper bound on epsgCacheQueue entries. cacheEpsgCode evicts from the head until the size is
     * below this, so at most 100 PrjCoordSys hash codes are remembered at once.
     */
    private static final int MAX_CACHE_SIZE = 100;

    private static final String EPSG_AUTHORITY = "EPSG";

    /**
     * Matches the whole string in any letter case. The greedy .* makes group 1 the text after the
     * last colon, so "urn:ogc:def:crs:EPSG::3857" and "urn:ogc:def:crs:EPSG:6.6:3857" both give
     * "3857". Group 1 may also be empty or non-numeric, and getEpsgCode(String) passes it straight
     * to Integer.parseInt.
     */
    private static final Pattern URN_EPSG_PATTERN = Pattern.compile("urn:ogc:def:crs:EPSG:.*:(\\w*)", Pattern.CASE_INSENSITIVE);

    /**
     * This pattern is case-sensitive and is used with matches(). So "EPSG:4326" yields 4326, while
     * "epsg:4326" or "EPSG:4326 " with a trailing blank do not match.
     */
    private static final Pattern EPSG_CODE_PATTERN = Pattern.compile("EPSG:([0-9]+)");

    /**
     * The empty alternative in (|CRS) lets both "urn:ogc:def:crs:OGC:1.3:CRS84" and
     * "urn:ogc:def:crs:OGC:2:84" match, in any letter case. The short form "CRS:84" is checked
     * separately in isCRS84.
     */
    private static final Pattern CRS84_PATTERN = Pattern.compile("urn:ogc:def:crs:OGC:.*:(|CRS)84", Pattern.CASE_INSENSITIVE);

    // 浮点数比较指标
    private static final double EPSILON = 1E-6;

    /**
     * Supplies the localized log texts that decode and epsgCodeToPrjCoordSys look up by key, with
     * the offending code passed in as the message argument.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(CoordinateConversionTool.class);

    /**
     * 延迟初始化的DatumAuthorityFactory代理：
     * 1、首次调用时通过ReferencingFactoryFinder获取DatumAuthorityFactory实例，获取成功后替换datumAuthorityFactory。
     * 2、如果{@link ReferencingFactoryFinder#getDatumAuthorityFactory(java.lang.String, org.geotools.factory.Hints)}获取不到实例，则调用返回null。
     */
    private static DatumAuthorityFactory datumAuthorityFactory = (DatumAuthorityFactory) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                                                                                                                new Class[]{DatumAuthorityFactory.class},
                                                                                                                new InitDatumFactoryProxyHandler());

    /**
     * FIFO cache of (PrjCoordSys hashCode, EPSG code) pairs, shared by all threads.
     * findCachedEpsgCode and cacheEpsgCode synchronize on this queue object itself, so a scan
     * never overlaps an eviction.
     */
    private static Queue<EpsgCache> epsgCacheQueue = new ArrayBlockingQueue<>(MAX_CACHE_SIZE);

    static {
        // 只输出PropertyAuthorityFactory的严重级别日志
        PropertyAuthorityFactory.LOGGER.setLevel(Level.SEVERE);
    }

    /**
     * Extra upper-case names that identifierEpsgCode accepts when a name is not itself a
     * CoordSysType constant name.
     */
    private static final Map<String, CoordSysType> coordSysTypeAliases = Maps.newHashMap();

    static {
        // With this entry, an object named "cgcs_2000" resolves to GCS_CHINA_2000, because the
        // name is upper-cased before lookup. It then gets whatever code getEpsgCode(CoordSysType)
        // returns for that type.
        coordSysTypeAliases.put("CGCS_2000", CoordSysType.GCS_CHINA_2000);
    }

    private PrjCoordSysConversionTool() {
        // 工具类，禁止实例化
    }

    /**
     * 清理CRS的线程本地变量和Geotools其他资源线程
     */
    public static void destroy() {
        // Shuts down GeoTools background state: the CRS thread-locals, the deferred authority
        // factory, and the weak-collection cleaner. Call it when the application stops, after the
        // last conversion.
        CRS.cleanupThreadLocals();
        DeferredAuthorityFactory.exit();
        WeakCollectionCleaner.DEFAULT.exit();
    }

    /**
     * 获取一个Web墨卡托坐标系
     *
     * @return
     */
    public static com.torrerio.services.components.commontypes.PrjCoordSys getWebMercator() {

        // Builds a new object on every call, including a fresh coordSystem. Its values are exactly
        // what isWebMercator checks: a GCS_WGS_1984 base, PRJ_SPHERE_MERCATOR, all checked
        // parameters 0 and scale factor 1. So getEpsgCode(PrjCoordSys) would recognise it as 3857
        // even without the epsgCode set here.
        com.torrerio.services.components.commontypes.PrjCoordSys prjCoordSys = new com.torrerio.services.components.commontypes.PrjCoordSys();
        prjCoordSys.epsgCode = 3857;
        // 距离单位
        prjCoordSys.distanceUnit = com.torrerio.services.components.commontypes.Unit.METER;
        prjCoordSys.type = com.torrerio.services.components.commontypes.PrjCoordSysType.PCS_WGS_1984_WEB_MERCATOR;
        // This is the same default that toWKTBody substitutes for an empty name, so WKT written
        // from this object begins PROJCS["User Define".
        prjCoordSys.name = "User Define";
        // 坐标单位
        prjCoordSys.coordUnit = com.torrerio.services.components.commontypes.Unit.METER;
        // 投影算法。。
        prjCoordSys.projection = new com.torrerio.services.components.commontypes.Projection();
        prjCoordSys.projection.name = "SPHERE_MERCATOR";
        prjCoordSys.projection.type = com.torrerio.services.components.commontypes.ProjectionType.PRJ_SPHERE_MERCATOR;
        // Borrows the coordSystem of a freshly built WGS 1984 object; the rest of that object is
        // discarded.
        prjCoordSys.coordSystem = getWGS1984().coordSystem;
        prjCoordSys.projectionParam = new com.torrerio.services.components.commontypes.PrjParameter();
        prjCoordSys.projectionParam.azimuth = 0;
        prjCoordSys.projectionParam.centralMeridian = 0;
        prjCoordSys.projectionParam.centralParallel = 0;
        prjCoordSys.projectionParam.falseEasting = 0;
        prjCoordSys.projectionParam.falseNorthing = 0;
        prjCoordSys.projectionParam.firstPointLongitude = 0;
        prjCoordSys.projectionParam.firstStandardParallel = 0;
        prjCoordSys.projectionParam.secondPointLongitude = 0;
        prjCoordSys.projectionParam.secondStandardParallel = 0;
        // The scale factor is 1 rather than 0. toWKTBody writes it as
        // PARAMETER["Scale_Factor",1.0], and hasWebMercatorParameters accepts only 1 or 0.9996.
        prjCoordSys.projectionParam.scaleFactor = 1;
        return prjCoordSys;
    }

    /**
     * 获取一个 WGS1984 坐标系
     *
     * @return
     */
    public static com.torrerio.services.components.commontypes.PrjCoordSys getWGS1984() {
        // Hand-built WGS 1984 geographic system with epsgCode 4326. getPrjCoordSys returns it for
        // 4326. toCoordSys reuses its coordSystem whenever a GeoTools CRS equals
        // DefaultGeographicCRS.WGS84 with metadata ignored.
        com.torrerio.services.components.commontypes.PrjCoordSys prjCoordSys = new com.torrerio.services.components.commontypes.PrjCoordSys();
        prjCoordSys.name = "Longitude / Latitude Coordinate System---GCS_WGS_1984";
        prjCoordSys.epsgCode = 4326;
        prjCoordSys.distanceUnit = com.torrerio.services.components.commontypes.Unit.METER;
        prjCoordSys.coordUnit = com.torrerio.services.components.commontypes.Unit.DEGREE;
        // toWKTBody dispatches on this type. PCS_EARTH_LONGITUDE_LATITUDE makes it write only a
        // GEOGCS element, ending in AUTHORITY["EPSG","4326"] when authority output is on.
        prjCoordSys.type = com.torrerio.services.components.commontypes.PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;

        prjCoordSys.coordSystem = new com.torrerio.services.components.commontypes.CoordSys();
        prjCoordSys.coordSystem.name = "GCS_WGS_1984";
        prjCoordSys.coordSystem.unit = com.torrerio.services.components.commontypes.Unit.DEGREE;
        prjCoordSys.coordSystem.type = com.torrerio.services.components.commontypes.CoordSysType.GCS_WGS_1984;
        prjCoordSys.coordSystem.spatialRefType = com.torrerio.services.components.commontypes.SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;

        prjCoordSys.coordSystem.primeMeridian = new com.torrerio.services.components.commontypes.PrimeMeridian();
        prjCoordSys.coordSystem.primeMeridian.name = "Greenwich";
        prjCoordSys.coordSystem.primeMeridian.longitudeValue = (double) 0;
        prjCoordSys.coordSystem.primeMeridian.type = com.torrerio.services.components.commontypes.PrimeMeridianType.PRIMEMERIDIAN_GREENWICH;

        // 大地基准
        prjCoordSys.coordSystem.datum = new com.torrerio.services.components.commontypes.Datum();
        prjCoordSys.coordSystem.datum.name = "D_WGS_1984";
        prjCoordSys.coordSystem.datum.type = DatumType.DATUM_WGS_1984;

        prjCoordSys.coordSystem.datum.spheroid = new com.torrerio.services.components.commontypes.Spheroid();
        // Semi-major axis in metres. spheroidWKT writes it as 6378137.0, followed by 1 / flatten,
        // which is about 298.257 for the flattening on the next line.
        prjCoordSys.coordSystem.datum.spheroid.axis = 6378137;
        prjCoordSys.coordSystem.datum.spheroid.flatten = 0.0033528106647474805;
        prjCoordSys.coordSystem.datum.spheroid.name = "WGS_1984";
        prjCoordSys.coordSystem.datum.spheroid.type = SpheroidType.SPHEROID_WGS_1984;
        return prjCoordSys;
    }

    /**
     * Timbalai 1948 / RSO Borneo (m) 投影坐标系
     *
     * @return
     */
    public static com.torrerio.services.components.commontypes.PrjCoordSys getTimbalai_1948_RSO_Borneo_Meters() {
        // Hand-built system for code 29873, which getPrjCoordSys returns instead of decoding that
        // code through GeoTools. Only the projection type is assigned here, so projectionWKT
        // writes whatever name a new Projection holds.
        com.torrerio.services.components.commontypes.PrjCoordSys prjCoordSys = new com.torrerio.services.components.commontypes.PrjCoordSys();
        prjCoordSys.name = "Timbalai_1948_RSO_Borneo_Meters";
        prjCoordSys.epsgCode = 29873;
        prjCoordSys.distanceUnit = com.torrerio.services.components.commontypes.Unit.METER;
        prjCoordSys.coordUnit = com.torrerio.services.components.commontypes.Unit.METER;
        prjCoordSys.type = com.torrerio.services.components.commontypes.PrjCoordSysType.PCS_USER_DEFINED;

        // 添加coordSystem 内容
        prjCoordSys.coordSystem = new CoordSys();
        prjCoordSys.coordSystem.name = "GCS_Timbalai_1948";
        prjCoordSys.coordSystem.unit = com.torrerio.services.components.commontypes.Unit.DEGREE;
        prjCoordSys.coordSystem.type = com.torrerio.services.components.commontypes.CoordSysType.GCS_TIMBALAI_1948;
        prjCoordSys.coordSystem.spatialRefType = com.torrerio.services.components.commontypes.SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
        // primeMeridian
        prjCoordSys.coordSystem.primeMeridian = new PrimeMeridian();
        prjCoordSys.coordSystem.primeMeridian.name = "Greenwich";
        prjCoordSys.coordSystem.primeMeridian.longitudeValue = (double) 0;
        prjCoordSys.coordSystem.primeMeridian.type = PrimeMeridianType.PRIMEMERIDIAN_GREENWICH;
        prjCoordSys.coordSystem.spatialRefType = com.torrerio.services.components.commontypes.SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;

        // 添加投影算法
        prjCoordSys.projection = new Projection();
        prjCoordSys.projection.type = com.torrerio.services.components.commontypes.ProjectionType.PRJ_RECTIFIED_SKEWED_ORTHOMORPHIC;

        prjCoordSys.projectionParam = new PrjParameter();
        // azimuth and rectifiedAngle are stored, but toWKTBody writes neither of them. WKT from
        // this system therefore carries only the two offsets, the central meridian and parallel,
        // and the scale factor, because both standard parallels are 0.
        prjCoordSys.projectionParam.azimuth = 53.31582047908623;
        prjCoordSys.projectionParam.centralMeridian = 115;
        prjCoordSys.projectionParam.centralParallel = 4;
        prjCoordSys.projectionParam.falseEasting = 2000000;
        prjCoordSys.projectionParam.falseNorthing = 5000000;
        prjCoordSys.projectionParam.firstPointLongitude = 0;
        prjCoordSys.projectionParam.firstStandardParallel = 0;
        prjCoordSys.projectionParam.scaleFactor = 0.99984;
        prjCoordSys.projectionParam.secondPointLongitude = 0;
        prjCoordSys.projectionParam.secondStandardParallel = 0;
        prjCoordSys.projectionParam.rectifiedAngle = 53.13010235415598;

        // 大地基准
        prjCoordSys.coordSystem.datum = new com.torrerio.services.components.commontypes.Datum();
        prjCoordSys.coordSystem.datum.name = "D_Timbalai_1948";
        prjCoordSys.coordSystem.datum.type = DatumType.DATUM_TIMBALAI_1948;

        prjCoordSys.coordSystem.datum.spheroid = new com.torrerio.services.components.commontypes.Spheroid();
        // Everest 1967 semi-major axis in metres. spheroidWKT writes the inverse of the flattening
        // below, not the flattening itself.
        prjCoordSys.coordSystem.datum.spheroid.axis = 6377298.556;
        prjCoordSys.coordSystem.datum.spheroid.flatten = 0.003324448999999486;
        prjCoordSys.coordSystem.datum.spheroid.name = "Everest_Definition_1967";
        prjCoordSys.coordSystem.datum.spheroid.type = SpheroidType.SPHEROID_EVEREST_DEF_1967;

        return prjCoordSys;
    }


    /**
     * Four branches return hand-built objects, and every other code goes to GeoTools. For example,
     * 900913 or 102100 returns getWebMercator(), whose epsgCode is 3857, so the caller's code is
     * not echoed back. A code of 0 or below returns an object that holds only that code.
     */
    public static com.torrerio.services.components.commontypes.PrjCoordSys getPrjCoordSys(int epsgCode) {

        com.torrerio.services.components.commontypes.PrjCoordSys prjCoordSys = null;
        if (epsgCode == 4326)
            prjCoordSys = getWGS1984();
        else if (epsgCode == 3857 || epsgCode == 102100 || epsgCode == 102113 || epsgCode == 900913)
            prjCoordSys = getWebMercator();
        else if (epsgCode == 29873)
            prjCoordSys = getTimbalai_1948_RSO_Borneo_Meters();
        else
            prjCoordSys = epsgCodeToPrjCoordSys(epsgCode);

        return prjCoordSys;

    }

    /**
     * 将GeoTools的投影转换为Projection
     *
     * @param projection
     * @return
     */
    private static Projection toProjection(
            org.opengis.referencing.operation.Projection projection) {
        // The name comes straight from the GeoTools operation method. The type is found by
        // identifying the method's EPSG code and mapping it with toProjectionType. A method whose
        // code is not in that table gets PRJ_NONPROJECTION.
        Projection p = new Projection();

        OperationMethod method = projection.getMethod();
        p.name = method.getName().getCode();

        p.type = toProjectionType(identifyEpsgCode(method));

        return p;
    }

    /**
     * Maps EPSG operation-method codes to ProjectionType, and several codes share one type: 9804
     * and 9805 both give PRJ_MERCATOR. Every unlisted code, including the -1 and -1000 that
     * identifyEpsgCode uses for "unknown", falls through to PRJ_NONPROJECTION.
     */
    private static ProjectionType toProjectionType(int epsgProjectionCode) {
        ProjectionType result = ProjectionType.PRJ_NONPROJECTION;
        switch (epsgProjectionCode) {
            case 1024:
                result = ProjectionType.PRJ_SPHERE_MERCATOR;
                break;
            case 9804:
                result = ProjectionType.PRJ_MERCATOR;
                break;
            case 9805:
                result = ProjectionType.PRJ_MERCATOR;
                break;
            case 9807:
                result = ProjectionType.PRJ_TRANSVERSE_MERCATOR;
                break;
            case 9808:
                result = ProjectionType.PRJ_TRANSVERSE_MERCATOR;
                break;
            case 9806:
                result = ProjectionType.PRJ_CASSINI;
                break;
            case 9823:
                result = ProjectionType.PRJ_EQUIDISTANT_CYLINDRICAL;
                break;
            case 9820:
                result = ProjectionType.PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA;
                break;
            case 9812:
                result = ProjectionType.PRJ_OBLIQUE_MERCATOR;
                break;
            case 9815:
                result = ProjectionType.PRJ_OBLIQUE_MERCATOR;
                break;
            case 9809:
                result = ProjectionType.PRJ_OBLIQUE_STEREOGRAPHIC;
                break;
            case 9801:
                result = ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC;
                break;
            case 9803:
                result = ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC;
                break;
            case 9802:
                result = ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC;
                break;
            case 9818:
                result = ProjectionType.PRJ_POLYCONIC;
                break;
            default:
                result = ProjectionType.PRJ_NONPROJECTION;
        }
        return result;
    }

    /**
     * Gives the code for the PROJECTION AUTHORITY element in WKT. It does not undo
     * toProjectionType exactly. 9804 goes to PRJ_MERCATOR and comes back as 9805. 9801 and 9803
     * come back as 9802, and 9812 as 9815. PRJ_GAUSS_KRUGER shares 9807 with transverse Mercator.
     * -1000 means no code, and projectionWKT then omits the AUTHORITY element.
     */
    private static int toEpsgProjectionCode(ProjectionType projectionType) {
        int result = -1000;
        switch (projectionType) {
            case PRJ_SPHERE_MERCATOR:
                result = 1024;
                break;
            case PRJ_MERCATOR:
                result = 9805;
                break;
            case PRJ_TRANSVERSE_MERCATOR:
                result = 9807;
                break;
            case PRJ_GAUSS_KRUGER:
                result = 9807;
                break;
            case PRJ_CASSINI:
                result = 9806;
                break;
            case PRJ_EQUIDISTANT_CYLINDRICAL:
                result = 9823;
                break;
            case PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA:
                result = 9820;
                break;
            case PRJ_OBLIQUE_MERCATOR:
                result = 9815;
                break;
            case PRJ_OBLIQUE_STEREOGRAPHIC:
                result = 9809;
                break;
            case PRJ_LAMBERT_CONFORMAL_CONIC:
                result = 9802;
                break;
            case PRJ_POLYCONIC:
                result = 9818;
                break;
            default:
                result = -1000;
        }

        return result;
    }

    /**
     * Works from the enum's numeric value. Negative values give -1000, and so do values strictly
     * between 37000 and 37300. Values strictly between 37300 and 37400 are translated for three
     * types only. Any other value is returned unchanged. Since negatives become -1000, this method
     * never returns -1, so identifierEpsgCode tries its alias map only when the name lookup itself
     * threw.
     */
    public static int getEpsgCode(CoordSysType c) {

        int result = c.value();

        if (result < 0) { // 用户自定义
            result = -1000;
        } else if (result > 37300 && result < 37400) {
            // Esri扩展
            switch (c) {
                case GCS_XIAN_1980:
                    result = 4610;
                    break;
                case GCS_CHINA_2000:
                    result = 4490;
                    break;
                case GCS_JAPAN_2000:
                    result = 4354;
                    break;
                default:
                    result = -1000;
            }
        } else if (result > 37000 && result < 37300) {
            result = -1000; // 自定义坐标系
        }
        return result;
    }

    /**
     * Reverses the three special cases of getEpsgCode(CoordSysType). Any other code, including the
     * -1000 used for "unknown", is handed to CoordSysType.valueOf(int).
     */
    public static CoordSysType getCoordSysType(int epsg) {
        CoordSysType result;
        switch (epsg) {
            case 4610:
                result = CoordSysType.GCS_XIAN_1980;
                break;
            case 4490:
                result = CoordSysType.GCS_CHINA_2000;
                break;
            case 4354:
                result = CoordSysType.GCS_JAPAN_2000;
                break;
            default:
                result = CoordSysType.valueOf(epsg);
        }

        return result;
    }

    /**
     * 将GeoTools投影的参数转换为PrjParameter
     *
     * @param geoProjection
     * @return
     */
    private static PrjParameter toPrjParameter(
            org.opengis.referencing.operation.Projection geoProjection, Unit unit) {
        // Reads six named parameters from the GeoTools group. Any that the projection does not
        // define come back as NaN from parameterValue and stay NaN, and appendParameter later
        // skips them when writing WKT. A null projection gives a null result.
        PrjParameter p = new PrjParameter();
        if (geoProjection != null) {
            ParameterValueGroup parameterValueGroup = geoProjection.getParameterValues();

            p.centralMeridian = parameterValue(parameterValueGroup, "central_meridian");
            p.centralParallel = parameterValue(parameterValueGroup, "latitude_of_origin");
            p.falseEasting = parameterValue(parameterValueGroup, "false_easting");
            p.falseNorthing = parameterValue(parameterValueGroup, "false_northing");
            p.scaleFactor = parameterValue(parameterValueGroup, "scale_factor");
            p.azimuth = parameterValue(parameterValueGroup, "azimuth");

            /*
              当前单位是FOOT的时候，转换EPSG单位到我们的内部单位
             */
            if (unit == Unit.FOOT) {
                // 3.2808333333333333 is 3937 / 1200, the reciprocal of the FOOT factor in
                // unitFactor. For example, a false easting of 500000 becomes about 1640416.67.
                // Only the two offsets are scaled.
                p.falseEasting *= 3.2808333333333333;
                p.falseNorthing *= 3.2808333333333333;
            }

            try {
                // A missing parallel already yields NaN from parameterValue. This catch replaces
                // any other exception from the lookup with 0.
                p.firstStandardParallel = parameterValue(parameterValueGroup, "standard_parallel_1");
            } catch (Exception e) {
                p.firstStandardParallel = 0;
            }

            try {
                p.secondStandardParallel = parameterValue(parameterValueGroup,
                        "standard_parallel_2");
            } catch (Exception e) {
                p.secondStandardParallel = 0;
            }

            // These two fields have no GeoTools source in this conversion and are always zeroed.
            p.firstPointLongitude = 0;
            p.secondPointLongitude = 0;
        } else {
            return null;
        }

        return p;
    }

    /**
     * 地理投影转PJS,目前不支持vertical 且 PrjCoordSys 只支持2维的数据
     *
     * @param crs
     * @return
     */
    public static com.torrerio.services.components.commontypes.PrjCoordSys crsToPrjCoordSys(
            CoordinateReferenceSystem crs) {
        // A null CRS returns null. Geographic and projected CRSs are filled in. Any other class
        // returns an object holding only name, METER distance unit and PCS_NON_EARTH type, and
        // toWKTBody writes such an object as the bare text PCS_NON_EARTH.
        if (crs == null) {
            return null;
        }

        PrjCoordSys pcs = new PrjCoordSys();
        pcs.distanceUnit = Unit.METER;

        pcs.name = crs.getName().getCode();

        // The branches test the implementation class. A CRS of some other class falls to the last
        // branch even if it is geographic or projected in substance.
        if (crs instanceof DefaultGeographicCRS) {
            DefaultGeographicCRS ids = (DefaultGeographicCRS) crs;
            pcs.projection = null;
            pcs.projectionParam = null;
            // toCoordSys supplies the datum, prime meridian, unit and type. The coordinate unit
            // then mirrors that unit. The EPSG code is identified from identifiers, aliases and
            // name, in that order.
            pcs.coordSystem = new CoordSys(toCoordSys(ids));
            pcs.coordUnit = pcs.coordSystem.unit;
            pcs.epsgCode = identifyEpsgCode(crs);
            pcs.type = PrjCoordSysType.valueOf(1);
            pcs.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
        } else if (crs instanceof DefaultProjectedCRS) {
            DefaultProjectedCRS pcrs = (DefaultProjectedCRS) crs;
            org.opengis.referencing.operation.Projection prj = pcrs.getConversionFromBase();
            // The unit of the projected first axis drives toPrjParameter. A system with a
            // foot_survey_us axis therefore gets Unit.FOOT, and its offsets are scaled into feet.
            pcs.coordUnit = toUnit(pcrs.getCoordinateSystem().getAxis(0).getUnit().toString());
            pcs.projection = new Projection(toProjection(prj));
            pcs.projectionParam = new PrjParameter(toPrjParameter(prj, pcs.coordUnit));
            pcs.coordSystem = new CoordSys(toCoordSys(pcrs));
            // toCoordSys read the unit from the projected axes of pcrs, so the geographic unit is
            // overwritten here from the base CRS's first axis.
            pcs.coordSystem.unit = toUnit(pcrs.getBaseCRS().getCoordinateSystem().getAxis(0).getUnit().toString());
            // Only formal identifiers are consulted here, not aliases or name as in the geographic
            // branch. The same number also selects the PrjCoordSysType. A CRS parsed from WKT with
            // no AUTHORITY gets -1.
            pcs.epsgCode = identifiersEpsgCode(crs.getIdentifiers());
            pcs.type = PrjCoordSysType.valueOf(pcs.epsgCode);
            pcs.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_PROJECTION;
        } else if (crs instanceof DefaultGeocentricCRS) {

            // Geocentric and vertical systems have no PrjCoordSys form here, so they return null,
            // as a null crs does.
            return null;
        } else if (crs instanceof DefaultVerticalCRS) {

            return null;
        } else {
            // 非投影，非地理坐标系
            pcs.type = PrjCoordSysType.PCS_NON_EARTH;
        }

        return pcs;

    }

    /**
     * 取Double参数
     *
     * @param gpvg
     * @param name
     * @return 参数值，没有该参数时返回NaN
     */
    private static double parameterValue(final ParameterValueGroup gpvg, final String name) {
        // GeoTools throws ParameterNotFoundException for a name the projection does not define.
        // Turning that into NaN lets callers read every parameter without checking first.
        try {
            return gpvg.parameter(name).doubleValue();
        } catch (final ParameterNotFoundException exception) {
            // No such parameter. Returns NaN as a默认的 value.
            return Double.NaN;
        }
    }

    /**
     * 将GeoTools坐标系转换为CoordSys
     *
     * @param geoCRS
     * @return
     */
    private static CoordSys toCoordSys(AbstractSingleCRS geoCRS) {
        // equals with false ignores metadata such as names and identifiers. Any CRS that is WGS 84
        // in substance therefore gets the hand-built WGS 1984 coordSystem, and the remaining steps
        // are skipped.
        if (DefaultGeographicCRS.WGS84.equals(geoCRS, false))
            return getWGS1984().coordSystem;

        CoordSys cs = new CoordSys();
        // toDatum and toPrimeMeridian cast the CRS datum to GeodeticDatum, so the CRS passed in
        // must have a geodetic datum.
        cs.datum = new Datum(toDatum(geoCRS));

        if (geoCRS instanceof DefaultGeographicCRS) {
            cs.name = ((DefaultGeographicCRS) geoCRS).getName().getCode();
        } else if (geoCRS instanceof DefaultProjectedCRS) {
            cs.name = ((DefaultProjectedCRS) geoCRS).getBaseCRS().getName().getCode();
        } else {
            cs.name = geoCRS.getName().getCode();
        }

        cs.primeMeridian = new PrimeMeridian(toPrimeMeridian(geoCRS));

        cs.unit = toUnit(geoCRS.getCoordinateSystem().getAxis(0).getUnit().toString());

        /*
         * 只处理投影、地理坐标系
         */
        int epsg = -1000;
        // epsg stays -1000 when nothing is found. A projected CRS uses its base geographic CRS's
        // code, because this CoordSys describes that base system.
        if (geoCRS instanceof DefaultProjectedCRS) {
            DefaultProjectedCRS projected = (DefaultProjectedCRS) geoCRS;
            CoordinateReferenceSystem baseCRS = projected.getBaseCRS();
            epsg = identifyEpsgCode(baseCRS);
        } else if (geoCRS instanceof DefaultGeographicCRS) {
            // Only the identifier under the EPSG citation is read for a geographic CRS. Its code
            // must be numeric, or parseInt throws NumberFormatException.
            ReferenceIdentifier id = geoCRS.getIdentifier(Citations.EPSG);
            if (id != null) {
                epsg = Integer.parseInt(id.getCode());
            }
        }

        // For the unknown case, getCoordSysType passes -1000 on to CoordSysType.valueOf(int).
        cs.type = getCoordSysType(epsg);
        return cs;
    }

    /**
     * 获取单位
     *
     * @param unit
     * @return
     */
    private static Unit toUnit(String unit) {
        // The unit text is trimmed and lower-cased before matching, and only four spellings are
        // recognised. Anything else, such as "ft" or "km", is reported as DEGREE, the same result
        // as the degree sign.
        unit = unit.trim().toLowerCase();
        if (unit.equals("m")) {
            return Unit.METER;
        } else if (unit.equals("°")) {
            return Unit.DEGREE;
        } else if (unit.equals("foot_survey_us")) {
            return Unit.FOOT;
        } else if (unit.equals("inch")) {
            return Unit.INCH;
        } else {
            return Unit.DEGREE;
        }
    }

    private static PrimeMeridian toPrimeMeridian(AbstractSingleCRS geoCRS) {
        // The meridian's Greenwich longitude is copied as-is. The type comes from
        // identifyEpsgCode, so a meridian with no identifiers or EPSG alias falls back to looking
        // its name up among CoordSysType constants.
        GeodeticDatum datum = ((GeodeticDatum) geoCRS.getDatum());

        PrimeMeridian p = new PrimeMeridian();
        p.name = datum.getPrimeMeridian().getName().getCode();
        p.longitudeValue = datum.getPrimeMeridian().getGreenwichLongitude();
        p.type = PrimeMeridianType.valueOf(identifyEpsgCode(datum.getPrimeMeridian()));
        return p;
    }

    /**
     * 获取坐标系的大地基准
     *
     * @param geoCRS
     * @return datum
     */
    private static Datum toDatum(AbstractSingleCRS geoCRS) {
        GeodeticDatum geoDatum = (GeodeticDatum) geoCRS.getDatum();

        Datum d = new Datum();
        // Datum and spheroid types both come from identifyEpsgCode, which gives -1 or -1000 when
        // nothing is found. datumWKT and spheroidWKT later use each type's value to decide whether
        // to write an AUTHORITY element.
        d.type = DatumType.valueOf(identifyEpsgCode(geoDatum));
        d.name = geoDatum.getName().getCode();

        Spheroid s = new Spheroid();
        s.axis = geoDatum.getEllipsoid().getSemiMajorAxis();

        DecimalFormat fmt = (DecimalFormat) DecimalFormat.getInstance();
        fmt.applyPattern("0.0000000000");
        // Stores the flattening, not its inverse, and spheroidWKT inverts it again. An inverse
        // flattening of 298.257223563 gives about 0.0033528, and an infinite inverse flattening
        // gives 0 in double arithmetic.
        s.flatten = 1 / geoDatum.getEllipsoid().getInverseFlattening();
        s.name = geoDatum.getEllipsoid().getName().getCode();

        s.type = SpheroidType.valueOf(identifyEpsgCode(geoDatum.getEllipsoid()));

        d.spheroid = s;

        return d;
    }

    /**
     * 判定富名称代表的EPSG代码
     *
     * @param object
     * @return EPSG代码，-1代表无法标识
     */
    private static int identifyEpsgCode(IdentifiedObject object) {
        // Tries three sources in order and stops at the first hit. First come formal identifiers
        // in the EPSG or ESRI code space, then aliases in the EPSG code space, then the object's
        // name matched against CoordSysType constants. The name step can return -1000 rather than
        // -1, so callers must treat both as unknown.
        if (object == null)
            return -1;

        int epsgCode = identifiersEpsgCode(object.getIdentifiers());
        if (epsgCode == -1) {
            epsgCode = aliasesEpsgCode(object.getAlias());
        }
        if (epsgCode == -1) {
            // The name fallback is used for every kind of object passed in, including datums,
            // ellipsoids, prime meridians and operation methods, and it always matches against
            // CoordSysType names.
            epsgCode = identifierEpsgCode(object.getName());
        }
        return epsgCode;
    }

    /**
     * Upper-cases the name and looks it up as a CoordSysType constant, so "gcs_wgs_1984" finds
     * GCS_WGS_1984. The IllegalArgumentException that Enum.valueOf throws for other names is only
     * logged. A blank name returns -1 without any lookup.
     */
    private static int identifierEpsgCode(ReferenceIdentifier name) {
        int epsgCode = -1;

        if (StringUtils.isNotBlank(name.getCode())) {
            String code = name.getCode().toUpperCase();
            try {
                epsgCode = getEpsgCode(CoordSysType.valueOf(code));
            } catch (IllegalArgumentException e) {
                logger.debug(e.getMessage(), e);
            }
            try {
                if (epsgCode == -1 && coordSysTypeAliases.containsKey(code))
                    epsgCode = getEpsgCode(coordSysTypeAliases.get(code));
            } catch (IllegalArgumentException e) {
                logger.debug(e.getMessage(), e);
            }
        }

        return epsgCode;
    }

    /**
     * Returns the first identifier, in the set's iteration order, whose code space is EPSG or
     * ESRI, ignoring case and surrounding blanks. The code is parsed without checking, so a
     * non-numeric code throws NumberFormatException to the caller, and a null code space throws
     * NullPointerException.
     */
    private static int identifiersEpsgCode(Set<ReferenceIdentifier> identifiers) {
        if (identifiers == null)
            return -1;

        for (ReferenceIdentifier identifier : identifiers) {
            String code = identifier.getCode();
            String codeSpace = identifier.getCodeSpace();
            if (codeSpace.trim().equalsIgnoreCase("epsg")) {
                return Integer.parseInt(code);
            } else if (codeSpace.trim().equalsIgnoreCase("esri")) {
                return Integer.parseInt(code);
            }
        }
        return -1;
    }

    /**
     * Skips aliases that are not NamedIdentifier, are not in the EPSG code space, or fail
     * NumberUtils.isCreatable, and returns the first one left. An alias EPSG:4326 gives 4326,
     * while an ESRI alias is ignored here, unlike in identifiersEpsgCode.
     */
    private static int aliasesEpsgCode(Collection<GenericName> aliases) {
        if (aliases == null) {
            return -1;
        }

        for (GenericName alias : aliases) {
            if (!(alias instanceof NamedIdentifier)) {
                continue;
            }
            NamedIdentifier namedIdentifier = (NamedIdentifier) alias;
            if (!StringUtils.equalsIgnoreCase(EPSG_AUTHORITY, namedIdentifier.getCodeSpace())) {
                continue;
            }
            String code = namedIdentifier.getCode();
            if (!NumberUtils.isCreatable(code)) {
                continue;
            }
            return Integer.parseInt(code);
        }
        return -1;
    }

    /**
     * 从EPSG代码里构造一个PrjCoordSys。
     *
     * @param epsgcode
     * @return
     */
    private static com.torrerio.services.components.commontypes.PrjCoordSys epsgCodeToPrjCoordSys(
            int epsgcode) {
        com.torrerio.services.components.commontypes.PrjCoordSys prjCoodSys = new com.torrerio.services.components.commontypes.PrjCoordSys();
        prjCoodSys.epsgCode = epsgcode;
        // Codes of 0 or below skip GeoTools entirely and return an object holding just that code.
        if (prjCoodSys.epsgCode <= 0) {
            return prjCoodSys;
        }
        CoordinateReferenceSystem crs = null;
        try {
            // The true argument forces longitude-first axis order. On either failure the caller
            // gets the object with only epsgCode set, not null, so a failed lookup can't be
            // detected by a null check.
            crs = CRS.decode("EPSG:" + Integer.toString(epsgcode), true);
        } catch (NoSuchAuthorityCodeException e) {
            String msg = resourceManager.getMessage("PrjCoordSysConvertionTool.epsgToPrjcs.decodeEpsg", String.valueOf(epsgcode));
            msg = Tool.getExceptionMsg(msg, e);
            logger.debug(msg);
            return prjCoodSys;
        } catch (FactoryException e) {
            String msg = resourceManager.getMessage("PrjCoordSysConvertionTool.epsgToPrjcs.decodeEpsg", String.valueOf(epsgcode));
            msg = Tool.getExceptionMsg(msg, e);
            logger.debug(msg);
            return prjCoodSys;
        }
        // On success this is a different object. Its epsgCode is re-identified from the decoded
        // CRS's identifiers, not copied from the argument.
        return crsToPrjCoordSys(crs);
    }

    /**
     * 解析坐标系编码为PrjCoordSys，不支持时返回null。
     */

    public static com.torrerio.services.components.commontypes.PrjCoordSys decode(String crscode) {
        // crscode must not be null, since equalsIgnoreCase is called on it. The three CRS84
        // spellings are rewritten to EPSG:4326 before decoding. Unlike epsgCodeToPrjCoordSys, this
        // call does not force longitude-first order. Unsupported codes are logged and give null.
        try {
            String code = crscode;
            if (crscode.equalsIgnoreCase("urn:ogc:def:crs:OGC:1.3:CRS84")
                    || crscode.equalsIgnoreCase("CRS:84")
                    || crscode.equalsIgnoreCase("urn:ogc:def:crs:OGC:2:84"))
                // 按EPSG:4326处理
                code = "EPSG:4326";
            CoordinateReferenceSystem crs = CRS.decode(code);
            return crsToPrjCoordSys(crs);
        } catch (NoSuchAuthorityCodeException e) {
            logger.debug(resourceManager.getMessage("PrjCoordSysConvertionTool.decode.unsupportedcrs", crscode));
        } catch (FactoryException e) {
            logger.debug(resourceManager.getMessage("PrjCoordSysConvertionTool.decode.unsupportedcrs", crscode));
        }
        return null;
    }

    public static com.torrerio.services.components.commontypes.PrjCoordSys parseWKT(String wkt) {
        // 去掉WKT中的METADATA
        wkt = removeMetadata(wkt);

        try {
            // A WKT that GeoTools parses goes through crsToPrjCoordSys, unless its projection
            // method is named Transverse_Mercator; then the text is re-read by parseProjcs. A WKT
            // that GeoTools rejects also goes to parseProjcs, which returns null unless the root
            // element is PROJCS.
            CoordinateReferenceSystem crs = CRS.parseWKT(wkt);
            if (isTransverseMercator(crs)) {
                // 横轴墨卡托投影使用parseProjcs解析
                return parseProjcs(wkt);
            }
            return crsToPrjCoordSys(crs);
        } catch (FactoryException e) {
            logger.debug("Can not parse wkt:" + wkt);
        }
        return parseProjcs(wkt);
    }

    /**
     * Compares against the GeoTools method name code, so this is true only for a projected CRS
     * whose method is named exactly Transverse_Mercator. A non-projected CRS is compared using the
     * name a new Projection holds.
     */
    private static boolean isTransverseMercator(CoordinateReferenceSystem crs) {
        Projection projection = new Projection();
        if (crs instanceof DefaultProjectedCRS) {
            org.opengis.referencing.operation.Projection prj = ((DefaultProjectedCRS) crs).getConversionFromBase();
            projection = new Projection(toProjection(prj));
        }

        if ("Transverse_Mercator".equals(projection.name)) {
            return true;
        }
        return false;
    }

    private static String removeMetadata(String wkt) {
        // The non-greedy match removes an optional leading comma and the METADATA element up to
        // its first closing bracket. For example, 'PROJCS["a",METADATA[1,2]]' becomes
        // 'PROJCS["a"]'. The element is removed whole only if it contains no nested brackets.
        return wkt.replaceAll(",?METADATA\\[.*?\\]", "");
    }

    /**
     * 将PrjCoordSys转为WKT字符串。
     *
     * @return WKT字符串
     */

    private static String toWKTBody(PrjCoordSys prjCoordSys, boolean hasAuthority) {
        // Each helper's output is appended with a leading comma only when it is non-empty. For
        // getWebMercator() the text starts PROJCS["User Define",GEOGCS["GCS_WGS_1984",... and
        // continues PROJECTION["Popular Visualisation Pseudo Mercator",AUTHORITY["EPSG","1024"]].
        // The parameters come next, then UNIT["METER",1.0] and AUTHORITY["EPSG","3857"].
        if (prjCoordSys == null) {
            return "";
        }
        PrjCoordSys prj = prjCoordSys;
        StringBuilder wkt = new StringBuilder();
        if (prjCoordSys.coordSystem == null || PrjCoordSysType.PCS_NON_EARTH.equals(prj.type))
            // 非地理坐标系、非投影坐标系
            return "PCS_NON_EARTH";
        else if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prj.type)) {
            // 地理坐标系
            return geogcsWKT(prj.coordSystem, prj.epsgCode, hasAuthority);
        }

        // 默认为投影坐标系
        String geogcs =
                geogcsWKT(prj.coordSystem, getEpsgCode(prj.coordSystem.type), hasAuthority);

        // 名称为空时使用默认名称
        String name = prj.name;
        if (name == null || name.trim().length() == 0) {
            name = "User Define";
        }
        wkt.append("PROJCS[");
        wkt.append(QUOTE);
        wkt.append(name);
        wkt.append(QUOTE);
        // The GEOGCS authority for a projected system comes from getEpsgCode on its coordSystem
        // type, not from prj.epsgCode, which is the projected system's own code.
        if (geogcs == null || geogcs.length() == 0) {
        } else {
            wkt.append(COMMA);
            wkt.append(geogcs);
        }

        // 投影方法
        String projectionT = projectionWKT(prj.projection, hasAuthority);
        // projectionWKT returns null for a null prj.projection, and then no PROJECTION element is
        // written.
        if (projectionT == null || projectionT.length() == 0) {
        } else {
            wkt.append(COMMA);
            wkt.append(projectionT);
        }

        // 投影参数列表
        if (prj.projectionParam != null) {
            PrjParameter prjParameter = prj.projectionParam;
            // Parameters are written in this fixed order, and appendParameter skips NaN values.
            // azimuth, rectifiedAngle and the two point longitudes are never written.
            appendParameter(wkt, "False_Easting", prjParameter.falseEasting);
            appendParameter(wkt, "False_Northing", prjParameter.falseNorthing);
            appendParameter(wkt, "Central_Meridian", prjParameter.centralMeridian);
            appendParameter(wkt, "Latitude_Of_Origin", prjParameter.centralParallel);
            // A standard parallel is written only when it differs from 0 by more than 1E-7, so a
            // parallel that is really 0 is left out.
            if (Math.abs(prjParameter.firstStandardParallel - 0) > 1E-7)
                appendParameter(wkt, "Standard_Parallel_1", prjParameter.firstStandardParallel);
            if (Math.abs(prjParameter.secondStandardParallel - 0) > 1E-7) {
                appendParameter(wkt, "Standard_Parallel_2", prjParameter.secondStandardParallel);
            }
            // Scale_Factor is written for every projection type except PRJ_ALBERS, and also when
            // projection is null.
            if (prj.projection == null || prj.projection.type != ProjectionType.PRJ_ALBERS)
                // Albers投影不输出Scale_Factor
                appendParameter(wkt, "Scale_Factor", prjParameter.scaleFactor);
        }

        // 投影单位
        String unit = unitWKT(prj.coordUnit, unitFactor(prj.coordUnit));
        // The factor comes from unitFactor. Unit.FOOT, for example, is written as UNIT["FOOT",...]
        // with a factor of about 0.3048006.
        if (unit == null || unit.length() == 0) {
        } else {
            wkt.append(COMMA);
            wkt.append(unit);
        }

        // The EPSG authority is added only for a positive code, and only on the toWKT path, not
        // from toWKTWithoutEPSGAuthority.
        if (prj.epsgCode > 0 && hasAuthority) {
            String auth = authorityWKT(EPSG_AUTHORITY, String.valueOf(prj.epsgCode));
            wkt.append(COMMA);
            wkt.append(auth);
        }
        wkt.append(CLOSE_BRACKET);

        return wkt.toString();
    }

    /**
     * Skips NaN, so parameters a GeoTools projection lacks (see toPrjParameter) leave no PARAMETER
     * element. Values are written with Double.toString: 500000 becomes 500000.0, while 10000000
     * becomes 1.0E7.
     */
    private static void appendParameter(StringBuilder wkt, String key, double value) {
        if (Double.isNaN(value)) {
            return;
        }
        wkt.append(COMMA);
        wkt.append(parameterWKT(key, String.valueOf(value)));
    }

    /**
     * Full WKT with AUTHORITY elements wherever a positive code is known. getEpsgCode(PrjCoordSys)
     * feeds this output back into GeoTools.
     */
    public static String toWKT(PrjCoordSys prjCoordSys) {
        return toWKTBody(prjCoordSys, true);
    }

    /**
     * Same WKT with no AUTHORITY elements. datumWKT still adds a TOWGS84 clause when the factory
     * knows the datum.
     */
    public static String toWKTWithoutEPSGAuthority(PrjCoordSys prjCoordSys) {
        return toWKTBody(prjCoordSys, false);
    }

    /**
     * 返回地理坐标系的WKT。
     *
     * @param coordSys   ：坐标系参数
     * @param hasAuthority 是否添加authority。
     * @return
     */
    private static String geogcsWKT(CoordSys coordSys, int epsgCode, boolean hasAuthority) {
        // Writes GEOGCS["name",DATUM[...],PRIMEM[...],UNIT[...],AUTHORITY[...]] and leaves out
        // each part that comes back null. A null name is appended by StringBuffer as the text
        // null. A null coordSys gives null.
        if (coordSys != null) {
            StringBuffer wkt = new StringBuffer();
            wkt.append("GEOGCS[");
            wkt.append(QUOTE);
            wkt.append(coordSys.name);
            wkt.append(QUOTE);

            // 框架
            String datum = datumWKT(coordSys.datum, hasAuthority);
            if (datum == null || datum.length() == 0) {
            } else {
                wkt.append(COMMA);
                wkt.append(datum);
            }

            // 中央子午线
            String primeMeridian = primeMeridianWKT(coordSys.primeMeridian, hasAuthority);
            if (primeMeridian == null || primeMeridian.length() == 0) {
            } else {
                wkt.append(COMMA);
                wkt.append(primeMeridian);
            }

            // 单位描述
            String unit = unitWKT(coordSys.unit, unitFactor(coordSys.unit));
            // For degrees the factor is Math.PI / 180, so a WGS 1984 system writes
            // UNIT["DEGREE",0.017453292519943295].
            if (unit == null || unit.length() == 0) {
            } else {
                wkt.append(COMMA);
                wkt.append(unit);
            }
            // epsgCode comes from the caller: prj.epsgCode for a geographic system, or the
            // CoordSysType mapping for the base of a projected one.
            if (epsgCode > 0 && hasAuthority) {
                String auth = authorityWKT(EPSG_AUTHORITY, String.valueOf(epsgCode));
                wkt.append(COMMA);
                wkt.append(auth);
            }
            wkt.append(CLOSE_BRACKET);

            return wkt.toString();
        }
        return null;
    }

    /**
     * 获取基准
     *
     * @param datum
     * @return
     */
    private static String datumWKT(Datum datum, boolean hasAuthority) {
        if (datum != null) {
            StringBuffer wkt = new StringBuffer();
            wkt.append("DATUM[");
            wkt.append(QUOTE);
            wkt.append(datum.name);
            wkt.append(QUOTE);

            // 椭球参数
            String spheroid = spheroidWKT(datum.spheroid, hasAuthority);
            if (spheroid == null || spheroid.length() == 0) {
            } else {
                wkt.append(COMMA);
                wkt.append(spheroid);
            }

            // datum.type must be set, because its value is read unconditionally. Values from 1 to
            // 9999 count as EPSG datum codes. They trigger a TOWGS84 lookup whatever hasAuthority
            // is, and an AUTHORITY element only when hasAuthority is true.
            int epsg = datum.type.value();
            if (epsg > 0 && epsg < 10000) {
                String datum2wgs84 = datumTowgs84(epsg);
                if (datum2wgs84 != null) {
                    wkt.append(COMMA);
                    wkt.append(datum2wgs84);
                }
                if (hasAuthority) {
                    wkt.append(COMMA);
                    String auth = epsgAuthorityWKT(epsg);
                    wkt.append(auth);
                }
            }
            wkt.append(CLOSE_BRACKET);

            return wkt.toString();
        }
        return null;
    }

    /**
     * Creates the EPSG datum through the lazily initialised factory and copies the TOWGS84 clause
     * out of that datum's own WKT. The WKT is upper-cased first, so the search ignores case. The
     * clause runs from TOWGS84 to the next ], so '...TOWGS84[1, 2, 3],...' yields 'TOWGS84[1, 2,
     * 3]'. Unknown codes, factory errors, a null from the proxy, and a datum with no TOWGS84 all
     * give null.
     */
    private static String datumTowgs84(int epsg) {
        if (epsg <= 0) {
            return null;
        }
        org.opengis.referencing.datum.Datum d;
        try {
            d = datumAuthorityFactory.createDatum(String.format("EPSG:%d", epsg));
        } catch (NoSuchAuthorityCodeException e) {
            return null;
        } catch (FactoryException e) {
            return null;
        }

        if (d == null) {
            return null;
        }

        String wkt = d.toWKT().toUpperCase();
        int indexOfToWGS84 = wkt.indexOf("TOWGS84");
        if (indexOfToWGS84 < 0) {
            return null;
        }
        int indexOfRBracket = wkt.indexOf(']', indexOfToWGS84);
        return wkt.substring(indexOfToWGS84, indexOfRBracket + 1);
    }

    /**
     * 获取球体坐标结构
     *
     * @param spheroid ：PRJSpheroid
     * @return 球体坐标结构WKT
     */
    private static String spheroidWKT(Spheroid spheroid, boolean hasAuthority) {
        // Writes SPHEROID["name",axis,inverse flattening]. The third value is 1 / flatten, so WGS
        // 1984's stored 0.0033528106647474805 comes out near 298.257. The authority is added for
        // type values 1 to 9999, only when hasAuthority is true.
        if (spheroid != null) {
            StringBuffer wkt = new StringBuffer();
            wkt.append("SPHEROID[");

            wkt.append(QUOTE);
            wkt.append(spheroid.name);
            wkt.append(QUOTE);

            wkt.append(COMMA);
            wkt.append(spheroid.axis);
            wkt.append(COMMA);
            wkt.append(1 / spheroid.flatten);

            int epsg = spheroid.type.value();
            if (epsg > 0 && epsg < 10000 && hasAuthority) {
                wkt.append(COMMA);
                String auth = epsgAuthorityWKT(epsg);
                wkt.append(auth);
            }

            wkt.append(CLOSE_BRACKET);
            return wkt.toString();
        }
        return null;
    }

    /**
     * 获取中央子午线
     *
     * @param primeMeridian ：中央子午线信息，supermap 结构
     * @return 中央子午线wkt
     */
    private static String primeMeridianWKT(PrimeMeridian primeMeridian, boolean hasAuthority) {
        // Unlike datum and spheroid, any positive type value is accepted as an EPSG code here,
        // with no upper bound. Greenwich at longitude 0 is written as PRIMEM["Greenwich",0.0].
        if (primeMeridian != null) {
            StringBuffer wkt = new StringBuffer();
            wkt.append("PRIMEM[");
            wkt.append(QUOTE);
            wkt.append(primeMeridian.name);
            wkt.append(QUOTE);

            wkt.append(COMMA);
            wkt.append(primeMeridian.longitudeValue);

            int epsg = primeMeridian.type.value();
            if (epsg > 0) {
                if (hasAuthority) {
                    wkt.append(COMMA);
                    String auth = epsgAuthorityWKT(epsg);
                    wkt.append(auth);
                }
            }

            wkt.append(CLOSE_BRACKET);

            return wkt.toString();
        }
        return null;
    }

    /**
     * @param name
     * @param value
     * @return
     */
    private static String parameterWKT(String name, String value) {
        // Produces PARAMETER["name",value], with the value inserted as given and unquoted.
        StringBuffer wkt = new StringBuffer();
        wkt.append("PARAMETER[");

        wkt.append(QUOTE);
        wkt.append(name);
        wkt.append(QUOTE);

        wkt.append(COMMA);
        wkt.append(value);

        wkt.append(CLOSE_BRACKET);

        return wkt.toString();
    }

    /**
     * Produces AUTHORITY["auth","code"] with both parts quoted, for example
     * AUTHORITY["EPSG","4326"].
     */
    private static String authorityWKT(String auth, String epsg) {
        StringBuffer wkt = new StringBuffer();
        wkt.append("AUTHORITY[");

        wkt.append(QUOTE);
        wkt.append(auth);
        wkt.append(QUOTE);

        wkt.append(COMMA);
        wkt.append(QUOTE);
        wkt.append(epsg);
        wkt.append(QUOTE);

        wkt.append(CLOSE_BRACKET);

        return wkt.toString();
    }

    /**
     * 获取单位系数
     *
     * @param unit
     * @return
     */
    private static double unitFactor(Unit unit) {
        // The factor converts one unit to metres or radians. A null unit gives 0, and an unlisted
        // unit gives 1. For example, DEGREE gives π/180 ≈ 0.0174533 and FOOT gives 1200/3937.
        if (unit != null) {
            // MINUTE and SECOND divide this by 60 and 3600, so SECOND is about 4.848E-6 radians.
            final double D2R = Math.PI / 180;

            switch (unit) {

                case CENTIMETER:
                    return (double) 1 / 100;
                case DECIMETER:
                    return (double) 1 / 10;
                case DEGREE:
                    return D2R;
                case FOOT:
                    return (double) 1200 / 3937;
                case INCH:
                    return (double) 254 / 10000;
                case KILOMETER:
                    return 1000;
                case METER:
                    return 1;
                case MILE:
                    return 1.609344E3;
                case MILIMETER:
                    return (double) 1 / 1000;
                case MINUTE:
                    return D2R / 60;
                case RADIAN:
                    return 1;
                case SECOND:
                    return D2R / 3600;
                case YARD:
                    return (double) 9144 / 10000;
            }
            return 1;
        }
        return 0;
    }

    /**
     * 单位系数
     *
     * @param unit   ：投影单位
     * @param factor ：单位系数
     * @return 投影描述的wkt
     */
    private static String unitWKT(com.torrerio.services.components.commontypes.Unit unit, double factor) {
        // The label is the Java constant name of the unit, such as METER or DEGREE, followed by
        // the factor from unitFactor. A null unit gives null, so the caller leaves UNIT out.
        if (unit != null) {
            StringBuffer wkt = new StringBuffer();
            wkt.append("UNIT[");

            wkt.append(QUOTE);
            wkt.append(unit.name());
            wkt.append(QUOTE);

            wkt.append(COMMA);
            wkt.append(factor);

            wkt.append(CLOSE_BRACKET);

            return wkt.toString();
        }
        return null;
    }

    private static String epsgAuthorityWKT(int epsg) {
        return authorityWKT(EPSG_AUTHORITY, String.valueOf(epsg));
    }

    /**
     * 投影算法wkt
     *
     * @return 返回投影坐标结构WKT
     */
    private static String projectionWKT(Projection projection, boolean hasAuthority) {
        // Web Mercator and Gauss-Kruger are renamed on output. Any projection whose name is
        // "Gauss_Kruger" in any case is renamed too, whatever its type. Every other projection
        // keeps its stored name, and a null name is written as the text null.
        if (projection != null) {
            StringBuffer wkt = new StringBuffer();

            // Web墨卡托使用Popular Visualisation Pseudo Mercator作为投影名称，高斯-克吕格使用Transverse_Mercator
            wkt.append("PROJECTION[");
            wkt.append(QUOTE);
            if (ProjectionType.PRJ_SPHERE_MERCATOR.equals(projection.type)) {
                wkt.append("Popular Visualisation Pseudo Mercator");
            } else if (ProjectionType.PRJ_GAUSS_KRUGER.equals(projection.type)
                    || "Gauss_Kruger".equalsIgnoreCase(projection.name)) {
                wkt.append("Transverse_Mercator");
            } else {
                wkt.append(projection.name);
            }

            wkt.append(QUOTE);

            // Types that toEpsgProjectionCode does not list, such as PRJ_ALBERS or PRJ_UNKNOWN,
            // give -1000, and the AUTHORITY element is left out.
            int epsg = toEpsgProjectionCode(projection.type);
            if (epsg > 0 && hasAuthority) {
                wkt.append(COMMA);
                String auth = epsgAuthorityWKT(epsg);
                wkt.append(auth);
            }

            wkt.append(CLOSE_BRACKET);
            return wkt.toString();
        }
        return null;
    }

    /**
     * 取PrjCoordSys的EPSG编码。
     *
     * @param prj
     * @return
     */
    public static int getEpsgCode(PrjCoordSys prj) {
        // A positive epsgCode is returned as-is. Otherwise cheaper tests run before the costly
        // one. Non-earth gives -1000. Next come the geographic-range check, the Web Mercator test,
        // and a cached answer for the same hashCode. Last is a WKT round trip through GeoTools
        // with a full EPSG scan. prj.type must be non-null.
        if (prj == null) {
            return -1000;
        }
        if (prj.epsgCode > 0) {
            return prj.epsgCode;
        }
        // A null coordSystem or a PCS_NON_EARTH type has no EPSG meaning, so it is answered
        // without GeoTools.
        if (prj.coordSystem == null || prj.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            return -1000;
        }
        // Requires a non-null projection of type PRJ_NONPROJECTION and a coordSystem type value
        // from 4001 to 4999. A geographic system whose projection is null skips this branch and
        // goes on to the WKT lookup.
        if (prj.projection != null && prj.projection.type.equals(ProjectionType.PRJ_NONPROJECTION)
                && (prj.coordSystem.type.value() > 4000 && prj.coordSystem.type.value() < 5000)) {
            // 非投影坐标系并且是标准EPSG坐标系
            return prj.coordSystem.type.value();
        }

        // Special process some known EPSG codes.
        if (isWebMercator(prj))
            return 3857;

        // The cache is keyed only by hashCode. Any two objects with the same hashCode share one
        // entry, whatever their other fields hold.
        Integer cachedEpsg = findCachedEpsgCode(prj.hashCode());
        if (cachedEpsg != null)
            return cachedEpsg;

        // Look up the EPSG code by parsing the WKT.
        String wkt = toWKT(prj);
        int epsg = -1000;
        try {
            // lookupEpsgCode with true scans the full EPSG database. It returns an Integer, and a
            // null result fails when unboxed into the int, which is why NullPointerException is
            // caught and turned into -1000.
            CoordinateReferenceSystem crs = CRS.parseWKT(wkt);
            if (crs != null)
                epsg = CRS.lookupEpsgCode(crs, true);
        } catch (FactoryException e) {
            epsg = -1000;
        } catch (NullPointerException | NumberFormatException e) {
            epsg = -1000;
        }

        // Failures are cached as -1000 too. A system that cannot be matched is therefore not
        // scanned again until its entry is evicted.
        cacheEpsgCode(prj.hashCode(), epsg);
        return epsg;
    }

    /**
     * 取Crs的EPSG编码。
     *
     * @param crs
     * @return
     */
    public static int getEpsgCode(String crs) {
        // "CRS:84" and "urn:ogc:def:crs:OGC:1.3:CRS84" give 4326. "urn:ogc:def:crs:EPSG::3857"
        // gives 3857. "EPSG:4326" gives 4326, but "epsg:4326" gives -1000. crs must not be null,
        // and a URN whose last part is not a number makes parseInt throw NumberFormatException.
        if (isCRS84(crs)) {
            return 4326;
        }
        Matcher m = URN_EPSG_PATTERN.matcher(crs);
        if (m.matches()) {
            return Integer.parseInt(m.group(1));
        }
        m = EPSG_CODE_PATTERN.matcher(crs);
        if (m.matches()) {
            return Integer.parseInt(m.group(1));
        }
        return -1000;
    }

    /**
     * True for "crs:84" in any case and for OGC URNs ending in :84 or :CRS84. The argument must
     * not be null.
     */
    public static boolean isCRS84(String crs) {
        if (crs.equalsIgnoreCase("crs:84")){
            return true;
        }
        Matcher m = CRS84_PATTERN.matcher(crs);
        return m.matches();
    }

    /**
     * True only for the URN form under the EPSG authority. A plain "EPSG:4326" gives false.
     */
    public static boolean isEPSGNameSpace(String crs) {
        Matcher m = URN_EPSG_PATTERN.matcher(crs);
        return m.matches();
    }

    /**
     * 通过坐标系编码取AxisOrder。
     *
     * @param crsCode 坐标系编码
     * @return 坐标轴顺序AxisOrder。
     * @see AxisOrder
     */
    public static AxisOrder getAxisOrder(String crsCode) {
        // A blank code, a code GeoTools cannot decode, and an INAPPLICABLE order all give
        // EAST_NORTH. Only a CRS that GeoTools reports as NORTH_EAST gives NORTH_EAST. The decode
        // does not force longitude-first order.
        if (StringUtils.isBlank(crsCode))
            return AxisOrder.EAST_NORTH;

        try {
            CoordinateReferenceSystem crs = CRS.decode(crsCode);
            CRS.AxisOrder order = CRS.getAxisOrder(crs);
            if (order.equals(CRS.AxisOrder.NORTH_EAST))
                return AxisOrder.NORTH_EAST;
        } catch (NoSuchAuthorityCodeException e) {
            return AxisOrder.EAST_NORTH;
        } catch (FactoryException e) {
            return AxisOrder.EAST_NORTH;
        }

        return AxisOrder.EAST_NORTH;
    }

    /**
     * 从EPSG代码缓存中查找PrjCoordSys对应的EPSG代码，没找到返回null。
     *
     * @param prjHashCode 要查找的PrjCoordSys的hashcode
     * @return 有缓存时返回对应的EPSG代码，没找到返回null
     */
    private static Integer findCachedEpsgCode(int prjHashCode) {
        // 使用全局的epsgCacheQueue作为锁对象，保证操作队列的方法都用同一个锁，才能保证每个方法操作的都是最新的队列。
        synchronized (epsgCacheQueue) {
            // Linear scan over at most MAX_CACHE_SIZE entries, from oldest to newest. If a hash
            // code was cached more than once, the oldest entry wins.
            Iterator<EpsgCache> it = epsgCacheQueue.iterator();
            while (it.hasNext()) {
                EpsgCache epsg = it.next();
                if (epsg.prjHashCode == prjHashCode) {
                    return epsg.epsgCode;
                }
            }
        }
        return null;
    }

    /**
     * 缓存PrjCoordSys的EPSG代码到内存
     *
     * @param prjHashCode PrjCoordSys的hashcode
     * @param epsgCode    要缓存的EPSG代码
     */
    private static void cacheEpsgCode(int prjHashCode, int epsgCode) {
        // 使用全局的epsgCacheQueue作为锁对象，保证操作队列的方法都用同一个锁，才能保证每个方法操作的都是最新的队列。
        synchronized (epsgCacheQueue) {
            // Evicts from the head, oldest first, until the size is below MAX_CACHE_SIZE, so under
            // this lock the offer below has room.
            while (epsgCacheQueue.size() >= MAX_CACHE_SIZE) {
                // Clear the first item.
                epsgCacheQueue.poll();
            }
            if (!epsgCacheQueue.offer(new EpsgCache(prjHashCode, epsgCode))) {
                // Entries are not de-duplicated. Two threads that miss the cache for equal hash
                // codes will both append an entry.
                logger.debug("\u7f13\u5b58EPSG\u5931\u8d25\uff01");
            }
        }
    }

    /**
     * 判断prjCoordSys是否为Web墨卡托投影
     *
     * @param prj 要判断的坐标系
     * @return
     */
    public static boolean isWebMercator(PrjCoordSys prj) {
        // Every check must pass: a GCS_WGS_1984 base type, a present projectionParam, a
        // PRJ_SPHERE_MERCATOR projection, and matching parameters. Name and epsgCode are ignored,
        // so a user-defined system with these values still counts. prj must be non-null, and
        // projection.type must be non-null when projection is.
        if (prj.coordSystem == null)
            return false;

        // 判断坐标系类型
        if (!CoordSysType.GCS_WGS_1984.equals(prj.coordSystem.type))
            return false;

        // 只当有PrjParameter情况才进行处理
        if (prj.projectionParam == null) {
            return false;
        }

        if (prj.projection == null || !prj.projection.type.equals(ProjectionType.PRJ_SPHERE_MERCATOR)) {
            return false;
        }

        if (!hasWebMercatorParameters(prj))
            return false;

        return true;
    }

    /**
     * 判断prjCoordSys的投影参数是否和WebMercator相同
     *
     * @return
     */
    private static boolean hasWebMercatorParameters(PrjCoordSys prj) {
        // Each value must lie within EPSILON of its target, so a centralMeridian of 0.0000005
        // passes but 0.00001 fails. A NaN parameter, which toPrjParameter gives for a missing
        // GeoTools parameter, is never near anything and fails the test. The scale factor may be 1
        // or 0.9996.
        if (!nearlyEqual(prj.projectionParam.falseEasting, 0))
            return false;

        if (!nearlyEqual(prj.projectionParam.falseNorthing, 0))
            return false;

        if (!nearlyEqual(prj.projectionParam.centralMeridian, 0))
            return false;

        if (!nearlyEqual(prj.projectionParam.centralParallel, 0))
            return false;

        if (!nearlyEqual(prj.projectionParam.firstStandardParallel, 0))
            return false;

        if (!nearlyEqual(prj.projectionParam.secondStandardParallel, 0))
            return false;

        if (!nearlyEqual(prj.projectionParam.scaleFactor, 1) && !nearlyEqual(prj.projectionParam.scaleFactor, 0.9996))
            return false;

        if (!nearlyEqual(prj.projectionParam.azimuth, 0))
            return false;

        if (!nearlyEqual(prj.projectionParam.firstPointLongitude, 0))
            return false;

        if (!nearlyEqual(prj.projectionParam.secondPointLongitude, 0))
            return false;

        return true;
    }

    /**
     * 判断两个浮点数是否相等
     *
     * @param d
     * @param base
     * @return
     */
    private static boolean nearlyEqual(double d, double base) {
        // The tolerance is absolute, not relative. The same 1E-6 is used for degrees, metres and
        // ratios alike, and NaN on either side gives false.
        return Math.abs(d - base) < EPSILON;
    }

    /**
     * prjCoordSys and its type must be non-null. The test is structural, so a PCS_USER_DEFINED
     * system with no projection also counts as geographic.
     */
    public static boolean isGCS(PrjCoordSys prjCoordSys) {
        // 只有地理坐标系的Projection才会为null，且CoordSystem有坐标信息
        if (prjCoordSys.projection == null && prjCoordSys.coordSystem != null && !prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            return true;
        }
        return false;
    }

    /**
     * 代表PrjCoordSys和其EPSG:代码的键值对.
     */
    private static class EpsgCache {
        /**
         * hashCode of the PrjCoordSys given to cacheEpsgCode. The object itself is not kept.
         */
        public int prjHashCode;
        /**
         * Either a code found by GeoTools or -1000 for a failed lookup.
         */
        public int epsgCode;

        public EpsgCache(int prjHashCode, int epsgCode) {
            this.prjHashCode = prjHashCode;
            this.epsgCode = epsgCode;
        }
    }

    /**
     * 逐元素解析PROJCS类型的WKT，不是PROJCS或解析失败时返回null。
     */
    private static PrjCoordSys parseProjcs(String wkt) {
        PrjCoordSys prjCoordSys = new PrjCoordSys();
        try {
            // The parsed element is wrapped in a second Element. The root's first child, seen
            // through peek, must have the keyword PROJCS, ignoring case and surrounding blanks, or
            // null is returned.
            Element root = new Element(new Element(wkt, new ParsePosition(0)));
            if (!"PROJCS".equals(((Element) root.peek()).keyword.trim().toUpperCase())) {
                return null;
            }
            Element projcs = root.pullElement("PROJCS");
            String name = projcs.pullString("name");
            // The GEOGCS part is parsed separately from the raw text by GeoTools. A GEOGCS that
            // fails to parse throws, and this method returns null.
            prjCoordSys.coordSystem = parseGeogcs(wkt);
            // The coordinate unit is always METER. Any UNIT element in the WKT is not read.
            prjCoordSys.coordUnit = Unit.METER;
            prjCoordSys.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
            prjCoordSys.name = name;
            prjCoordSys.projection = parseProjection(projcs);
            prjCoordSys.projectionParam = parseProjectionParameters(projcs);
            // Always PCS_USER_DEFINED. The type is not derived from the projection or from the
            // code found next.
            prjCoordSys.type = PrjCoordSysType.PCS_USER_DEFINED;
            prjCoordSys.distanceUnit = Unit.METER;
            // getEpsgCode may turn the fields just parsed back into WKT and ask GeoTools for a
            // matching code, caching the answer by this object's hashCode.
            prjCoordSys.epsgCode = getEpsgCode(prjCoordSys);
            return prjCoordSys;
        } catch (ParseException e) {
            logger.debug("Can not parse wkt:" + wkt);
        } catch (FactoryException e) {
            logger.debug("Can not parse wkt:" + wkt);
        }
        return null;
    }

    /**
     * Pulls PARAMETER elements until pullOptionalElement returns null, matching names without
     * regard to case. Unknown names are ignored, and a repeated name keeps its last value.
     * Parameters that never appear keep whatever a new PrjParameter holds.
     */
    private static PrjParameter parseProjectionParameters(Element projcs) throws ParseException {
        PrjParameter p = new PrjParameter();
        Element parameter;
        while ((parameter = projcs.pullOptionalElement("PARAMETER")) != null) {
            String name = parameter.pullString("name");
            double value = parameter.pullDouble("value");
            if (StringUtils.equalsAnyIgnoreCase(name, "azimuth")) {
                p.azimuth = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "central_meridian")) {
                p.centralMeridian = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "latitude_of_origin")) {
                p.centralParallel = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "false_easting")) {
                p.falseEasting = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "false_northing")) {
                p.falseNorthing = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "scale_factor")) {
                p.scaleFactor = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "standard_parallel_1")) {
                p.firstStandardParallel = value;
            }
            if (StringUtils.equalsAnyIgnoreCase(name, "standard_parallel_2")) {
                p.secondStandardParallel = value;
            }
        }
        p.firstPointLongitude = 0;
        p.secondPointLongitude = 0;
        return p;
    }

    private static Projection parseProjection(Element projcs) throws ParseException {
        // The ProjectionType constants used in this code are upper-case with a PRJ_ prefix, so the
        // exact name is tried first and then an upper-cased copy. For example,
        // "Transverse_Mercator" fails as PRJ_Transverse_Mercator and succeeds as
        // PRJ_TRANSVERSE_MERCATOR. Names with no matching constant get PRJ_UNKNOWN.
        String name = projcs.pullElement("PROJECTION").pullString("name");
        ProjectionType type;
        try {
            type = ProjectionType.valueOf("PRJ_" + name);
        } catch (IllegalArgumentException e) {
            logger.debug(e.getMessage(), e);
            try {
                type = ProjectionType.valueOf(("PRJ_" + name).toUpperCase());
            } catch (IllegalArgumentException ee) {
                logger.debug(ee.getMessage(), ee);
                type = ProjectionType.PRJ_UNKNOWN;
            }
        }
        Projection projection;
        // If the Projection constructor rejects the type, it is retried once with PRJ_UNKNOWN. If
        // it rejects PRJ_UNKNOWN itself, the exception is rethrown. parseProjcs catches only
        // ParseException and FactoryException, so that IllegalArgumentException escapes it.
        try {
            projection = new Projection(type);
        } catch (IllegalArgumentException e) {
            if (type == ProjectionType.PRJ_UNKNOWN) {
                throw e;
            }
            logger.debug(e.getMessage(), e);
            projection = new Projection(ProjectionType.PRJ_UNKNOWN);
        }
        // The raw WKT name is kept, so projectionWKT later writes it back unchanged.
        projection.name = name;
        return projection;
    }

    /**
     * 解析WKT中GEOGCS到PROJECTION之前的部分，无法识别时返回自定义地理坐标系。
     */
    private static CoordSys parseGeogcs(String wkt) throws ParseException, FactoryException {
        CoordSys coordSys = null;
        // Cuts from the first GEOGCS up to the character just before the first PROJECTION. In
        // PROJCS["x",GEOGCS[...],PROJECTION["y"]] that character is the comma, which substring
        // excludes, so the slice ends at the GEOGCS closing bracket. This works only when
        // PROJECTION directly follows the comma.
        CoordinateReferenceSystem crs = CRS.parseWKT(StringUtils.substring(wkt, StringUtils.indexOf(wkt, "GEOGCS"),
                StringUtils.indexOf(wkt, "PROJECTION") - 1));
        // A GEOGCS that parses to anything other than a DefaultGeographicCRS leaves coordSys null,
        // and the method falls back to a GCS_USER_DEFINE system.
        if (crs instanceof DefaultGeographicCRS) {
            coordSys = toCoordSys((DefaultGeographicCRS) crs);
            coordSys.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;
        }
        if (coordSys == null) {
            coordSys = new CoordSys(CoordSysType.GCS_USER_DEFINE);
        }
        return coordSys;
    }

    /*
        延迟初始化DatumAuthorityFactory的代理，首次调用时才获取实例。
     */
    private static class InitDatumFactoryProxyHandler implements InvocationHandler {

        /**
         * Set once by the first successful lookup. It is volatile so that the check outside the
         * lock sees the value once it has been published.
         */
        private volatile DatumAuthorityFactory factory = null;
        /**
         * Guarded by lock. Once it is true no lookup is tried again, so after a double failure
         * every call through the proxy returns null.
         */
        private boolean initialized = false;
        private Object lock = new Object();

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Double-checked locking: after initialisation, calls only read the volatile field.
            // The first call looks up the EPSG datum factory and stores the result in the static
            // datumAuthorityFactory. From then on datumTowgs84 calls the real factory directly
            // instead of this handler.
            if (factory == null) {
                synchronized (lock) {
                    if (factory == null) {
                        // initialized is set before the lookup starts, so a failed first attempt
                        // is never repeated by later calls.
                        if (initialized) {
                            return null;
                        } else {
                            initialized = true;
                        }

                        try {
                            // The lookup uses the EPSG authority name and no hints. A
                            // FactoryNotFoundException leads to exactly one more attempt; if that
                            // also fails, the error is logged and this call returns null.
                            factory = ReferencingFactoryFinder.getDatumAuthorityFactory(EPSG_AUTHORITY, null);
                        } catch (FactoryNotFoundException e) {
                            // 获取失败时重试一次
                            try {
                                factory = ReferencingFactoryFinder.getDatumAuthorityFactory(EPSG_AUTHORITY, null);
                            } catch (FactoryNotFoundException ee) {
                                logger.warn(ee.getMessage());
                                logger.debug("ReferencingFactoryFinder.getDatumAuthorityFactory exception", ee);
                                return null;
                            }
                        }

                        // Replacing the static field means only callers that already hold a
                        // reference to the proxy keep going through this handler.
                        datumAuthorityFactory = factory;
                    }
                }
            }

            // Forwards the original call to the real factory. Method.invoke wraps any exception
            // the factory throws in an InvocationTargetException.
            return method.invoke(factory, args);
        }
    }

    // 根据经纬度（度）和高度（米）计算球面上的三维直角坐标，单位为千米
    public static double[] gpsPoint2DescartesPoint(double lat, double lng, double alt) {
        // Treats the Earth as a sphere, not an ellipsoid, with radius 6378.137 km, which is
        // getWGS1984's semi-major axis in kilometres. Index 1 is the polar axis. Latitude 0,
        // longitude 0, altitude 0 gives {0, 0, 6378.137}, and latitude 90 gives about {0,
        // 6378.137, 0}. Longitude 90 on the equator gives {6378.137, 0, 0}.
        double[] descartesCoord = new double[3];
        double r = 6378.137;
        // This is π/180, the degree-to-radian factor, the same value as D2R in unitFactor.
        double pi = 0.017453292519943295;
        double latitude = lat;
        double longitude = lng;
        double altitude=alt;
        double Q, R, S, W;
        Q = Math.cos(pi * latitude);
        R = Math.sin(pi * latitude);
        S = Math.cos(pi * longitude);
        W = Math.sin(pi * longitude);
        // Converts the altitude from metres to kilometres to match the radius, so 1000 m raises r
        // to 6379.137.
        r += altitude / 1000;
        descartesCoord[0] = r * Q * W;
        descartesCoord[1] = r * R;
        descartesCoord[2] = r * Q * S;
        return descartesCoord;
    }
}
