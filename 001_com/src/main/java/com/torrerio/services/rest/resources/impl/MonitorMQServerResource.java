/*
 * Reads and replaces the RabbitMQ settings used for node monitoring, which are kept by the
 * MonitorConfigManager taken from the monitor manager at construction. GET returns the stored
 * config. PUT is refused with 400 while the monitor receiver is enabled; otherwise the parsed
 * RabbitMQConfig, which is checked only for being present, replaces the stored one.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.monitor.MonitorConfigManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * <p>
 * <b>节点监控消息队列配置资源，支持 GET、PUT、HEAD 三种方法。</b><br>
 * <p>
 * <b>GET请求</b>，该方法用于取得节点监控消息队列配置信息。
 * </p>
 * <p>
 * <b>PUT请求</b>，该方法用于修改节点监控消息队列配置信息，监控接收启用时不允许修改。
 * </p>
 */
public class MonitorMQServerResource extends ManagerResourceBase {

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    private MonitorConfigManager monitorConfigManager;

    /**
     * 构造方法
     *
     * @param context  Context 信息
     * @param request  Request 信息
     * @param response Response 信息
     */
    public MonitorMQServerResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        // Looked up once per request; both GET and PUT go through this manager.
        monitorConfigManager = util.getMonitorManager().getMonitorConfigManager();
    }

    @Override
    public final void update(Object requestEntity) {
        // Changing the queue settings while the receiver is enabled is refused; the receiver has
        // to be disabled first.
        if (monitorConfigManager.getMonitorReceiverConfig().enabled) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "monitor receiver is using, you can't update rabbitmq config.");
        }
        RabbitMQConfig config = (RabbitMQConfig) requestEntity;
        // The whole stored config is replaced by the submitted one; its fields are not validated
        // here.
        monitorConfigManager.updateRabbitMQConfig(config);
    }

    @Override
    public final Object getResourceContent() {
        return monitorConfigManager.getRabbitMQConfig();
    }

    @Override
    public final boolean isResourceExist() {
        // The config always exists, so there is no lookup.
        return true;
    }

    @Override
    public boolean isUpdate() {
        // Always returns true, so PUT requests reach update.
        return true;
    }

    @Override
    public final Object getRequestEntityObject() {
        return util.getRequestEntityObject(this, RabbitMQConfig.class);
    }

    public final void checkRequestEntityObjectValid(Object requestEntity) {
        if (requestEntity == null) {
            // Only a missing body is rejected; use the validation resource to test whether a
            // config can connect.
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("ManagerResource.checkRequestEntityObjectValid.param.null"));
        }
    }

}
