/*
 * Serves one 3D data configuration file from dataItems, chosen by name. The constructor reads the
 * name from the route. It fails with HTTP 406, before any content is built, when the negotiated
 * type fits neither the default type nor the data's own extension. Existence needs a Realspace
 * component and a known data name. The body is the configuration bytes from the base class, and a
 * negotiated default media type is replaced by a type matching the data's kind.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.rest.HttpException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * 实现获取三维数据服务（dataset3d）dataItems下某三维数据配置文件
 *
 */
public class Map3DDataConfigResource extends Map3DDataConfigResourceBase {
    private String dataName;

    /**
     * 构造函数
     *
     * @param context 环境上下文
     * @param request 请求
     * @param response 结果
     */
    public Map3DDataConfigResource(Context context, Request request, Response response) {
        super(context, request, response);

        // restUtil and messageResource are ready here because the base constructor has run.
        dataName = restUtil.getExpectedDataName(request.getAttributes(), false);

        // 检查客户端请求的格式是否支持
        if (!isMediaTypeSupported(dataName)) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_ACCEPTABLE,
                    messageResource.getMessage("mediaType.notSupported"));
        }
    }

    @Override
    public Object getResourceContent() {
        return getConfigByteArray(dataName);
    }

    @Override
    public boolean isResourceExist() {
        // With no Realspace component the resource reports as missing rather than failing.
        if (realspace == null) {
            locLogger.warn(messageResource.getMessage("realspaceComponent.notInited"));
            return false;
        } else {
            return restUtil.isDataExist(dataName);
        }
    }

    @Override
    public Variant getPreferredVariant() {
        Variant result = super.getPreferredVariant();
        MediaType defaultMediaType = getRestContext().getRestConfig().getDefaultMediaType();
        // Only the default type is rewritten; a request that already names a specific type keeps
        // it.
        if (result != null && result.getMediaType() != null && result.getMediaType().equals(defaultMediaType)) {
            // 得到的是配置文件的详细信息
            RealspaceDataInfo info = restUtil.getDataInfo(dataName);
            // Data with no info keeps the default type.
            if (info == null) {
                return result;
            }

            // DEM data requested as the default type is sent as application/sct. VOLUME is mapped
            // here although the base extension table has no VOLUME entry, so VOLUME data passes
            // the constructor check only under the default type.
            if (info.dataType.equals(RealspaceDataType.DEM)) {
                result.setMediaType(new MediaType("application/sct"));
            } else if (info.dataType.equals(RealspaceDataType.IMG)) {
                result.setMediaType(new MediaType("application/sci3d"));
            } else if (info.dataType.equals(RealspaceDataType.SGM)) {
                result.setMediaType(new MediaType("application/scm"));
            } else if (info.dataType.equals(RealspaceDataType.KML)) {
                result.setMediaType(new MediaType("application/kml"));
            } else if (info.dataType.equals(RealspaceDataType.KMZ)) {
                result.setMediaType(new MediaType("application/kmz"));
            } else if (info.dataType.equals(RealspaceDataType.VECTOR)) {
                result.setMediaType(new MediaType("application/scv"));
            } else if (info.dataType.equals(RealspaceDataType.VOLUME)) {
                result.setMediaType(new MediaType("application/scvo"));
            }

        }
        return result;
    }

}
