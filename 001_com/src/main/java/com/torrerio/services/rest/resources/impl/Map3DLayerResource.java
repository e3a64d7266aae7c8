/*
 * Serves one layer of a 3D scene. The constructor resolves the scene name and the layer name from
 * the request through Map3DRestUtil. isResourceExist checks, in order, that the component is
 * initialised, that the scene exists and that the layer exists in that scene. getResourceContent
 * scans the scene's layer list for a layer whose name matches. The subclass that serves
 * extended-attribute XML reuses the protected fields below.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * <p>
 * Layer 资源。
 */
public class Map3DLayerResource extends SimpleResource {

    ////////////////////////
    // 静态字段
    ////////////////////////

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(Map3DLayerResource.class);

    private ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");

    ////////////////////////
    // 字段
    ////////////////////////

    protected Map3DRestUtil util;
    protected String sceneName;
    protected String layerName;

    ////////////////////////
    // 构造函数
    ////////////////////////

    public Map3DLayerResource(Context context, Request request, Response response) {
        super(context, request, response);
        util = new Map3DRestUtil(this);
        sceneName = util.getExpectedSceneName(request);
        layerName = util.getExceptedLayerName(request);
    }

    //////////////////////
    // 父类方法
    //////////////////////

    @Override
    public boolean isResourceExist() {
        // This class holds no component field; it asks the helper whether the component is
        // initialised.
        if (!util.isRealspaceComponentInitialized()) {
            logger.warn(resourceManager.getMessage("realspaceComponent.notInited"));
            return false;
        }

        try {
            boolean exist = util.isSceneExist(sceneName);
            // The layer is queried only when the scene exists, so a missing scene returns false
            // without a layer lookup.
            return exist ? (exist && util.isLayerExist(sceneName, layerName)) : exist;
        } catch (Exception e) {
            // Any lookup failure is reported as 503, with the scene.notExist text combined with
            // the exception's details.
            String message = Tool.getExceptionMsg(resourceManager.getMessage("scene.notExist"), e);
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, message, e);
        }
    }

    @Override
    public Object getResourceContent() {
        List<Layer3D> layerInfos = null;
        Layer3D layer = null;
        try {
            layerInfos = util.getLayers(sceneName);
            // A null layer list gives null content.
            if (layerInfos == null) {
                return null;
            }
            for (Layer3D info : layerInfos) {
                // StringUtils.equals is null-safe, so a null layer name matches a layer with a
                // null name. The last match wins, and no match gives null.
                if (info != null && StringUtils.equals(info.name, layerName)) {
                    layer = info;
                }
            }
        } catch (Exception e) {
            // Failures in listing layers are reported as 503 with the getLayers.null text.
            String message = Tool.getExceptionMsg(resourceManager.getMessage("getLayers.null"), e);
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, message, e);
        }
        return layer;
    }
}
