/*
 * Returns the index bytes of a 3D model (SGM) or vector dataset held by the Realspace component.
 * The constructor installs a StreamEncoder for the byte output and resolves the component and the
 * dataset name from the request. It rejects with 406 any request whose preferred media type is
 * neither the configured default nor application/index. isResourceExist looks up the dataset,
 * records its data type and accepts only SGM or VECTOR; getResourceContent then calls
 * getModelIndex or getVectorIndex according to that recorded type.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.encoders.StreamEncoder;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 用于获取模型或矢量数据的索引
 */
public class ModelIndexResource extends SimpleResource {

    /**
     * Static logger built on a message conveyor for the JVM's default locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(ModelIndexResource.class);

    /**
     * Messages come from the Realspace resource bundle.
     */
    private ResourceManager    resourceManager = new ResourceManager("resource/RealspaceResources");
    private Realspace          realspace;
    private Map3DRestUtil      restUtil;
    /**
     * Assigned only in isResourceExist, which must therefore run before getResourceContent.
     */
    private RealspaceDataType  dataType;

    private String             dataName;

    /**
     * 构造方法
     * 
     * @param context  Context 信息
     * @param request Request  信息
     * @param response Response 信息
     */
    public ModelIndexResource(Context context, Request request, Response response) {
        super(context, request, response);
        List encoders = new ArrayList();
        encoders.add(new StreamEncoder());
        // The index is returned as a byte array, so a stream encoder is the only encoder
        // registered.
        this.setSupportedEncoders(encoders);
        restUtil = new Map3DRestUtil(this);
        realspace = restUtil.getRealspaceComponent();
        dataName = restUtil.getExpectedDataName(request.getAttributes(), false);
        // Runs after restUtil is set up, so an unacceptable media type fails the request during
        // construction.
        if (!this.isMediaTypeAcceptable()) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
                    resourceManager.getMessage("mediaType.notSupported"));
        }
    }

    /**
     * 是否支持当前请求的 mediaType
     * 
     * @return 当前请求的 mediaType 是否支持
     */
    private boolean isMediaTypeAcceptable() {
        boolean isAcceptable = false;
        // 客户端请求的 MediaType
        Variant variant = super.getPreferredVariant();
        MediaType defaultOutMediaType = this.getRestContext().getRestConfig()
                .getDefaultMediaType();
        // A missing variant or media type counts as unacceptable.
        if (variant != null && variant.getMediaType() != null) {
            if (variant.getMediaType().equals(defaultOutMediaType)) {
                isAcceptable = true;
            } else if (variant.getMediaType().equals(new MediaType("application/index"))) {
                isAcceptable = true;
            }
        }
        return isAcceptable;
    }

    @Override
    public Object getResourceContent() {
        byte[] index = null;
        try {
            // Only SGM and VECTOR reach this point; isResourceExist reports any other type as
            // missing.
            if (dataType.equals(RealspaceDataType.SGM)) {
                index = realspace.getModelIndex(dataName);
            } else if (dataType.equals(RealspaceDataType.VECTOR)) {
                index = realspace.getVectorIndex(dataName);
            }
        } catch (Exception e) {
            logger.debug(Tool.getExceptionMsg("getModelIndex", e));
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(),e);
        }
        return index;
    }

    @Override
    public boolean isResourceExist() {
        // Without a Realspace component there is no data, so dataType is left unset.
        if (realspace == null) {
            logger.debug(resourceManager.getMessage("realspaceComponent.notInited"));
            return false;
        } else {
            boolean dataIsExist = restUtil.isDataExist(dataName);
            if (dataIsExist) {
                RealspaceDataInfo dataInfo = restUtil.getDataInfo(dataName);
                // Recorded here for getResourceContent, before the type is checked.
                dataType = dataInfo.dataType;
                // Datasets of any other type are reported as not existing, even though they are
                // present.
                if (!dataInfo.dataType.equals(RealspaceDataType.SGM)
                        && !dataInfo.dataType.equals(RealspaceDataType.VECTOR)) {
                    dataIsExist = false;
                }
            }
            return dataIsExist;
        }
    }

    @Override
    public Variant getPreferredVariant() {
        Variant variant = null;
        variant = super.getPreferredVariant();
        if (variant != null && variant.getMediaType() != null) {
            MediaType defaultOutputMediaType = getRestContext().getRestConfig()
                    .getDefaultMediaType();
            // The configured default media type is replaced with application/index; any other type
            // is returned unchanged.
            if (defaultOutputMediaType.equals(variant.getMediaType())) {
                variant.setMediaType(new MediaType("application/index"));
            }
        }
        return variant;
    }
}
