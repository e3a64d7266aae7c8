/*
 * Converts coordinate pairs parsed from comma-separated request strings between coordinate
 * encodings chosen by an integer type. parseBounds and parseCenter parse the text and swap each
 * pair so the second value becomes x. They then route by coordType: 2 goes through gcj02ToWgs84, 3
 * through bd09ToWgs84, 4 through wgs84ToBd09, and any other value returns the parsed point
 * unchanged. The private helpers chain into each other: bd09ToWgs84 runs bd09ToGcj02 then
 * gcj02ToWgs84, and wgs84ToBd09 runs the banded polynomial of lonLatToMercator and
 * applyCoefficients, then bd09ToWgs84. The only shared state is the static constant tables.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 该类主要是对坐标进行转换的工具类
 */
public class TransformTool {
    /**
     * Multiplier applied to the centred x and y inside the sine and cosine perturbation terms of
     * bd09ToGcj02.
     */
    private static final double xPi = 52.35987755982988;
    //各区间分界值
    private static Double[] bandThresholds = {1289059486 / 100.0, 8362377.87, (double) 5591021, 3481989.83, 1678043.12, (double) 0};
    //各区间对应的转换系数
    private static Double[][] conversionCoefficients = {
            {1.410526172116255e-8, 0.00000898305509648872, -1.9939833816331, 200.9824383106796, -187.2403703815547, 91.6087516669843, -23.38765649603339, 2.57121317296198, -0.03801003308653,
                    17337981.2 / 1
            },
            {-7.435856389565537e-9, 0.000008983055097726239, -0.78625201886289, 96.32687599759846, -1.85204757529826, -59.36935905485877, 47.40033549296737, -16.50741931063887,
                    2.28786674699375, 10260144.86
            },
            {
                    -3.030883460898826e-8, 0.00000898305509983578, 0.30071316287616, 59.74293618442277, 7.357984074871, -25.38371002664745, 13.45380521110908, -3.29883767235584, 0.32710905363475,
                    6856817.37 / 1
            },
            {-1.981981304930552e-8, 0.000008983055099779535, 0.03278182852591, 40.31678527705744, 0.65659298677277, -4.44255534477492, 0.85341911805263,
                    0.12923347998204, -0.04625736007561, 4482777.06 / 1
            },
            {
                    3.09191371068437e-9, 0.000008983055096812155, 0.00006995724062, 23.10934304144901, -0.00023663490511, -0.6321817810242, -0.00663494467273, 0.03430082397953,
                    -0.00466043876332, 2555164.4 / 1
            },
            {2.890871144776878e-9, 0.000008983055095805407, -0.00000003068298, 7.47137025468032, -0.00000353937994, -0.02145144861037, -0.00001234426596,
                    0.00010322952773, -0.00000323890364, 826088.5 / 1
            }
    };

    /**
     * Needs at least four comma-separated numbers: fewer throws ArrayIndexOutOfBoundsException and
     * non-numeric text throws NumberFormatException. For example "30,120,31,121" gives corners
     * (120,30) and (121,31) before conversion. The corners are converted one at a time and passed
     * to Rectangle2D in parse order, with no min/max reordering.
     */
    public static Rectangle2D parseBounds(int coordType, String viewBounds) {
        //输入为逗号分隔的四个值，每个点先取第二个值作为x
        String[] bounds = StringUtils.split(viewBounds, ",");
        Point2D point2D1 = new Point2D(Double.valueOf(bounds[1]), Double.valueOf(bounds[0]));
        Point2D point2D2 = new Point2D(Double.valueOf(bounds[3]), Double.valueOf(bounds[2]));
        //按坐标类型进行坐标值的转换
        if (coordType == 2) {
            point2D1 = gcj02ToWgs84(point2D1);
            point2D2 = gcj02ToWgs84(point2D2);
        }
        if (coordType == 3) {
            point2D1 = bd09ToWgs84(point2D1);
            point2D2 = bd09ToWgs84(point2D2);
        }
        if (coordType == 4) {
            point2D1 = wgs84ToBd09(point2D1);
            point2D2 = wgs84ToBd09(point2D2);
        }
        return new Rectangle2D(point2D1, point2D2);

    }

