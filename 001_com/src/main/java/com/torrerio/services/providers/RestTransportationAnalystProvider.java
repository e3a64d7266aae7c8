/*
 * Turns network-analysis calls into HTTP requests against a REST service and turns the JSON
 * replies into result objects. Every analysis URL starts from buildNetworkAnalystUrl, which joins
 * the configured root, the networkanalyst segment and the name returned by getNetworkDataName, so
 * each analysis call first asks the service for its network list. Query values are written as JSON
 * by toQueryValue, and replies are either parsed with org.json and the inherited jsonDecoder or
 * decoded by executeRequest into a typed result. RestRequestException goes to handleExeption and
 * JSONException is wrapped in ServiceRuntimeException. configure must run, through a constructor
 * or setProviderContext, before any request, and the metadata getters fill three cached fields
 * lazily from one request.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.BurstAnalyseResult;
import com.torrerio.services.components.commontypes.ClosestFacilityPath;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.FacilityAnalyst2DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.components.commontypes.LocationAnalystParameter;
import com.torrerio.services.components.commontypes.LocationAnalystResult;
import com.torrerio.services.components.commontypes.MTSPPath;
import com.torrerio.services.components.commontypes.MTSPPaths;
import com.torrerio.services.components.commontypes.Path;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ServiceAreaResult;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.TSPPath;
import com.torrerio.services.components.commontypes.TSPPaths;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RestProviderSetting;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.components.spi.TransportationAnalystProvider;
import com.torrerio.services.providers.http.Request;
import com.torrerio.services.providers.http.StringRepresentation;
import com.torrerio.services.providers.resource.RTAPResource;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.restlet.data.Method;

/**
 * RestTransportationAnalystProvider 类将一个支持 rest 通信协议的网络分析服务提供接口呈现给开发者。
 * <p>
 * <p>
 * 该类提供了三种主要功能：<br/>
 * 1) 路径分析，包括：<br/>
 * <ul>
 * <li>计算站点之间的权重矩阵 <code>computeWeightMatrix()</code></li>
 * <li>查找最近的站点 <code>findClosestFacility()</code></li>
 * <li>快速配送站点分析 <code>findLocation()</code></li>
 * <li>多站点间路径查找<code>findMTSPPath()</code></li>
 * <li>指定站点间最短路径分析<code>findPath()</code></li>
 * <li>服务区分析<code>findServiceArea()</code></li>
 * <li>旅行推销员问题（TSP）<code>findTSPPath()</code></li>
 * </ul>
 * 2) 网络数据元信息查询，包括：<br/>
 * <ul>
 * <li>网络数据集名称 <code>getNetworkDataName()</code></li>
 * <li>网络数据集对应的参考系<code>getPrjCoordSys()</code></li>
 * <li>网络数据集的权重字段集合 <code>getWeightNames()</code></li>
 * <li>网络数据集的转向权重字段集合 <code>getTurnWeightNames()</code></li>
 * </ul>
 * 3) 模型更新，包括:<br/>
 * <ul>
 * <li>添加或更新边的权重 <code>updateEdgeWeight()</code></li>
 * <li>添加或更新转弯权重 <code>updateTurnNodeWeight()</code></li>
 * <li>动态障碍分析的重载网络模型 <code>reloadModel()</code></li>
 * </ul>
 */
