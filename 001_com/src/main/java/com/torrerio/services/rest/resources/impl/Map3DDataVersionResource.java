/*
 * Serves the version of a single tile of a named 3D dataset. The constructor uses Map3DRestUtil to
 * resolve the Realspace component and the requested data name. isResourceExist reports the
 * resource missing when the component is absent or the data name is unknown. getResourceContent
 * reads xIndex and yIndex from the request attributes and fileExtension and level from the URL
 * parameters, and passes them to Realspace.getDataVersion. A missing or non-integer value, or any
 * failure in the lookup, becomes an HttpException with status 400.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 用于获取数据版本的Resource
 */
public class Map3DDataVersionResource extends SimpleResource {

    ////////////////////////
    // 静态字段
    ////////////////////////

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    /**
     * Static, so every instance shares one localised logger built on the JVM default locale.
     */
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(Map3DDataVersionResource.class);

    /**
     * Per-instance lookup of localised message texts by key. The keys used in this class are
     * realspaceComponent.notInited, param.parseInt.fail and param.null.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");

    ////////////////////////
    // 字段
    ////////////////////////

    private Realspace realspace;
    private Map3DRestUtil restUtil;
    private String dataName;
    /**
     * Message key for an absent parameter; the parameter's name is passed as the message argument.
     */
    private static final String paramNullKey = "param.null";

    ////////////////////////
    // 构造函数
    ////////////////////////

    public Map3DDataVersionResource(Context context, Request request, Response response) {
        super(context, request, response);
        restUtil = new Map3DRestUtil(this);
        realspace = restUtil.getRealspaceComponent();
        // The name is taken from the request attributes, so it is fixed when the resource is built
        // and is used by both the existence check and the content lookup.
        dataName = restUtil.getExpectedDataName(request.getAttributes(), false);
    }

    @Override
    public boolean isResourceExist() {
        // A null component is logged as a warning and reported as a missing resource instead of
        // being queried.
        if (realspace == null) {
            logger.warn(resourceManager.getMessage("realspaceComponent.notInited"));
            return false;
        }
        return restUtil.isDataExist(dataName);
    }

    @Override
    public Object getResourceContent() {
        // xIndex comes from the request attributes, not from the URL parameters that fileExtension
        // and level are read from.
        String xIndexStr = (String) getRequest().getAttributes().get("xIndex");
        int xIndex, yIndex, level;
        if (xIndexStr != null) {
            try {
                xIndex = Integer.parseInt(xIndexStr);
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("param.parseInt.fail", xIndexStr), e);
            }
        } else {
            // The exception is built with its message only, and its status is then set to 400,
            // matching the other branches.
            HttpException e = new HttpException(resourceManager.getMessage(paramNullKey, "xIndex"));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }

        String yIndexStr = (String) getRequest().getAttributes().get("yIndex");
        if (yIndexStr != null) {
            try {
                // Everything from the last dot onward is cut off, so "12.png" parses as 12, while
                // "3.5.json" becomes "3.5" and fails with a 400.
                if (yIndexStr.indexOf('.') != -1) {
                    yIndexStr = yIndexStr.substring(0, yIndexStr.lastIndexOf('.'));
                }
                yIndex = Integer.parseInt(yIndexStr);
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("param.parseInt.fail", yIndexStr), e);
            }
        } else {
            HttpException e = new HttpException(resourceManager.getMessage(paramNullKey, "yIndex"));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }

        // fileExtension is required but is passed through unparsed.
        String fileExtension = getURLParameter().get("fileExtension");
        if (fileExtension == null) {
            HttpException e = new HttpException(resourceManager.getMessage(paramNullKey,
                    "fileExtent"));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }

        // level is read from the URL parameters and parsed like the indices, but it is taken as it
        // stands, with no dot stripping.
        String levelStr = getURLParameter().get("level");
        if (levelStr != null) {
            try {
                level = Integer.parseInt(levelStr);
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage("param.parseInt.fail", levelStr), e);
            }
        } else {
            HttpException e = new HttpException(resourceManager.getMessage(paramNullKey,
                    "level"));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }

        // Any exception from the component, whatever its cause, is turned into a 400 that carries
        // the cause's message.
        try {
            return realspace.getDataVersion(dataName, xIndex, yIndex, level, fileExtension);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }
}
