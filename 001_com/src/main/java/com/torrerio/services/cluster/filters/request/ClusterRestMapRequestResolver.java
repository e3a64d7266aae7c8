/*
 * Turns a map tile-image REST request into a cluster-internal request for the same resource's
 * .json form, or returns null when the request does not qualify. getStandardRequest drops the
 * query, strips the last segment's extension, checks the path shape and the random parameter, then
 * rebuilds the URL with two marker parameters that CheckInstanceResource later reads back.
 */
package com.torrerio.services.cluster.filters.request;

import com.torrerio.services.cluster.api.ClusterRequestResolver;
import com.torrerio.services.components.commontypes.RequestType;
import com.torrerio.services.rest.util.HttpUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Request;
import org.restlet.data.Reference;

/**
 * REST地图服务格式解析器
 */

public class ClusterRestMapRequestResolver implements ClusterRequestResolver {

    public static final String MAP_REST_RESOLVER = "MAP_REST";

    /**
     * 集群的请求的特殊参数，在集群的REST服务内部使用，用于区分请求是针对 操作相关还是针对图片相关
     * 目前只有针对图片相关的请求才需要将请求交由单点的json服务处理，操作相关的请求仍然需要交由Tomcat的REST接口处理
     */
    public static final String CLUSTER_REQUEST_TYPE = "_cluster_request_type";

    /**
     * Carries the original image extension; CheckInstanceResource swaps the first ".json" in the
     * path back to this value.
     */
    public static final String CLUSTER_REQUEST_POSTFIX = "_cluster_request_postfix";

    private static final String imageFormat = "png";

    private static final String jsonSuffix = ".json";

    private static final String pathSeparator = "/";

    private static final String tileImageName = "tileImage";


    public String getClusterRequestResolverType() {
        return MAP_REST_RESOLVER;
    }


    public Request getStandardRequest(Request request) {
        if (request == null) {
            return null;
        }
        String requestUrl = getRequestUrlWithoutQuery(request);
        if (requestUrl == null) {
            return null;
        }

        String urlWithoutSuffix = stripFileExtension(requestUrl);

        // The base ref is cut at the first "/maps", so a URL without it is skipped.
        int mapsIndex = urlWithoutSuffix.indexOf("/maps");
        if (mapsIndex == -1) {
            return null;
        }

        if (!isTileImagePath(urlWithoutSuffix)) {
            return null;
        }

        Map<String, String> parameters = getRequestParameters(request);
        //不缓存位置不通用的图片
        String randomValue = parameters.get("random");
        // Boolean.valueOf is true only for "true" in any letter case; any other value keeps the
        // tile eligible.
        if (!StringUtils.isEmpty(randomValue) && Boolean.valueOf(randomValue)) {
            return null;
        }


        String baseRef = urlWithoutSuffix.substring(0, mapsIndex);
        String childPath = urlWithoutSuffix + jsonSuffix;
        String url = request.getResourceRef().toString().replace(requestUrl, childPath);
        // Picks '&' or '?' so the markers join an existing query or start a new one.
        String tmpUrl = url.indexOf('?') > -1 ? url + "&" : url + "?";
        tmpUrl += CLUSTER_REQUEST_TYPE + "=" + RequestType.IMAGE;
        tmpUrl += "&" + CLUSTER_REQUEST_POSTFIX + "=" + imageFormat;

        Request standardRequest = new Request(request);
        Reference refPart = new Reference(tmpUrl);
        refPart.setBaseRef(baseRef);
        standardRequest.setResourceRef(refPart);
        return standardRequest;
    }

    private Map<String, String> getRequestParameters(Request request) {
        // The query is read decoded; the body is read as text only when the "getMockPost"
        // attribute is Boolean true and an entity exists.
        String query = request.getResourceRef().hasQuery() ? request.getResourceRef().getQuery(true) : "";
        boolean postFlag = false;
        Object mockPostAttr = request.getAttributes().get("getMockPost");
        if (mockPostAttr instanceof Boolean) {
            postFlag = (Boolean) mockPostAttr;
        }
        String entity = null;
        if (postFlag && request.getEntity() != null) {
            entity = request.getEntityAsText();
        }
        return HttpUtil.getURLParameters(query, entity);
    }

    private String getRequestUrlWithoutQuery(Request request) {
        Reference ref = request.getResourceRef();
        if (ref == null) {
            return null;
        }
        String url = ref.toString();
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        int queryIndex = url.indexOf('?');
        if (queryIndex > -1) {
            return url.substring(0, queryIndex);
        } else {
            return url;
        }

    }

    private String stripFileExtension(String url) {
        int index = url.lastIndexOf('/');
        // Only a dot in the last segment counts, so /a.b/c is returned unchanged; otherwise the
        // last dot, which then lies in that segment, starts the removed suffix.
        if (index == -1 || url.substring(index).indexOf('.') == -1) {
            return url;
        } else {
            return url.substring(0, url.lastIndexOf('.'));
        }
    }

    /**
     * 判断对图片的请求
     */
    private boolean isTileImagePath(String url) {
        String[] items = url.split(pathSeparator);
        if (items.length != 10) {
            return false;
        }
        if (tileImageName.equalsIgnoreCase(items[9])) {
            return true;
        }
        return false;
    }

}
