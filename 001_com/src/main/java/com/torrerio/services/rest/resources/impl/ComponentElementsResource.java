/*
 * Lists the map names held by one server component. It uses the ComponentSetting found by the
 * parent resource together with the running component of the same name from the server manager.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.services.rest.management.ServerManager;
import com.torrerio.services.rest.management.util.ManagementUtil;

import java.util.ArrayList;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 服务容器中的一个组件对应的目录，返回类型为List(String)
 */
public class ComponentElementsResource extends ComponentSettingResource {
    /**
     * 构造函数。
     * 
     * @param context
     *            请求的上下文。
     * @param request
     *            请求的对象。
     * @param response
     *            响应请求对象。
     */
    public ComponentElementsResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getResourceContent() {
        ComponentSetting componentSetting = (ComponentSetting) super.getResourceContent();
        // An unknown component yields an empty list rather than an error.
        if (componentSetting == null) {
            return new ArrayList<String>();
        }
        ServerManager manager = buildBaseVariableMap();
        // The running component is looked up by the setting's name and passed, with the setting's
        // type, to getMapNames.
        return ManagementUtil.getMapNames(componentSetting.type, manager.getAllComponents().get(componentSetting.name));
    }

    /**
     * Builds a new ManagementRestUtil from the REST context on each call and returns its server
     * manager.
     */
    private ServerManager buildBaseVariableMap() {
        ManagementRestUtil managementUtil = new ManagementRestUtil(this.getRestContext());
        return managementUtil.getServerManager();
    }
}
