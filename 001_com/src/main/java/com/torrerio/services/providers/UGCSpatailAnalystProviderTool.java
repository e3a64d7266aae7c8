/*
 * Static helpers that turn service-side spatial-analysis request types into the analysis-component
 * types, and that decide whether a query parameter needs a real query.
 * convertInterpolationParameter picks a converter by the runtime class of the request. Each
 * interpolation converter builds the target object, fills the shared fields through
 * copyBaseParameter and then its own fields. The kriging converters then call
 * copyKrigingParameter, which reads the search mode already set on the target. The enum converters
 * map a null input to a fixed default, and most reject a constant they do not know.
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
import com.torrerio.data.Geometry;
import com.torrerio.data.PixelFormat;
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
 * 空间分析提供者的工具方法。
 * <P>
 * 提供一些常用方法，用于数据类型转换等
 * </p>
 */
class UGCSpatailAnalystProviderTool {

    public static enum OverlayParameterType {
        RECORDSET,
        DATASET,
        GEOMETRY
    }

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.SpatialAnalystProvider");

    /**
     * Returns false for a null parameter, or when there are no ids and the attribute filter would
     * select every row. A real query is needed only if at least one id is given or the filter
     * actually restricts the rows.
     */
    public static boolean needToQuery(QueryParameter param) {
        if (null == param) {
            return false;
        }
        if ((null == param.ids || param.ids.length == 0) && !isEffectiveQueryString(param.attributeFilter)) {
            return false;
        }
        return true;
    }

    /**
     * Treats null, empty and whitespace-only text alike, so callers need not check for null first.
     */
    public static boolean isEmptyString(String string) {
        return null == string || string.trim().length() == 0;
    }

