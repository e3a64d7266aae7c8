/*
 * Tests RabbitMQ connection settings without storing them. GET reports whether the currently
 * stored monitoring config passes MonitorMQHelper.isRabbitMQConfigValid, together with that
 * config. PUT first runs checkRequestEntityObjectValid on the submitted config, which requires a
 * port of at least 1 and a non-blank host, user name, password and virtual host. update then
 * answers 400 if the helper rejects the config. HTML is removed from the supported media types in
 * the constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.services.monitor.MonitorMQHelper;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.MonitorNodeMQServerContent;
import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * <p>
 * <b>节点监控消息队列验证资源，支持 GET、PUT、HEAD 三种方法。</b><br>
 * <p>
 * <b>GET请求</b>，该方法用于获取当前消息队列配置是否正确。
 * </p>
 * <p>
 * <b>PUT请求</b>，该方法用于验证提交的消息队列配置能否连接，不保存配置。
 * </p>
 */
public class MonitorMQServerValidResource extends ManagerResourceBase {

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

    /**
     * 构造方法
     *
     * @param context  Context 信息
     * @param request  Request 信息
     * @param response Response 信息
     */
    public MonitorMQServerValidResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
        // The result is a data object, so HTML is removed from the media types this resource
        // offers.
        getSupportedMediaTypes().remove(MediaType.TEXT_HTML);
    }

    @Override
    public final Object getResourceContent() {
        MonitorNodeMQServerContent content = new MonitorNodeMQServerContent();
        // Tests the config currently stored by the monitor config manager, not a submitted one.
        content.isValid = MonitorMQHelper.isRabbitMQConfigValid(util.getMonitorManager().getMonitorConfigManager().getRabbitMQConfig());
        // The tested config is returned with the result so the caller can see which settings were
        // checked.
        content.mqConfig = util.getMonitorManager().getMonitorConfigManager().getRabbitMQConfig();
        return content;
    }

    @Override
    public final void update(Object requestEntity) {
        RabbitMQConfig config = (RabbitMQConfig) requestEntity;
        // This is a connection check only: a config that passes is not saved, and a failing one
        // gets 400.
        if (!MonitorMQHelper.isRabbitMQConfigValid(config)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("MonitorMQServerValidResource.RabbitMQConfig.cant.connect"));
        }
    }

    @Override
    public final Object getRequestEntityObject() {
        // Parses the request body into a RabbitMQConfig.
        return util.getRequestEntityObject(this, RabbitMQConfig.class);
    }


    public final void checkRequestEntityObjectValid(Object requestEntity) {
        if (requestEntity == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("ManagerResource.checkRequestEntityObjectValid.param.null"));
        }
        RabbitMQConfig config = (RabbitMQConfig) requestEntity;
        // Checks run in this order and the first failure wins; for example, port 0 with a blank
        // host reports the port, not the host.
        if (config.port < 1)
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("Argument.invalid", "mqConfig.port"));
        // isBlank also rejects whitespace-only values such as "  ", as well as null and empty
        // strings.
        if (StringUtils.isBlank(config.host))
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("Argument.illegal.nullOrZeroLength", "mqConfig.host"));
        if (StringUtils.isBlank(config.userName))
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("Argument.illegal.nullOrZeroLength", "mqConfig.userName"));
        if (StringUtils.isBlank(config.password))
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("Argument.illegal.nullOrZeroLength", "mqConfig.password"));
        // The virtual host is checked last; a config that passes every check then goes to update
        // for the connection test.
        if (StringUtils.isBlank(config.virtualHost))
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("Argument.illegal.nullOrZeroLength", "mqConfig.virtualHost"));
    }
}
