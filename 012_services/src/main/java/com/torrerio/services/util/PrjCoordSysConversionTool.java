/*
 * Converts between the service's PrjCoordSys model and GeoTools coordinate reference systems, in
 * both directions. Coming in, EPSG codes, authority strings and WKT are decoded by GeoTools and
 * walked by toPrjCoordSys. It fills the projection, parameters, datum, spheroid and prime meridian
 * through the to* helpers. WGS84 and Web Mercator codes are answered from hand-built objects
 * instead. Going out, toWKT assembles WKT from the build*Wkt helpers and may add a TOWGS84 clause
 * from a lazily obtained EPSG datum factory. getEpsgCode(PrjCoordSys) turns a model into WKT, asks
 * GeoTools for a matching EPSG code, and remembers the answer in a small, synchronized, hash-keyed
 * queue shared by all callers.
 */
package com.torrerio.services.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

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

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geotools.factory.FactoryNotFoundException;
import org.geotools.metadata.iso.citation.Citations;
import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.geotools.referencing.crs.AbstractSingleCRS;
import org.geotools.referencing.crs.DefaultGeocentricCRS;
import org.geotools.referencing.crs.DefaultGeographicCRS;
import org.geotools.referencing.crs.DefaultProjectedCRS;
import org.geotools.referencing.crs.DefaultVerticalCRS;
import org.geotools.referencing.factory.PropertyAuthorityFactory;
import org.opengis.parameter.ParameterNotFoundException;
import org.opengis.parameter.ParameterValueGroup;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.ReferenceIdentifier;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.datum.DatumAuthorityFactory;
import org.opengis.referencing.datum.GeodeticDatum;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * {@link PrjCoordSys}与GeoTools坐标参考系之间的转换工具，支持EPSG编码、OGC URN编码与WKT。
 * <p>
 * CRS:84及OGC的84编码在解析时按EPSG:4326处理。
 * </p>
 */

public final class PrjCoordSysConversionTool {

    private static final String BRACKET_CLOSE = "]";
    private static final String COMMA = ",";
    private static final String QUOTE = "\"";
    /**
     * Fixed capacity of epsgCache. The ArrayBlockingQueue is created with this bound, so once it
     * holds 100 entries, offer returns false and new lookups are no longer stored.
     */
    private static final int MAX_CACHE_SIZE = 100;
    private static final String EPSG4326_REGEX = "EPSG";
    //crs的编号可能含字母或数字，匹配时不区分大小写
    private static final java.util.regex.Pattern EPSG4326_PATTERN = java.util.regex.Pattern.compile("urn:ogc:def:crs:EPSG:.*:(\\w*)", Pattern.CASE_INSENSITIVE);
    /**
     * Matches, ignoring case, OGC URNs that end in ':84' with any version segment before it, e.g.
     * 'urn:ogc:def:crs:OGC:2:84'. Only isCRS84 uses it.
     */
    private static final java.util.regex.Pattern CRS84_PATTERN = java.util.regex.Pattern.compile("urn:ogc:def:crs:OGC:.*:84", Pattern.CASE_INSENSITIVE);
    /**
     * Absolute tolerance for isEqual. The Web Mercator test treats a parameter within 1E-6 of 0
     * (or of 1 for the scale factor) as default.
     */
    private static final double TOLERANCE = 1E-6;
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.commons");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(CoordinateConversionTool.class);
    /**
     * Set by the first getTowgs84Wkt call that needs the EPSG datum factory. compareAndSet lets
     * only that call attempt the lookup, and the flag is never cleared, so a failed lookup is not
     * retried by later calls.
     */
    private static AtomicBoolean datumFactoryInitialized = new AtomicBoolean(false);
    /**
     * Filled once by getTowgs84Wkt. It stays null if both lookups fail, and then TOWGS84 clauses
     * are left out of datum WKT.
     */
    private static DatumAuthorityFactory datumAuthorityFactory = null;

    /**
     * Cache entry pairing a PrjCoordSys hash code with the EPSG code, or -1000, that getEpsgCode
     * found for it.
     */
    private static class EpsgCache {

        public int prjHashCode;
        public int epsgCode;

        public EpsgCache(int prjHashCode, int epsgCode) {
            this.prjHashCode = prjHashCode;
            this.epsgCode = epsgCode;
        }

    }

    /**
     * Shared by all threads. getCachedEpsgCode and cacheEpsgCode lock on this queue, so a scan and
     * an insert never interleave. Entries are scanned in insertion order and the first hash match
     * wins.
     */
    private static Queue<EpsgCache> epsgCache = new ArrayBlockingQueue<EpsgCache>(MAX_CACHE_SIZE);

    private PrjCoordSysConversionTool() {
    }

    /**
     * <p>
     * Description: 作用:关闭geotools的Warning
     * </p>
     */
    private static void suppressGeotoolsWarnings() {
        // Raises the PropertyAuthorityFactory logger threshold to SEVERE, which hides its
        // warnings. The level belongs to that logger, so the effect lasts after the call returns.
        PropertyAuthorityFactory.LOGGER.setLevel(Level.SEVERE);
    }

    /**
     * 返回3857对应的PrjCoordSys
     * 
     * @return
     */
    public static PrjCoordSys getWebMercator() {
        // Builds a fresh object on each call, so callers may modify the result. epsgCode is 3857
        // while type is user-defined, which lets getEpsgCode return 3857 straight from the
        // epsgCode field.
        PrjCoordSys prjCoordSys = new PrjCoordSys();
        prjCoordSys.epsgCode = 3857;
        prjCoordSys.distanceUnit = Unit.METER;
        prjCoordSys.type = PrjCoordSysType.PCS_USER_DEFINED;
        prjCoordSys.name = "User Define";
        prjCoordSys.coordUnit = Unit.METER;

        prjCoordSys.projection = new Projection();
        prjCoordSys.projection.name = "SPHERE_MERCATOR";
        prjCoordSys.projection.type = ProjectionType.PRJ_SPHERE_MERCATOR;

        // Takes the geographic part of a newly built WGS1984 object. The datum, spheroid and prime
        // meridian therefore match getWGS1984 exactly and are not shared with other calls.
        CoordSys ptrCoordSys = getWGS1984().coordSystem;
        prjCoordSys.coordSystem = ptrCoordSys;

        prjCoordSys.projectionParam = new PrjParameter();
        prjCoordSys.projectionParam.azimuth = 0;
        prjCoordSys.projectionParam.centralMeridian = 0;
        prjCoordSys.projectionParam.centralParallel = 0;
        prjCoordSys.projectionParam.falseEasting = 0;
        prjCoordSys.projectionParam.falseNorthing = 0;
        prjCoordSys.projectionParam.firstPointLongitude = 0;
        prjCoordSys.projectionParam.firstStandardParallel = 0;
        prjCoordSys.projectionParam.secondPointLongitude = 0;
        prjCoordSys.projectionParam.secondStandardParallel = 0;
        // Scale 1 with every other parameter at 0 is exactly what hasDefaultProjectionParams
        // checks, so a model built here also passes isWebMercatorCoordSys.
        prjCoordSys.projectionParam.scaleFactor = 1;

        return prjCoordSys;
    }

