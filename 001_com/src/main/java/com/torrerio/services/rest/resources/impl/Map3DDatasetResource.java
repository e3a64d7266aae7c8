/*
 * Describes one named 3D dataset. getResourceContent fetches every RealspaceDataInfo from the
 * Realspace component and picks the one whose dataName equals the requested name. It then either
 * returns that info as it is, or wraps it in a map marked as a form with a formType when one of
 * five boolean URL flags is set. getCustomVariableMap adds isStatic, hostURL and realspaceURL to
 * the variables inherited from the superclass. Exceptions from the component become status 503.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 数据集资源<br/>
 */
public class Map3DDatasetResource extends SimpleResource {

    ////////////////////////
    // 静态字段
    ////////////////////////

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(Map3DDatasetResource.class);

    private ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");

    ////////////////////////
    // 常量
    ////////////////////////

    private static final String returnFormKey = "returnForm";
    /**
     * Keys of the map returned when a form is requested: returnForm is always true, formType names
     * the flag, and dataInfo holds the matched info or null.
     */
    private static final String formTypeKey = "formType";
    private static final String dataInfoKey = "dataInfo";

    ////////////////////////
    // 字段
    ////////////////////////

    protected Realspace realspace;
    /**
     * Instance initialisers run right after the super constructor returns, so restUtil is already
     * set when the constructor body calls it.
     */
    private Map3DRestUtil restUtil = new Map3DRestUtil(this);
    protected String dataName;

    ////////////////////////
    // 构造函数
    ////////////////////////

    public Map3DDatasetResource(Context context, Request request, Response response) {
        super(context, request, response);
        realspace = restUtil.getRealspaceComponent();
        dataName = restUtil.getExpectedDataName(request.getAttributes(), false);
    }

    @Override
    public Object getResourceContent() {
        List<RealspaceDataInfo> dataInfos = null;
        try {
            // A failure in the component is reported as 503 Service Unavailable, not as a client
            // error.
            dataInfos = realspace.getDataInfos();
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        }
        // A null list gives null content and only a debug log entry, not an error.
        if (dataInfos == null) {
            logger.debug(resourceManager.getMessage("realspace.getDataInfos.null"));
            return null;
        }
        RealspaceDataInfo dataInfo = null;
        // The loop never breaks, so if two entries share the name the last one wins; if none
        // match, dataInfo stays null.
        for (RealspaceDataInfo info : dataInfos) {
            if (info != null && info.dataName != null) {
                if (info.dataName.equals(dataName)) {
                    dataInfo = info;
                }
            }
        }
        Map<String, Object> resultMap = new HashMap<>();

        // 判断是否请求版本数据格式表单
        if (isReturnVersionForm()) {
            resultMap.put(returnFormKey, true);
            resultMap.put(formTypeKey, "returnVersionForm");
            resultMap.put(dataInfoKey, dataInfo);
            return resultMap;
        }
        // 判断是否请求数据表单格式表单(按path方式)
        if (isReturnDataFormByPath()) {
            resultMap.put(returnFormKey, true);
            resultMap.put(formTypeKey, "returnDataForm_ByPath");
            resultMap.put(dataInfoKey, dataInfo);
            return resultMap;
        }
        // 判断是否请求数据表单格式表单(按index方式)
        if (isReturnDataFormByIndex()) {
            resultMap.put(returnFormKey, true);
            resultMap.put(formTypeKey, "returnDataForm_ByIndex");
            resultMap.put(dataInfoKey, dataInfo);
            return resultMap;
        }
        // 判断是否请求配置表单
        if (isReturnConfigForm()) {
            resultMap.put(returnFormKey, true);
            resultMap.put(formTypeKey, "returnConfigForm");
            resultMap.put(dataInfoKey, dataInfo);
            return resultMap;
        }
        // 判断是否请求更新数据的表单
        if (isReturnTilesRevision()) {
            resultMap.put(returnFormKey, true);
            resultMap.put(formTypeKey, "returnTilesRevision");
            resultMap.put(dataInfoKey, dataInfo);
            return resultMap;
        }
        // With no flag set, the bare info (possibly null) is returned instead of a map.
        return dataInfo;
    }

    @Override
    public boolean isResourceExist() {
        if (realspace == null) {
            logger.warn(resourceManager.getMessage("realspaceComponent.notInited"));
            return false;
        }
        // Data lookup failures are reported as 503 rather than as a missing resource.
        try {
            return restUtil.isDataExist(dataName);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        }
    }

    private boolean isReturnVersionForm() {
        return isFlagParameterSet("returnVersionForm");
    }

    private boolean isReturnDataFormByPath() {
        return isFlagParameterSet("returnDataForm_ByPath");
    }

    private boolean isReturnDataFormByIndex() {
        return isFlagParameterSet("returnDataForm_ByIndex");
    }

    private boolean isReturnTilesRevision() {
        return isFlagParameterSet("returnTilesRevision");
    }

    private boolean isReturnConfigForm() {
        return isFlagParameterSet("returnConfigForm");
    }

    /**
     * Reports whether a URL parameter holds a true value. A null or empty parameter map, or an
     * absent parameter, gives false. The value is trimmed and passed to Boolean.valueOf, so " TRUE
     * " is true and "yes" or "1" is false.
     */
    private boolean isFlagParameterSet(String paramName) {
        boolean result = false;
        Map<?, ?> parameters = getURLParameter();
        if (parameters == null || parameters.size() == 0) {
            return false;
        }
        if (parameters.get(paramName) != null) {
            result = Boolean.valueOf(((String) parameters.get(paramName)).trim());
        }
        return result;
    }

    @Override
    public Map getCustomVariableMap() {
        Map<String, Object> map = new HashMap<>();
        // The superclass entries are copied first, so the three keys below override any entries of
        // the same name.
        if (super.getCustomVariableMap() != null) {
            map.putAll(super.getCustomVariableMap());
        }
        // isStatic is true when the name ends in an underscore followed by digits or by nothing:
        // "city_2" and "city_" match, "city" does not.
        map.put("isStatic", dataName.matches(".*_\\d*$"));
        map.put("hostURL", getHostUrl());
        map.put("realspaceURL", getRealspaceUrl());
        return map;
    }

    private Object getRealspaceUrl() {
        String realspaceURL = getRemainingURL();
        realspaceURL = realspaceURL.substring(0, realspaceURL.indexOf("rest/realspace") + 14);
        return realspaceURL;
    }

    private String getHostUrl() {
        Request request = getRequest();
        int hostPort = request.getHostRef().getHostPort();
        return request.getProtocol().getSchemeName() + "://" + request.getHostRef().getHostDomain()
                + (hostPort == 80 || hostPort == -1 ? "" : ":" + hostPort);
    }
}
