/*
 * Decides for a Realspace REST node whether it should be skipped; true means this address does not
 * take the request. It takes the name that follows /scenes/ or /datas/ in the request URI, decodes
 * it, and asks RealspaceNameMapping whether the node's additions cover that name. Nodes of another
 * type or protocol, and URIs with neither path, always get true.
 */
package com.torrerio.services.cluster.filters;

import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.impl.RealspaceNameMapping;
import com.torrerio.services.components.spi.ClusterServiceFilterType;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

/**
 * 根据请求 资源路径的scenes 和 datas 关键字之后的 数据名称，找到命名规则应处理的地址。
 * 即通过 请求中的 数据名称 和 命名规则的一致性 找到处理的地址
 * <p>
 * 举个例子说 如果 实际节点1 上有TX_1 和TY_1两个 命名规则，实际节点2上有 TX_2和TY_2两个命名规则
 * 那么我们真正发出http://节点1/iserver/servicesTY/realspace/datas/BIG_DEM27@数据源-DEM234569ty/content.xml
 * 请求的时候，我们会根据 请求中的 BIG_DEM27@数据源-DEM234569 找到 实际节点1.
 */
@ClusterServiceFilterType(componentType = "Realspace", interfaceType = "Rest")
public class RealspaceRestFilter implements ClusterServiceFilter {
    private static final String scenesPrefix = "/scenes/";
    private static final String datasPrefix = "/datas/";

    /**
     * 返回 true 表示当前地址不处理该请求
     */
    @Override
    public boolean filter(ServiceInfo serviceInfo, HttpServletRequest request) {
        if (!isRealspaceRest(serviceInfo)) {
            return true;
        }

        // getRequestURI gives the path without scheme, host or query string.
        String requestURI = request.getRequestURI();

        // When a URI contains both /scenes/ and /datas/, the scenes branch wins.
        if (containsScenesPath(requestURI)) {
            String sceneName = extractName(requestURI, true/* isScenes */);
            return !RealspaceNameMapping.hasRequestAddition(serviceInfo.additions, sceneName, true/* isScenes */);

        } else if (containsDatasPath(requestURI)) {
            String dataName = extractName(requestURI, false/* notScenes */);
            return !RealspaceNameMapping.hasRequestAddition(serviceInfo.additions, dataName, false/* isScenes */);

        }

        return true;
    }

    boolean containsScenesPath(String requestURI) {
        return requestURI.indexOf(scenesPrefix) != -1;
    }

    // 类似于这种地址
    // http://localhost:8090/iserver/services/realspace-testglb/rest/realspace/scenes/testglb/content.xml
    // or
    // http://localhost:8090/iserver/services/realspace-testglb111/rest/realspace/scenes/testglb-倾斜摄影1变/content.xml
    String extractName(String requestURI, boolean forScenes) {
        // The last occurrence of the prefix is used, and the name runs to the next slash or to the
        // end. For ".../realspace/scenes/testglb/content.xml" it is "testglb".
        int bodyStart;
        if (forScenes) {
            bodyStart = requestURI.lastIndexOf(scenesPrefix) + scenesPrefix.length();
        } else {
            bodyStart = requestURI.lastIndexOf(datasPrefix) + datasPrefix.length();
        }
        int bodyEnd = requestURI.indexOf('/', bodyStart);

        String name = bodyEnd == -1 ? requestURI.substring(bodyStart) : requestURI.substring(bodyStart, bodyEnd);

        /* 上面 的第二个例子 则需要再解码一下:
         * testglb-%E5%80%BE%E6%96%9C%E6%91%84%E5%BD%B1%E6%B5%8B%E8%AF%95 -> testglb-倾斜摄影测试
         * */
        try {
            return URLDecoder.decode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return name;
        }//不应该发生
    }

    boolean containsDatasPath(String requestURI) {
        return requestURI.indexOf(datasPrefix) != -1;
    }

    boolean isRealspaceRest(ServiceInfo serviceInfo) {
        // Both checks are exact and case-sensitive, unlike the equalsIgnoreCase checks in
        // MapRestFilter.
        return serviceInfo != null &&
                "Rest".equals(serviceInfo.protocol) &&
                "Realspace".equals(serviceInfo.type);
    }

}
