/*
 * Shared helpers for the data flow resources: a check that the service exists, and the WebSocket
 * address shown by the root, broadcast and subscribe views. getWSUrl picks the scheme from the
 * service's SSL flag. The host comes either from the service metadata url or from the request host
 * plus the service's WebSocket port, and the request URI is appended.
 */
package com.torrerio.services.dataflow.rest;

import com.torrerio.services.dataflow.DataFlowResource;
import com.torrerio.services.dataflow.config.DataFlowServiceMetaData;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

public final class DataFlowResourceUtil {
    private static final ResourceManager resourceManager = new ResourceManager(DataFlowResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(DataFlowResourceUtil.class, resourceManager);

    /**
     * Returns only the host part of the request URL. If the URL cannot be parsed, a warning is
     * logged and null is returned.
     */
    public static String getHostFromRequest(HttpServletRequest request) {
        String strUrl = request.getRequestURL().toString();
        String host = null;
        try {
            host = new URL(strUrl).getHost();
        } catch (MalformedURLException e) {
            logger.warn(e.getMessage());
        }
        return host;
    }

    public static String getWSUrl(DataFlowService dataFlowService, HttpServletRequest request) {
        DataFlowResourceUtil.ensureDataFlowServiceExist(dataFlowService);
        DataFlowServiceMetaData metaData = dataFlowService.getServiceMetaData();

        StringBuilder stringBuilder = new StringBuilder();
        if (dataFlowService.isSSL()) {
            stringBuilder.append("wss");
        } else {
            stringBuilder.append("ws");
        }
        stringBuilder.append("://");

        String hostInfo;
        // The metadata url is used as it stands unless it contains an {ip} or {port} placeholder.
        if (null != metaData && whetherToSetHost(metaData.url)) {
            hostInfo = metaData.url;
        } else {
            String host = DataFlowResourceUtil.getHostFromRequest(request);
            hostInfo = host + ":" + dataFlowService.getWSPort();
        }
        // Port 80 is dropped, so "host:80" becomes "host", while "host:8800" is kept.
        if (hostInfo.contains(":")) {
            String[] hostPort = hostInfo.split(":");
            if (hostPort[1].equals("80")) {
                hostInfo = hostPort[0];
            }
        }
        stringBuilder.append(hostInfo);
        stringBuilder.append(request.getRequestURI());
        return stringBuilder.toString();
    }

    /**
     * Throws an HttpException with 404 and the no-available-service message when the service is
     * null.
     */
    public static void ensureDataFlowServiceExist(DataFlowService dataFlowService) {
        if (dataFlowService == null) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(DataFlowResource.DataFlowResource_NoAlailableDataFlowService));
        }
    }

    /**
     * True only when url contains neither "{ip}" nor "{port}".
     */
    public static boolean whetherToSetHost(String url) {
        return !(url.contains("{ip}") || url.contains("{port}"));
    }
}
