/*
 * Helper functions that translate between ArcGIS-style REST network-analysis requests and the
 * TransportationAnalyst component. They find the analyst for the current request, parse stop lists
 * into Point2D arrays and build analysis parameters. They also map side and turn information to
 * ArcGIS maneuver names, and turn results back into ArcGIS point sets or compressed geometry
 * strings. Only the two instance methods use the ResourceBase given to the constructor; the rest
 * are static and keep no state. getNetworkDataName calls getTransportationAnalyst, so it fails the
 * same way when no analyst is registered.
 */
package com.torrerio.services.rest.util;

import com.torrerio.services.agsrest.commontypes.ArcGISPoint2D;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.agsrest.commontypes.PointSet;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.ArcGISSpatialReference;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.SideType;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.commontypes.TransportationAnalystResultSetting;
import com.torrerio.services.components.commontypes.TurnType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.util.CoordinateConversionTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.data.Reference;
import org.restlet.data.Status;

public class ArcGISNAUtil {
    /**
     * Resource for the current request: it supplies the RestContext searched for the analyst and
     * the request attributes read for the network name.
     */
    private ResourceBase resourceBase;

    public ArcGISNAUtil(ResourceBase resource) {
        resourceBase = resource;
    }

    /**
     * 返回TransportationAnalyst，若返回为null，方法抛出异常。
     *
     * @return TransportationAnalyst，若返回为null，方法抛出异常。
     */
    public final TransportationAnalyst getTransportationAnalyst() {
        TransportationAnalyst ta = null;
        String key = "TransportationAnalystComponent";
        RestContext context = resourceBase.getRestContext();
        // The dedicated context key is checked first. The components list is scanned only when
        // that entry is missing or of another type, and the first TransportationAnalyst in list
        // order wins.
        Object obj = context.get(key);
        if (obj instanceof TransportationAnalyst) {
            ta = (TransportationAnalyst) obj;
        } else {
            List componentsList = (List) context.get("components");
            if (componentsList != null) {
                for (Object object : componentsList) {
                    if (object instanceof TransportationAnalyst) {
                        ta = (TransportationAnalyst) object;
                        break;
                    }
                }
            }
        }
        // This method never returns null: a missing analyst becomes an HTTP 500 response carrying
        // the message key.
        if (ta == null) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, "TransportationAnalystRESTUtil.TransportationAnalyst.argument.null");
        }
        return ta;
    }

    /**
     * 获得NA路网数据名称。
     *
     * @return NA路网数据名称，若网络数据不存在则返回null。
     */
    public final String getNetworkDataName() {
        // The path attribute is URL-decoded before comparison, so an encoded name containing %20
        // matches a stored name with a space.
        String networkDataName = Reference.decode((String) resourceBase.getRequest().getAttributes().get("networkDataName"));
        String[] networkDatasetNames = getTransportationAnalyst().getNetworkDataNames();
        // Exact, case-sensitive membership test against the analyst's dataset names; any other
        // value, including a name that differs only in case, yields null.
        if (ArrayUtils.contains(networkDatasetNames, networkDataName)) {
            return networkDataName;
        }
        return null;
    }

    /** 格式化POI序列，输出为Point2D数组. */
    public static Point2D[] getPoints(String stops) {
        // Null or blank input gives an empty array rather than null, so callers can iterate
        // without checks.
        if (StringUtils.isBlank(stops)) {
            return new Point2D[0];
        }
        List<Point2D> points = new ArrayList<Point2D>();
        // Text wrapped in braces is read as a JSON feature set. Features whose geometry is not a
        // point are skipped, and a JSON parse failure also yields an empty array.
        if (stops.startsWith("{") && stops.endsWith("}")) {
            try {
                RequestFeature req = JsonConverter.parseJson(stops, RequestFeature.class);
                for (Feature feature : req.features) {
                    if (feature.geometry instanceof ArcGISPoint2D) {
                        ArcGISPoint2D geo = (ArcGISPoint2D) feature.geometry;
                        points.add(new Point2D(geo.x, geo.y));
                    }
                }
                return points.toArray(new Point2D[points.size()]);
            } catch (JSONException e) {
                return new Point2D[0];
            }
        }
        // Otherwise the text is a list of x,y pairs separated by semicolons, e.g. "1.5,2;3,4"
        // gives (1.5,2) and (3,4). Each pair needs at least two numeric parts, and anything after
        // the second comma is ignored.
        String[] tempStops = stops.split(";");
        for (String tempStop : tempStops) {
            String[] tempSubStop = tempStop.split(",");
            Point2D point = new Point2D(Double.valueOf(tempSubStop[0]), Double.valueOf(tempSubStop[1]));
            points.add(point);
        }
        return points.toArray(new Point2D[points.size()]);
    }

    /** 根据站点、路口方位和转向类型获取ArcGIS的行驶操作类型。 */
    public static String getManeuverType(boolean isWayPoint, SideType sideType, TurnType turnType) {
        // Checks run in a fixed priority. A way point always wins, then any side type beats the
        // turn type, so sideType LEFT with turnType RIGHT gives the fork-left maneuver. When
        // neither matches, the unknown type is returned.
        if (isWayPoint) {
            return "esriDMTStop";
        } else if (SideType.LEFT.equals(sideType)) {
            return "esriDMTForkLeft";
        } else if (SideType.MIDDLE.equals(sideType)) {
            return "esriDMTForkCenter";
        } else if (SideType.RIGHT.equals(sideType)) {
            return "esriDMTForkRight";
        } else if (TurnType.AHEAD.equals(turnType)) {
            return "esriDMTStraight";
        } else if (TurnType.BACK.equals(turnType)) {
            return "esriDMTUTurn";
        } else if (TurnType.LEFT.equals(turnType)) {
            return "esriDMTTurnLeft";
        } else if (TurnType.RIGHT.equals(turnType)) {
            return "esriDMTTurnRight";
        }
        return "esriDMTUnknown";
    }

    /** 判断是否由事件到设施点。 */
    public static boolean isFromEvent(String travelDirection) {
        // The match ignores case; null or any other direction returns false.
        if ("esriNATravelDirectionToFacility".equalsIgnoreCase(travelDirection)) {
            return true;
        }
        return false;
    }

    /**
     * 构造TransportationAnalystParameter对象，默认设置resultSetting返回路线几何及出行引导信息。
     *
     * @param check      障碍点集合。
     * @param weightName 阻抗字段名称。
     * @return 路径分析参数对象。
     */
    public static TransportationAnalystParameter getTAParameter(Point2D[] check, String weightName) {
        // Both result flags default to true, so routes and path guides are returned.
        return getTAParameter(check, weightName, true, true);
    }

    /**
     * 构造TransportationAnalystParameter对象。
     *
     * @param check             障碍点集合。
     * @param weightName        阻抗字段名称。
     * @param returnPathGuides  是否返回出行引导
     * @param returnRoutes      是否返回路线几何信息
     * @return 路径分析参数对象。
     */
    public static TransportationAnalystParameter getTAParameter(Point2D[] check, String weightName, boolean returnPathGuides, boolean returnRoutes) {
        TransportationAnalystParameter transportationAnalystParameter = new TransportationAnalystParameter();
        // The barrier array is shallow-copied, so later changes to the caller's array do not alter
        // the parameter; check must be non-null for the clone call.
        transportationAnalystParameter.barrierPoints = check.clone();
        transportationAnalystParameter.weightFieldName = weightName;
        TransportationAnalystResultSetting resultSetting = new TransportationAnalystResultSetting();
        resultSetting.returnPathGuides = returnPathGuides;
        resultSetting.returnRoutes = returnRoutes;
        transportationAnalystParameter.resultSetting = resultSetting;
        return transportationAnalystParameter;
    }

    /** 用于把Point2D对象数组转换成ArcGIS格式中的PointSet对象数据结构，目标坐标系与源坐标系不同时进行坐标转换。 */
    public static PointSet toPointSet(Point2D[] sourcePoints, PrjCoordSys sourcePrjCoordSys, PrjCoordSys resultPrjCoordSys) {
        PointSet dest = new PointSet();
        // Conversion is needed only when a target system is given and differs from the source.
        // With a null or equal target, sourcePrjCoordSys must be non-null, since its EPSG code is
        // read.
        boolean needConvertion = resultPrjCoordSys != null && !resultPrjCoordSys.equals(sourcePrjCoordSys);
        ArcGISSpatialReference arcGISSpatialReference = new ArcGISSpatialReference(needConvertion ? resultPrjCoordSys.epsgCode : sourcePrjCoordSys.epsgCode);
        dest.spatialReference = arcGISSpatialReference;
        // Features are created one per input point, in the same order. An empty input still yields
        // a point set with its spatial reference and an empty feature array.
        Feature[] pointSetFeatures = new Feature[sourcePoints.length];
        for (int i = 0; i < sourcePoints.length; i++) {
            Feature feature = new Feature();
            Geometry tempGeometry = Geometry.fromPoint2D(sourcePoints[i]);
            if (needConvertion) {
                tempGeometry = CoordinateConversionTool.convert(tempGeometry, sourcePrjCoordSys, resultPrjCoordSys);
            }
            feature.geometry = ArcGISCommontypesConversion.getArcGISGeometry(tempGeometry);
            // Each feature gets a fresh empty attribute map rather than null.
            feature.attributes = new HashMap<>();
            pointSetFeatures[i] = feature;
        }
        dest.features = pointSetFeatures;
        return dest;
    }

    /**
     * 把Geometry编码成base32的压缩几何字符串
     */
    public static String convertToCompressedGeometry(Geometry geometry) {
        // Delegates to the private encoder; a null geometry, or one without points, encodes as an
        // empty string.
        return CGEecoder.encode(geometry);
    }

    /**
     * 传入的Json格式请求对象.
     */
    public static class RequestFeature {
        public String type = "features";
        public boolean hasZ = false;
        public Feature[] features;
    }

    /**
     * 用来编码CompressedGeometry,为ArcGIS rest尽可能提供兼容性
     */
    private static class CGEecoder {
        /**
         * The output is a '+' and the base-32 scale, then for each point the base-32 change in x
         * and then in y from the previous scaled values. Each number starts with its own sign, so
         * no separator is needed.
         */
        private static String encode(Geometry geometry) {
            if (geometry == null || ArrayUtils.isEmpty(geometry.points)) {
                return "";
            }
            int precision = computePrecisionScale(geometry.points);
            int i = 0, lastX = 0, lastY = 0;
            StringBuilder sb = new StringBuilder();
            sb.append("+");
            sb.append(Integer.toString(precision, 32));
            for (Point2D point : geometry.points) {
                // Each change is taken against the running sum of earlier truncated changes, so
                // truncation error does not pile up. For points (1.5, 2.25) and (1.6, 2.25) at
                // scale 10^7, the x changes are 15000000 then 1000000 and the y changes 22500000
                // then 0.
                i = (int) (point.x * precision - lastX);
                String temp = Integer.toString(i, 32);

                // Integer.toString adds a sign only to negatives, so '+' is added to non-negative
                // values and every number begins with a sign.
                if (!temp.startsWith("-")) {
                    temp = "+" + temp;
                }
                sb.append(temp);
                lastX += i;

                i = (int) (point.y * precision - lastY);
                temp = Integer.toString(i, 32);

                if (!temp.startsWith("-")) {
                    temp = "+" + temp;
                }
                sb.append(temp);
                lastY += i;
            }
            return sb.toString();
        }

        /**
         * 若有坐标值的绝对值大于180（非经纬度坐标），精度设置为100（精确到小数点后2位），否则为10^7（精确到小数点后7位）
         */
        private static int computePrecisionScale(Point2D[] points) {
            List<Double> list = new ArrayList<Double>();
            for (Point2D point : points) {
                list.add(point.x);
                list.add(point.y);
            }
            boolean is180Latlon = false;
            for (double temp : list) {
                // The cast truncates toward zero before the test, so 180.9 still counts as
                // geographic while 181 switches the scale to 100.
                if (Math.abs((int) temp) > 180) {
                    is180Latlon = true;
                    break;
                }
            }
            // At scale 10^7 every coordinate is below 181 in magnitude, so scaled values stay
            // under about 1.81e9 and fit in an int.
            return (int) (is180Latlon ? 100 : Math.pow(10, 7));
        }
    }
}
