/*
 * Lists the layers of one 3D scene and accepts only GET and HEAD. The constructor resolves the
 * component and the scene name through Map3DRestUtil. isResourceExist requires both a component
 * and an existing scene. getResourceContent returns the helper's layer list unfiltered, and
 * failures in either method become 503.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 图层集合Resource
 *
 */
public class Map3DLayersResource extends SimpleResource {

    ////////////////////////
    // 静态字段
    ////////////////////////

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(Map3DLayersResource.class);
    private ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");

    ///////////////////
    // 字段
    ///////////////////

    private Realspace realspace;
    private Map3DRestUtil restUtil;
    private String sceneName;

    ///////////////////
    // 构造函数
    ///////////////////

    public Map3DLayersResource(Context context, Request request, Response response) {
        super(context, request, response);
        restUtil = new Map3DRestUtil(this);
        realspace = restUtil.getRealspaceComponent();
        sceneName = restUtil.getExpectedSceneName(request);

        // 只支持GET和HEAD请求
        List<String> supportedOperations = new ArrayList<>();
        supportedOperations.add("GET");
        supportedOperations.add("HEAD");
        // Restricting the operations here makes other HTTP methods unavailable for this resource.
        this.setSupportedOperations(supportedOperations);
    }

    @Override
    public boolean isResourceExist() {
        if (realspace == null) {
            logger.warn(resourceManager.getMessage("realspaceComponent.notInited"));
            return false;
        }
        try {
            // Exceptions from the scene check become 503 with the fixed scene.notExist text; the
            // cause is kept only as the chained exception.
            return restUtil.isSceneExist(sceneName);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, resourceManager.getMessage("scene.notExist"), e);
        }
    }

    @Override
    public Object getResourceContent() {

        try {
            // The list is returned exactly as the helper gives it, including a null or empty list,
            // with no filtering by name.
            return restUtil.getLayers(sceneName);
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, resourceManager.getMessage("getLayers.null"), e);
        }
    }
}