    /**
     * Returns false only for empty text and for SmID lower bounds that match every row. Only
     * spaces are removed and case is ignored, so "SmID >= 0" becomes "smid>=0" and gives false,
     * "smid>5" gives true, and a bare "smid" or "smid>" gives false. Any other filter, such as
     * "smid=3" or "name='x'", counts as effective.
     */
    public static boolean isEffectiveQueryString(String sql) {
        if (isEmptyString(sql)) {
            return false;
        }
        String sqlNoWhiteSpace = sql.replace(" ", "").toLowerCase();
        if (sqlNoWhiteSpace.startsWith("smid")) {
            String condition = sqlNoWhiteSpace.substring("smid".length());
            if (condition.length() < 2) {
                return false;
            }
            // ">=" must be tested before ">": a lone ">" would also match ">=5", leave "=5" to
            // parse, and return true by way of the exception.
            if (condition.substring(0, 2).equals(">=")) {
                // SmID 下限不为正数时条件恒成立，不必查询
                String numberStr = condition.substring(2);
                try {
                    long number = Long.parseLong(numberStr);
                    return number > 0;
                } catch (NumberFormatException e) {
                    // A bound that is not a plain integer cannot be judged here, so the filter is
                    // kept and a query is run.
                    return true;
                }
            }
            if (condition.substring(0, 1).equals(">")) {
                // SmID 下限不为正数时条件恒成立，不必查询
                String numberStr = condition.substring(1);
                try {
                    long number = Long.parseLong(numberStr);
                    return number > 0;
                } catch (NumberFormatException e) {
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * A null format maps to UBIT32. RGB and RGBA have no target value and return null, so callers
     * must allow for a null result. A constant added to the source enum but not listed here throws
     * IllegalStateException.
     */
    public static PixelFormat convertToUGOPixelFormat(com.torrerio.services.components.commontypes.PixelFormat pixelFormat) {
        if (null == pixelFormat) {
            return PixelFormat.UBIT32;
        }
        PixelFormat result = null;
        switch (pixelFormat) {
            case BIT16:
                result = PixelFormat.BIT16;
                break;
            case UBIT1:
                result = PixelFormat.UBIT1;
                break;
            case UBIT16:
                result = PixelFormat.UBIT16;
                break;
            case UBIT32:
                result = PixelFormat.UBIT32;
                break;
            case UBIT4:
                result = PixelFormat.UBIT4;
                break;
            case UBIT8:
                result = PixelFormat.UBIT8;
                break;
            case BIT32:
                result = PixelFormat.BIT32;
                break;
            case BIT64:
                result = PixelFormat.BIT64;
                break;
            case BIT8:
                result = PixelFormat.BIT8;
                break;
            case DOUBLE:
                result = PixelFormat.DOUBLE;
                break;
            case RGB:
                // 无对应类型，返回 null
                break;
            case RGBA:
                // 无对应类型，返回 null
                break;
            case SINGLE:
                result = PixelFormat.SINGLE;
                break;
            default:
                throw new IllegalStateException("Unknown enum");
        }
        return result;
    }

    /**
     * 将插值分析参数转换为空间分析组件的插值分析参数。
     * <p>
     * 目前支持 IDW、Density、Kriging、SimpleKriging、UniversalKriging、RBF。
     *
     * @param tileParameter 待转换的插值分析参数
     * @return 转换后的插值分析参数
     */
    public static InterpolationParameter convertInterpolationParameter(
            com.torrerio.services.components.commontypes.InterpolationParameter tileParameter) {
        // Both kriging subtypes are passed to copyKrigingParameter, which takes the general
        // kriging type, so they extend it. They must therefore be tested before the general type,
        // or they would be converted as plain kriging and lose mean or exponent.
        InterpolationParameter result = null;
        if (tileParameter instanceof InterpolationIDWParameter) {
            result = toIDWParameter((InterpolationIDWParameter) tileParameter);
        } else if (tileParameter instanceof InterpolationSimpleKrigingParameter) {
            result = toSimpleKrigingParameter((InterpolationSimpleKrigingParameter) tileParameter);
        } else if (tileParameter instanceof InterpolationUniversalKrigingParameter) {
            result = toUniversalKrigingParameter((InterpolationUniversalKrigingParameter) tileParameter);
        } else if (tileParameter instanceof InterpolationKrigingParameter) {
            result = toKrigingParameter((InterpolationKrigingParameter) tileParameter);
        } else if (tileParameter instanceof InterpolationRBFParameter) {
            result = toRBFParameter((InterpolationRBFParameter) tileParameter);
        } else if (tileParameter instanceof InterpolationDensityParameter) {
            result = toDensityParameter((InterpolationDensityParameter) tileParameter);
        } else {
            // The message key is looked up through the provider's resource bundle, with the
            // unsupported class name filled in.
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCSpatialAnalystProviderTool.convertInterpolationParameter.param.unknown",
                    tileParameter.getClass().getName()));
        }
        return result;
    }

    /**
     * Density takes only bounds, resolution and search radius, and does not go through
     * copyBaseParameter, so its search mode and point-count settings stay at the target's
     * defaults.
     */
    private static InterpolationParameter toDensityParameter(InterpolationDensityParameter src) {
        com.torrerio.analyst.spatialanalyst.InterpolationDensityParameter result = new com.torrerio.analyst.spatialanalyst.InterpolationDensityParameter();
        result.setBounds(CommontypesConversion.toRectangle2D(src.bounds));
        result.setResolution(src.resolution);
        result.setSearchRadius(src.searchRadius);
        return result;
    }

    private static com.torrerio.analyst.spatialanalyst.InterpolationRBFParameter toRBFParameter(
            InterpolationRBFParameter src) {
        com.torrerio.analyst.spatialanalyst.InterpolationRBFParameter result = new com.torrerio.analyst.spatialanalyst.InterpolationRBFParameter();
        copyBaseParameter(result, src);
        // Smooth must be in the closed range 0 to 1 and tension must not be negative. For example,
        // smooth 1.2 or tension -0.5 throws IllegalArgumentException before either value is set.
        if (src.smooth < 0 || src.smooth > 1) {
            throw new IllegalArgumentException("IllegalArgument smooth :" + src.smooth);
        }

        if (src.tension < 0) {
            throw new IllegalArgumentException("IllegalArgument tension :" + src.tension);
        }
        result.setSmooth(src.smooth);
        result.setTension(src.tension);
        return result;
    }

    /**
     * Resolution, bounds and search mode are always copied. The neighbour settings depend on the
     * mode: QUADTREE copies the two point-count limits, while every other mode, NONE included,
     * copies search radius and expected count. The branch reads the mode from dest, so
     * setSearchMode must run before it.
     */
    private static void copyBaseParameter(InterpolationParameter dest,
                                          com.torrerio.services.components.commontypes.InterpolationParameter src) {
        dest.setBounds(CommontypesConversion.toRectangle2D(src.bounds));
        dest.setSearchMode(toSearchMode(src.searchMode));
        dest.setResolution(src.resolution);
        if (SearchMode.QUADTREE.equals(dest.getSearchMode())) {
            dest.setMaxPointCountForInterpolation(src.maxPointCountForInterpolation);
            dest.setMaxPointCountInNode(src.maxPointCountInNode);
        } else {
            dest.setSearchRadius(src.searchRadius);
            dest.setExpectedCount(src.expectedCount);
        }
    }

    /**
     * A null mode maps to NONE. A constant missing from the switch throws IllegalStateException.
     */
    private static SearchMode toSearchMode(
            com.torrerio.services.components.commontypes.SearchMode src) {
        if (null == src) {
            return SearchMode.NONE;
        }
        SearchMode result = null;
        switch (src) {
            case QUADTREE:
                result = SearchMode.QUADTREE;
                break;
            case KDTREE_FIXED_COUNT:
                result = SearchMode.KDTREE_FIXED_COUNT;
                break;
            case NONE:
                result = SearchMode.NONE;
                break;
            case KDTREE_FIXED_RADIUS:
                result = SearchMode.KDTREE_FIXED_RADIUS;
                break;
            default:
                throw new IllegalStateException("Unknown enum");
        }
        return result;
    }

    /**
     * Reads the search mode from dest, so copyBaseParameter must already have run on the same
     * object. If the order were reversed, the angle decision would use the target's default mode.
     */
    private static void copyKrigingParameter(
            com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter dest,
            InterpolationKrigingParameter src) {
        SearchMode searchMode = dest.getSearchMode();
        if (!SearchMode.QUADTREE.equals(searchMode)) {
            // QUADTREE 搜索模式下不设置角度
            dest.setAngle(src.angle);
        }
        dest.setNugget(src.nugget);
        dest.setRange(src.range);
        dest.setSill(src.sill);
        dest.setVariogramMode(toVariogramMode(src.variogramMode));
    }

    private static com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter toKrigingParameter(
            InterpolationKrigingParameter src) {
        com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter result = new com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter(
                InterpolationAlgorithmType.KRIGING);
        copyBaseParameter(result, src);
        copyKrigingParameter(result, src);
        return result;
    }

    /**
     * Simple kriging rejects the QUADTREE mode before anything is copied. Plain kriging accepts
     * QUADTREE and only skips the angle.
     */
    private static com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter toSimpleKrigingParameter(
            InterpolationSimpleKrigingParameter src) {
        com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter result = new com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter(
                InterpolationAlgorithmType.SimpleKRIGING);
        if (com.torrerio.services.components.commontypes.SearchMode.QUADTREE.equals(src.searchMode)) {
            throw new IllegalArgumentException("NotSupportedSearchMode : " + src.searchMode);
        }
        copyBaseParameter(result, src);
        copyKrigingParameter(result, src);
        result.setMean(src.mean);
        return result;
    }

    /**
     * Like simple kriging, QUADTREE is rejected. The trend exponent defaults to exp1 when none is
     * given.
     */
    private static com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter toUniversalKrigingParameter(
            InterpolationUniversalKrigingParameter src) {
        com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter result = new com.torrerio.analyst.spatialanalyst.InterpolationKrigingParameter(
                InterpolationAlgorithmType.UniversalKRIGING);
        if (com.torrerio.services.components.commontypes.SearchMode.QUADTREE.equals(src.searchMode)) {
            throw new IllegalArgumentException("NotSupportedSearchMode : " + src.searchMode);
        }
        copyBaseParameter(result, src);
        copyKrigingParameter(result, src);
        result.setExponent(toExponent(src.exponent));
        return result;
    }

    /**
     * {@link com.torrerio.services.components.commontypes.TerrainAnalystSetting} --> {@link TerrainAnalystSetting}
     *
     */
    public static TerrainAnalystSetting convertTerrainAnalystSetting(
            com.torrerio.services.components.commontypes.TerrainAnalystSetting src) {
        // A null setting gives null instead of a default setting. When the setting is present, a
        // missing bounds type becomes INTERSECTION and a missing cell size type becomes MIN.
        TerrainAnalystSetting dest = null;
        if (null != src) {
            dest = new TerrainAnalystSetting();
            dest.setBounds(CommontypesConversion.toRectangle2D(src.bounds));
            dest.setBoundsType(toBoundsType(src.boundsType));
            dest.setCellSize(src.cellSize);
            dest.setCellSizeType(toCellSizeType(src.cellSizeType));
        }
        return dest;
    }

    /**
     * Converts each geometry in order, so index i of the result matches index i of the input.
     */
    public static Geometry[] convertGeometries(
            com.torrerio.services.components.commontypes.Geometry[] geometries) {
        List<Geometry> destGeos = new ArrayList<Geometry>();
        for (int i = 0; i < geometries.length; i++) {
            destGeos.add(CommontypesConversion.getUGOGeometry(geometries[i]));
        }
        return destGeos.toArray(new Geometry[destGeos.size()]);
    }

    /**
     * Keeps the input order and length, one result per source entry.
     */
    public static DistanceResult[] convertDistanceResults(ComputeDistanceResult[] srcs) {
        List<DistanceResult> results = new ArrayList<DistanceResult>();
        for (int i = 0; i < srcs.length; i++) {
            results.add(toDistanceResult(srcs[i]));
        }
        return results.toArray(new DistanceResult[results.size()]);
    }

    /**
     * The reference ids are copied into a new array, so the returned result shares no array with
     * the component's result object.
     */
    private static DistanceResult toDistanceResult(ComputeDistanceResult src) {
        DistanceResult result = new DistanceResult();
        result.sourceGeometryID = src.getSourceGeometryID();
        result.referenceGeometryIDs = new int[src.getReferenceGeometryIDs().length];
        System.arraycopy(src.getReferenceGeometryIDs(), 0, result.referenceGeometryIDs, 0,
                src.getReferenceGeometryIDs().length);
        result.distance = src.getDistance();
        return result;
    }

    /**
     * Maps by constant name, so the two SlopeType enums must use the same names. A null input
     * gives DEGREE.
     */
    public static SlopeType convertToUGOSlopeType(
            com.torrerio.services.components.commontypes.SlopeType slopeType) {
        return null == slopeType ? SlopeType.DEGREE : (SlopeType) SlopeType.parse(SlopeType.class,
                slopeType.name());
    }

    private static CellSizeType toCellSizeType(
            com.torrerio.services.components.commontypes.CellSizeType src) {
        // Maps by constant name. A null input gives MIN.
        return null == src ? CellSizeType.MIN : (CellSizeType) CellSizeType.parse(CellSizeType.class,
                src.name());
    }

    private static BoundsType toBoundsType(
            com.torrerio.services.components.commontypes.BoundsType src) {
        // Maps by constant name. A null input gives INTERSECTION.
        return null == src ? BoundsType.INTERSECTION : (BoundsType) BoundsType.parse(BoundsType.class,
                src.name());
    }

    /**
     * The source name is lower-cased before the lookup because the target constants, such as exp1,
     * are lower case.
     */
    private static Exponent toExponent(com.torrerio.services.components.commontypes.Exponent exp) {
        return null == exp ? Exponent.exp1 : (Exponent) Exponent.parse(Exponent.class,
                exp.name().toLowerCase());
    }

    /**
     * Only the three listed modes map. A null mode gives SPHERICAL, and any other constant throws
     * IllegalStateException.
     */
    private static VariogramMode toVariogramMode(
            com.torrerio.services.components.commontypes.VariogramMode mode) {
        if (null == mode) {
            return VariogramMode.SPHERICAL;
        }
        VariogramMode result = null;
        switch (mode) {
            case SPHERICAL:
                result = VariogramMode.SPHERICAL;
                break;
            case EXPONENTIAL:
                result = VariogramMode.EXPONENTIAL;
                break;
            case GAUSSIAN:
                result = VariogramMode.GAUSSIAN;
                break;
            default:
                throw new IllegalStateException("Unknown enum");
        }
        return result;
    }

    private static com.torrerio.analyst.spatialanalyst.InterpolationIDWParameter toIDWParameter(
            InterpolationIDWParameter src) {
        com.torrerio.analyst.spatialanalyst.InterpolationIDWParameter result = new com.torrerio.analyst.spatialanalyst.InterpolationIDWParameter();
        copyBaseParameter(result, src);
        // The power must be strictly positive. Zero or a negative value throws after the base
        // fields have been copied, so the half-filled result is discarded.
        if (src.power <= 0) {
            throw new IllegalArgumentException("IllegalArgument power : " + src.power);
        }
        result.setPower(src.power);
        result.setSearchMode(toSearchMode(src.searchMode));
        return result;
    }
}
