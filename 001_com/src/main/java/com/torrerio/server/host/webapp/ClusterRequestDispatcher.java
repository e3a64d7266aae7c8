/*
 * Forwards an incoming servlet request to one instance of a service cluster, and on the side
 * reports a sampled copy of it for instance checking. dispatcher(HttpServletRequest, ...) asks a
 * ClusterServicesSelector which services from the ClusterClient may serve the request. It turns
 * the servlet request into a Restlet Request that carries the service-relative URL and the headers
 * as attributes, then tries random candidates until one forward through the pluggable
 * ClusterRequestSender succeeds. At most once per catch interval, a standard request for map REST
 * services goes to a small thread pool, which either registers it with the monitor for a local
 * cluster or sends it to the cluster service's checkInstance address. Timeouts, token and cluster
 * address are mutable fields read on each call, and destroy() releases the client, pool and
 * sender.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.services.cluster.ClusterBeanFactory;
import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.cluster.api.ClusterClient;
import com.torrerio.services.cluster.api.ClusterRequestResolver;
import com.torrerio.services.components.commontypes.RequestType;
import com.torrerio.services.components.commontypes.ResultContrastUtil;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Validate;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.representation.InputRepresentation;
import org.slf4j.cal10n.LocLogger;

/**
 * 单机iServer请求的集群转发(非Portal项目的请求转发)，服务集群分发者，非线程安全
 */
public class ClusterRequestDispatcher {
    /** 转发请求的HTTP header暂存在Request attributes中所用的键 */
    static final String HTTP_HEADERS_ATTR = "http headers";
    /**
     * resolveStandardRequest joins service type and protocol with an underscore; the uppercased
     * result must equal this for a standard request to be resolved.
     */
    private static final String MAP_REST_TYPE = "MAP_REST";
    /**
     * Query parameter naming the RequestType for the local-cluster monitor; absent or unparsable
     * values fall back to IMAGE.
     */
    private static final String REQUEST_TYPE_PARAM = "_cluster_request_type";
    /**
     * Query parameter giving the extension that replaces the first ".json" in the URL for the
     * local-cluster monitor; it defaults to png.
     */
    private static final String REQUEST_POSTFIX_PARAM = "_cluster_request_postfix";
    /** 集群转发请求所设置的referer */
    static final String CLUSTER_URL_PREFIX = "http://iserver_cluster";
    /** 发送标准请求前从URL中去除的redirect参数 */
    private static final String REDIRECT_PARAM = "redirect=true";
    /**
     * Lets removeRedirectParam find where the matched parameter ends.
     */
    private static final int REDIRECT_PARAM_LENGTH = REDIRECT_PARAM.length();
    /**
     * Request attribute key under which createRestletRequest stores the URL part after the servlet
     * path, including its query and _clusterkey.
     */
    private static final String SERVICE_URL_KEY = "SERVICE_URL";
    /**
     * Default minimum gap, in milliseconds, between two standard requests; it is used whenever a
     * non-positive interval is given.
     */
    private static final long DEFAULT_CATCH_INTERVAL = 5 * 1000L;

    /** 获取集群服务地址的Client实例 */
    private ClusterClient clusterClient;

    /** 集群调度服务地址 */
    private volatile String clusterServiceAddress;

    /** 集群token */
    private volatile String token;
    /** 是否使用本地集群 */
    private volatile boolean useLocalCluster;
    /**
     * Connection and read timeouts in milliseconds. They go to every HttpURLConnection opened here
     * and to the sender through ClusterRequestSenderParam, and the setters ignore values of zero
     * or less.
     */
    private int connectTimeout = 20000;
    private int readTimeout = 20000;
    /**
     * Chooses which candidate instance gets each forward attempt.
     */
    private Random random;
    private long catchRequestInterval = DEFAULT_CATCH_INTERVAL;

    /**
     * Time in milliseconds of the last accepted standard request; starting at -1 lets the first
     * call always pass the interval check.
     */
    private long lastCatchTime = -1;