    /**
     * 返回WGS1984对应的PrjCoordSys
     * 
     * @return
     */
    public static PrjCoordSys getWGS1984() {
        // Hand-built geographic system used for EPSG:4326 without consulting GeoTools. It has no
        // projection, so isGCS returns true for it.
        PrjCoordSys prjCoordSys = new PrjCoordSys();
        prjCoordSys.name = "Longitude / Latitude Coordinate System---GCS_WGS_1984";
        prjCoordSys.epsgCode = 4326;
        prjCoordSys.distanceUnit = Unit.METER;
        prjCoordSys.coordUnit = Unit.DEGREE;
        prjCoordSys.type = PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE;

        prjCoordSys.coordSystem = new CoordSys();
        prjCoordSys.coordSystem.name = "GCS_WGS_1984";
        prjCoordSys.coordSystem.unit = Unit.DEGREE;
        prjCoordSys.coordSystem.type = CoordSysType.GCS_WGS_1984;
        prjCoordSys.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;

        prjCoordSys.coordSystem.primeMeridian = new PrimeMeridian();
        prjCoordSys.coordSystem.primeMeridian.name = "Greenwich";
        prjCoordSys.coordSystem.primeMeridian.longitudeValue = 0;
        prjCoordSys.coordSystem.primeMeridian.type = PrimeMeridianType.PRIMEMERIDIAN_GREENWICH;

        prjCoordSys.coordSystem.datum = new Datum();
        prjCoordSys.coordSystem.datum.name = "D_WGS_1984";
        prjCoordSys.coordSystem.datum.type = DatumType.DATUM_WGS_1984;
        prjCoordSys.coordSystem.datum.spheroid = new Spheroid();
        prjCoordSys.coordSystem.datum.spheroid.axis = 6378137;
        prjCoordSys.coordSystem.datum.spheroid.flatten = 0.00335281066474748;
        prjCoordSys.coordSystem.datum.spheroid.name = "WGS_1984";
        prjCoordSys.coordSystem.datum.spheroid.type = SpheroidType.SPHEROID_WGS_1984;

        return prjCoordSys;
    }

    /**
     * 通过epsg编号返回PrjCoordSys
     * 
     * @return
     */
    public static PrjCoordSys getPrjCoordSys(int epsgCode) {
        suppressGeotoolsWarnings();
        // EPSG 4326 and the listed Web Mercator aliases are answered from the hand-built objects.
        // For example, 900913 returns getWebMercator(), whose epsgCode is 3857, not 900913.
        if (epsgCode == 4326) {
            return getWGS1984();
        }
        if (epsgCode == 3857 || epsgCode == 102100 || epsgCode == 102113 || epsgCode == 900913) {
            return getWebMercator();
        }
        // All other codes go through GeoTools. A decode failure or a non-positive code gives an
        // object holding only the requested epsgCode.
        return createPrjCoordSysFromEpsg(epsgCode);
    }

    /**
     * 
     * @return Projection
     */
    private static Projection toProjection(org.opengis.referencing.operation.Projection conversionFromBase) {
        // The name comes from the operation method's name. The type comes from the method's first
        // identifier mapped through toProjectionType, so an unmapped or absent identifier gives
        // PRJ_NONPROJECTION.
        Projection prjProject = new Projection();
        prjProject.name = conversionFromBase.getMethod().getName().getCode();
        prjProject.type = toProjectionType(getIdentifierCode(conversionFromBase.getMethod().getIdentifiers()));
        return prjProject;
    }

    /**
     * Several codes collapse onto one type here (9801, 9802 and 9803 all become Lambert conformal
     * conic), so toProjectionCode cannot restore the original code. Any code not listed, including
     * -1 from getIdentifierCode, gives PRJ_NONPROJECTION.
     */
    private static ProjectionType toProjectionType(int code) {
        ProjectionType result = ProjectionType.PRJ_NONPROJECTION;

        switch (code) {
            case 9804:// A1
            case 9805:// 2SP
                result = ProjectionType.PRJ_MERCATOR;
                break;
            case 9806:// CASS
                result = ProjectionType.PRJ_CASSINI;
                break;
            case 9807:// TRM
                result = ProjectionType.PRJ_TRANSVERSE_MERCATOR;
                break;
            case 9808:// TMSP
                result = ProjectionType.PRJ_TRANSVERSE_MERCATOR;
                break;
            case 9809:// OSTN
                result = ProjectionType.PRJ_OBLIQUE_STEREOGRAPHIC;
                break;
            case 9812:// HOM1
                result = ProjectionType.PRJ_OBLIQUE_MERCATOR;
                break;
            case 9815:// HOM2
                result = ProjectionType.PRJ_OBLIQUE_MERCATOR;
                break;
            case 9818:// POLY
                result = ProjectionType.PRJ_POLYCONIC;
                break;
            case 9820:// AZEQ
                result = ProjectionType.PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA;
                break;
            case 9823:// ECON
                result = ProjectionType.PRJ_EQUIDISTANT_CYLINDRICAL;
                break;
            case 9801:// LCC1
            case 9802:// LCC2
            case 9803:// LCC3
                result = ProjectionType.PRJ_LAMBERT_CONFORMAL_CONIC;
                break;
            // 1024 is the code toProjectionCode emits for PRJ_SPHERE_MERCATOR, so this case and
            // that one round-trip.
            case 1024:
                result = ProjectionType.PRJ_SPHERE_MERCATOR;
                break;
            default:
                result = ProjectionType.PRJ_NONPROJECTION;
                break;
        }
        return result;
    }

    /**
     * Reverse mapping used when writing the PROJECTION AUTHORITY clause. The -1000 returned for
     * unlisted types suppresses that clause in buildProjectionWkt. Round trips lose the original
     * code: 9804 reads as PRJ_MERCATOR and is written back as 9805, and 9812 comes back as 9815.
     */
    private static int toProjectionCode(ProjectionType type) {
        int code = -1000;

        switch (type) {
            case PRJ_LAMBERT_CONFORMAL_CONIC:// LCC2
                code = 9802;
                break;
            case PRJ_MERCATOR:// 2SP
                code = 9805;
                break;
            case PRJ_CASSINI:// CASS
                code = 9806;
                break;
            // Gauss-Kruger has no code of its own here and is written with the transverse Mercator
            // code.
            case PRJ_GAUSS_KRUGER:
            case PRJ_TRANSVERSE_MERCATOR:// TRM
                code = 9807;
                break;
            case PRJ_OBLIQUE_STEREOGRAPHIC:// OSTN
                code = 9809;
                break;
            case PRJ_OBLIQUE_MERCATOR:// HOM2
                code = 9815;
                break;
            case PRJ_POLYCONIC:// POLY
                code = 9818;
                break;
            case PRJ_LAMBERT_AZIMUTHAL_EQUAL_AREA:// AZEQ
                code = 9820;
                break;
            case PRJ_EQUIDISTANT_CYLINDRICAL:// ECON
                code = 9823;
                break;
            case PRJ_SPHERE_MERCATOR:// POPULOAR VISUALISATION
                code = 1024;
                break;
            default:
                code = -1000;
                break;
        }

        return code;
    }

