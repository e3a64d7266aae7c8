/*
 * Controls and shows per-request performance statistics. Four PUT endpoints take the statistics
 * object from the ServletContext, switch it on or off, or start or stop it, and each answers with
 * one shared success result. The GET endpoint fills customVariables with the root URL and the
 * enabled and started flags. It then turns the query string into a RequestSearchParameter and
 * returns a page of records for the methodStatistics.ftl template. getCustomVariables adds the
 * context name to the same map, so the map carries the GET values only after getRecords has run on
 * this instance.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.alibaba.fastjson.JSON;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.impl.RequestPerformanceRecord;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.RequestSearchParameter;
import com.torrerio.services.components.commontypes.SearchParameter;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class MethodStatisticsResource extends JaxrsResourceBase {
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private LocLogger logger = locLoggerFactory.getLocLogger(((Object) this).getClass());
    /**
     * Filled by getRecords and getCustomVariables. ManagerIndex builds a new resource for each
     * request, so values do not carry over between requests.
     */
    private Map<String, Object> customVariables = new HashMap<String, Object>();

    /**
     * A single static instance with succeed set to true, returned by every PUT endpoint.
     */
    private static MethodResult succeedResult;

    static {
        succeedResult = new MethodResult();
        succeedResult.setSucceed(true);
    }

    @Path("/disable")
    @PUT
    public MethodResult disable(@Context ServletContext context) {
        ContextAttUtil.getPerformanceStatistics(context).disable();
        return succeedResult;
    }

    @Path("/enable")
    @PUT
    public MethodResult enable(@Context ServletContext context) {
        ContextAttUtil.getPerformanceStatistics(context).enable();
        return succeedResult;
    }

    @Path("/start")
    @PUT
    public MethodResult start(@Context ServletContext context) {
        ContextAttUtil.getPerformanceStatistics(context).start();
        return succeedResult;
    }

    @Path("/stop")
    @PUT
    public MethodResult stop(@Context ServletContext context) {
        ContextAttUtil.getPerformanceStatistics(context).stop();
        return succeedResult;
    }

    @GET
    @Template(name = "methodStatistics.ftl")
    public Page<RequestPerformanceRecord> getRecords(@Context HttpServletRequest request, @Context ServletContext context) {
        String rootUrl = getRootUrl(request);
        customVariables.put("rootUrl", rootUrl);
        PerformanceStatisticsSetting setting = ContextAttUtil.getPerformanceStatistics(context).getPerformanceStatisticsSetting();
        customVariables.put("enabled", setting.enabled);
        customVariables.put("started", setting.started);

        RequestSearchParameter parameter = parseSearchParameter(request);
        return ContextAttUtil.getRequestPerformanceRecordReader(context).getRecords(parameter);
    }

    /**
     * @return 用于ftl模板由不同情况而不同的变量。
     */
    @Override
    public Map<String, Object> getCustomVariables() {
        // With iserver.contextpath set to /iserver, the stored name is iserver. An empty value is
        // stored as empty, and when the property is absent no contextName is put.
        if (System.getProperty("iserver.contextpath") != null) {
            String contextPath = System.getProperty("iserver.contextpath");
            if (!"".equals(contextPath)) {
                contextPath = contextPath.substring(1);
            }
            customVariables.put("contextName", contextPath);
        }
        return customVariables;
    }

    private RequestSearchParameter parseSearchParameter(HttpServletRequest request) {
        RequestSearchParameter parameter = new RequestSearchParameter();
        Map<String, String> urlParameters = HttpUtil.getURLParameters(request.getQueryString());
        // With no query parameters, every search field keeps the defaults of a new
        // RequestSearchParameter.
        if (null == urlParameters || 0 == urlParameters.size()) {
            return parameter;
        }
        String parameterStr = urlParameters.get("requestSearchParameter");
        // A requestSearchParameter value takes precedence, and the separate keywords, paging and
        // order parameters are then ignored.
        if (StringUtils.isNotEmpty(parameterStr)) {
            try {
                RequestSearchParameter tempParameter = JSON.parseObject(parameterStr, RequestSearchParameter.class);
                // If parsing throws or yields null, the default parameter is kept; a failure is
                // only logged at debug level.
                parameter = null != tempParameter ? tempParameter : parameter;
            } catch (RuntimeException e) {
                logger.debug(e.getMessage(), e);
            }
        } else {
            // Keywords fall back to null. The other fields fall back to the values a new
            // RequestSearchParameter holds.
            parameter.keywords = parseUrlParameter(urlParameters, "keywords", String[].class, null);
            parameter.currentPage = parseUrlParameter(urlParameters, "currentPage", Integer.class, parameter.currentPage);
            parameter.pageSize = parseUrlParameter(urlParameters, "pageSize", Integer.class, parameter.pageSize);
            parameter.orderField = parseUrlParameter(urlParameters, "orderField", String.class, parameter.orderField);
            SearchParameter.OrderType orderType = parseUrlParameter(urlParameters, "orderType", SearchParameter.OrderType.class, parameter.orderType);
            parameter.orderType = null != orderType ? orderType : parameter.orderType;
        }
        return parameter;
    }

    private String getRootUrl(HttpServletRequest request) {
        if (request.getRequestURL() != null) {
            String originalUrl = request.getRequestURL().toString();
            originalUrl = originalUrl.toLowerCase();
            String appPath = "manager";

            return StringUtils.substring(originalUrl, 0, StringUtils.indexOf(originalUrl, appPath) + appPath.length());
        } else {
            return null;
        }
    }

    /**
     * Returns defaultValue when the key is missing or empty, or when JsonConverter throws
     * JSONException; any other exception passes to the caller.
     */
    private <T> T parseUrlParameter(Map<String, String> urlParameters, String parameterKey, Class<T> expectedClass, T defaultValue) {
        String charStr = urlParameters.get(parameterKey);
        if (StringUtils.isEmpty(charStr)) {
            return defaultValue;
        }

        try {
            return JsonConverter.parseJson(charStr, expectedClass);
        } catch (JSONException e) {
            logger.debug(e.getMessage(), e);
            return defaultValue;
        }
    }
}
