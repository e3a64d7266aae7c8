/*
 * Translates service-layer request objects (query parameters, interpolation settings, terrain
 * settings, geometries and enum values) into the spatial-analyst library's types, and turns
 * library distance results back into service results. convertInterpolationParameter picks a
 * builder by the parameter's runtime type. Each builder first runs copyInterpolationSettings,
 * which sets the search mode, and only then runs copyKrigingSettings or its own checks, because
 * those read the mode back. The only shared state is a static ResourceManager, used to format one
 * error message. Most enum converters map a null input to a fixed default rather than failing.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.BoundsType;
import com.torrerio.analyst.spatialanalyst.CellSizeType;
import com.torrerio.analyst.spatialanalyst.ComputeDistanceResult;
import com.torrerio.analyst.spatialanalyst.Exponent;
import com.torrerio.analyst.spatialanalyst.InterpolationAlgorithmType;
import com.torrerio.analyst.spatialanalyst.InterpolationParameter;
import com.torrerio.analyst.spatialanalyst.SearchMode;
import com.torrerio.analyst.spatialanalyst.SlopeType;
import com.torrerio.analyst.spatialanalyst.TerrainAnalystSetting;
import com.torrerio.analyst.spatialanalyst.VariogramMode;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoCoordSysType;
import com.torrerio.data.Geometry;
import com.torrerio.data.PixelFormat;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.services.components.commontypes.DistanceResult;
import com.torrerio.services.components.commontypes.InterpolationDensityParameter;
import com.torrerio.services.components.commontypes.InterpolationIDWParameter;
import com.torrerio.services.components.commontypes.InterpolationKrigingParameter;
import com.torrerio.services.components.commontypes.InterpolationRBFParameter;
import com.torrerio.services.components.commontypes.InterpolationSimpleKrigingParameter;
import com.torrerio.services.components.commontypes.InterpolationUniversalKrigingParameter;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and the class holds no per-call state, so the helpers can be called in
 * any order from any caller in the package.
 */
class UGCProviderTool {

