package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import java.util.ArrayList;
import java.util.List;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSysType;

/**
 * 互联网地图坐标系（GCJ-02、BD-09 及其墨卡托平面，PrjCoordSysType 的 9101xx 编码）与 WGS 84
 * （EPSG 4326、3857）之间的坐标转换。中国境外的点不做偏移。
 */
public class CloudTransformationUtil {

    private static final double OFFSET_SEMI_AXIS = 6378245.0;
    private static final double OFFSET_ECCENTRICITY2 = 0.00669342162296594323;
    /**
     * The WGS 84 semi-major axis, used as the sphere radius of web mercator.
     */
    private static final double MERCATOR_RADIUS = 6378137.0;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * 坐标所在的系统：大地基准（0 为 WGS 84，1 为 GCJ-02，2 为 BD-09）以及是否为墨卡托平面坐标。
     */
    private enum CoordSystem {
        /**
         * The datum values drive the steps in convert. This order is also the order of
         * getSupportedDymicPrjCoordsyses.
         */
        WGS84(4326, 0, false), WEBMERCATOR(3857, 0, true), GCJ02(910101, 1, false), BD09(910102, 2, false),
        GCJ02MERCATOR(910111, 1, true), BD09MERCATOR(910112, 2, true);

        private final int epsgCode;
        private final int datum;
        private final boolean mercator;

        private CoordSystem(int epsgCode, int datum, boolean mercator) {
            this.epsgCode = epsgCode;
            this.datum = datum;
            this.mercator = mercator;
        }

        private static CoordSystem fromCode(int epsgCode) {
            for (CoordSystem system : values()) {
                if (system.epsgCode == epsgCode) {
                    return system;
                }
            }
            // Codes not listed here give null, which the callers read as unsupported.
            return null;
        }
    }

    /**
     * 一次转换：从源坐标系到目标坐标系。NOCONVERT 不改变坐标。
     */
    public static final class ConvertType {
        /**
         * A null source is what tells convert to return an unchanged copy.
         */
        public static final ConvertType NOCONVERT = new ConvertType(null, null);

        private final CoordSystem source;
        private final CoordSystem target;

        private ConvertType(CoordSystem source, CoordSystem target) {
            this.source = source;
            this.target = target;
        }
    }

    /**
     * 由源、目标 EPSG 编码得到转换类型；编码相同或有一方不是本类支持的坐标系时为 NOCONVERT。
     */
    public static ConvertType parseConvertTypeFromCode(int sourceEPSGCode, int targetEPSGCode) {
        CoordSystem source = CoordSystem.fromCode(sourceEPSGCode);
        CoordSystem target = CoordSystem.fromCode(targetEPSGCode);
        // 4326 to 3857 is a real conversion. Both have datum 0, so convert only projects.
        if (source == null || target == null || source == target) {
            return ConvertType.NOCONVERT;
        }
        return new ConvertType(source, target);
    }

    /**
     * 是否为 GCJ-02 或 BD-09（经纬度或墨卡托）这类自定义的数据坐标系类型。
     */
    public static boolean isCustomDataPrjCoordSysType(PrjCoordSysType type) {
        if (type == null) {
            return false;
        }
        CoordSystem system = CoordSystem.fromCode(type.value());
        return system != null && system.datum != 0;
    }

    /**
     * 本类能相互转换的坐标系（4326、3857 及 9101xx），各以其 EPSG 编码给出。
     */
    public static List<PrjCoordSys> getSupportedDymicPrjCoordsyses() {
        List<PrjCoordSys> result = new ArrayList<PrjCoordSys>();
        for (CoordSystem system : CoordSystem.values()) {
            PrjCoordSys prjCoordSys = new PrjCoordSys();
            prjCoordSys.epsgCode = system.epsgCode;
            result.add(prjCoordSys);
        }
        return result;
    }

    /**
     * 是否为本类能转换的 EPSG 编码（4326、3857 及 9101xx）。
     */
    public static boolean isCustomEpsgCode(int epsgCode) {
        return CoordSystem.fromCode(epsgCode) != null;
    }

