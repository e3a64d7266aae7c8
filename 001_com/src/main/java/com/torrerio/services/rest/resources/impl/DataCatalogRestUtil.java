/*
 * Package-private helpers for data-catalog REST resources. One reads a non-negative integer
 * request parameter with a fallback. The other turns an import callback into a JAX-RS response: it
 * runs the import, derives the new data location from the request URL, and runs the delete-upload
 * callback afterwards whether the import succeeded or threw.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.ImportDataInfo;
import com.torrerio.services.rest.HttpError;
import com.torrerio.services.rest.MethodResult;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

class DataCatalogRestUtil {

    /**
     * 获得指定整形参数，如果未设置、为负数或出现异常，则返回默认值defaultValue
     *
     * @param request      servlet请求信息
     * @param param        获取的整形参数名称
     * @param defaultValue 默认的整形参数值，当未找到符合条件的值时返回此值
     * @return param 整形参数值
     */
    static int getIntParameter(HttpServletRequest request, String param, int defaultValue) {
        String intString = request.getParameter(param);
        // An absent or empty parameter gives defaultValue. So do "-5", "abc" and values above
        // Integer.MAX_VALUE, which fail parsing. "0" returns 0.
        if (StringUtils.isEmpty(intString)) {
            return defaultValue;
        } else {
            try {
                int result = Integer.parseInt(intString);
                if (result < 0) {
                    result = defaultValue;
                }
                return result;
            } catch (Exception ex) {
                return defaultValue;
            }
        }
    }

    /**
     * 根据回调函数构建数据入库响应对象
     * @param request HTTP请求
     * @param importDataAction 导入数据回调方法
     * @param deleteUploadFileAction 导入后删除上传文件回调方法
     * @return 数据入库响应
     */
    static Response buildImportResponse(HttpServletRequest request,
            ImportDataAction importDataAction, DeleteUploadFileAction deleteUploadFileAction) {
        MethodResult result = new MethodResult();
                try {
                    ImportDataInfo dataInfo = importDataAction.action();
                    result.setNewResourceID(dataInfo.dataId);
                    // 新资源地址为请求地址的上一级路径加上 /datas/ 与数据ID
                    String referer = request.getRequestURL().toString();
                    // Drops the last path segment. For example, a request URL ending in
                    // .../catalog/import gives .../catalog/datas/ followed by the data id.
                    referer = referer.substring(0, referer.lastIndexOf('/'));
                    String res = referer + "/datas/" + dataInfo.dataId;
                    result.setNewResourceLocation(res);
                    result.setSucceed(true);
                    return Response.status(201).entity(result).build();
                } catch (Exception e) {
                    // Any exception from the import, including a null dataInfo, becomes a 400
                    // MethodResult carrying the exception message.
                    result.setSucceed(false);
                    result.setError(new HttpError(400, e.getMessage()));
                } finally {
                    // Runs before either the 201 or the 400 response is returned.
                    deleteUploadFileAction.action();
                }
                return Response.status(400).entity(result).build();
    }

    /**
     * 导入数据回调方法，在该方法中执行导入操作并返回导入后的数据信息，
     * 如果发生异常，该方法将直接抛出异常出来，由调用者处理。
     */
    interface ImportDataAction {
        ImportDataInfo action() throws Exception;
    }

    /**
     * 导入后删除上传文件回调方法，无论导入是否成功都会被调用。
     */
    interface DeleteUploadFileAction {
        void action();
    }
}
