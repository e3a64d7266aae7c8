/*
 * Decides for one cluster node whether it should be skipped for a map REST request; true means
 * this address does not take the request. Nodes that are not Map/Rest, and URLs without a map name
 * after the last /maps, get true. Otherwise the map name must equal one of the node's additions.
 * If the request also names a temporary resource, through a queryResults or tempLayersSet path or
 * a highlightTargetSetID, queryResultID or layersID parameter, the part of that id before the
 * first underscore must be a prefix of the node name.
 */
package com.torrerio.services.cluster.filters;

import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ClusterServiceFilterType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

/**
 * Map Rest 的集群过滤策略实现。
 * 1、请求 URL 中的地图名称必须在当前地址可处理的名称（additions）之中，否则过滤掉该地址。
 * 2、请求某种临时结果资源的时候，比如说 临时图层集、查询结果集等，
 * 此类资源ID一般会带有集群目标服务名称作为前缀，比如说queryResults/mapName_1 或者 queryResults/mapName_2。这个时候，
 * 判断命中某个地址的前提是 当前服务名称以该资源ID的前缀开头
 */
@ClusterServiceFilterType(componentType = "Map", interfaceType = "Rest")
public class MapRestFilter implements ClusterServiceFilter {
    /**
     * Parameter and path keys. The path keys come in camel-case and lower-case forms because
     * extractPathSegment matches case-sensitively.
     */
    private final static String highlightTargetSetIdKey = "highlightTargetSetID";
    private final static String queryResultIdKey = "queryResultID";
    private final static String layersIdKey = "layersID";
    private final static String tempLayersSetKey = "tempLayersSet";
    private final static String tempLayersSetLowerKey = "templayersset";
    private final static String queryResultsKey = "queryResults";
    private final static String queryResultsLowerKey = "queryresults";

    @Override
    public boolean filter(ServiceInfo serviceInfo, HttpServletRequest request) {
        if (serviceInfo == null || serviceInfo.type == null || serviceInfo.additions == null) {
            return true;
        }

        // 如果不是Map Rest 服务，则终止处理
        if (!serviceInfo.type.equalsIgnoreCase("Map")) {
            return true;
        }
        if (!serviceInfo.protocol.equalsIgnoreCase("Rest")) {
            return true;
        }

        boolean matchAdditions = false;
        boolean resoueceTargetParse = false;

        // getRequestURL excludes the query string, so parameters never reach the path parsing
        // below.
        String url = request.getRequestURL().toString();
        // The last /maps is used. For ".../rest/maps/China/queryResults/A_1/features", the two
        // substrings below leave "/China/queryResults/A_1/features".
        int startIndex = url.lastIndexOf("/maps");

        // 如果请求的地址中没有/maps
        if (startIndex == -1) {
            return true;
        }

        url = url.substring(startIndex);
        url = url.substring("/maps".length());

        // 可能会命中某个地址的情况有
        // /iserver/services/map-chongqing/rest/maps
        if (url.equals("")) {
            return true;
        }

        //以下请求不是http://host:port/iserver/services/map-xxx/rest/maps/xxxx结构的地图资源请求
        if (!url.startsWith("/")) {
            return true;
        }

        // Drops the leading slash, giving for example "China/queryResults/A_1/features".
        url = url.substring(1);

        //去掉请求种含有的.jpng等后缀
        int suffIndex = url.lastIndexOf('.');
        // Cuts at the last dot anywhere in the remainder, so "China.png" becomes "China".
        if (suffIndex != -1) {
            url = url.substring(0, suffIndex);
        }

        // The first path segment is the map name; in the example above it is "China".
        int index = url.indexOf('/');
        // 不包含 /， 那么说明 有下面几种情况
        // /maps/mapName
        // /maps/mapName.png
        // /maps/mapName.jpg
        // /maps/mapName.gif
        String resourceId;
        if (index == -1) {
            resourceId = url;
        } else {
            resourceId = url.substring(0, index);
        }
        try {
            // The segment is still percent-encoded, while additions are compared as decoded text
            // with case-sensitive equals.
            String targetName = URLDecoder.decode(resourceId, "utf-8");
            // 判断所有的可处理地址中，是否包含了当前的targetName
            for (int i = 0; i < serviceInfo.additions.length; i++) {
                if (serviceInfo.additions[i].equals(targetName)) {
                    matchAdditions = true;
                    break;
                }
            }
            // 如果 additions 列表为空， 或者 标识当前地址处理队列 不包含 该targetname 则返回true
            if (!matchAdditions) {
                return true;
            }

        } catch (UnsupportedEncodingException e) {
            // If decoding fails, the node is skipped.
            return true;
        }

        // Reached only when the map name is among the additions.
        String afterString = getRequestTargetId(request, serviceInfo);
        if (afterString != null && !afterString.equals("")) {
            // 确定的 targetName 是类似于这样的：mapName_TX1，只取 _ 之前的部分
            if (afterString.contains("_")) {
                // For example, "China_TX_1" becomes "China".
                afterString = afterString.substring(0, afterString.indexOf('_'));
            }
            // Skipped when the node name does not start with that prefix; a node named
            // "China_TX_1" stays a candidate for "China".
            resoueceTargetParse = !nameStartsWith(serviceInfo, afterString);
        }
        // False when no temporary resource id was found, so a plain map request on a matching node
        // keeps it.
        return resoueceTargetParse;
    }