    /**
     * 
     * @return CoordSysType
     */
    public static int getEpsgCode(CoordSysType type) {
        // A negative enum value gives -1000. A value strictly between 37300 and 37400 is replaced
        // by the switch: the three listed types map to fixed codes, for example GCS_XIAN_1980 to
        // 4610, and any other type to -1000. A value strictly between 37000 and 37300 gives -1000.
        // Every other value is returned unchanged.
        int code = type.value();
        if (code < 0) {
            return -1000;
        }
        if (code > 37300 && code < 37400) {
            switch (type) {
                case GCS_XIAN_1980:
                    code = 4610;
                    break;
                case GCS_CHINA_2000:
                    code = 4490;
                    break;
                case GCS_JAPAN_2000:
                    code = 4354;
                    break;
                default://对于坐标系不存在就返回-1000
                    code = -1000;
                    break;
            }
        }
        else if (code > 37000 && code < 37300) {
            code = -1000;
        }
        return code;
    }

    /**
     * 
     * @return CoordSysType
     */
    public static CoordSysType getCoordSysType(int code) {
        // Inverse of getEpsgCode(CoordSysType) for the three special codes. Every other code,
        // including -1000 from toCoordSys, is passed straight to CoordSysType.valueOf.
        CoordSysType type = null;
        switch (code) {
            case 4490:
                type = CoordSysType.GCS_CHINA_2000;
                break;
            case 4610:
                type = CoordSysType.GCS_XIAN_1980;
                break;
            case 4354:
                type = CoordSysType.GCS_JAPAN_2000;
                break;
            default:
                type = CoordSysType.valueOf(code);
                break;
        }
        return type;
    }

    /**
     * 
     * @param conversionFromBase 做投影的参数输入
     * @param unit 投影坐标系下的单位
     * @return PrjParameter
     */
    private static PrjParameter toPrjParameter(org.opengis.referencing.operation.Projection conversionFromBase, Unit unit) {
        // Reads each parameter by its GeoTools name. getParameterValue turns a missing parameter
        // into 0, so a method without an azimuth simply gets 0. Returns null when no conversion is
        // given.
        PrjParameter prjParameter = new PrjParameter();
        if (conversionFromBase == null) {
            return null;
        }
        ParameterValueGroup parameter = conversionFromBase.getParameterValues();
        prjParameter.centralMeridian = getParameterValue(parameter, "central_meridian");
        prjParameter.centralParallel = getParameterValue(parameter, "latitude_of_origin");
        prjParameter.falseEasting = getParameterValue(parameter, "false_easting");
        prjParameter.falseNorthing = getParameterValue(parameter, "false_northing");
        prjParameter.scaleFactor = getParameterValue(parameter, "scale_factor");
        prjParameter.azimuth = getParameterValue(parameter, "azimuth");

        // For FOOT units the false origin is multiplied by 3.2808333333333333, the reciprocal of
        // the 1200/3937 FOOT factor in getUnitFactor. For example, a false easting of 1200 becomes
        // 3937. Only the two offsets are rescaled.
        if (unit == Unit.FOOT) {
            prjParameter.falseEasting = prjParameter.falseEasting * 3.2808333333333333;
            prjParameter.falseNorthing = prjParameter.falseNorthing * 3.2808333333333333;
        }

        // getParameterValue already returns 0 for a missing parameter. These guards also turn any
        // other exception raised while reading the standard parallels into 0.
        try {
            prjParameter.firstStandardParallel = getParameterValue(parameter, "standard_parallel_1");
        } catch (Exception e) {
            prjParameter.firstStandardParallel = 0;
        }

        try {
            prjParameter.secondStandardParallel = getParameterValue(parameter, "standard_parallel_2");
        } catch (Exception e) {
            prjParameter.secondStandardParallel = 0;
        }

        // No GeoTools parameter is read into the two point longitudes, so they are set to 0.
        prjParameter.firstPointLongitude = 0;
        prjParameter.secondPointLongitude = 0;

        return prjParameter;
    }

    /**
     * 
     * @return PrjCoordSys
     */
    private static PrjCoordSys toPrjCoordSys(CoordinateReferenceSystem crs) {
        // Walks a GeoTools CRS into the model, with distanceUnit METER in every branch. A
        // geographic CRS gets no projection. A projected CRS gets projection, parameters, base
        // geographic system and units. Geocentric and vertical CRSs give null. Any other kind
        // keeps only name, distanceUnit and the non-earth type.
        if (crs == null) {
            return null;
        }

        PrjCoordSys prjCoordSys = new PrjCoordSys();
        prjCoordSys.distanceUnit = Unit.METER;
        prjCoordSys.name = crs.getName().getCode();

        if (crs instanceof DefaultGeographicCRS) {
            DefaultGeographicCRS cd = (DefaultGeographicCRS) crs;

            prjCoordSys.projection = null; // 投影参数
            prjCoordSys.projectionParam = null; // 投影参数

            // coordUnit mirrors the geographic unit read from the first axis; for example, an axis
            // unit of '°' gives DEGREE.
            prjCoordSys.coordSystem = new CoordSys(toCoordSys(cd)); // 地理坐标系参数
            prjCoordSys.coordUnit = prjCoordSys.coordSystem.unit;// 投影坐标系单位
            // EPSG or ESRI code of the CRS's first identifier, or -1 when it has none or it
            // belongs to another code space.
            prjCoordSys.epsgCode = getIdentifierCode(crs.getIdentifiers());// EPSG码
            prjCoordSys.type = PrjCoordSysType.valueOf(1);// 投影坐标系类型
            prjCoordSys.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_LONGITUDE_LATITUDE;

        } else if (crs instanceof DefaultProjectedCRS) {
            DefaultProjectedCRS cd = (DefaultProjectedCRS) crs;
            org.opengis.referencing.operation.Projection conversionFromBase = cd.getConversionFromBase();

            // The projected unit comes from the first axis of the projected CRS, e.g. 'm' gives
            // METER. This unit also drives the FOOT rescaling in toPrjParameter, so it must be set
            // before projectionParam.
            prjCoordSys.coordUnit = toUnit(cd.getCoordinateSystem().getAxis(0).getUnit().toString());
            prjCoordSys.projection = new Projection(toProjection(conversionFromBase));
            prjCoordSys.projectionParam = new PrjParameter(toPrjParameter(conversionFromBase, prjCoordSys.coordUnit));

            prjCoordSys.coordSystem = new CoordSys(toCoordSys(cd));
            //地理坐标系的单位取自基础坐标系，可能与投影坐标系的单位不一致
            prjCoordSys.coordSystem.unit = toUnit(cd.getBaseCRS().getCoordinateSystem().getAxis(0).getUnit().toString());
            prjCoordSys.epsgCode = getIdentifierCode(crs.getIdentifiers());
            // The projected type is looked up from the same code, so the -1 of an unidentified CRS
            // is passed to PrjCoordSysType.valueOf as it is.
            prjCoordSys.type = PrjCoordSysType.valueOf(prjCoordSys.epsgCode);
            prjCoordSys.coordSystem.spatialRefType = SpatialRefType.SPATIALREF_EARTH_PROJECTION;

        } else if (crs instanceof DefaultGeocentricCRS) {
            // Geocentric and vertical systems have no representation here and are reported as
            // null, like a null input.
            return null;
        } else if (crs instanceof DefaultVerticalCRS) {
            return null;
        } else {
            // Other CRS kinds are marked non-earth, which toWKT writes as the literal
            // PCS_NON_EARTH.
            prjCoordSys.type = PrjCoordSysType.PCS_NON_EARTH;
        }
        return prjCoordSys;
    }