    /**
     * Message bundle looked up under the SpatialAnalystProvider name; here it only formats the
     * error for an unsupported interpolation parameter type.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.SpatialAnalystProvider");

    /**
     * A query is needed when the parameter exists and either lists at least one id or carries a
     * filter that actually restricts rows. For example, empty ids with attributeFilter "SmID >= 0"
     * gives false, while ids {3} gives true whatever the filter says.
     */
    public static boolean needToQuery(QueryParameter queryParameter) {
        if (queryParameter == null) {
            return false;
        }
        if (queryParameter.ids == null || queryParameter.ids.length == 0) {
            if (!(isEffectiveQueryString(queryParameter.attributeFilter))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reprojects the geometry in place from WGS 1984 longitude/latitude into the target
     * projection, but only when the target is a real projected system and the geometry's bounds
     * lie inside the lon/lat range; in every other case the geometry is left untouched.
     */
    public static void convertGCSToPCS(Geometry geometry, PrjCoordSys targetPrjCoordSys) {

        // A non-earth or plain longitude/latitude target needs no projection, so the method
        // returns before looking at the geometry.
        if (PrjCoordSysType.PCS_NON_EARTH.equals(targetPrjCoordSys.getType())
                || PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(targetPrjCoordSys.getType())) {
            return;
        }
        Rectangle2D wgs84Bounds = new Rectangle2D(-180, -90, 180, 90);
        // The bounds check is the only test that the coordinates are geographic: a geometry with x
        // = 500000 falls outside the rectangle from -180,-90 to 180,90 and is taken to be already
        // projected.
        if (wgs84Bounds.contains(geometry.getBounds())) {// wgs84
            // A source system is built on the spot as longitude/latitude on the WGS 1984 datum,
            // because the geometry carries no coordinate system of its own here.
            PrjCoordSys gcs = new PrjCoordSys();
            gcs.setType(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
            GeoCoordSys geoCoordSys = new GeoCoordSys();
            geoCoordSys.setType(GeoCoordSysType.GCS_WGS_1984);
            gcs.setGeoCoordSys(geoCoordSys);
            // The conversion uses default transformation parameters and the coordinate-frame
            // method, and it writes the result back into the geometry passed in.
            CoordSysTranslator.convert(geometry, gcs, targetPrjCoordSys, new CoordSysTransParameter(),
                    CoordSysTransMethod.MTH_COORDINATE_FRAME);
        }
    }

    /**
     * Null, "" and whitespace-only strings such as "   " all count as empty.
     */
    public static boolean isEmptyString(String exp) {
        return exp == null || exp.trim().length() == 0;
    }

    /**
     * Tells whether the filter restricts the query. Empty filters and filters of the form
     * "smid>n" or "smid>=n" with n <= 0 do not.
     */
    public static boolean isEffectiveQueryString(String exp) {
        if (isEmptyString(exp)) {
            return false;
        }
        /*
         * spaces are removed so that "SmID >= 0" and "smid>=0" are treated alike
         */
        String exp1 = exp.replace(" ", "").toLowerCase();
        // Only filters that begin with smid get the special parse; any other non-empty filter,
        // such as "name='a'", falls through to true.
        if (exp1.startsWith("smid")) {
            exp1 = exp1.substring("smid".length());
            // A bare "smid" or "smid>" leaves fewer than two characters after the prefix, and the
            // filter is then treated as not restricting anything.
            if (exp1.length() < 2) {
                return false;
            }
            // ">=" is tested before ">" so that "smid>=5" is not read as ">" followed by "=5".
            // Trace: "SmID >= 0" becomes "smid>=0", the remainder "0" parses to 0, which is not
            // above 0, so the result is false; "smid>=10" gives true.
            if (exp1.substring(0, 2).equals(">=")) {
                exp1 = exp1.substring(2);
                try {
                    if (Long.parseLong(exp1) > 0) {
                        return true;
                    }
                    return false;
                } catch (NumberFormatException e) {
                    // not a plain number, so treated as a real condition
                }
            } else if (exp1.substring(0, 1).equals(">")) {
                // Same rule for a strict bound: "smid>0" and "smid>-1" give false, "smid>3" gives
                // true. A remainder such as "5andname='a'" fails to parse and ends at the final
                // return true.
                exp1 = exp1.substring(1);
                try {
                    if (Long.parseLong(exp1) > 0) {
                        return true;
                    }
                    return false;
                } catch (NumberFormatException e) {
                    // not a plain number, so treated as a real condition
                }
            }
        }
        // Reached for non-smid filters, smid comparisons other than > and >= (for example
        // "smid<5"), and smid filters with a non-numeric right side.
        return true;
    }

    /**
     * Maps each service pixel format to the library constant of the same name. RGB and RGBA leave
     * ugo unset, so callers receive null for those two.
     */
    public static PixelFormat convertToUGOPixelFormat(com.torrerio.services.components.commontypes.PixelFormat pixelFormat) {
        if (pixelFormat == null) {// 默认为无符号32位
            return PixelFormat.UBIT32;
        }
        PixelFormat ugo = null;
        switch (pixelFormat) {
        case BIT8:
            ugo = PixelFormat.BIT8;
            break;
        case BIT16:
            ugo = PixelFormat.BIT16;
            break;
        case BIT32:
            ugo = PixelFormat.BIT32;
            break;
        case BIT64:
            ugo = PixelFormat.BIT64;
            break;
        case DOUBLE:
            ugo = PixelFormat.DOUBLE;
            break;
        case SINGLE:
            ugo = PixelFormat.SINGLE;
            break;
        case UBIT1:
            ugo = PixelFormat.UBIT1;
            break;
        case UBIT16:
            ugo = PixelFormat.UBIT16;
            break;
        case UBIT32:
            ugo = PixelFormat.UBIT32;
            break;
        case UBIT4:
            ugo = PixelFormat.UBIT4;
            break;
        case UBIT8:
            ugo = PixelFormat.UBIT8;
            break;
        case RGB:
        case RGBA:
            break;
        // Any constant not listed above fails loudly instead of being silently mapped.
        default:
            throw new IllegalStateException("Unknown enum");
        }
        return ugo;
    }

    /**
     * Dispatches on the runtime type of the service parameter. Inside the kriging branch the
     * simple and universal types are tried first, and plain kriging is the fallback. Any other
     * type gets an IllegalArgumentException whose message names its class.
     */
    public static InterpolationParameter convertInterpolationParameter(
            com.torrerio.services.components.commontypes.InterpolationParameter param) {
        InterpolationParameter parameter = null;
        if (param instanceof InterpolationIDWParameter) {
            parameter = toIDWInterpolationParameter((InterpolationIDWParameter) param);
        } else if (param instanceof InterpolationKrigingParameter) {
            if (param instanceof InterpolationSimpleKrigingParameter) {
                parameter = toSimpleKrigingParameter((InterpolationSimpleKrigingParameter) param);
            } else if (param instanceof InterpolationUniversalKrigingParameter) {
                parameter = toUniversalKrigingParameter((InterpolationUniversalKrigingParameter) param);
            } else {
                parameter = toKrigingParameter((InterpolationKrigingParameter) param);
            }
        } else if (param instanceof InterpolationRBFParameter) {
            parameter = toRBFInterpolationParameter((InterpolationRBFParameter) param);
        } else if (param instanceof InterpolationDensityParameter) {
            parameter = toDensityInterpolationParameter((InterpolationDensityParameter) param);
        } else {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProviderTool.convertInterpolationParameter.param.unknown", param.getClass().getName()));
        }
        return parameter;
    }

    /**
     * Density parameters copy only bounds, resolution and search radius; unlike the other builders
     * this one does not call copyInterpolationSettings, so no search mode or point-count limits
     * are set.
     */
    private static InterpolationParameter toDensityInterpolationParameter(InterpolationDensityParameter param) {
        com.torrerio.analyst.spatialanalyst.InterpolationDensityParameter dentisitParam = new com.torrerio.analyst.spatialanalyst.InterpolationDensityParameter();
        dentisitParam.setBounds(CommontypesConversion.toRectangle2D(param.bounds));
        dentisitParam.setResolution(param.resolution);
        dentisitParam.setSearchRadius(param.searchRadius);
        return dentisitParam;
    }

    /**
     * Common settings are copied first, then smooth must lie in [0, 1] and tension must not be
     * negative. For example, smooth 1.5 or tension -1 throws, while smooth 0 and tension 0 are
     * accepted.
     */
    private static com.torrerio.analyst.spatialanalyst.InterpolationRBFParameter toRBFInterpolationParameter(
            InterpolationRBFParameter param) {
        com.torrerio.analyst.spatialanalyst.InterpolationRBFParameter localParam = new com.torrerio.analyst.spatialanalyst.InterpolationRBFParameter();
        copyInterpolationSettings(localParam, param);
        if (param.smooth < 0.0 || param.smooth > 1.0) {
            throw new IllegalArgumentException("IllegalArgument smooth :" + param.smooth);
        }
        if (param.tension < 0) {
            throw new IllegalArgumentException("IllegalArgument tension :" + param.tension);
        }
        localParam.setSmooth(param.smooth);
        localParam.setTension(param.tension);
        return localParam;
    }

    /**
     * Sets the search mode before branching on it, so the branch sees the converted value. A null
     * mode becomes NONE and takes the radius branch. Quadtree searches get the point-count limits,
     * every other mode gets the search radius and expected count, and the two pairs are never set
     * together.
     */
    private static void copyInterpolationSettings(InterpolationParameter result,
            com.torrerio.services.components.commontypes.InterpolationParameter param) {
        result.setBounds(CommontypesConversion.toRectangle2D(param.bounds));
        result.setSearchMode(toSearchMode(param.searchMode));
        result.setResolution(param.resolution);
        if (SearchMode.QUADTREE.equals(result.getSearchMode())) {
            result.setMaxPointCountForInterpolation(param.maxPointCountForInterpolation);
            result.setMaxPointCountInNode(param.maxPointCountInNode);
        } else {
            result.setSearchRadius(param.searchRadius);
            result.setExpectedCount(param.expectedCount);
        }
    }

    /**
     * Null maps to NONE; the other four constants map by the same name.
     */
    private static SearchMode toSearchMode(com.torrerio.services.components.commontypes.SearchMode searchMode) {
        if (searchMode == null) {
            return SearchMode.NONE;
        }
        SearchMode mode;
        switch (searchMode) {
        case NONE:
            mode = SearchMode.NONE;
            break;
        case KDTREE_FIXED_COUNT:
            mode = SearchMode.KDTREE_FIXED_COUNT;
            break;
        case KDTREE_FIXED_RADIUS:
            mode = SearchMode.KDTREE_FIXED_RADIUS;
            break;
        case QUADTREE:
            mode = SearchMode.QUADTREE;
            break;
        default:
            throw new IllegalStateException("Unknown enum");
        }
        return mode;
    }

    /**
     * Reads the search mode from the result, so it must run after copyInterpolationSettings has
     * set it. The angle is skipped for quadtree searches, while nugget, range, sill and variogram
     * mode are always copied.
     */
    private static void copyKrigingSettings(com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter result,
            InterpolationKrigingParameter param) {
        SearchMode mode = result.getSearchMode();
        if (!SearchMode.QUADTREE.equals(mode)) {
            result.setAngle(param.angle);
        }
        result.setNugget(param.nugget);
        result.setRange(param.range);
        result.setSill(param.sill);
        result.setVariogramMode(toVariogramMode(param.variogramMode));
    }

    /**
     * Plain kriging accepts every search mode, including quadtree, unlike the simple and universal
     * variants below.
     */
    private static com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter toKrigingParameter(
            InterpolationKrigingParameter param) {
        com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter parameter = new com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter(
                InterpolationAlgorithmType.KRIGING);
        copyInterpolationSettings(parameter, param);
        copyKrigingSettings(parameter, param);
        return parameter;

    }

    /**
     * Quadtree search is rejected before anything is copied; otherwise it builds like plain
     * kriging and adds the mean.
     */
    private static com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter toSimpleKrigingParameter(
            InterpolationSimpleKrigingParameter param) {
        com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter parameter = new com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter(
                InterpolationAlgorithmType.SimpleKRIGING);
        if (com.torrerio.services.components.commontypes.SearchMode.QUADTREE.equals(param.searchMode)) {
            throw new IllegalArgumentException("NotSupportedSearchMode : " + param.searchMode);
        }
        copyInterpolationSettings(parameter, param);
        copyKrigingSettings(parameter, param);
        parameter.setMean(param.mean);
        return parameter;

    }

    /**
     * Quadtree search is rejected here too; otherwise it builds like plain kriging and adds the
     * trend exponent.
     */
    private static com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter toUniversalKrigingParameter(
            InterpolationUniversalKrigingParameter param) {
        com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter parameter = new com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter(
                InterpolationAlgorithmType.UniversalKRIGING);
        if (com.torrerio.services.components.commontypes.SearchMode.QUADTREE.equals(param.searchMode)) {
            throw new IllegalArgumentException("NotSupportedSearchMode : " + param.searchMode);
        }
        copyInterpolationSettings(parameter, param);
        copyKrigingSettings(parameter, param);
        parameter.setExponent(toExponent(param.exponent));
        return parameter;

    }

    /**
     * A null setting gives null. Otherwise a null bounds type becomes INTERSECTION and a null cell
     * size type becomes MIN, through the helpers below.
     */
    public static TerrainAnalystSetting convertTerrainAnalystSetting(
            com.torrerio.services.components.commontypes.TerrainAnalystSetting terrainAnalystSetting) {
        TerrainAnalystSetting localSetting = null;
        if (terrainAnalystSetting != null) {
            localSetting = new TerrainAnalystSetting();
            localSetting.setBounds(CommontypesConversion.toRectangle2D(terrainAnalystSetting.bounds));
            localSetting.setBoundsType(toBoundsType(terrainAnalystSetting.boundsType));
            localSetting.setCellSize(terrainAnalystSetting.cellSize);
            localSetting.setCellSizeType(toCellSizeType(terrainAnalystSetting.cellSizeType));
        }
        return localSetting;
    }

    /**
     * Each geometry is converted in order by CommontypesConversion.getUGOGeometry, so index i of
     * the result matches index i of the input.
     */
    public static Geometry[] convertGeometries(com.torrerio.services.components.commontypes.Geometry[] geometries) {
        List<Geometry> ugoGeometries = new ArrayList<Geometry>();
        for (int i = 0; i < geometries.length; i++) {
            ugoGeometries.add(CommontypesConversion.getUGOGeometry(geometries[i]));
        }
        return ugoGeometries.toArray(new Geometry[ugoGeometries.size()]);
    }

    /**
     * Converts element by element and keeps input order, giving an array of the same length.
     */
    public static DistanceResult[] convertDistanceResults(ComputeDistanceResult[] ugoDistanceResults) {
        List<DistanceResult> distances = new ArrayList<DistanceResult>();
        for (int i = 0; i < ugoDistanceResults.length; i++) {
            distances.add(toDistanceResult(ugoDistanceResults[i]));
        }
        return distances.toArray(new DistanceResult[distances.size()]);
    }

    /**
     * The reference IDs are placed in an array created here, so the returned result does not hold
     * the array object obtained from the library result.
     */
    private static DistanceResult toDistanceResult(ComputeDistanceResult ugoDistanceResult) {
        DistanceResult result = new DistanceResult();
        result.sourceGeometryID = ugoDistanceResult.getSourceGeometryID();
        result.referenceGeometryIDs = new int[ugoDistanceResult.getReferenceGeometryIDs().length];
        System.arraycopy(ugoDistanceResult.getReferenceGeometryIDs(), 0, result.referenceGeometryIDs, 0, ugoDistanceResult
                .getReferenceGeometryIDs().length);
        result.distance = ugoDistanceResult.getDistance();
        return result;
    }

    /**
     * Null gives DEGREE; any other value is looked up by its constant name, so both enums must use
     * the same names.
     */
    public static SlopeType convertToUGOSlopeType(com.torrerio.services.components.commontypes.SlopeType slopeType) {
        if (slopeType == null) {
            return SlopeType.DEGREE;
        }
        SlopeType type;
        type = (SlopeType) SlopeType.parse(SlopeType.class, slopeType.name());
        return type;
    }

    /**
     * Null gives MIN; otherwise the value is looked up by its constant name.
     */
    private static CellSizeType toCellSizeType(com.torrerio.services.components.commontypes.CellSizeType cellSizeType) {
        if (cellSizeType == null) {
            return CellSizeType.MIN;
        }
        CellSizeType type;
        type = (CellSizeType) CellSizeType.parse(CellSizeType.class, cellSizeType.name());
        return type;
    }

    /**
     * Null gives INTERSECTION; otherwise the value is looked up by its constant name.
     */
    private static BoundsType toBoundsType(com.torrerio.services.components.commontypes.BoundsType boundsType) {
        if (boundsType == null) {
            return BoundsType.INTERSECTION;
        }
        BoundsType type;
        type = (BoundsType) BoundsType.parse(BoundsType.class, boundsType.name());
        return type;
    }

    /**
     * Null gives exp1; otherwise the constant name is lowercased before the lookup, to match the
     * library's lowercase names.
     */
    private static Exponent toExponent(com.torrerio.services.components.commontypes.Exponent exponent) {
        if (exponent == null) {
            return Exponent.exp1;
        }
        // ugo Exponent lower name
        Exponent target;
        target = (Exponent) Exponent.parse(Exponent.class, exponent.name().toLowerCase());
        return target;
    }

    public enum OverlayParameterType {
        RECORDSET, DATASET, GEOMETRY;
    }

    /**
     * Null gives SPHERICAL; the three known modes map by the same name.
     */
    private static VariogramMode toVariogramMode(com.torrerio.services.components.commontypes.VariogramMode variogramMode) {
        if (variogramMode == null) {
            return VariogramMode.SPHERICAL;
        }
        VariogramMode mode;
        switch (variogramMode) {
        case EXPONENTIAL:
            mode = VariogramMode.EXPONENTIAL;
            break;
        case GAUSSIAN:
            mode = VariogramMode.GAUSSIAN;
            break;
        case SPHERICAL:
            mode = VariogramMode.SPHERICAL;
            break;
        default:
            throw new IllegalStateException("Unknown enum");
        }
        return mode;
    }

    /**
     * Common settings are copied first, then power must be strictly positive: power 0 or -1
     * throws, while 2 is accepted.
     */
    private static com.torrerio.analyst.spatialanalyst.InterpolationIDWParameter toIDWInterpolationParameter(
            InterpolationIDWParameter param) {
        com.torrerio.analyst.spatialanalyst.InterpolationIDWParameter localParam = new com.torrerio.analyst.spatialanalyst.InterpolationIDWParameter();
        copyInterpolationSettings(localParam, param);
        if (param.power <= 0) {
            throw new IllegalArgumentException("IllegalArgument power : " + param.power);
        }
        localParam.setPower(param.power);
        localParam.setSearchMode(toSearchMode(param.searchMode));
        return localParam;
    }
}
