/*
 * Serves every supported 3D data configuration file as one zip archive. Each name from restUtil
 * goes through the base class's getConfigByteArray and is stored under the name getMediaTypeName
 * gives it. Existence depends only on a Realspace component being present, and the response type
 * is always application/zip.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;

import java.io.IOException;
import java.util.List;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * 实现获取三维数据服务（dataset3d）dataItems下所有三维数据配置文件
 *
 */
public class Map3DDataConfigsResource extends Map3DDataConfigResourceBase {
    /**
     * 构造函数
     * 
     * @param context 环境上下文
     * @param request 请求
     * @param response 结果
     */
    public Map3DDataConfigsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        // 添加的时候需要加上文件的扩展名
        return buildZipArchive(restUtil.getSupportedDataNames());
    }

    private byte[] buildZipArchive(List<String> configNames) {
        try (ByteArrayOutputStream bOut = new ByteArrayOutputStream(); ZipArchiveOutputStream zOut = new ZipArchiveOutputStream(bOut)) {

            // An empty name list still yields a valid empty archive.
            for (String configname : configNames) {
                // A failure here is an HttpException from the base class; the IOException catch
                // below does not take it, so it ends the whole request.
                byte[] cfgByteArray = (byte[]) getConfigByteArray(configname);
                if (cfgByteArray == null) {
                    locLogger.warn("get the " + configname + " file null.");
                    continue;
                }

                // Entry names carry the extension, so DEM data "terrain" is stored as
                // "terrain.sct".
                ZipArchiveEntry entry = new ZipArchiveEntry(getMediaTypeName(configname));
                entry.setSize(cfgByteArray.length);
                zOut.putArchiveEntry(entry);
                zOut.write(cfgByteArray);
                zOut.closeArchiveEntry();
            }

            // 写入压缩包的中央目录后再取字节
            zOut.finish();
            byte[] result = bOut.toByteArray();
            return result;
        } catch (IOException e) {
            // Write errors reach the client as HTTP 400.
            locLogger.warn(e.getMessage(), e);
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, messageResource.getMessage("writeDataFlow.exception"));
        }
    }

    @Override
    public boolean isResourceExist() {
        if (realspace == null) {
            locLogger.warn(messageResource.getMessage("realspaceComponent.notInited"));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Variant getPreferredVariant() {
        Variant result = super.getPreferredVariant();
        // The negotiated type is always replaced; super must return a non-null variant.
        result.setMediaType(MediaType.APPLICATION_ZIP);
        return result;
    }

}