    /**
     * Looks a parameter up by name; a ParameterNotFoundException gives 0. For instance, a
     * projection without scale_factor yields a scaleFactor of 0, not 1.
     */
    private static double getParameterValue(ParameterValueGroup parameter, String key) {
        try {
            return parameter.parameter(key).doubleValue();
        } catch (ParameterNotFoundException e) {
            return 0;
        }

    }

    /**
     * 
     * @param crs AbstractSingleCRS
     * @return CoordSys
     */
    private static CoordSys toCoordSys(AbstractSingleCRS crs) {

        // Builds the geographic part shared by geographic and projected CRSs. Datum and prime
        // meridian come from the CRS's geodetic datum; for a projected CRS, name and type come
        // from its base CRS. The unit is read from the passed CRS's first axis, so for a projected
        // CRS it is the projected unit, which toPrjCoordSys then overwrites.
        CoordSys coordSys = new CoordSys();

        coordSys.datum = new Datum(toDatum(crs));

        if (crs instanceof DefaultGeographicCRS) {
            coordSys.name = ((DefaultGeographicCRS) crs).getName().getCode();
        } else if (crs instanceof DefaultProjectedCRS) {
            coordSys.name = ((DefaultProjectedCRS) crs).getBaseCRS().getName().getCode();
        } else {
            coordSys.name = crs.getName().getCode();
        }

        coordSys.primeMeridian = new PrimeMeridian(toPrimeMeridian(crs));
        coordSys.unit = toUnit(crs.getCoordinateSystem().getAxis(0).getUnit().toString());

        // The code stays -1000 for other CRS kinds and for a geographic CRS without an EPSG
        // identifier. A projected CRS uses its base CRS's first identifier, which may be ESRI or
        // give -1.
        int code = -1000;
        if (crs instanceof DefaultProjectedCRS) {
            code = getIdentifierCode(((DefaultProjectedCRS) crs).getBaseCRS().getIdentifiers());
        } else if (crs instanceof DefaultGeographicCRS) {
            ReferenceIdentifier identifier = crs.getIdentifier(Citations.EPSG);
            if (identifier != null) {
                code = Integer.parseInt(identifier.getCode());
            }
        }
        // getCoordSysType maps 4490, 4610 and 4354 itself and hands every other code to
        // CoordSysType.valueOf.
        coordSys.type = getCoordSysType(code);

        return coordSys;
    }

    /**
     * Matches unit strings after trimming and lower-casing, so 'M' also means METER. Anything
     * unrecognised, e.g. 'ft' or 'km', falls back to DEGREE.
     */
    private static Unit toUnit(String unitString) {
        String tmp = unitString.trim().toLowerCase();
        if (tmp.equals("m")) {
            return Unit.METER;
        } else if (tmp.equals("°")) {
            return Unit.DEGREE;
        } else if (tmp.equals("foot_survey_us")) {
            return Unit.FOOT;
        } else if (tmp.equals("inch")) {
            return Unit.INCH;
        }
        return Unit.DEGREE;
    }

    /**
     * 
     * @param crs
     * @return PrimeMeridian
     */
    private static PrimeMeridian toPrimeMeridian(AbstractSingleCRS crs) {
        // The geographic and projected CRSs passed in here carry a geodetic datum; the cast would
        // fail for any other datum type.
        GeodeticDatum geodeticDatum = (GeodeticDatum) crs.getDatum();

        PrimeMeridian prsPrimeMeridian = new PrimeMeridian();
        prsPrimeMeridian.name = geodeticDatum.getPrimeMeridian().getName().getCode();
        prsPrimeMeridian.longitudeValue = geodeticDatum.getPrimeMeridian().getGreenwichLongitude();
        prsPrimeMeridian.type = PrimeMeridianType.valueOf(getIdentifierCode(geodeticDatum.getPrimeMeridian().getIdentifiers()));
        return prsPrimeMeridian;
    }

    private static Datum toDatum(AbstractSingleCRS crs) {
        // Datum type and spheroid type come from first identifiers via getIdentifierCode, so a
        // datum without an EPSG or ESRI identifier gets the enum looked up for -1.
        GeodeticDatum geodeticDatum = (GeodeticDatum) crs.getDatum();

        Datum prjDatum = new Datum();
        prjDatum.type = DatumType.valueOf(getIdentifierCode(geodeticDatum.getIdentifiers()));// 基准面EPSG码
        prjDatum.name = geodeticDatum.getName().getCode();// 基准面名称

        Spheroid prjSpheroid = new Spheroid();
        // Flattening is stored as the reciprocal of the inverse flattening: an inverse flattening
        // of 300 gives about 0.0033333, and an infinite one gives 0. buildSpheroidWkt reverses
        // this when writing WKT.
        prjSpheroid.axis = geodeticDatum.getEllipsoid().getSemiMajorAxis();// 参考椭球体长半轴

        DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
        df.applyPattern("0.0000000000");
        // 椭球扁率
        prjSpheroid.flatten = 1 / geodeticDatum.getEllipsoid().getInverseFlattening();
        // 椭球名称
        prjSpheroid.name = geodeticDatum.getEllipsoid().getName().getCode();
        prjSpheroid.type = SpheroidType.valueOf(getIdentifierCode(geodeticDatum.getEllipsoid().getIdentifiers()));
        prjDatum.spheroid = prjSpheroid;
        return prjDatum;
    }

    /**
     * Reads only the first identifier in the set. A code space of 'EPSG' or 'ESRI', in any case
     * and with surrounding spaces, gives its code as an int, e.g. EPSG:4326 gives 4326. An empty
     * set or any other code space gives -1. A non-integer code makes parseInt throw
     * NumberFormatException.
     */
    private static int getIdentifierCode(Set<ReferenceIdentifier> identifiers) {
        int intCode = -1;

        if (identifiers.iterator().hasNext()) {
            ReferenceIdentifier identifier = identifiers.iterator().next();
            String stringCode = identifier.getCode();
            String codeSpace = identifier.getCodeSpace();
            if (codeSpace.trim().equalsIgnoreCase("epsg")) {
                intCode = Integer.parseInt(stringCode);
            } else if (codeSpace.trim().equalsIgnoreCase("esri")) {
                intCode = Integer.parseInt(stringCode);
            }
        }
        return intCode;
    }

