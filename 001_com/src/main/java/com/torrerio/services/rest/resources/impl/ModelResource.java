/*
 * Represents the network analysis model of a transportation analyst service. GET and HEAD return
 * the fixed string "model". PUT ignores the request body and reloads the model for the service's
 * network dataset through TransportationAnalystRESTUtil; if the reload reports false, it logs a
 * warning and fails with 500.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

// 网络分析模型资源，PUT 请求时重新加载模型
public class ModelResource extends ResourceBaseAdapter {
    /**
     * Gives access to the transportation analyst component and the network dataset name of the
     * current service.
     */
    private TransportationAnalystRESTUtil transportationUtil = new TransportationAnalystRESTUtil(this);
    private static ResourceManager resourceManager;

    static {
        // Static initializers run in textual order, so this block must stay before the logger
        // field, which uses resourceManager.
        resourceManager = new ResourceManager("resource.NetworkanalystRestResource");
    }

    private static LocLogger logger = LogUtil.getLocLogger(ModelResource.class, resourceManager);


    /**
     * 构造方法
     * @param context Context 信息
     * @param request   Request 信息
     * @param response Response 信息
     */
    public ModelResource(Context context, Request request, Response response) {
        super(context, request, response);
        // HEAD, GET and PUT are added to the supported operations rather than replacing them.
        addSupportedOperations(transportationUtil.toList("HEAD", "GET", "PUT"));
    }

    /**
     * 获取模型资源内容
     * @return "model"
     */
    @Override
    public Object getResourceContent() {
        return "model";
    }

    /**
     * 判断是否允许更新
     * @return boolean
     */
    public boolean isUpdate() {
        // Always returns true, so a PUT is allowed to reach update.
        return true;
    }

    /**
     * 重新加载网络分析模型
     * @param requestEntity 请求实体对象
     */
    public void update(Object requestEntity) throws HttpException {
        // The body is not used; the reload targets the dataset this service is bound to.
        boolean isSuccess = transportationUtil.getTransportationAnalyst().reloadModel(transportationUtil.getNetworkDataName());
        if (!isSuccess) {
            logger.warn(resourceManager.getMessage("RELOAD_MODEL_FAILED"));
            // A failed reload is a server-side problem, so it is reported as 500 rather than 400.
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,resourceManager.getMessage("RELOAD_MODEL_FAILED"));
        }
    }

    /**
     * 检查请求实体对象的参数是否合法，当前不做检查。
     *
     * @param requestEntity 请求实体对象
     */
    public void checkRequestEntityObjectValid(Object requestEntity) {
    }


}