    public static Point2D convert(Point2D point, ConvertType type) {
        // The result is always a new Point2D, or null for a null point, so callers may change it
        // without touching the input.
        if (point == null || type == null || type.source == null) {
            return point == null ? null : new Point2D(point);
        }
        double[] lonLat = type.source.mercator ? mercatorToLonLat(point.x, point.y) : new double[] {point.x, point.y };
        int datum = type.source.datum;
        // BD-09 和 WGS 84 之间经 GCJ-02 转换。
        if (datum == 2) {
            lonLat = bd09ToGcj02(lonLat);
            datum = 1;
        }
        // After this step the point is in the target datum, or in GCJ-02 when the target is BD-09.
        if (datum == 0 && type.target.datum != 0) {
            lonLat = wgs84ToGcj02(lonLat);
            datum = 1;
        } else if (datum == 1 && type.target.datum == 0) {
            lonLat = gcj02ToWgs84(lonLat);
        }
        // BD09 to BD09MERCATOR still goes BD-09 to GCJ-02 and back. The round trip can shift the
        // point slightly.
        if (type.target.datum == 2) {
            lonLat = gcj02ToBd09(lonLat);
        }
        if (type.target.mercator) {
            lonLat = lonLatToMercator(lonLat[0], lonLat[1]);
        }
        return new Point2D(lonLat[0], lonLat[1]);
    }

    /**
     * A rectangle in degrees, not the border. Points outside it get no offset in either direction.
     */
    private static boolean isOutOfChina(double lon, double lat) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] wgs84ToGcj02(double[] lonLat) {
        double lon = lonLat[0];
        double lat = lonLat[1];
        if (isOutOfChina(lon, lat)) {
            return lonLat;
        }
        // The offset polynomials are taken relative to longitude 105, latitude 35.
        double x = lon - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        dLat += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLat += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLat += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        dLon += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        dLon += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        dLon += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - OFFSET_ECCENTRICITY2 * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Turns the offsets into degrees using the meridian and prime-vertical radii of curvature
        // at this latitude.
        dLat = (dLat * 180.0) / ((OFFSET_SEMI_AXIS * (1 - OFFSET_ECCENTRICITY2)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (OFFSET_SEMI_AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] {lon + dLon, lat + dLat };
    }

    /**
     * 偏移没有解析逆，按正向偏移逐次逼近。
     */
    private static double[] gcj02ToWgs84(double[] lonLat) {
        double[] wgs = lonLat.clone();
        // A fixed five rounds, with no convergence test. Each round moves the guess by the
        // remaining forward error. Outside the box the forward step changes nothing, so the input
        // comes back unchanged.
        for (int i = 0; i < 5; i++) {
            double[] gcj = wgs84ToGcj02(wgs);
            wgs[0] += lonLat[0] - gcj[0];
            wgs[1] += lonLat[1] - gcj[1];
        }
        return wgs;
    }

    private static double[] gcj02ToBd09(double[] lonLat) {
        double x = lonLat[0];
        double y = lonLat[1];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return new double[] {z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006 };
    }

    private static double[] bd09ToGcj02(double[] lonLat) {
        // Undoes gcj02ToBd09 in reverse order: the shift is removed first, then the radius and
        // angle.
        double x = lonLat[0] - 0.0065;
        double y = lonLat[1] - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[] {z * Math.cos(theta), z * Math.sin(theta) };
    }

    private static double[] lonLatToMercator(double lon, double lat) {
        // Longitude 180 gives x = π × 6378137, about 20037508.34 metres.
        double x = lon * Math.PI / 180.0 * MERCATOR_RADIUS;
        double y = Math.log(Math.tan(Math.PI / 4 + lat * Math.PI / 360.0)) * MERCATOR_RADIUS;
        return new double[] {x, y };
    }

    private static double[] mercatorToLonLat(double x, double y) {
        double lon = x / MERCATOR_RADIUS * 180.0 / Math.PI;
        double lat = (2 * Math.atan(Math.exp(y / MERCATOR_RADIUS)) - Math.PI / 2) * 180.0 / Math.PI;
        return new double[] {lon, lat };
    }
}