    /**
     * Only the first two values are read, and any extra values are ignored; as in parseBounds the
     * point is built as (second, first), so "30,120" becomes (120,30).
     */
    public static Point2D parseCenter(int coordType, String viewCenter) {
        //按坐标类型进行坐标值的转换
        double x = Double.parseDouble(StringUtils.split(viewCenter, ",")[0]);
        double y = Double.parseDouble(StringUtils.split(viewCenter, ",")[1]);
        Point2D point2D = new Point2D(y, x);
        if (coordType == 2) {
            point2D = gcj02ToWgs84(point2D);
        }
        if (coordType == 3) {
            point2D = bd09ToWgs84(point2D);
        }
        if (coordType == 4) {
            point2D = wgs84ToBd09(point2D);
        }
        return point2D;
    }

    /**
     * 将bd09编码的坐标转换为wgs84坐标
     *
     * @param bd09Point2D bd09编码的百度地图坐标
     * @return wgs84编码的原始地图坐标
     */
    private static Point2D bd09ToWgs84(Point2D bd09Point2D) {
        // Works on a new Point2D built from the argument and removes the bd09 step before the
        // gcj02 one, because gcj02ToWgs84 takes its input in gcj02.
        return gcj02ToWgs84(bd09ToGcj02(new Point2D(bd09Point2D)));
    }

    /**
     * 先按区间系数转换坐标，再将所得的bd09坐标转换为wgs84坐标
     *
     * @param wgs84Bounds 待转换的坐标
     * @return wgs84坐标
     */
    private static Point2D wgs84ToBd09(Point2D wgs84Bounds) {
        // Output passes three steps in order: the band polynomial on absolute values, then
        // bd09ToGcj02, then gcj02ToWgs84.
        return bd09ToWgs84(lonLatToMercator(new Point2D(wgs84Bounds)));
    }

    /**
     * 将gcj02编码的坐标转换为wgs84坐标
     * @param gcj02Point2D gcj02编码的前端高德地图坐标
     * @return wgs84编码的原始地图坐标
     */
    private static Point2D gcj02ToWgs84(Point2D gcj02Point2D) {
        // y is passed as the latitude and x as the longitude; a point outside the box comes back
        // as a new, unchanged Point2D.
        if (isOutOfChina(gcj02Point2D.y, gcj02Point2D.x)) {
            return new Point2D(gcj02Point2D);
        } else {
            Point2D mgtOffsetPoint2D = calcOffset(gcj02Point2D.y, gcj02Point2D.x);
            // The offset is evaluated once, at the gcj02 point itself, and subtracted component by
            // component, with no iteration.
            return new Point2D(gcj02Point2D.x - mgtOffsetPoint2D.x, gcj02Point2D.y - mgtOffsetPoint2D.y);
        }
    }

    /**
     * 判断经纬度坐标点是否在中国境内，若不在返回true，并不对其进行"加密"处理
     *
     * @param x 纬度
     * @param y 经度
     * @return 如果经纬度不在中国境内，则返回true
     */
    private static boolean isOutOfChina(double x, double y) {
        // The longitude is tested first, so (lat 30, lon 70) returns true without checking
        // latitude.
        if (y < 72.004 || y > 137.8347) {
            return true;
        }
        return x < 0.8293 || x > 55.8271;
    }

    /**
     * 中国经纬度“加密算法”计算
     *
     * @param x 纬度
     * @param y 经度
     * @return 返回“加密”经纬度的相对偏移值
     */
    private static Point2D calcOffset(double x, double y) {
        // Semi-axis and squared eccentricity, as named, used in the denominators that scale the
        // raw offsets into degrees.
        double longitudinalSemiAxis = 6378245.0;
        double eccentricity2 = 0.00669342162296594323;

        // Both functions take inputs relative to (105, 35); transformLat feeds the y component and
        // transformLon the x component of the returned point.
        double longitudinalOffset = transformLat(y - 105.0, x - 35.0);
        double latitudinalOffset = transformLon(y - 105.0, x - 35.0);
        double logarithmicCoordinate = x / 180 * Math.PI;
        double magic = Math.sin(logarithmicCoordinate);
        // magic becomes 1 - e²·sin²(lat); its square root and magic·sqrt(magic) scale the two
        // denominators below.
        magic = 1 - eccentricity2 * magic * magic;
        double squareRoot = Math.sqrt(magic);
        // The y offset is divided by a(1-e²)/magic^1.5·π/180; the x offset on the next line is
        // divided by a/sqrt(magic)·cos(lat)·π/180.
        longitudinalOffset = (longitudinalOffset * 180.0) / ((longitudinalSemiAxis * (1 - eccentricity2)) / (magic * squareRoot) * Math.PI);
        latitudinalOffset = (latitudinalOffset * 180.0) / (longitudinalSemiAxis / squareRoot * Math.cos(x / 180 * Math.PI) * Math.PI);
        // Returned as (x offset, y offset) to match the componentwise subtraction in gcj02ToWgs84.
        return new Point2D(latitudinalOffset, longitudinalOffset);
    }