    /**
     * Runs background standard requests with one core thread, up to three threads, a queue of ten
     * and DiscardPolicy. A task that arrives while the queue is full and three threads are busy is
     * dropped without notice, and extra threads end after one idle minute.
     */
    private ThreadPoolExecutor sendExecutor = null;
    private static ResourceManager RESOURCE_MANAGER = new ResourceManager(
            "com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger LOGGER = LogUtil.getLocLogger(ClusterRequestDispatcher.class, RESOURCE_MANAGER);
    /** 集群转发请求处理器*/
    private ClusterRequestSender requestSender;

    /**
     * Replaces the sender used by dispatcher; unlike setClusterClient, the previous sender is not
     * disposed here.
     */
    public void setClusterRequestSender(ClusterRequestSender requestSender) {
        this.requestSender = requestSender;
    }

    public void setClusterClient(ClusterClient clusterClient) {
        // The new client is swapped in before the old one is disposed, and the old one is disposed
        // only if it implements Disposable.
        ClusterClient temp = this.clusterClient;
        this.clusterClient = clusterClient;
        if (temp instanceof Disposable) {
            ((Disposable)temp).dispose();
        }
    }

    public void setConnectTimeout(int connectTimeout) {
        // A non-positive value keeps the current timeout, which is 20000 ms by default.
        if (connectTimeout > 0) {
            this.connectTimeout = connectTimeout;
        }
    }

    public void setReadTimeout(int readTimeout) {
        if (readTimeout > 0) {
            this.readTimeout = readTimeout;
        }
    }

    public ClusterRequestDispatcher(String clusterServiceAddress, String token, boolean useLocalCluster,
                                    long catchRequestInterval, ClusterRequestSender requestSender) {
        this.clusterServiceAddress = clusterServiceAddress;
        this.token = token;
        this.useLocalCluster = useLocalCluster;
        random = new Random();
        random.setSeed(random.nextLong());
        this.requestSender = requestSender;
        // A non-positive interval falls back to the 5-second default, as in
        // setCatchRequestInterval.
        if (catchRequestInterval > 0) {
            this.catchRequestInterval = catchRequestInterval;
        } else {
            this.catchRequestInterval = DEFAULT_CATCH_INTERVAL;
        }

        sendExecutor = new ThreadPoolExecutor(1, 3, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>(10),
                new NamedThreadFactory("ClusterRequestDispatcher_SendStandard"), new ThreadPoolExecutor.DiscardPolicy());
    }

    /**
     * Releases the client, the background pool and the sender, and nulls each field, so the
     * instance must not dispatch again afterwards.
     */
    public void destroy() {
        if (clusterClient != null) {
            if (clusterClient instanceof Disposable) {
                ((Disposable)clusterClient).dispose();
            }

            clusterClient = null;
        }
        if (sendExecutor != null){
            ThreadPoolExecutor temp = sendExecutor;
            // shutdownNow interrupts running sends and drops queued ones.
            sendExecutor = null;
            temp.shutdownNow();
        }
        if (requestSender != null){
            if (requestSender instanceof Disposable) {
                ((Disposable)requestSender).dispose();
            }
            requestSender = null;
        }
    }

    /**
     * 转发服务集群请求
     *
     * @param request     http请求
     * @param response    http回复
     * @param servletPath servlet路径
     * @param type        集群服务选择器
     * @return <code>true</code> 如果有可用的子项目来响应转发请求<br>
     *         <code>false</code> 如果没有可用的子项目来响应转发请求
     * @throws IOException when I/O errors occur
     */
    public boolean dispatcher(HttpServletRequest request, HttpServletResponse response, String servletPath,
                              ClusterServicesSelector type) throws IOException {
        // Forwarding context for the sender: the caller-facing scheme and Host header, the context
        // path and the servlet path.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("_clusterhost", request.getScheme() + "://" + request.getHeader("Host"));
        map.put("_clustercontext", request.getContextPath());
        map.put("_clusterservletpath", servletPath);
        List<com.torrerio.services.components.commontypes.ServiceInfo> servicesInfo = type.selectServices(request,
                clusterClient.getServiceInfos());
        // An empty or null selection means no cluster service can take the request, so the caller
        // keeps it.
        if (servicesInfo == null || servicesInfo.size() == 0) {
            return false;
        }
        // Wraps the servlet input stream as the Restlet entity, so this must run before anything
        // else consumes the body.
        Request req = createRestletRequest(request, servletPath);
        String serviceUrl = (String)req.getAttributes().get(SERVICE_URL_KEY);
        // Map key used both to filter instances and to tag the background check; it is null unless
        // the request path addresses a map of a REST service.
        String key = resolveMapName(servicesInfo,
                (String)request.getAttribute("com.torrerio.server.host.webapp.request.path"));

        final String finalKey = key;
        // Narrows the candidates using this server's sign and the map key; copyServicesInfo is the
        // list that the retry loop below consumes.
        servicesInfo = clusterClient.filterServiceInfos(servicesInfo, Tool.serverSign, finalKey);
        final List<com.torrerio.services.components.commontypes.ServiceInfo> copyServicesInfo = new ArrayList<com.torrerio.services.components.commontypes.ServiceInfo>();
        copyServicesInfo.addAll(servicesInfo);
        // If filtering leaves no service, get(0) throws IndexOutOfBoundsException, which is logged
        // below; the retry loop then has nothing to try and the method returns false.
        try {
            // The copy made next points at the first candidate, so its base reference can later be
            // swapped for the check address or removed.
            req.setResourceRef(servicesInfo.get(0).address + serviceUrl);
            // Null unless the catch interval has passed and a map REST resolver is available,
            // which limits background sends to one per interval.
            final Request currentReq = resolveStandardRequest(new Request(req), servicesInfo);

            if (currentReq != null) {
                final List<com.torrerio.services.components.commontypes.ServiceInfo> finalServicesInfo = new ArrayList<com.torrerio.services.components.commontypes.ServiceInfo>();
                finalServicesInfo.addAll(servicesInfo);
                // Runs off the request thread with its own copy of the candidate list, and may be
                // dropped without notice when the pool is saturated.
                sendExecutor.submit(new Runnable() {
                    public void run() {
                        sendServicesFilterRequest(currentReq, finalServicesInfo, finalKey);
                    }
                });
            }
        } catch (RuntimeException e) {
            // Failures while preparing the background request never stop forwarding.
            LOGGER.debug(e.getMessage(), e);
        }
        // Each pass removes one random candidate, so each candidate is tried at most once and the
        // loop ends when the list is empty.
        int maxTries = copyServicesInfo.size();
        while (maxTries > 0) {
            com.torrerio.services.components.commontypes.ServiceInfo serviceInfo = getRandomServiceInfo(copyServicesInfo);
            copyServicesInfo.remove(serviceInfo);
            maxTries = copyServicesInfo.size();
            // Null or invalid entries are skipped. Picking the local instance returns false, so
            // this server handles the request itself.
            if (serviceInfo != null && serviceInfo.isValid) {
                if (serviceInfo.isLocal) {
                    return false;
                }
                // The URL is rebuilt for each candidate with that instance's service token and the
                // current user's name as _clusteruser.
                serviceUrl = ResultContrastUtil.addOrReplaceServiceToken(serviceUrl, serviceInfo.serviceToken);
                serviceUrl = ResultContrastUtil.addOrReplaceServiceParameter(serviceUrl, "_clusteruser",
                        HttpUtil.getCurrentUserName(request));
                req.setResourceRef(serviceInfo.address + serviceUrl);
                try {
                    Object spittedObj = request.getAttribute("splitedQueryStringParts");
                    // When the query was split into parts, each part is forwarded in turn through
                    // the same response; otherwise the request goes out once.
                    if (spittedObj != null) {
                        if (spittedObj instanceof List) {
                            splitedDispatcher(req, request, response, map, (List<String>)spittedObj);
                        }
                    } else {
                        dispatcher(req, request, response, map);
                    }
                    if (LOGGER.isDebugEnabled()) {
                        StringBuffer sb = request.getRequestURL();
                        String queryString = request.getQueryString();
                        if (queryString != null) {
                            sb.append('?').append(queryString);
                        }
                        LOGGER.debug("CLUSTER FORWARD:" + sb.toString() + " TO "
                                + req.getResourceRef().toString(false, false));
                    }
                    // The first successful forward ends the search; an IOException moves on to the
                    // next random candidate.
                    return true;
                } catch (IOException e) {
                    if (LOGGER.isDebugEnabled()) {
                        StringBuffer sb = request.getRequestURL();
                        String queryString = request.getQueryString();
                        if (queryString != null) {
                            sb.append('?').append(queryString);
                        }
                        LOGGER.debug(
                                "CLUSTER FORWARD EXCEPTION:" + sb.toString() + " TO "
                                        + req.getResourceRef().toString(false, false),
                                e);
                    }
                }
            }
        }
        // Reached when every candidate failed or was invalid.
        return false;
    }

    public void setCatchRequestInterval(long catchRequestInterval) {
        this.catchRequestInterval = (catchRequestInterval > 0 ? catchRequestInterval : DEFAULT_CATCH_INTERVAL);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setClusterServiceAddress(String clusterServiceAddress) {
        this.clusterServiceAddress = clusterServiceAddress;
    }

    public void setUseLocalCluster(boolean useLocalCluster) {
        this.useLocalCluster = useLocalCluster;
    }

    /**
     * Forwards the same Restlet request once per sub-query, each time appending the part to the
     * URL captured before the loop, so parts never pile up. An IOException on any part stops the
     * remaining parts. Example: base "…?_clusterkey=k" with parts ["a=1", "b=2"] gives
     * "…?_clusterkey=k&a=1", then "…?_clusterkey=k&b=2".
     */
    protected void splitedDispatcher(Request request, HttpServletRequest httpRequest, HttpServletResponse httpResponse,
                                     Map<String, Object> attrs, List<String> splitedObj) throws IOException {
        String rawUrl = request.getResourceRef().toString();
        for (String subQueryString : splitedObj) {
            request.setResourceRef(rawUrl + "&" + subQueryString);
            dispatcher(request, httpRequest, httpResponse, attrs);
        }
    }

    /**
     * Returns a uniformly random element; the list must not be empty, because random.nextInt
     * throws on a bound of zero.
     */
    protected com.torrerio.services.components.commontypes.ServiceInfo getRandomServiceInfo(
            final List<com.torrerio.services.components.commontypes.ServiceInfo> serviceInfos) {
        int i = 0;
        int length = serviceInfos.size();
        if (length < Integer.MAX_VALUE - 1) {
            i = random.nextInt(length);
        }
        return serviceInfos.get(i);
    }

    /**
     * 打开并设置代理和连接参数
     *
     * @param strUrl 代理地址
     * @param method 会传递原始请求METHOD
     * @return HttpURLConnection
     * @throws IOException when I/O errors occur
     */
    protected HttpURLConnection openURLConnection(String strUrl, String method) throws IOException {
        // Uses the dispatcher's current timeouts.
        return createConnection(strUrl, method, readTimeout, connectTimeout);
    }

    /**
     * 打开并设置代理和连接参数
     *
     * @param strUrl         代理地址
     * @param method         会传递原始请求METHOD
     * @param readTimeout    读时间超时时长
     * @param connectTimeout 连接超时时长
     * @return HttpURLConnection
     * @throws IOException when I/O errors occur
     */
    static HttpURLConnection createConnection(String strUrl, String method, int readTimeout, int connectTimeout)
            throws IOException {
        URL url = new URL(strUrl);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        conn.setRequestMethod(method);
        // Output is enabled only for POST and PUT, so sendStandardRequest writes a body only for
        // those methods.
        if (method.equals("POST") || method.equals("PUT")) {
            conn.setDoOutput(true);
        }
        // Redirects are not followed, and the referer marks the request as coming from the
        // cluster.
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        conn.setRequestProperty("referer", CLUSTER_URL_PREFIX);
        return conn;
    }


    /**
     * 子类只需完成request到connection数据的转发即可
     *
     * @param req
     * @param request
     * @param response
     * @param map
     * @throws IOException
     */
    protected void dispatcher(Request req, HttpServletRequest request, HttpServletResponse response,
                              Map<String, Object> map) throws IOException {
        // Bundles the current timeouts with both request forms; an IOException from the sender
        // makes the caller try another instance.
        ClusterRequestSenderParam senderParam = new ClusterRequestSenderParam();
        senderParam.readTimeout = readTimeout;
        senderParam.connectTimeout = connectTimeout;
        senderParam.restletRequest = req;
        senderParam.servletRequest = request;
        senderParam.servletResponse = response;
        requestSender.sendRequest(senderParam, map);
    }

    /**
     * Builds a map key from the first service's type and protocol plus the map name in a REST
     * path, or returns null. Example: "/map-world/rest/maps/World.png" splits into ["",
     * "map-world", "rest", "maps", "World.png"]; part 3 is "maps", part 4 loses its extension to
     * become "World", and the result is type + protocol + "World". Paths with fewer than five
     * parts, or starting with "/.", give null.
     */
    static String resolveMapName(List<com.torrerio.services.components.commontypes.ServiceInfo> servicesInfo,
                                 String requestPath) {
        // Throws for a null or empty list, even before the path is checked.
        Validate.validIndex(servicesInfo, 0);
        if (StringUtils.isBlank(requestPath)) {
            return null;
        }
        String protocol = servicesInfo.get(0).protocol;
        String mapName = null;
        String prefix = servicesInfo.get(0).type + servicesInfo.get(0).protocol;
        // Only services whose protocol is Rest, ignoring case, get a key.
        if (!StringUtils.isBlank(prefix) && StringUtils.equalsIgnoreCase(protocol, "Rest")) {
            String uri;
            if (requestPath.startsWith("/.")) {
                uri = new String();
            } else {
                uri = requestPath;
            }
            String[] pathParts = uri.split("/");
            if (pathParts.length < 5) {
                return null;
            }
            String type = pathParts[3];
            mapName = pathParts[4];
            int index = mapName.indexOf('.');
            // Cuts the name at its first dot, so "World.tiles.png" becomes "World".
            mapName = mapName.indexOf('.') == -1 ? mapName : mapName.substring(0, index);
            if (!type.equalsIgnoreCase("maps") || null == mapName || mapName.isEmpty()) {
                return null;
            }
            return prefix.concat(mapName);
        }
        return null;
    }

    /**
     * Takes type and protocol from the first service that has both. It produces a standard request
     * only for MAP_REST, and only when more than catchRequestInterval milliseconds have passed
     * since the last accepted call. Example: with 5000 ms and a last accepted call at 10000, a
     * call at 14000 gets null and a call at 15001 is accepted. The timestamp is updated even when
     * no resolver is found.
     */
    private Request resolveStandardRequest(Request request,
                                           List<com.torrerio.services.components.commontypes.ServiceInfo> servicesInfo) {
        String type = null;
        for (com.torrerio.services.components.commontypes.ServiceInfo service : servicesInfo) {
            if (null == service || StringUtils.isEmpty(service.type) || StringUtils.isEmpty(service.protocol)) {
                continue;
            }
            type = service.type + "_" + service.protocol;
            break;
        }

        if (StringUtils.isEmpty(type)) {
            return null;
        }

        long currentTime = System.currentTimeMillis();
        Request result = null;

        if (currentTime - lastCatchTime > catchRequestInterval) {
            lastCatchTime = currentTime;
            ClusterRequestResolver resolver = null;
            if (type.toUpperCase().equals(MAP_REST_TYPE)) {
                // The resolver comes from the cluster bean factory; a null bean yields no request.
                resolver = new ClusterBeanFactory().getBean(ClusterRequestResolver.class);
            }
            if (resolver != null) {
                result = resolver.getStandardRequest(request);
            }
        }

        return result;
    }

    /**
     * Reports the background request. names joins the names of non-local instances with commas,
     * and localInfo keeps the last local instance. With a local cluster, the URL is made relative,
     * its first ".json" takes the requested extension, and it is queued as a monitor check.
     * Otherwise the URL is rewritten to the cluster service's checkInstance address and sent
     * synchronously on this pool thread.
     */
    private void sendServicesFilterRequest(Request request,
                                           List<com.torrerio.services.components.commontypes.ServiceInfo> servicesInfo,
                                           String key) {
        com.torrerio.services.components.commontypes.ServiceInfo localInfo = null;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < servicesInfo.size(); i++) {
            if (servicesInfo.get(i).isLocal) {
                localInfo = servicesInfo.get(i);
            } else {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(servicesInfo.get(i).name);
            }
        }
        String names = sb.toString();
        String requestUrlString = request.getResourceRef().toString();

        if (useLocalCluster) {
            Form form = request.getResourceRef().getQueryAsForm();
            RequestType type = RequestType.IMAGE;
            String strType = form.getFirstValue(REQUEST_TYPE_PARAM);
            if (!StringUtils.isEmpty(strType)) {
                try {
                    type = RequestType.valueOf(strType);
                } catch (RuntimeException e) {
                    LOGGER.debug("ClusterRequestDispatcher.sendServicesFilterRequest.useLocalCluster.requestType.error",
                            e);
                }
            }
            String postfixString = form.getFirstValue(REQUEST_POSTFIX_PARAM);
            if (StringUtils.isEmpty(postfixString)) {
                postfixString = "png";
            }

            // Removing the base reference leaves the path relative to the instance address.
            String baseRefString = request.getResourceRef().getBaseRef().toString();
            requestUrlString = requestUrlString.replace(baseRefString, "");
            requestUrlString = requestUrlString.replaceFirst(".json", "." + postfixString);
            request.setResourceRef(requestUrlString);
            MonitorFactory.getInstance().addCheckItem(request, type, names.split(","), localInfo, key);
        } else {
            Response response = null;
            try {
                String baseRefString = request.getResourceRef().getBaseRef().toString();
                // Replaces the instance address with the cluster service's checkInstance address
                // and keeps the path and query.
                requestUrlString = requestUrlString.replace(baseRefString, clusterServiceAddress + "/checkInstance");
                String encodePort = null;
                String encodeUri = null;
                if (null != localInfo) {
                    try {
                        int index = localInfo.address.indexOf("http://");

                        if (index == -1) {
                            index = localInfo.address.indexOf("https://");

                        }
                        if (index != -1) {
                            String portAndCtx = localInfo.address.substring(7);

                            String port = portAndCtx.substring(portAndCtx.indexOf(':') + 1);
                            int portIndex = port.split("/")[0].length();
                            String ctx = port.substring(portIndex);

                            encodePort = URLEncoder.encode(port.split("/")[0], "utf-8");
                            encodeUri = URLEncoder.encode(ctx, "utf-8");
                            requestUrlString += "&" + "_cluster_local_port" + "=" + encodePort;
                            requestUrlString += "&" + "_cluster_local_uri" + "=" + encodeUri;
                            requestUrlString += "&token=" + token;
                        }
                    } catch (UnsupportedEncodingException e) {
                        LOGGER.debug(e.getMessage(), e);
                    } catch (RuntimeException e) {
                        LOGGER.debug(e.getMessage(), e);
                    }
                }
                requestUrlString += "&" + "_cluster_instance_names" + "=" + names;
                // The map key goes last as _key, and a null key is appended as the text "null".
                request.setResourceRef(requestUrlString + "&_key=" + key);
                sendStandardRequest(request);
                response = new Response(request);

                if (!Status.SUCCESS_OK.equals(response.getStatus())) {
                    LOGGER.debug("ClusterRequestDispatcher sendServicesFilterRequest return error.");
                }

            } catch (RuntimeException e) {
                LOGGER.debug(e.getMessage(), e);
            } finally {
                // The request and any response are released whatever happens.
                request.release();
                if (response != null) {
                    response.release();
                }
            }
        }
    }

    /**
     * Sends the request and waits only for the status code, ignoring the reply body. IOExceptions
     * are logged at debug level, and the connection is always disconnected.
     */
    private void sendStandardRequest(Request request) {
        HttpURLConnection conn = null;
        try {
            // The redirect=true parameter is removed before sending.
            String url = removeRedirectParam(request.getResourceRef().toString());
            conn = openURLConnection(url, request.getMethod().toString());
            // Headers copied from the original servlet request by createRestletRequest, without
            // Host, Referer and Accept-Encoding.
            Map<String, String> headers = (Map<String, String>)request.getAttributes().get(HTTP_HEADERS_ATTR);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    conn.addRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            conn.connect();
            InputStream input = null;
            if (request.getEntity() != null) {
                input = request.getEntity().getStream();
            }
            // The body is streamed only when the method enabled output, that is, for POST or PUT.
            if (request.getEntity() != null && input != null && conn.getDoOutput()) {
                OutputStream output = conn.getOutputStream();
                IOUtils.copy(input, output);
                output.flush();
                output.close();
                input.close();
            }
            // Reading the status code completes the exchange with the instance.
            conn.getResponseCode();
        } catch (IOException e) {
            LOGGER.debug("send standard request failed." + request.getResourceRef().toString(false, false), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Builds the Restlet request used for forwarding. Example: URI
     * "/iserver/services/map-world/rest/maps/World.png" with servlet path "/services" and query
     * "x=1" gives service URL "/map-world/rest/maps/World.png?x=1&_clusterkey=h", where h is the
     * hash code of the URL including its query. For split queries only "?_clusterkey=h" is added,
     * and splitedDispatcher appends the parts later.
     */
    private Request createRestletRequest(HttpServletRequest httpReq, String servletPath) throws IOException {
        // 以下设置service url
        String serviceUrl = httpReq.getRequestURI();
        int startIndex = serviceUrl.indexOf(servletPath);
        serviceUrl = serviceUrl.substring(startIndex + servletPath.length());
        if (httpReq.getAttribute("splitedQueryStringParts") == null) {
            String queryString = httpReq.getQueryString();
            if (queryString != null) {
                serviceUrl += '?' + queryString; //在查询字符串后面加上_clusterkey参数
                // The hash code can be negative, which gives the value a leading minus sign.
                serviceUrl += '&' + "_clusterkey" + '=' + serviceUrl.hashCode();
            }
        } else {
            serviceUrl += '?' + "_clusterkey" + '=' + serviceUrl.hashCode();
        }

        // 设置请求
        Request req = new Request();
        req.setMethod(new Method(httpReq.getMethod()));
        // The body stream is wrapped as the entity without being read here.
        ServletInputStream input = httpReq.getInputStream();
        if (input != null) {
            req.setEntity(new InputRepresentation(input));
        }

        Map<String, String> header = new HashMap<String, String>();
        Enumeration<?> names = httpReq.getHeaderNames();
        if (names != null) {
            while (names.hasMoreElements()) {
                String name = (String)names.nextElement();
                if ("host".equalsIgnoreCase(name) || "referer".equalsIgnoreCase(name)
                        || "Accept-Encoding".equalsIgnoreCase(name)) {
                    // 这些header不转发
                    continue;
                }
                header.put(name, httpReq.getHeader(name));
            }
        }
        req.getAttributes().put(HTTP_HEADERS_ATTR, header);
        req.getAttributes().put(SERVICE_URL_KEY, serviceUrl);
        return req;
    }

    /**
     * 去除URL查询字符串中以&分隔的redirect=true参数
     *
     * @param uri 请求地址
     */
    static String removeRedirectParam(String uri) {
        // Only the first case-insensitive match is checked. It is removed only when it starts the
        // query or follows '&', and when it ends the URL or precedes '&'. Example:
        // "a?redirect=true&x=1" becomes "a?&x=1" and keeps the separator, while
        // "a?noredirect=true" is returned unchanged.
        int index = uri.indexOf('?');
        if (index == -1) {
            return uri;
        }
        index++;
        String lcUri = uri.toLowerCase(Locale.ENGLISH);
        int start = lcUri.indexOf(REDIRECT_PARAM, index);
        if (start == -1) {
            return uri;
        }
        int end = start + REDIRECT_PARAM_LENGTH;
        char c1 = start == index ? '&' : uri.charAt(start - 1);
        char c2 = end < uri.length() ? uri.charAt(end) : '&';
        if (c1 == '&' && c2 == '&') {
            StringBuilder uriBuilder = new StringBuilder(uri);
            return uriBuilder.delete(start, end).toString();
        } else {
            return uri;
        }
    }

    /**
     * Casts to String, so a non-String argument throws ClassCastException; if UTF-8 encoding
     * failed, the raw string would be returned.
     */
    static String urlEncode(Object obj) {
        String string = (String)obj;
        try {
            return URLEncoder.encode(string, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return string;
        }
    }
}