public class RestTransportationAnalystProvider extends RestProviderBase implements ProviderContextAware,
        TransportationAnalystProvider {
    /**
     * Path segments appended to the service root; networkAnalystPath sits right after the root and
     * the others after the network name, as in R/networkanalyst/N/closestfacility.json for root R
     * and network name N.
     */
    private static final String networkAnalystPath = "networkanalyst";

    private static final String closestFacilityPath = "closestfacility";

    private static final String edgeWeightPath = "edgeweight";

    private static final String locationPath = "location";

    private static final String modelPath = "model";

    private static final String pathSegment = "path";

    private static final String serviceAreaPath = "servicearea";

    private static final String tspPathSegment = "tsppath";

    private static final String turnNodeWeightPath = "turnnodeweight";

    private static final String weightMatrixPath = "weightmatrix";

    private static final String mtspPathSegment = "mtsppath";

    /**
     * JSON key that holds the array of paths in the replies read by loadPaths and both
     * findMTSPPath versions.
     */
    private static final String pathListKey = "pathList";

    /**
     * Puts a slash only before the segment: base B, segment location and suffix .json give
     * B/location.json.
     */
    private static final String urlFormat = "%s/%s%s";

    private static final String upstreamCriticalFacilitiesPath = "upstreamcirticalfaclilities";

    private static final String downstreamCriticalFacilitiesPath = "downstreamcirticalfaclilities";

    /**
     * Burst analysis uses one segment for both its node and edge variant; the query key nodeID or
     * edgeID tells them apart.
     */
    private static final String burstAnalysePath = "burstanalyse";

    private static final String connectedEdgesAnalysePath = "connectedEdgesAnalyse";

    private static final String traceDownAnalysePath = "traceDownAnalyse";

    private static final String traceUpAnalysePath = "traceUpAnalyse";

    /**
     * Supplies the localized messages for the RTAPResource keys used when the root URL is blank,
     * the service lists no network, or a name or reload reply cannot be parsed.
     */
    private static final ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.RTAPResource");

    /**
     * Set only by configure and handed to the base class through getRestProviderSetting.
     */
    private RestTransportationAnalystProviderSetting providerSetting = null;

    /**
     * Root URL after rectifyRestServiceRootURL; every request URL is built from it, so it stays
     * null until configure has run.
     */
    private String serviceRootUrl = null;
    /**
     * Filled together with weightNames and prjCoordSys by loadNetworkMetadata; null means not
     * loaded yet, and once set each value is kept for the life of the instance.
     */
    private String[] turnWeightNames = null;
    private String[] weightNames = null;
    private PrjCoordSys prjCoordSys = null;

    /**
     * Leaves the provider unconfigured; setProviderContext has to be called before any request,
     * because serviceRootUrl is still null.
     */
    public RestTransportationAnalystProvider() {
    }

    /**
     * Configures at once, so a blank root URL in the setting makes the constructor throw
     * ServiceRuntimeException.
     */
    public RestTransportationAnalystProvider(RestTransportationAnalystProviderSetting setting) {
        configure(setting);
    }

    @Override
    public void setProviderContext(ProviderContext context) {
        // Takes this provider's setting type from the context config and runs the same configure
        // step as the second constructor.
        configure(context
                .getConfig(RestTransportationAnalystProviderSetting.class));
    }

    /**
     * 为指定的一系列网络数据集节点计算权重矩阵。
     * <p>
     * 权重矩阵的大小由指定节点的个数决定。
     * </p>
     *
     * @param nodeIDs   以数组的形式输入需用于计算权重矩阵节点的 ID 集合。
     * @param parameter TransportationAnalystParameter 对象，用于设置进行空间分析的相关参数。
     * @return 计算得到的权重矩阵。如果请求出现错误，则返回长度为 0 的数组。
     */
    public double[][] computeWeightMatrix(int[] nodeIDs, TransportationAnalystParameter parameter) {
        // Null points make requestWeightMatrix send the IDs as the nodes value.
        return requestWeightMatrix(nodeIDs, null, parameter);
    }

    /**
     * 为指定的一系列网络数据集节点计算权重矩阵。
     * <p>
     * 权重矩阵的大小由指定节点的个数决定。
     * </p>
     *
     * @param points    以数组的形式输入需用于计算权重矩阵节点的空间坐标集合。
     * @param parameter TransportationAnalystParameter 对象，用于设置进行空间分析的相关参数。
     * @return 计算得到的权重矩阵。如果请求出现错误，则返回长度为 0 的数组。
     */
    public double[][] computeWeightMatrix(Point2D[] points, TransportationAnalystParameter parameter) {
        // Null IDs make requestWeightMatrix send the points as the nodes value.
        return requestWeightMatrix(null, points, parameter);
    }

    /**
     * 寻找事件点最近、或在一定权值下可到达的设施点。 该类方法只提供引用站点 ID 的版本。
     *
     * @param facilityIDs         设施点 ID 集合。
     * @param eventID             事件点，必须是一个有效网络数据集节点的 ID。
     * @param expectFacilityCount 期望的设施点个数。
     * @param fromEvent           是否是从事件点到设施，或者由设施点到事件点。
     * @param maxWeight           最大权值。
     * @param parameter           空间分析参数，用于设置空间分析的一般参数。
     * @return ClosestFacilityPaths 实例，包含计算寻找的 ClosestFacilityPath 集合；<br>
     * 如果返回结果中没有设施点路径列表，该集合的长度为 0 。
     */
    @SuppressWarnings("unchecked")
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] facilityIDs, int eventID,
                                                             int expectFacilityCount, boolean fromEvent, double maxWeight,
                                                             TransportationAnalystParameter parameter) {
        String url = String.format(urlFormat, buildNetworkAnalystUrl(), closestFacilityPath, ".json");
        // maxWeight uses %f, which gives six decimals. 10.5 becomes "10.500000", and Locale.ROOT
        // keeps a dot as the decimal separator.
        String urlParam = String.format(Locale.ROOT, "?event=%d&facilities=%s&expectFacilityCount=%s&fromEvent=%s&maxWeight=%f&parameter=%s", eventID, toQueryValue(facilityIDs), expectFacilityCount, String.valueOf(fromEvent), maxWeight, toQueryValue(parameter));
        // Raw type, so the same code serves both generic results; an empty collection is returned
        // when the reply has no list.
        ClosestFacilityPaths paths = new ClosestFacilityPaths();
        try {
            // The reply is read as text and parsed here, because each list item has to be split
            // into path data and facility data by toClosestFacilityPath.
            String strResult = executeRequestForText(new Request(Method.GET, url + urlParam), true);
            JSONObject jsonObject = new JSONObject(strResult);
            String key = "facilityPathList";
            // An absent key and a JSON null both count as no result and give an empty collection
            // rather than an error.
            if (!(jsonObject.has(key) && !jsonObject.isNull(key))) {
                return paths;
            }
            JSONArray facilityPathList = jsonObject.getJSONArray(key);
            for (int i = 0; i < facilityPathList.length(); i++) {
                // Integer.class makes the facility be read as an int ID; a null result is skipped.
                ClosestFacilityPath path = toClosestFacilityPath(facilityPathList.getJSONObject(i), Integer.class);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (RestRequestException e) {
            // The request is the only call here that throws RestRequestException and it runs
            // before any item is added, so if handleExeption returns, the empty collection is
            // returned.
            handleExeption(e);
        } catch (JSONException e) {
            // Malformed JSON is not handed to handleExeption; it surfaces as
            // ServiceRuntimeException wrapping the parse error.
            throw new ServiceRuntimeException(e);
        }
        return paths;
    }

    /**
     * 寻找事件点最近、或在一定权值下可到达的设施点。
     * <p>
     * 该类方法只提供引用地理坐标的版本。
     * </p>
     *
     * @param facilityPoints      设施点坐标集合。
     * @param eventPoint          事件点坐标。
     * @param expectFacilityCount 期望的设施点个数。
     * @param fromEvent           是否是从事件点到设施，或者由设施点到事件点。
     * @param maxWeight           最大权值。
     * @param parameter           空间分析参数，用于设置空间分析的一般参数。
     * @return ClosestFacilityPaths 实例，包含计算寻找的 ClosestFacilityPath 集合；<br>
     * 如果返回结果中没有设施点路径列表，该集合的长度为 0。
     */
    @SuppressWarnings("unchecked")
    public ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] facilityPoints, Point2D eventPoint,
                                                             int expectFacilityCount, boolean fromEvent, double maxWeight,
                                                             TransportationAnalystParameter parameter) {
        // Same endpoint as the ID version; only the event and facilities values differ, both
        // written as JSON through toQueryValue.
        String url = String.format(urlFormat, buildNetworkAnalystUrl(), closestFacilityPath, ".json");
        // Locale.ROOT and %f treat maxWeight as in the ID version, so 3.25 is sent as 3.250000.
        String urlParam = String.format(Locale.ROOT, "?event=%s&facilities=%s&expectFacilityCount=%s&fromEvent=%s&maxWeight=%f&parameter=%s", toQueryValue(eventPoint), toQueryValue(facilityPoints), expectFacilityCount, String.valueOf(fromEvent), maxWeight, toQueryValue(parameter));

        ClosestFacilityPaths paths = new ClosestFacilityPaths();
        try {
            String strResult = executeRequestForText(new Request(Method.GET, url + urlParam), true);
            JSONObject jsonObject = new JSONObject(strResult);
            String key = "facilityPathList";
            if (!(jsonObject.has(key) && !jsonObject.isNull(key))) {
                return paths;
            }
            JSONArray facilityPathList = jsonObject.getJSONArray(key);

            for (int i = 0; i < facilityPathList.length(); i++) {
                // Point2D.class makes toClosestFacilityPath decode the facility as a point and
                // also read facilityIndex.
                ClosestFacilityPath path = toClosestFacilityPath(facilityPathList.getJSONObject(i), Point2D.class);
                if (path != null) {
                    paths.add(path);
                }
            }
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
        return paths;
    }

    /**
     * 优化供给中心布局方案，以最低的交通成本满足各需求。
     *
     * @param parameter 求取供给中心选址的相关参数，包括供给中心、求取方向、期望的供给中心个数、权重字段等
     * @return LocationAnalystResult 交通供给中心最优布局计算结果返回的结果
     */
    public LocationAnalystResult findLocation(LocationAnalystParameter parameter) {
        // Only supplyCenters goes through toQueryValue; the other four fields are inserted in
        // their plain string forms, and the reply is decoded straight into LocationAnalystResult
        // by executeRequest.
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), locationPath, ".json"));
        sb.append(String.format("?supplyCenters=%s", toQueryValue(parameter.supplyCenters)));
        sb.append(String.format("&isFromCenter=%s", String.valueOf(parameter.isFromCenter)));
        sb.append(String.format("&expectedSupplyCenterCount=%d", parameter.expectedSupplyCenterCount));
        // String.format writes a null weightName or turnWeightField as the text null.
        sb.append(String.format("&weightName=%s", parameter.weightName));
        sb.append(String.format("&turnWeightField=%s", parameter.turnWeightField));
        Request request = new Request(Method.GET, sb.toString());
        LocationAnalystResult result = null;
        try {
            result = executeRequest(request, LocationAnalystResult.class, true);
        } catch (RestRequestException e) {
            // If handleExeption returns, result is still null and null is returned.
            handleExeption(e);
        }
        return result;
    }

    /**
     * 查找包括指定中心节点在内的所有站点的 MTSPPath 。<br>
     * 该类方法只提供引用站点 ID 的版本。
     *
     * @param nodeIDs           所有站点 ID 数组。
     * @param centerIDs         中心节点 ID 数组。
     * @param hasLeastTotalCost 若设为 true ，进行最小总耗费路径分析 ;若设为 false ，将进行最短最大路径分析。
     * @param parameter         指定的网络分析的进行参数对象。
     * @return MTSPPaths 实例，<code>MTSPPath</code> 的集合对象。 <br>
     * 如果返回结果中没有路径列表，将返回一个长度为 0 的 MTSPPaths 。
     */
    @SuppressWarnings("unchecked")
    public MTSPPaths<Integer> findMTSPPath(int[] nodeIDs, int[] centerIDs, boolean hasLeastTotalCost,
                                           TransportationAnalystParameter parameter) {
        // Centers come before nodes in the query; both arrays and the parameter are written as
        // JSON, and a null argument becomes an empty value.
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), mtspPathSegment, ".json"));
        sb.append(String.format("?centers=%s", toQueryValue(centerIDs)));
        sb.append(String.format("&nodes=%s", toQueryValue(nodeIDs)));
        sb.append(String.format("&hasLeastTotalCost=%s", String.valueOf(hasLeastTotalCost)));
        sb.append(String.format("&parameter=%s", toQueryValue(parameter)));
        Request request = new Request(Method.GET, sb.toString());
        MTSPPaths paths = null;
        try {
            String strResult = executeRequestForText(request, true);
            JSONObject jsonObject = new JSONObject(strResult);
            String key = pathListKey;
            // The collection is created only after the reply parsed, so a failed request handled
            // by handleExeption leaves paths null and null is returned, while a reply without
            // pathList gives an empty collection.
            paths = new MTSPPaths();
            if (!(jsonObject.has(key) && !jsonObject.isNull(key))) {
                return paths;
            }
            JSONArray pathList = jsonObject.getJSONArray("pathList");
            for (int i = 0; i < pathList.length(); i++) {
                JSONObject item = pathList.getJSONObject(i);
                // toMtspPath decodes center and nodesVisited as Integer; there is no null filter
                // here, since toMtspPath always returns a new object.
                paths.add(toMtspPath(item, Integer.class));
            }
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
        return paths;
    }

    /**
     * 查找包括指定中心点在内的所有站点的 MTSPPath。<br>
     * 该类方法只提供引用站点空间坐标的版本。
     *
     * @param points            所有站点的地理坐标集合。
     * @param centerPoints      中心点地理坐标点数组。
     * @param hasLeastTotalCost 若设为 true ，进行最小总耗费路径分析 ;若设为 false ，将进行最短最大路径分析。
     * @param parameter         指定的网络分析的进行参数对象。
     * @return MTSPPaths 实例，<code>MTSPPath</code> 的集合对象。
     */
    @SuppressWarnings("unchecked")
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] points, Point2D[] centerPoints, boolean hasLeastTotalCost,
                                           TransportationAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), mtspPathSegment, ".json"));
        // Same endpoint and query order as the ID version, with coordinates in place of IDs.
        sb.append(String.format("?centers=%s", toQueryValue(centerPoints)));
        sb.append(String.format("&nodes=%s", toQueryValue(points)));
        sb.append(String.format("&hasLeastTotalCost=%s", String.valueOf(hasLeastTotalCost)));
        sb.append(String.format("&parameter=%s", toQueryValue(parameter)));
        Request request = new Request(Method.GET, sb.toString());
        MTSPPaths paths = null;
        try {
            String strResult = executeRequestForText(request, true);
            JSONObject jsonObject = new JSONObject(strResult);
            String key = pathListKey;
            paths = new MTSPPaths();
            if (!(jsonObject.has(key) && !jsonObject.isNull(key))) {
                return paths;
            }
            JSONArray pathList = jsonObject.getJSONArray("pathList");
            for (int i = 0; i < pathList.length(); i++) {
                JSONObject item = pathList.getJSONObject(i);
                // Point2D.class makes center and each visited node decode as points.
                paths.add(toMtspPath(item, Point2D.class));
            }
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
        return paths;
    }

    /**
     * 根据给定的多个站点进行路径查询，返回路径分析结果。
     * <p>
     * 该类方法只提供引用站点 ID 的版本。
     * </p>
     *
     * @param nodeIDs           站点的 ID 集合。
     * @param hasLeastEdgeCount 若设置为 true ，以最小成本找到边数量最少的路线；若设置为 false ，会寻找最短路线。
     * @param parameter         其他指定的网络分析的进行参数对象。
     * @return 包含分析结果的 Paths 类对象。
     */
    public Paths findPath(int[] nodeIDs, boolean hasLeastEdgeCount, TransportationAnalystParameter parameter) {
        // Both findPath versions share this endpoint and hand the full URL to loadPaths, which
        // does the parsing and error handling.
        String url = String.format(urlFormat, buildNetworkAnalystUrl(), pathSegment, ".json");
        // No locale is passed here, but every value is a string from toQueryValue or
        // String.valueOf, so nothing depends on the default decimal separator.
        String urlParam = String.format("?nodes=%s&hasLeastEdgeCount=%s&parameter=%s", toQueryValue(nodeIDs), String.valueOf(hasLeastEdgeCount),
                toQueryValue(parameter));
        return loadPaths(url + urlParam);
    }

    /**
     * 根据给定的多个站点进行路径查询，返回路径分析结果。
     *
     * @param points            站点的空间坐标集合。
     * @param hasLeastEdgeCount 若设置为 true，以最小成本找到边数量最少的线路，若设置为 false，会寻找最短路线。
     * @param parameter         其他指定的网络分析的进行参数对象。
     * @return 包含分析结果的 Paths 类对象。
     */
    public Paths findPath(Point2D[] points, boolean hasLeastEdgeCount, TransportationAnalystParameter parameter) {
        String url = String.format(urlFormat, buildNetworkAnalystUrl(), pathSegment, ".json");
        String urlParam = String.format("?nodes=%s&hasLeastEdgeCount=%s&parameter=%s", toQueryValue(points), String.valueOf(hasLeastEdgeCount),
                toQueryValue(parameter));
        return loadPaths(url + urlParam);
    }

    /**
     * 根据网络数据集站点的 ID 集合进行服务区分析。
     *
     * @param centerIDs                 服务中心站点 ID 集合。
     * @param weights                   各服务中心的服务半径（权值）集合。
     * @param isFromCenter              是否从中心点开始分析。
     * @param isCenterMutuallyExclusive 是否中心点互斥。
     * @param parameter                 其他指定的网络分析的进行参数对象。
     * @return 服务区分析结果集合。
     */
    public ServiceAreaResults<Integer> findServiceArea(int[] centerIDs, double[] weights, boolean isFromCenter,
                                                       boolean isCenterMutuallyExclusive, TransportationAnalystParameter parameter) {
        // Null points make requestServiceArea send the IDs as centers; weights are passed through
        // unchanged.
        return requestServiceArea(centerIDs, null, weights, isFromCenter, isCenterMutuallyExclusive, parameter);
    }

    /**
     * 根据网络数据集站点的点集合进行服务区分析。
     *
     * @param centerPoints              服务中心站点坐标集合。
     * @param weights                   各服务中心的服务半径（权值）集合。
     * @param isFromCenter              是否从中心点开始分析。
     * @param isCenterMutuallyExclusive 是否中心点互斥。
     * @param parameter                 其他指定的网络分析的进行参数对象。
     * @return 服务区分析结果集合。
     */
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] centerPoints, double[] weights, boolean isFromCenter,
                                                       boolean isCenterMutuallyExclusive, TransportationAnalystParameter parameter) {
        // Null IDs make requestServiceArea send the points as centers.
        return requestServiceArea(null, centerPoints, weights, isFromCenter, isCenterMutuallyExclusive, parameter);
    }

    /**
     * 根据给定的站点 ID 遍寻所有站点，返回旅行商（TSP）路径。
     * <p>
     * 该类方法只提供引用站点 ID 的版本。</p>
     *
     * @param nodeIDsToVisit  所给定的站点 ID 集合。
     * @param endNodeAssigned 是否指定终止节点。
     * @param parameter       分析参数对象，包括权重字段、转向权重字段等信息。
     * @return TSPPaths 实例，包含旅行商分析路径；如果返回结果中没有路径列表，则返回长度为 0 的集合。
     */
    public TSPPaths findTSPPath(int[] nodeIDsToVisit, boolean endNodeAssigned, TransportationAnalystParameter parameter) {
        // Null points make requestTspPaths send the IDs as nodes.
        return requestTspPaths(nodeIDsToVisit, null, endNodeAssigned, parameter);
    }

    /**
     * 根据给定的站点坐标遍寻所有站点，返回旅行商（TSP）路径。</br>
     * &nbsp;&nbsp;&nbsp;&nbsp;该类方法只提供引用站点空间坐标的版本。<br/>
     *
     * @param pointsToVisit   所给定的站点坐标集合。
     * @param endNodeAssigned 是否指定终止节点。
     * @param parameter       分析参数对象。
     * @return TSPPaths 实例，包含旅行商分析路径；如果返回结果中没有路径列表，则返回长度为 0 的集合。
     */
    public TSPPaths findTSPPath(Point2D[] pointsToVisit, boolean endNodeAssigned,
                                TransportationAnalystParameter parameter) {
        // Null IDs make requestTspPaths send the points as nodes.
        return requestTspPaths(null, pointsToVisit, endNodeAssigned, parameter);
    }

    /**
     * 根据给定的网络站点 ID 更新边的权重字段的值。
     *
     * @param edgeID      在分析图形中的边 ID，必须是一个存在于网络中的有效边 ID。
     * @param fromNodeID  将要更新权重值的边上的起点 ID，必须是一个存在于网络中的有效节点 ID。
     * @param toNodeID    将要更新权重值的边上的终点 ID，必须是一个存在于网络中的有效节点 ID。
     * @param weightField 指定的权重字段名称，例如“Length”，必须是在网络数据集中已有的权重字段。
     * @param weight      指定的新的权重值。
     * @return 更新成功时返回新的权重值，否则返回 0.0。
     */
    public double updateEdgeWeight(int edgeID, int fromNodeID, int toNodeID, String weightField,
                                   double weight) {
        // The IDs and field name go into the path itself: edge 7 from node 1 to node 2 with field
        // Length ends in edgeweight/7/fromnode/1/tonode/2/weightfield/Length.json.
        String url = String.format("%s/%s/%d/fromnode/%d/tonode/%d/weightfield/%s%s", buildNetworkAnalystUrl(),
                edgeWeightPath, edgeID, fromNodeID, toNodeID, weightField, ".json");
        // The new weight travels as the PUT body in Double.toString form, so 12.5 is sent as the
        // text 12.5.
        String strParam = String.valueOf(weight);
        Request request = new Request(Method.PUT, url);
        request.setEntity(new StringRepresentation(strParam));
        try {
            // Called without the extra argument the GET requests pass; the reply must be an object
            // with a boolean succeed.
            String strResult = executeRequestForText(request);
            JSONObject jsonObject = new JSONObject(strResult);
            // getBoolean throws JSONException when succeed is missing or cannot be read as a
            // boolean, which ends in ServiceRuntimeException below.
            boolean succeed = jsonObject.getBoolean("succeed");
            // On success the input weight is echoed back, not a value read from the reply; a
            // refusal gives 0.0.
            if (succeed) {
                return weight;
            } else {
                return 0.0;
            }
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
        // Reached only if handleExeption returns without throwing.
        return 0.0;
    }

    /**
     * 更新转向节点的转向权重字段的值。
     *
     * @param nodeID          转向节点 ID。
     * @param fromEdgeID      转向的起始边 ID。
     * @param toEdgeID        转向的终止边 ID。
     * @param turnWeightField 指定的转向权重字段名称。
     * @param weight          指定的新的权重值。
     * @return 更新成功时返回新的权重值，否则返回 0.0。
     */
    public double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID, String turnWeightField,
                                       double weight) {
        // Same scheme as updateEdgeWeight with edges in place of nodes: node 5 from edge 10 to
        // edge 11 ends in turnnodeweight/5/fromedge/10/toedge/11/weightfield/F.json for field F.
        String url = String.format("%s/%s/%d/fromedge/%d/toedge/%d/weightfield/%s%s", buildNetworkAnalystUrl(),
                turnNodeWeightPath, nodeID, fromEdgeID, toEdgeID, turnWeightField, ".json");
        String strParam = String.valueOf(weight);
        Request request = new Request(Method.PUT, url);
        request.setEntity(new StringRepresentation(strParam));
        try {
            String strResult = executeRequestForText(request);
            JSONObject jsonObject = new JSONObject(strResult);
            boolean succeed = jsonObject.getBoolean("succeed");
            if (succeed) {
                return weight;
            } else {
                return 0.0;
            }
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
        return 0.0;
    }

    /**
     * 获取网络数据集的名字。
     *
     * @return 网络数据集名
     */
    public String getNetworkDataName() {
        // Built from serviceRootUrl directly, not from buildNetworkAnalystUrl, because
        // buildNetworkAnalystUrl itself needs this name.
        String url = String.format(urlFormat, this.serviceRootUrl, networkAnalystPath, ".json");
        try {
            // 获取到 Json 然后取第一个网络数据集的名称。
            String strResult = executeRequestForText(new Request(Method.GET, url), CacheModel.ALWAYS);
            JSONArray jsonArray = new JSONArray(strResult);
            // An empty list means the service offers no network, reported as
            // ServiceRuntimeException rather than a null name.
            if (jsonArray.length() == 0) {
                throw new ServiceRuntimeException(resourceManager.getMessage(RTAPResource.NONETWORKDATA));
            }
            JSONObject networkInfo = jsonArray.getJSONObject(0);
            // Only the first entry is used; optString gives an empty string when that entry has no
            // name.
            return networkInfo.optString("name");
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            ServiceRuntimeException exception = new ServiceRuntimeException(resourceManager.getMessage(
                    RTAPResource.REQUEST_NETWORKDATANAME_EXCETION, new Object[]{e.getMessage()}), e);
            throw exception;
        }
        // Reached only when handleExeption returns.
        return null;
    }

    /**
     * 获取网络数据集的参考系。
     *
     * @return 网络数据集参考系
     */
    public PrjCoordSys getPrjCoordSys() {
        // The first call loads all three metadata fields in one request; later calls return the
        // same cached object.
        if (this.prjCoordSys == null) {
            loadNetworkMetadata();
        }
        return prjCoordSys;
    }

    /**
     * 获取网络站点的权重集合。
     *
     * @return 网络站点的权重集合
     */
    public String[] getWeightNames() {
        // Loads on first use; the clone keeps callers from changing the cached array.
        if (null == weightNames) {
            loadNetworkMetadata();
        }
        return weightNames.clone();
    }

    /**
     * 获取网络站点对应的转向权重字段名称集合。<br>
     * 当网络站点的转向权重字段集合无数据时，将返回长度为 0 的数组。
     *
     * @return 网络站点的转向权重字段名称集合
     */
    public String[] getTurnWeightNames() {
        // Loads on first use; a network with no turn weight fields gives a zero-length array, and
        // the clone keeps callers from changing the cached one.
        if (null == turnWeightNames) {
            loadNetworkMetadata();
        }
        return turnWeightNames.clone();
    }

    /**
     * 重载网络模型。
     *
     * @return 重载成功返回 <code>true</code>，否则返回 <code>false</code>。
     */
    public boolean reloadModel() {
        // PUT with no body to model.json; the succeed value of the reply is returned as is.
        String url = String.format(urlFormat, buildNetworkAnalystUrl(), modelPath, ".json");
        try {
            String strResult = executeRequestForText(new Request(Method.PUT, url));
            JSONObject jsonObject = new JSONObject(strResult);
            return jsonObject.getBoolean("succeed");
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            ServiceRuntimeException exception = new ServiceRuntimeException(resourceManager.getMessage(
                    RTAPResource.REQUEST_NETWORKDATANAME_EXCETION, new Object[]{e.getMessage()}), e);
            throw exception;
        }
        // Reached only when handleExeption returns.
        return false;
    }

    /**
     * Shared by both findPath versions: sends a GET to the given URL and turns the pathList array
     * of the reply into a Paths collection.
     */
    private Paths loadPaths(String url) {
        Request request = new Request(Method.GET, url);
        try {
            // Created inside the try, so each call gets a fresh collection; a reply without
            // pathList returns it empty.
            Paths paths = new Paths();
            String strResult = executeRequestForText(request, true);
            JSONObject jsonObject = new JSONObject(strResult);
            String key = pathListKey;
            if (!(jsonObject.has(key) && !jsonObject.isNull(key))) {
                return paths;
            }
            // The array is taken back as its JSON text with optString and decoded by jsonDecoder
            // into Path objects in reply order.
            List<Path> pathList = jsonDecoder.toList(jsonObject.optString(key), Path.class);
            for (Path path : pathList) {
                paths.add(path);
            }
            return paths;
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
        // Unlike the missing-key case, a failed request handled by handleExeption yields null, not
        // an empty Paths.
        return null;
    }

    @Override
    protected RestProviderSetting getRestProviderSetting() {
        // Lets the base class read the same setting that configure stored.
        return this.providerSetting;
    }

    /**
     * Calls super.init before storing the setting and deriving serviceRootUrl; a root URL that is
     * null or only whitespace throws ServiceRuntimeException with the INVALID_SERVICE_URL message
     * after super.init has already run.
     */
    private void configure(RestTransportationAnalystProviderSetting providerSetting) {
        super.init(providerSetting);
        this.providerSetting = providerSetting;
        if (this.providerSetting.restServiceRootURL != null
                && this.providerSetting.restServiceRootURL.trim().length() != 0) {
            this.serviceRootUrl = rectifyRestServiceRootURL(this.providerSetting.restServiceRootURL);
        } else {
            throw new ServiceRuntimeException(resourceManager.getMessage(RTAPResource.INVALID_SERVICE_URL));
        }
    }

    private String buildNetworkAnalystUrl() {
        // Gives R/networkanalyst/N for root R and network name N; N is fetched through
        // getNetworkDataName on every call, so each analysis method makes that request before its
        // own.
        return String.format("%s/%s/%s", this.serviceRootUrl, networkAnalystPath, this.getNetworkDataName());
    }

    private void loadNetworkMetadata() {
        // The metadata lives at the network URL itself with .json added, R/networkanalyst/N.json.
        String url = String.format("%s%s", buildNetworkAnalystUrl(), ".json");
        try {
            // Passes CacheModel.WHENDISCONNECTED, unlike the ALWAYS passed for the name lookup.
            String strResult = executeRequestForText(new Request(Method.GET, url), CacheModel.WHENDISCONNECTED);
            JSONObject jsonObject = new JSONObject(strResult);
            // getJSONObject and getJSONArray throw JSONException if prj, turnWeightFieldNames or
            // weightNames is missing; fields are set in order, so a failure on a later key leaves
            // prjCoordSys set and a name array null, and the next getter for that array loads
            // again.
            JSONObject prjJson = jsonObject.getJSONObject("prj");
            this.prjCoordSys = jsonDecoder.toObject(prjJson.toString(), PrjCoordSys.class);

            JSONArray turnWeightFieldNames = jsonObject.getJSONArray("turnWeightFieldNames");
            List<String> turnWeights = new ArrayList<String>();
            if (turnWeightFieldNames != null) {
                for (int i = 0; i < turnWeightFieldNames.length(); i++) {
                    // Each entry is kept as text in reply order.
                    turnWeights.add(turnWeightFieldNames.optString(i));
                }
            }
            // Sized from the list, so an empty JSON array gives a zero-length array rather than
            // null.
            this.turnWeightNames = new String[turnWeights.size()];
            turnWeights.toArray(this.turnWeightNames);

            JSONArray weights = jsonObject.getJSONArray("weightNames");
            List<String> weightList = new ArrayList<String>();
            if (weights != null) {
                for (int i = 0; i < weights.length(); i++) {
                    weightList.add(weights.optString(i));
                }
            }
            this.weightNames = new String[weightList.size()];
            weightList.toArray(this.weightNames);
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
    }

    private double[][] requestWeightMatrix(int[] nodeIDs, Point2D[] nodePoints,
                                           TransportationAnalystParameter parameter) {
        // Stays empty if both arrays are null, so the request then goes out with an empty nodes
        // value.
        String nodes = "";

        // The ID array wins when both are given; the public overloads pass null for the other one.
        if (nodeIDs != null) {
            nodes = toQueryValue(nodeIDs);
        } else if (nodePoints != null) {
            nodes = toQueryValue(nodePoints);
        }

        // One format string builds the whole URL, query included: nodes value V and parameter
        // value P give N/weightmatrix.json?nodes=V&parameter=P.
        String url = String.format("%s/%s%s?nodes=%s&parameter=%s", buildNetworkAnalystUrl(), weightMatrixPath, ".json", nodes, toQueryValue(parameter));
        Request request = new Request(Method.GET, url);
        try {
            String strResult = executeRequestForText(request, true);
            JSONArray jsonArray = new JSONArray(strResult);
            // The reply is a bare JSON array of rows and each row gets its own length, so
            // [[0,4.5],[4.5,0]] gives result[0][1] = 4.5 and result[1][0] = 4.5.
            double[][] result = new double[jsonArray.length()][];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray row = jsonArray.getJSONArray(i);
                result[i] = new double[row.length()];
                for (int j = 0; j < row.length(); j++) {
                    // getDouble throws JSONException for a value it cannot read as a number,
                    // ending the whole call in ServiceRuntimeException.
                    result[i][j] = row.getDouble(j);
                }
            }
            return result;
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
        // An empty matrix is returned only when handleExeption returns after a failed request.
        return new double[0][0];
    }

    private ServiceAreaResults requestServiceArea(int[] centerIDs, Point2D[] centerPoints, double[] weights,
                                                  boolean isFromCenter, boolean isCenterMutuallyExclusive, TransportationAnalystParameter parameter) {
        // Query order is centers, weights, isFromCenter, isCenterMutuallyExclusive, parameter;
        // weights is written as JSON as given and is not compared with the number of centers.
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), serviceAreaPath, ".json"));
        String centers = "";
        if (centerIDs != null) {
            centers = toQueryValue(centerIDs);
        } else if (centerPoints != null) {
            centers = toQueryValue(centerPoints);
        }
        sb.append(String.format("?centers=%s", centers));
        sb.append(String.format("&weights=%s", toQueryValue(weights)));
        sb.append(String.format("&isFromCenter=%s", String.valueOf(isFromCenter)));
        sb.append(String.format("&isCenterMutuallyExclusive=%s", String.valueOf(isCenterMutuallyExclusive)));
        sb.append(String.format("&parameter=%s", toQueryValue(parameter)));
        Request request = new Request(Method.GET, sb.toString());

        ServiceAreaResults results = null;
        try {
            String strResult = executeRequestForText(request, true);
            JSONObject jsonObject = new JSONObject(strResult);
            String key = "serviceAreaList";
            // Created after parsing succeeds, so a handled request failure returns null while a
            // missing serviceAreaList returns an empty collection.
            results = new ServiceAreaResults();
            if (!(jsonObject.has(key) && !jsonObject.isNull(key))) {
                return results;
            }
            JSONArray serviceAreaList = jsonObject.getJSONArray(key);
            for (int i = 0; i < serviceAreaList.length(); i++) {
                // Each item is turned back into text and decoded on its own into
                // ServiceAreaResult, keeping reply order.
                ServiceAreaResult result = jsonDecoder.toObject(serviceAreaList.getJSONObject(i).toString(),
                        ServiceAreaResult.class);
                results.add(result);
            }
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
        return results;
    }

    private TSPPaths requestTspPaths(int[] nodeIDs, Point2D[] nodePoints, boolean endNodeAssigned,
                                     TransportationAnalystParameter parameter) {
        // Same choice of IDs over points as requestWeightMatrix; both null leaves nodes empty.
        String nodes = "";
        if (nodeIDs != null) {
            nodes = toQueryValue(nodeIDs);
        } else if (nodePoints != null) {
            nodes = toQueryValue(nodePoints);
        }
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), tspPathSegment, ".json"));
        sb.append(String.format("?nodes=%s", nodes));
        sb.append(String.format("&endNodeAssigned=%s", String.valueOf(endNodeAssigned)));
        sb.append(String.format("&parameter=%s", toQueryValue(parameter)));
        Request request = new Request(Method.GET, sb.toString());
        TSPPaths paths = null;
        try {
            String strResult = executeRequestForText(request, true);
            JSONObject jsonObject = new JSONObject(strResult);
            // Created after parsing, so a handled request failure returns null while a reply
            // without tspPathList returns an empty collection.
            paths = new TSPPaths();
            String key = "tspPathList";
            if (!(jsonObject.has(key) && !jsonObject.isNull(key))) {
                return paths;
            }
            // Decoded in one pass as in loadPaths; the null check skips adding when jsonDecoder
            // gives no list, which leaves the collection empty.
            List<TSPPath> pathList = jsonDecoder.toList(jsonObject.optString(key), TSPPath.class);
            if (pathList != null) {
                for (TSPPath path : pathList) {
                    paths.add(path);
                }
            }
        } catch (RestRequestException e) {
            handleExeption(e);
        } catch (JSONException e) {
            throw new ServiceRuntimeException(e);
        }
        return paths;
    }

    /**
     * Null gives an empty string, so the key stays in the query with no value; anything else,
     * including the ints the facility methods box to Integer, is written by JsonConverter.toJson.
     */
    private String toQueryValue(Object value) {
        if (value == null) {
            return "";
        }
        return JsonConverter.toJson(value);
    }

    /**
     * Builds the result in two passes: the item is first decoded as a plain Path for the shared
     * route fields, then facility data is read by hand according to type; any type other than
     * Integer or Point2D gives null, which both callers skip.
     */
    @SuppressWarnings({"rawtypes"})
    private ClosestFacilityPath toClosestFacilityPath(JSONObject jsonObject, Class type) throws JSONException {
        Path temp = jsonDecoder.toObject(jsonObject.toString(), Path.class);

        ClosestFacilityPath source = null;
        // For IDs the facility is read with getInt, which throws JSONException if it is missing or
        // not numeric.
        if (type.equals(Integer.class)) {
            source = new ClosestFacilityPath();
            ((ClosestFacilityPath<Integer>) source).facility = jsonObject.getInt("facility");
        } else if (type.equals(Point2D.class)) {
            // For points the facility is a nested JSON object, taken as text and decoded into
            // Point2D.
            source = new ClosestFacilityPath();
            ((ClosestFacilityPath<Point2D>) source).facilityIndex = jsonObject.getInt("facilityIndex");
            ((ClosestFacilityPath<Point2D>) source).facility = jsonDecoder.toObject(
                    jsonObject.optString("facility"), Point2D.class);
        }

        if (source != null) {
            // facilityIndex is read for both types, so every item must carry it or the whole call
            // fails with JSONException.
            source.facilityIndex = jsonObject.getInt("facilityIndex");
            // Copies the shared fields from the temporary Path, which is not used after this.
            source.edgeFeatures = temp.edgeFeatures;
            source.edgeIDs = temp.edgeIDs;
            source.nodeIDs = temp.nodeIDs;
            source.nodeFeatures = temp.nodeFeatures;
            source.pathGuideItems = temp.pathGuideItems;
            source.route = temp.route;
            source.stopWeights = temp.stopWeights;
            source.weight = temp.weight;
        }
        return source;
    }

    /**
     * Decodes the item once as TSPPath for the fields a multi-center path shares with a single
     * tour, then decodes center and nodesVisited with the caller's element type, Integer or
     * Point2D.
     */
    @SuppressWarnings("rawtypes")
    private <T> MTSPPath<T> toMtspPath(JSONObject jsonObject, Class<T> type) throws JSONException {

        MTSPPath<T> source = new MTSPPath<T>();
        TSPPath temp = jsonDecoder.toObject(jsonObject.toString(), TSPPath.class);

        source.stopIndexes = temp.stopIndexes;
        source.edgeIDs = temp.edgeIDs;
        source.nodeIDs = temp.nodeIDs;
        source.route = temp.route;
        source.nodeFeatures = temp.nodeFeatures;
        source.edgeFeatures = temp.edgeFeatures;
        source.pathGuideItems = temp.pathGuideItems;
        source.weight = temp.weight;
        source.stopWeights = temp.stopWeights;
        source.center = jsonDecoder.toObject(jsonObject.optString("center"), type);
        // getJSONArray makes nodesVisited required, while center is read with optString.
        source.nodesVisited = (T[]) jsonDecoder.toArray(
                jsonObject.getJSONArray("nodesVisited"), type);
        return source;
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge(int[] sourceNodeIDs, int edgeID,
                                                                    FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        // The query carries sourceNodeIDs and edgeID as JSON plus the two flags from parameter;
        // the other three critical-facility methods differ only in segment or in using the nodeID
        // key.
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), upstreamCriticalFacilitiesPath, ".json"));
        sb.append(String.format("?sourceNodeIDs=%s", toQueryValue(sourceNodeIDs)));
        sb.append(String.format("&edgeID=%s", toQueryValue(edgeID)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        // All four critical-facility methods end in requestCriticalFacilities.
        return requestCriticalFacilities(sb.toString());
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int sourceNodeIDs[], int edgeID,
                                                                      FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        // Downstream variant: same query as findCriticalFacilitiesUpFromEdge under the downstream
        // segment.
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), downstreamCriticalFacilitiesPath, ".json"));
        sb.append(String.format("?sourceNodeIDs=%s", toQueryValue(sourceNodeIDs)));
        sb.append(String.format("&edgeID=%s", toQueryValue(edgeID)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        return requestCriticalFacilities(sb.toString());
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode(int[] sourceNodeIDs, int nodeID,
                                                                    FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), upstreamCriticalFacilitiesPath, ".json"));
        sb.append(String.format("?sourceNodeIDs=%s", toQueryValue(sourceNodeIDs)));
        // Node variant: the target goes under the nodeID key instead of edgeID.
        sb.append(String.format("&nodeID=%s", toQueryValue(nodeID)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        return requestCriticalFacilities(sb.toString());
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode(int[] sourceNodeIDs, int nodeID,
                                                                      FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), downstreamCriticalFacilitiesPath, ".json"));
        sb.append(String.format("?sourceNodeIDs=%s", toQueryValue(sourceNodeIDs)));
        sb.append(String.format("&nodeID=%s", toQueryValue(nodeID)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        return requestCriticalFacilities(sb.toString());
    }

    /**
     * The reply is decoded straight into FacilityAnalyst2DResult; null is returned when
     * handleExeption returns.
     */
    private FacilityAnalyst2DResult requestCriticalFacilities(String url) {
        try {
            return executeRequest(new Request(Method.GET, url), FacilityAnalyst2DResult.class, true);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        }
    }

    @Override
    public BurstAnalyseResult burstAnalyseFromNode(int[] sourceNodeIDs, int nodeID, FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        // Same segment as burstAnalyseFromEdge; only the query key nodeID or edgeID tells the
        // server which variant is meant.
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), burstAnalysePath, ".json"));
        sb.append(String.format("?sourceNodeIDs=%s", toQueryValue(sourceNodeIDs)));
        sb.append(String.format("&nodeID=%s", toQueryValue(nodeID)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        return requestBurstAnalyse(sb.toString());
    }

    @Override
    public BurstAnalyseResult burstAnalyseFromEdge(int[] sourceNodeIDs, int edgeID, FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), burstAnalysePath, ".json"));
        sb.append(String.format("?sourceNodeIDs=%s", toQueryValue(sourceNodeIDs)));
        sb.append(String.format("&edgeID=%s", toQueryValue(edgeID)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        return requestBurstAnalyse(sb.toString());

    }

    /**
     * Decodes the reply into BurstAnalyseResult; null is returned when handleExeption returns.
     */
    private BurstAnalyseResult requestBurstAnalyse(String url) {
        try {
            return executeRequest(new Request(Method.GET, url), BurstAnalyseResult.class, true);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        }
    }

    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] edgeIDs, boolean returnFeatures, boolean connected) {
        StringBuilder sb = new StringBuilder();
        // Takes edgeIDs plus the connected and returnFeatures flags; no FacilityAnalystParameter
        // is used here.
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), connectedEdgesAnalysePath, ".json"));
        sb.append(String.format("?edgeIDs=%s", toQueryValue(edgeIDs)));

        sb.append(String.format("&connected=%s", String.valueOf(connected)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(returnFeatures)));

        return requestConnectedEdges(sb.toString());
    }

    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] nodeIDs, boolean returnFeatures, boolean connected) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), connectedEdgesAnalysePath, ".json"));
        // Same segment as the edge version, keyed nodeIDs instead of edgeIDs.
        sb.append(String.format("?nodeIDs=%s", toQueryValue(nodeIDs)));

        sb.append(String.format("&connected=%s", String.valueOf(connected)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(returnFeatures)));
        return requestConnectedEdges(sb.toString());
    }

    /**
     * Both connected-edge queries end here; null is returned when handleExeption returns.
     */
    private FacilityAnalyst2DResult requestConnectedEdges(String url) {
        try {
            return executeRequest(new Request(Method.GET, url), FacilityAnalyst2DResult.class, true);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        }
    }

    @Override
    public FacilityAnalyst2DResult traceDownFromNode(int nodeID, FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        // Trace queries add weightName; String.valueOf writes a null weightName as the text null,
        // while nodeID goes through toQueryValue.
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), traceDownAnalysePath, ".json"));
        sb.append(String.format("?nodeID=%s", toQueryValue(nodeID)));
        sb.append(String.format("&weightName=%s", String.valueOf(parameter.weightName)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        return requestTrace(sb.toString());
    }

    @Override
    public FacilityAnalyst2DResult traceUpFromNode(int nodeID, FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        // Upstream variant: same query as traceDownFromNode under the traceUpAnalyse segment.
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), traceUpAnalysePath, ".json"));
        sb.append(String.format("?nodeID=%s", toQueryValue(nodeID)));
        sb.append(String.format("&weightName=%s", String.valueOf(parameter.weightName)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        return requestTrace(sb.toString());
    }

    @Override
    public FacilityAnalyst2DResult traceDownFromEdge(int edgeID, FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), traceDownAnalysePath, ".json"));
        // Edge variant: the start goes under the edgeID key instead of nodeID.
        sb.append(String.format("?edgeID=%s", toQueryValue(edgeID)));
        sb.append(String.format("&weightName=%s", String.valueOf(parameter.weightName)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        return requestTrace(sb.toString());
    }

    @Override
    public FacilityAnalyst2DResult traceUpFromEdge(int edgeID, FacilityAnalystParameter parameter) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(urlFormat, buildNetworkAnalystUrl(), traceUpAnalysePath, ".json"));
        sb.append(String.format("?edgeID=%s", toQueryValue(edgeID)));
        sb.append(String.format("&weightName=%s", String.valueOf(parameter.weightName)));
        sb.append(String.format("&isUncertainDirectionValid=%s", String.valueOf(parameter.isUncertainDirectionValid)));
        sb.append(String.format("&returnFeatures=%s", String.valueOf(parameter.returnFeatures)));
        return requestTrace(sb.toString());
    }

    /**
     * All four trace methods end here; the reply is decoded into FacilityAnalyst2DResult, and null
     * is returned when handleExeption returns.
     */
    private FacilityAnalyst2DResult requestTrace(String url) {
        try {
            return executeRequest(new Request(Method.GET, url), FacilityAnalyst2DResult.class, true);
        } catch (RestRequestException e) {
            handleExeption(e);
            return null;
        }
    }
}