    /**
     * 根据epsg代码生成对应的{@link PrjCoordSys}
     * 
     * @param epsgCode epsg代码
     * @return 对应得epsg的{@link PrjCoordSys}
     */
    private static PrjCoordSys createPrjCoordSysFromEpsg(int epsgCode) {
        // When decoding fails or the code is not positive, the returned object carries only the
        // requested epsgCode, so callers can still see what was asked for.
        PrjCoordSys prjCoordSys = new PrjCoordSys();
        prjCoordSys.epsgCode = epsgCode;
        if (epsgCode > 0) {
            CoordinateReferenceSystem crs = null;
            try {
                // The true flag makes GeoTools force longitude-first axis order, unlike
                // decode(String), which passes no flag.
                crs = CRS.decode("EPSG:" + Integer.toString(epsgCode), true);
            } catch (NoSuchAuthorityCodeException e) {
                String msg = Tool.getExceptionMsg(resourceManager.getMessage("PrjCoordSysConvertionTool.epsgToPrjcs.decodeEpsg", String.valueOf(epsgCode)), e);
                logger.debug(msg);
                return prjCoordSys;
            } catch (FactoryException e) {
                String msg = Tool.getExceptionMsg(resourceManager.getMessage("PrjCoordSysConvertionTool.epsgToPrjcs.decodeEpsg", String.valueOf(epsgCode)), e);
                logger.debug(msg);
                return prjCoordSys;
            }
            // Replaces the placeholder object. The result can be null for a geocentric or vertical
            // CRS.
            prjCoordSys = toPrjCoordSys(crs);
        }
        return prjCoordSys;
    }

    /**
     * <p>
     * Description: 作用:
     * <ul>
     * <li>解析坐标系编码为坐标系参数辅助类</li>
     * <li>CRS:84及OGC的84编码按EPSG:4326解析；无法解析时返回null</li>
     * </ul>
     * </p>
     * 
     * @param code EPSG：4326
     * @return PrjCoordSys
     */
    public static PrjCoordSys decode(String code) {
        // Only the three listed CRS84 spellings are rewritten to EPSG:4326. Any other string, such
        // as 'EPSG:3857' or a full URN, goes to CRS.decode unchanged. Unsupported codes are logged
        // at debug level and give null.
        try {
            String crsCode = code;
            if (code.equalsIgnoreCase("urn:ogc:def:crs:OGC:1.3:CRS84") || code.equalsIgnoreCase("CRS:84") || code.equalsIgnoreCase("urn:ogc:def:crs:OGC:2:84")) {
                crsCode = "EPSG:4326";
            }
            // No longitude-first flag is passed here, so the axis order may differ from that of
            // createPrjCoordSysFromEpsg.
            return toPrjCoordSys(CRS.decode(crsCode));
        } catch (NoSuchAuthorityCodeException e) {
            logger.debug(resourceManager.getMessage("PrjCoordSysConvertionTool.decode.unsupportedcrs", code));
            return null;
        } catch (FactoryException e) {
            logger.debug(resourceManager.getMessage("PrjCoordSysConvertionTool.decode.unsupportedcrs", code));
            return null;
        }
    }

    /**
     * 
     * @param wkt
     * @return PrjCoordSys
     */
    public static PrjCoordSys parseWKT(String wkt) {
        // Warnings are suppressed before parsing. WKT that GeoTools cannot parse is logged at
        // debug level and gives null, as does a parsed geocentric or vertical system.
        try {
            suppressGeotoolsWarnings();
            return toPrjCoordSys(CRS.parseWKT(wkt));
        } catch (FactoryException e) {
            logger.debug("Can not parse wkt:" + wkt);
            return null;
        }
    }

