/*
 * Shared base for the log-reading resources. Its constructor creates a LogManager from the
 * configured log config path, fetches the distributed manager and limits operations to GET and
 * HEAD. It names the query parameters its subclasses read. It also fills the page template
 * variables with the root URL, the server context name and the paging and level query values. Its
 * entity check and PUT description are built around ClusterSetting.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.LogManager;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

/**
 * 日志资源基类 <br>
 * 
 */
public class LogsResourceBase extends ManagerResourceBase {
	/**
	 * Query parameter names, reused as template variable names in getCustomVariableMap.
	 */
	protected static final String TAGSTART = "start";
	protected static final String TAGLOGLEVEL = "logLevel";
	protected static final String TAGCOUNT = "count";
    protected LogManager manager = null;
    protected LogManager distributeLogManager = null;
    protected ResourceManager resource = ManagementResourceUtil.getResourceManager();
    public LogsResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        // A new manager is requested from the config path each time a resource is constructed.
        manager = LogManager.createInstance(util.getLogConfigPath());
        distributeLogManager = util.getDistributeLogManager();
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    /**
     * Accepts only a non-null ClusterSetting; anything else is answered with 400 and a localized
     * message.
     */
    public final void checkRequestEntityObjectValid(Object object) {
        if (null == object) {
            HttpException exception = new HttpException(resource.getMessage("LogsResource.checkRequestEntityObjectValid.argument.null"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        } else if (!(object instanceof ClusterSetting)) {
            HttpException exception = new HttpException(resource
                    .getMessage("LogsResource.checkRequestEntityObjectValid.argument.notClusterSetting"));
            exception.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw exception;
        }
    }

    @Override
    public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
        // A null method raises IllegalArgumentException, PUT gets the ClusterSetting field
        // mapping, and other methods get null.
        if (null == method) {
            throw new IllegalArgumentException(resource
                    .getMessage("LogsResource.RequestEntityParamInfo.argument.null"));
        } else if (method.equals(Method.PUT)) {
            RequestEntityParamInfo requestEntityParamInfo = new RequestEntityParamInfo();
            requestEntityParamInfo.indiscerptible = false;
            requestEntityParamInfo.fieldMapping = getFieldMappingForClass(ClusterSetting.class);
            return requestEntityParamInfo;
        }
        return null;
    }

    /**
     * 获取页面路径变量
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final Map getCustomVariableMap() {
        Map variableMap = super.getCustomVariableMap();
        // 获取rootUrl
        String rootPath = getRestContext().getRestConfig().getRootPath();
        String remainingURL = getRemainingURL();
        int index = remainingURL.indexOf(rootPath);
        remainingURL = remainingURL.substring(0, index + rootPath.length());
        variableMap.put("rootUrl", remainingURL);

        // 获取请求的url参数
        Map<String, String> queryDataMap = getURLParameter();
        // 获取 iserver 的上下文名称
        if (System.getProperty("iserver.contextpath") != null) {
        	String iserverContextName = System.getProperty("iserver.contextpath");
        	if (!"".equals(iserverContextName)) {
        		iserverContextName = iserverContextName.substring(1);
        	}
        	variableMap.put("contextName", iserverContextName);
        }
        // Copies only keys present in the query, so a template can tell an unset value from an
        // empty one.
        if (queryDataMap.containsKey(TAGSTART)) {
        	variableMap.put(TAGSTART, queryDataMap.get(TAGSTART));
        }
        if (queryDataMap.containsKey(TAGLOGLEVEL)) {
        	variableMap.put(TAGLOGLEVEL, queryDataMap.get(TAGLOGLEVEL));
        }
        if (queryDataMap.containsKey(TAGCOUNT)) {
        	variableMap.put(TAGCOUNT, queryDataMap.get(TAGCOUNT));
        }
        
        return variableMap;
    }

}
