/*
 * Reads and updates the multi-worker setting through MultiWorkerConfiguration. GET returns the
 * current setting for the multiworkersSetting.ftl template. PUT passes the body to checkSetting
 * and then to updateMultiWorkerSetting, and reports the boolean outcome as a MethodResult.
 * Template variables are those of the base class plus multiworkerEnabled.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import com.torrerio.server.api.MultiWorkerConfiguration;
import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

/**
 * 多Worker配置的管理资源
 */
public class MultiWorkersResource extends MultiWorkersResourceBase {

    private MultiWorkerConfiguration workerConfiguration;
    private MultiWorkerSetting multiWorkerSetting;

    public MultiWorkersResource(HttpServletRequest request, MultiWorkerConfiguration workerConfiguration, MetaInfoContainer metaInfoContainer) {
        super(request, metaInfoContainer);
        this.workerConfiguration = workerConfiguration;
        // Read once here. getCustomVariables uses this object, while the GET endpoint fetches the
        // setting from the configuration on each call.
        this.multiWorkerSetting = this.workerConfiguration.getMultiWorkerSetting();
    }

    /**
     * 获取多Worker配置
     */
    @GET
    @Path("/setting")
    @Template(name = "multiworkersSetting.ftl")
    public MultiWorkerSetting getMultiWorkerSetting() {
        return workerConfiguration.getMultiWorkerSetting();
    }

    /**
     * 更新多Worker配置。
     *
     * @param multiWorkerSetting 多Worker配置参数
     * @return 操作是否成功
     */
    @PUT
    @Path("/setting")
    public Object updateMultiWorkerSetting(MultiWorkerSetting multiWorkerSetting) {
        checkSetting(multiWorkerSetting);
        // The configuration decides success, and a failure is reported through the result rather
        // than as an error.
        boolean succeed = workerConfiguration.updateMultiWorkerSetting(multiWorkerSetting);
        MethodResult result = new MethodResult();
        result.setSucceed(succeed);
        return result;
    }

    private void checkSetting(MultiWorkerSetting multiWorkerSetting) {
        return;
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> customVariables = super.getCustomVariables();
        // Stored as a string, for example "true", not as a Boolean.
        customVariables.put("multiworkerEnabled", String.valueOf(multiWorkerSetting.enabled));
        return customVariables;
    }
}