    /**
     * Uses the first occurrence of segment + "/". If more slashes follow, it drops the text after
     * the last one: "queryResults/A_1/features" gives "A_1", "queryResults/A_1" gives "A_1", and
     * "queryResults/" gives an empty string that filter ignores.
     */
    private String extractPathSegment(String requestUrl, String segment) {
        String seg = segment + "/";
        int startIndex = requestUrl.indexOf(seg);
        if (startIndex == -1) {
            return null;
        } else {
            String afterString = null;
            String segmentContent = requestUrl.substring(startIndex + segment.length() + 1);
            if (segmentContent.indexOf('/') == -1) {
                // 说明请求的是 queryResults/tempSetID/ 这种类型的请求
                // 不去具体查看后续的内容
                afterString = segmentContent;
            } else {
                // 说明请求的是 http://host:port/iserver/services/map-world/rest/maps/China/queryResults/tempSetID/features 这种方式的
                // 这个时候 将最后一个 / 之后的内容去掉
                segmentContent = segmentContent.substring(0, segmentContent.lastIndexOf('/'));
                afterString = segmentContent;
            }
            return afterString;
        }
    }

    private boolean nameStartsWith(ServiceInfo serviceInfo, String targetName) {
        // Null on either side counts as no match.
        return serviceInfo.name != null && targetName != null && serviceInfo.name.startsWith(targetName);
    }

    /**
     * 从请求资源URL中，尝试 queryResultID / layersID等结构，获得具体的target值
     * <p>
     * <pre>
     * eg:
     * // 判断queryResult
     * http://127.0.0.1:8090/iserver/services/map-chongqing/rest/maps/重庆市/queryResults/重庆市_TX_102869_tempSetID
     * http://127.0.0.1:8090/iserver/services/map-chongqing/rest/maps/重庆市/queryResults/1/features
     * http://127.0.0.1:8090/iserver/services/map-chongqing/rest/maps/重庆市/tempLayersSet/重庆市_TX_1/features
     * http://127.0.0.1:8090/iserver/services/map-chongqing/rest/maps/重庆市/queryResults/重庆市_TX_3/features
     * <p>
     * //判断 图片请求
     * http://127.0.0.1:8090/iserver/services/map-chongqing/rest/maps/重庆市/tempLayersSet/重庆市_TX_1.png
     * http://127.0.0.1:8090/iserver/services/map-chongqing/rest/maps/重庆市/tempLayersSet/重庆市_TX_1.jpg
     * http://127.0.0.1:8090/iserver/services/map-chongqing/rest/maps/重庆市/tempLayersSet/重庆市_TX_1.gif
     * <p>
     * //处理直接将参数作为URL的部分
     * eg: http://127.0.0.1:8090/iserver/services/map-chongqing/rest/maps/重庆市/zoomTo.png?highlightTargetSetID=重庆市_TX_1
     * </pre>
     *
     * @param request
     * @param serviceInfo
     * @return
     */
    private String getRequestTargetId(HttpServletRequest request, ServiceInfo serviceInfo) {
        // Order of lookup: the queryResults path (camel-case, then lower-case), then the
        // tempLayersSet path (camel-case, then lower-case), then the highlightTargetSetID,
        // queryResultID and layersID parameters. The first non-null value wins.
        String requestUrl = request.getRequestURL().toString();
        String afterString = null;
        // 判断 queryResults
        afterString = extractPathSegment(requestUrl, queryResultsKey);
        if (afterString == null) {
            afterString = extractPathSegment(requestUrl, queryResultsLowerKey);
        }
        if (afterString == null) {
            afterString = extractPathSegment(requestUrl, tempLayersSetKey);
            if (afterString == null) {
                afterString = extractPathSegment(requestUrl, tempLayersSetLowerKey);
            }

        }
        if (afterString != null) {
            try {
                // Only values taken from the path are decoded here; parameter values are used as
                // getParameter returns them.
                afterString = URLDecoder.decode(afterString, "utf-8");
            } catch (UnsupportedEncodingException e) {
                // On a decoding failure the raw path value is returned at once and the parameters
                // are not consulted.
                return afterString;
            }
        }

        // 然后判断 请求参数中 是否直接包含highlightTargetSetID=重庆_TX_2 等方式
        // 还需要判断 queryResultID=重庆市_TX_102869_tempSetID
        // 需要判断 layersID
        if (afterString == null) {

            // 说明请求的是 queryLayers.json?highlightTargetSetID=重庆_TX_12 这种方式的
            if (request.getParameter(highlightTargetSetIdKey) != null) {
                afterString = request.getParameter(highlightTargetSetIdKey);
            }
        }

        if (afterString == null) {
            if (request.getParameter(queryResultIdKey) != null) {
                afterString = request.getParameter(queryResultIdKey);
            }
        }
        if (afterString == null) {
            if (request.getParameter(layersIdKey) != null) {
                afterString = request.getParameter(layersIdKey);
            }
        }

        return afterString;
    }
}