    /**
     * 接收中间参数类解析生成对应的WKT编码坐标系描述
     * <p>
     * 注意：转换的PrjCooSysType，只支持EL和POJ两类数据
     * </p>
     * 
     * @param prjCoordSys
     * @return WKT String
     */
    public static String toWKT(PrjCoordSys prjCoordSys) {

        // Three outcomes. No coordinate system, or a non-earth type, returns the literal
        // 'PCS_NON_EARTH', which is not WKT. A longitude/latitude type returns only the GEOGCS
        // element, which buildGeogcsWkt closes itself. Anything else builds a PROJCS element whose
        // single closing bracket is appended at the end.
        PrjCoordSys prjPrjCoordSys = prjCoordSys;

        StringBuffer wktBuffer = new StringBuffer();

        if (prjCoordSys.coordSystem == null || PrjCoordSysType.PCS_NON_EARTH.equals(prjPrjCoordSys.type)) {
            return "PCS_NON_EARTH";
        } else if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjPrjCoordSys.type)) {
            // For a geographic system the authority code is the model's own epsgCode, e.g. 4326
            // from getWGS1984.
            return buildGeogcsWkt(prjPrjCoordSys.coordSystem, prjPrjCoordSys.epsgCode);
        } else {
            // Inside a PROJCS, the GEOGCS authority comes from coordSystem.type through
            // getEpsgCode(CoordSysType), not from the projected epsgCode. When that gives -1000,
            // the GEOGCS has no AUTHORITY.
            String geogcsBuffer = buildGeogcsWkt(prjPrjCoordSys.coordSystem, getEpsgCode(prjPrjCoordSys.coordSystem.type));
            String projcsName = prjPrjCoordSys.name;
            if (projcsName == null || projcsName.trim().length() == 0) {
                projcsName = "User Define";
            }
            wktBuffer.append("PROJCS[").append(QUOTE).append(projcsName).append(QUOTE);

            if (geogcsBuffer != null && geogcsBuffer.length() != 0) {
                wktBuffer.append(COMMA).append(geogcsBuffer);
            }
            String projectionBuffer = buildProjectionWkt(prjPrjCoordSys.projection);

            if (projectionBuffer != null && projectionBuffer.length() != 0) {
                wktBuffer.append(COMMA).append(projectionBuffer);
            }
            // Parameters are written in a fixed order. For getWebMercator this gives False_Easting
            // 0.0, False_Northing 0.0, Central_Meridian 0.0, Latitude_Of_Origin 0.0 and then
            // Scale_Factor 1.0, with both standard parallels skipped. Azimuth and the point
            // longitudes are never written.
            if (prjPrjCoordSys.projectionParam != null) {
                PrjParameter projectionParam = prjPrjCoordSys.projectionParam;
                wktBuffer.append(COMMA).append(buildParameterWkt("False_Easting", String.valueOf(projectionParam.falseEasting)));
                wktBuffer.append(COMMA).append(buildParameterWkt("False_Northing", String.valueOf(projectionParam.falseNorthing)));
                wktBuffer.append(COMMA).append(buildParameterWkt("Central_Meridian", String.valueOf(projectionParam.centralMeridian)));
                wktBuffer.append(COMMA).append(buildParameterWkt("Latitude_Of_Origin", String.valueOf(projectionParam.centralParallel)));
                // A standard parallel is written only when its magnitude exceeds 1E-7, so a
                // parallel of exactly 0 is left out.
                if (Math.abs(projectionParam.firstStandardParallel - 0.0) > 1E-7) {
                    wktBuffer.append(COMMA).append(buildParameterWkt("Standard_Parallel_1", String.valueOf(projectionParam.firstStandardParallel)));
                }
                if (Math.abs(projectionParam.secondStandardParallel - 0.0) > 1E-7) {
                    wktBuffer.append(COMMA).append(buildParameterWkt("Standard_Parallel_2", String.valueOf(projectionParam.secondStandardParallel)));
                }
                wktBuffer.append(COMMA).append(buildParameterWkt("Scale_Factor", String.valueOf(projectionParam.scaleFactor)));
            }
            // The unit name is the enum constant's name, e.g. UNIT["METER",1.0]. A null coordUnit
            // leaves out the UNIT element.
            String unitBuffer = buildUnitWkt(prjPrjCoordSys.coordUnit, getUnitFactor(prjPrjCoordSys.coordUnit));

            if (unitBuffer != null && unitBuffer.length() != 0) {
                wktBuffer.append(COMMA).append(unitBuffer);
            }

            // The PROJCS authority uses the model's own epsgCode and is left out for zero or
            // negative codes such as -1000.
            if (prjPrjCoordSys.epsgCode > 0) {
                String aurhortyBuffer = buildAuthorityWkt("EPSG", String.valueOf(prjPrjCoordSys.epsgCode));
                wktBuffer.append(COMMA).append(aurhortyBuffer);
            }
        }
        wktBuffer.append(BRACKET_CLOSE);
        return wktBuffer.toString();
    }

    /**
     * Emits GEOGCS["name",DATUM[...],PRIMEM[...],UNIT[...]], skipping each child whose part is
     * null and adding AUTHORITY only for a positive epsgCode. Returns null for a null coordinate
     * system, which toWKT's PROJCS branch then leaves out.
     */
    private static String buildGeogcsWkt(CoordSys coordSys, int epsgCode) {
        if (coordSys != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("GEOGCS[").append(QUOTE).append(coordSys.name).append(QUOTE);
            String datumWkt = buildDatumWkt(coordSys.datum);
            if (datumWkt != null && datumWkt.length() != 0) {
                stringBuffer.append(COMMA).append(datumWkt);
            }
            String primeWkt = buildPrimeMeridianWkt(coordSys.primeMeridian);

            if (primeWkt != null && primeWkt.length() != 0) {
                stringBuffer.append(COMMA).append(primeWkt);
            }
            String unitWkt = buildUnitWkt(coordSys.unit, getUnitFactor(coordSys.unit));

            if (unitWkt != null && unitWkt.length() != 0) {
                stringBuffer.append(COMMA).append(unitWkt);
            }
            if (epsgCode > 0) {
                String authorityWkt = buildAuthorityWkt("EPSG", String.valueOf(epsgCode));
                stringBuffer.append(COMMA).append(authorityWkt);
            }
            stringBuffer.append(BRACKET_CLOSE);
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * Writes DATUM["name",SPHEROID[...]]. For a datum type value between 1 and 9999 it adds an
     * optional TOWGS84 clause and an EPSG AUTHORITY; other values, e.g. -1, leave both out.
     */
    private static String buildDatumWkt(Datum datum) {
        if (datum != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("DATUM[").append(QUOTE).append(datum.name).append(QUOTE);
            String spheroidWkt = buildSpheroidWkt(datum.spheroid);
            if (spheroidWkt != null && spheroidWkt.length() != 0) {
                stringBuffer.append(COMMA).append(spheroidWkt);
            }
            //从EPSG数据库中读取基准面到WGS84的转换参数（TOWGS84）
            int datumCode = datum.type.value();
            // TOWGS84 is appended before AUTHORITY, the order WKT expects inside a DATUM element.
            if (datumCode > 0 && datumCode < 10000) {
                String towgs84EPSG = getTowgs84Wkt(datumCode);
                if (towgs84EPSG != null) {
                    stringBuffer.append(COMMA).append(towgs84EPSG);
                }
                stringBuffer.append(COMMA).append(buildEpsgAuthorityWkt(datumCode));
            }
            stringBuffer.append(BRACKET_CLOSE);
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * Creates the datum by EPSG code through the GeoTools datum authority factory and copies the
     * TOWGS84[...] clause out of its upper-cased WKT. Returns null for a non-positive code, a
     * missing factory, an unknown datum, or a datum whose WKT has no TOWGS84.
     */
    private static String getTowgs84Wkt(int datumCode) {
        if (datumCode <= 0) {
            return null;
        }
        // 创建原始工厂，并创建对应的datum，提取WKT中的字符串部分（包含toWGS84部分）
        if (datumFactoryInitialized.compareAndSet(false, true)) {
            // The factory lookup is tried twice. After the second failure a warning is logged and
            // null is returned; since the flag is already set, later calls skip straight to the
            // null check below.
            try {
                datumAuthorityFactory = ReferencingFactoryFinder.getDatumAuthorityFactory("EPSG", null);
            } catch (FactoryNotFoundException ex2) {
                // 再尝试一次
                try {
                    datumAuthorityFactory = ReferencingFactoryFinder.getDatumAuthorityFactory("EPSG", null);
                } catch (FactoryNotFoundException ex) {
                    //如果异常，就返回null
                    logger.warn(ex.getMessage());
                    return null;
                }
            }
        }
        // Callers that arrive while the first caller is still fetching the factory may also see
        // null here and return without a TOWGS84 clause.
        if (datumAuthorityFactory == null) {
            return null;
        }
        // 根据EPSG编码创建datum并取其WKT
        org.opengis.referencing.datum.Datum datum = null;
        try {
            datum = datumAuthorityFactory.createDatum(String.format("EPSG:%d", datumCode));
        } catch (NoSuchAuthorityCodeException ex) {
            // 当前datum找不到，不必抛出
            return null;
        } catch (FactoryException ex) {
            // 当前datum找不到，不必抛出
            return null;
        }
        String wkt = datum.toWKT().toUpperCase();
        int indexTowg = wkt.indexOf("TOWGS84");
        if (indexTowg < 0) {
            return null;
        }
        int indexStart = indexTowg;
        // The clause ends at the first ']' after TOWGS84, and the +1 keeps that bracket. For
        // example, in 'DATUM["X",SPHEROID[...],TOWGS84[1.0,2.0,3.0],AUTHORITY[...]]' the result is
        // 'TOWGS84[1.0,2.0,3.0]'.
        int indexEnd = wkt.indexOf(BRACKET_CLOSE.charAt(0), indexTowg) + 1;
        return wkt.substring(indexStart, indexEnd);
    }

    /**
     * Writes SPHEROID["name",axis,inverseFlattening], plus an EPSG AUTHORITY when the spheroid
     * type value is between 1 and 9999.
     */
    private static String buildSpheroidWkt(Spheroid spheroid) {
        if (spheroid != null) {
            StringBuffer stringBuffer = new StringBuffer();
            // The model stores the flattening, so it is inverted here: a flatten of 0.0033333 is
            // written as about 300, and a flatten of 0 is written as Infinity.
            stringBuffer.append("SPHEROID[").append(QUOTE).append(spheroid.name).append(QUOTE).append(COMMA).append(spheroid.axis).append(COMMA).append(1 / spheroid.flatten);
            int code = spheroid.type.value();
            //  wkt文件最好带上spheroid的类型epsg码
            if (code > 0 && code < 10000) {
                stringBuffer.append(COMMA).append(buildEpsgAuthorityWkt(code));
            }
            stringBuffer.append(BRACKET_CLOSE);
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * Writes PRIMEM["name",longitude], e.g. PRIMEM["Greenwich",0.0] for getWGS1984, plus an EPSG
     * AUTHORITY when the type value is positive.
     */
    private static String buildPrimeMeridianWkt(PrimeMeridian primeMeridian) {
        if (primeMeridian != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("PRIMEM[").append(QUOTE).append(primeMeridian.name).append(QUOTE).append(COMMA).append(primeMeridian.longitudeValue);
            int primemCode = primeMeridian.type.value();
            if (primemCode > 0) {
                stringBuffer.append(COMMA).append(buildEpsgAuthorityWkt(primemCode));
            }
            stringBuffer.append(BRACKET_CLOSE);

            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * Produces PARAMETER["name",value] with the value inserted verbatim, so callers pass an
     * already formatted number; e.g. String.valueOf(0.9996) gives 0.9996.
     */
    private static String buildParameterWkt(String name, String value) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("PARAMETER[").append(QUOTE).append(name).append(QUOTE).append(COMMA).append(value).append(BRACKET_CLOSE);
        return stringBuffer.toString();
    }

    /**
     * Produces AUTHORITY["name","code"] with both parts quoted, e.g. AUTHORITY["EPSG","4326"].
     */
    private static String buildAuthorityWkt(String authorityName, String authorityCode) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("AUTHORITY[").append(QUOTE).append(authorityName).append(QUOTE).append(COMMA).append(QUOTE).append(authorityCode).append(QUOTE)
                .append(BRACKET_CLOSE);
        return stringBuffer.toString();
    }

    /**
     * 获取单位的换算因子：长度单位相对于米，角度单位相对于弧度
     */
    private static double getUnitFactor(Unit unit) {
        // Length factors are metres per unit and angular factors are radians per unit, as WKT UNIT
        // elements expect. DEGREE gives about 0.0174533, MINUTE that value over 60 and SECOND that
        // value over 3600. Units not listed fall back to 1.
        if (unit != null) {
            double degreeToRad = Math.PI / 180;
            switch (unit) {
                case CENTIMETER:
                    return 0.01;
                case DECIMETER:
                    return 0.1;
                case DEGREE:
                    return degreeToRad;
                case FOOT:
                    // 1200/3937 is about 0.3048006 m. The 3.2808333333333333 factor in
                    // toPrjParameter is its reciprocal.
                    return 1200.0 / 3937.0;
                case INCH:
                    return 0.0254;
                case KILOMETER:
                    return 1000;
                case METER:
                    return 1;
                case MILE:
                    return 1609.344;
                case MILIMETER:
                    return 0.001;
                case MINUTE:
                    return degreeToRad / 60;
                case RADIAN:
                    return 1;
                case SECOND:
                    return degreeToRad / 3600;
                case YARD:
                    return 0.9144;
                default:
                    return 1;
            }
        }
        // A null unit gives 0, but buildUnitWkt skips the UNIT element for a null unit, so this
        // value is not written.
        return 0;
    }

    /**
     * Writes UNIT["ENUM_NAME",factor] using the enum constant's name, e.g.
     * UNIT["DEGREE",0.017453292519943295].
     */
    private static String buildUnitWkt(Unit unit, double radorDegree) {
        if (unit != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("UNIT[").append(QUOTE).append(unit.name()).append(QUOTE).append(COMMA).append(radorDegree).append(BRACKET_CLOSE);
            return stringBuffer.toString();
        }
        return null;
    }

    private static String buildEpsgAuthorityWkt(int epsgCode) {
        return buildAuthorityWkt("EPSG", String.valueOf(epsgCode));
    }

    /**
     * Writes PROJECTION["name"], plus an EPSG AUTHORITY when toProjectionCode finds a positive
     * code.
     */
    private static String buildProjectionWkt(Projection prjProject) {
        if (prjProject != null) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("PROJECTION[").append(QUOTE);
            // Sphere Mercator is written under a fixed projection name whatever the model's own
            // name is, so getWebMercator's SPHERE_MERCATOR name does not reach the WKT.
            if (ProjectionType.PRJ_SPHERE_MERCATOR.equals(prjProject.type)) {
                stringBuffer.append("Popular Visualisation Pseudo Mercator");
            } else {
                stringBuffer.append(prjProject.name);
            }
            stringBuffer.append(QUOTE);
            int projectionCode = toProjectionCode(prjProject.type);
            if (projectionCode > 0) {
                stringBuffer.append(COMMA).append(buildEpsgAuthorityWkt(projectionCode));
            }
            stringBuffer.append(BRACKET_CLOSE);
            return stringBuffer.toString();
        }
        return null;
    }

    /**
     * 获取PrjCoordSys坐标系统的EPSGCode
     * 
     * @param prjCoordSys 坐标系
     * @return 坐标系统的EPSGCode
     */
    public static int getEpsgCode(PrjCoordSys prjCoordSys) {
        // Resolution order: null input, then a positive stored epsgCode returned as it is, then
        // non-earth, then the Web Mercator shape check returning 3857. Only after these come the
        // cache and a full WKT round trip through GeoTools. Any failure yields -1000.
        suppressGeotoolsWarnings();
        if (prjCoordSys == null) {
            return -1000;
        } else if (prjCoordSys.epsgCode > 0) {
            return prjCoordSys.epsgCode;
        } else if (prjCoordSys.coordSystem == null || prjCoordSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            return -1000;
        } else if (isWebMercatorCoordSys(prjCoordSys)) {
            return 3857;
        }

        //按坐标系的哈希值缓存查询结果，避免重复解析wkt
        int cacheKey = prjCoordSys.hashCode();
        Integer epsgCode = null;
        // A hit returns the earlier result without rebuilding WKT, including a cached -1000 from a
        // failed lookup.
        epsgCode = getCachedEpsgCode(cacheKey);
        if (epsgCode != null) {
            return epsgCode.intValue();
        }
        // Builds WKT so GeoTools can parse the model and search the EPSG database for an
        // equivalent CRS.
        String wkt = PrjCoordSysConversionTool.toWKT(prjCoordSys);
        int epsgCodeInt = -1000;
        try {
            CoordinateReferenceSystem coordsys = CRS.parseWKT(wkt);
            if (coordsys != null) {
                // lookupEpsgCode with a full scan returns an Integer that is null when nothing
                // matches. Unboxing that null throws NullPointerException, which the catch below
                // turns into -1000.
                epsgCodeInt = CRS.lookupEpsgCode(coordsys, true);
            }
        } catch (FactoryException | NullPointerException | NumberFormatException ex) {
            epsgCodeInt = -1000;
        }
        // Failures are cached too, so an unmatched system is not parsed again while its entry
        // remains.
        cacheEpsgCode(cacheKey, epsgCodeInt);
        return epsgCodeInt;
    }

    /**
     * 获取EPSGCode
     * 
     * @param crs 命名空间urn:ogc:def:crs:EPSG:<version>:<epsgCode>形式的坐标系
     * @return 坐标系统的epsgcode
     */
    public static int getEpsgCode(String crs) {

        // CRS84 forms map to 4326. Otherwise only a string matching the whole EPSG URN pattern
        // yields a code, taken from the last colon-separated segment; e.g.
        // 'urn:ogc:def:crs:EPSG:6.6:3857' gives 3857. Plain 'EPSG:3857' does not match and gives
        // -1000.
        if (isCRS84(crs)) {
            return 4326;
        }

        // "urn:ogc:def:crs:EPSG:xxx:nnn"
        int epsgCode = -1000;
        Matcher matcher = EPSG4326_PATTERN.matcher(crs);
        if (matcher.matches()) {
            // The captured segment is \w*, so it may hold letters or be empty; parseInt then
            // throws NumberFormatException to the caller.
            epsgCode = Integer.parseInt(matcher.group(1));
        }
        return epsgCode;
    }

    //针对CRS:84 
    public static boolean isCRS84(String crs) {
        // Accepts 'crs:84' in any case, or an OGC URN whose last segment is 84, e.g.
        // 'urn:ogc:def:crs:OGC:1.3:84'.
        if (crs.equalsIgnoreCase("crs:84")) {
            return true;
        }
        Matcher matcher = CRS84_PATTERN.matcher(crs);
        return matcher.matches();
    }

    /**
     * 判断坐标系名称是否是EPSG命名空间的URN标识
     */
    public static boolean isEPSGNameSpace(String crs) {
        // True only when the whole string matches the EPSG URN pattern, ignoring case; 'EPSG:4326'
        // alone returns false.
        Matcher matcher = EPSG4326_PATTERN.matcher(crs);
        return matcher.matches();
    }

    /**
     * 查询之前已经简单缓存的{@link PrjCoordSys}与EPSG之间的编号，如缓存中无则返回null
     * <p>
     * 缓存中的内容即使匹配也不会更新
     * </p>
     * 
     * @return 已经缓存的结果 EPSG编号
     */
    private static Integer getCachedEpsgCode(int prjcsHash) {
        // Linear scan under the queue's lock over at most 100 entries; the first entry with an
        // equal hash returns its code.
        synchronized (epsgCache) {
            for (Iterator iterator = epsgCache.iterator(); iterator.hasNext();) {
                EpsgCache key = (EpsgCache) iterator.next();
                if (key.prjHashCode == prjcsHash) {
                    return key.epsgCode;
                }
            }
        }

        return null;
    }

    /**
     * 缓存{@link PrjCoordSys}与EPSG之间的编号
     * 
     * @param prjcsHash 坐标系的哈希值
     * @param epsgCode 新的EPSG码
     */
    private static void cacheEpsgCode(int prjcsHash, int epsgCode) {
        synchronized (epsgCache) {
            while (epsgCache.size() > MAX_CACHE_SIZE) {
                epsgCache.peek();
            }
            // Once the bounded queue is full, offer returns false and the failure is logged at
            // debug level. getEpsgCode still returns the code, just uncached.
            if (!epsgCache.offer(new EpsgCache(prjcsHash, epsgCode))) {
                logger.debug("缓存EPSG失败！");
            }
        }

    }

    /**
     * 判断坐标系是否为Web墨卡托坐标系
     * 
     * @param prjCoordSys 坐标系
     * @return 是否为Web墨卡托坐标系
     */
    private static boolean isWebMercatorCoordSys(PrjCoordSys prjCoordSys) {
        // Requires a WGS84 geographic base, projection parameters, a sphere Mercator projection
        // and all-default parameters. getEpsgCode has already ensured coordSystem is not null.
        if (!prjCoordSys.coordSystem.type.equals(CoordSysType.GCS_WGS_1984)) {
            return false;
        }

        if (prjCoordSys.projectionParam == null) {
            return false;
        }

        // The null check on projection comes first, so the type comparison never runs on a missing
        // projection.
        if (prjCoordSys.projection == null || !prjCoordSys.projection.type.equals(ProjectionType.PRJ_SPHERE_MERCATOR)) {
            return false;
        }

        if (!hasDefaultProjectionParams(prjCoordSys)) {
            return false;
        }

        return true;
    }

    private static boolean hasDefaultProjectionParams(PrjCoordSys prjCoordSys) {
        // Every parameter must equal its getWebMercator value within TOLERANCE: 1 for the scale
        // factor and 0 for all the others. For example, a false easting of 0.0000005 still passes
        // and 0.00001 fails.
        if (!isEqual(prjCoordSys.projectionParam.falseEasting, 0)) {
            return false;
        }

        if (!isEqual(prjCoordSys.projectionParam.falseNorthing, 0)) {
            return false;
        }

        if (!isEqual(prjCoordSys.projectionParam.centralMeridian, 0)) {
            return false;
        }

        if (!isEqual(prjCoordSys.projectionParam.centralParallel, 0)) {
            return false;
        }

        if (!isEqual(prjCoordSys.projectionParam.firstStandardParallel, 0)) {
            return false;
        }

        if (!isEqual(prjCoordSys.projectionParam.secondStandardParallel, 0)) {
            return false;
        }

        if (!isEqual(prjCoordSys.projectionParam.scaleFactor, 1)) {
            return false;
        }

        if (!isEqual(prjCoordSys.projectionParam.azimuth, 0)) {
            return false;
        }

        if (!isEqual(prjCoordSys.projectionParam.firstPointLongitude, 0)) {
            return false;
        }

        if (!isEqual(prjCoordSys.projectionParam.secondPointLongitude, 0)) {
            return false;
        }

        return true;
    }

    private static boolean isEqual(double v1, double v2) {
        // An absolute difference below 1E-6 counts as equal, e.g. 1.0000009 equals 1 but 1.000002
        // does not.
        return Math.abs(v1 - v2) < TOLERANCE;
    }

    public static boolean isGCS(PrjCoordSys coorSys) {
        // A system counts as geographic when it has no projection, has a coordinate system and is
        // not non-earth; getWGS1984 qualifies and getWebMercator does not.
        if (coorSys.projection == null && coorSys.coordSystem != null && !coorSys.type.equals(PrjCoordSysType.PCS_NON_EARTH)) {
            return true;
        }
        return false;
    }
}