    /**
     * Polynomial plus sine terms in the shifted coordinates; Math.abs keeps the square root
     * defined for negative x.
     */
    private static double transformLat(double x, double y) {
        double result = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        result += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return result;
    }

    /**
     * Same structure as transformLat, but with its own weights, and its sine terms depend only on
     * x.
     */
    private static double transformLon(double x, double y) {
        double result = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        result += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        result += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        result += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return result;
    }

    /**
     * 将bd09编码的坐标转换为gcj02坐标
     * @param gcj02Point2D bd09坐标
     * @return gcj02坐标
     */
    private static Point2D bd09ToGcj02(Point2D gcj02Point2D) {
        // Removes a constant shift, converts to polar form with small xPi-driven perturbations on
        // the radius and the angle, then converts back to x and y.
        double gcj02CentralX = gcj02Point2D.x - 0.0065;
        double gcj02CentralY = gcj02Point2D.y - 0.0060;
        double z = Math.sqrt(gcj02CentralX * gcj02CentralX + gcj02CentralY * gcj02CentralY) - 0.00002 * Math.sin(gcj02CentralY * xPi);
        double theta = Math.atan2(gcj02CentralY, gcj02CentralX) - 0.000003 * Math.cos(gcj02CentralX * xPi);
        double bd09X = z * Math.cos(theta);
        double bd09Y = z * Math.sin(theta);

        return new Point2D(bd09X, bd09Y);
    }

    /**
     * 取坐标绝对值，并按纵坐标所在区间的系数对其进行转换
     *
     * @param lonlat 待转换的坐标值
     * @return 转换后的坐标，纵坐标不在任何区间内时为坐标的绝对值
     */
    private static Point2D lonLatToMercator(Point2D lonlat) {
        // Bands are checked from the largest threshold down, and the first one the absolute y
        // meets wins. For example y = 4,000,000 is below 12890594.86, 8362377.87 and 5591021 but
        // at least 3481989.83, so row 3 is used. The last threshold is 0, so only a NaN y leaves
        // coefficients null.
        Double[] coefficients = null;
        double lon = Math.abs(lonlat.x);
        double lat = Math.abs(lonlat.y);
        for (int i = 0; i < bandThresholds.length; i++) {
            if (lat >= bandThresholds[i]) {
                coefficients = conversionCoefficients[i];
                break;
            }
        }
        // p already holds absolute values, so the sign factors in applyCoefficients are 1 for
        // calls from here.
        Point2D p = new Point2D(lon, lat);
        if (coefficients != null) {
            p = applyCoefficients(p, coefficients);
        }
        return p;
    }

    /**
     * 根据转换系数计算坐标，横坐标为线性变换，纵坐标为多项式变换
     *
     * @param point     待转换的坐标
     * @param offset    区间对应的转换系数
     * @return 转换后的坐标，系数为空时返回原坐标
     */
    private static Point2D applyCoefficients(Point2D point, Double[] offset) {
        // A null or empty row returns the same point object.
        if (ArrayUtils.isEmpty(offset)) {
            return point;
        }
        // x is linear: row[0] + row[1]·|x|.
        Double x = offset[0] + offset[1] * Math.abs(point.x);
        // Index 9 of each ten-entry row divides |y| before the degree-6 polynomial whose
        // coefficients sit at indexes 2 to 8.
        Double temp = Math.abs(point.y) / offset[9];
        Double y = offset[2] + offset[3] * temp + offset[4] * temp * temp + offset[5] * temp * temp * temp + offset[6] * temp * temp * temp * temp + offset[7] * temp * temp * temp * temp * temp + offset[8] * temp * temp * temp * temp * temp * temp;
        // Signs come from the input point, so a negative input coordinate gives a negated result.
        Double x1 = x * (point.x < 0 ? -1 : 1);
        Double y1 = y * (point.y < 0 ? -1 : 1);
        return new Point2D(x1, y1);
    }

}
