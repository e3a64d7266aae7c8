/*
 * Root management page resource. It permits only GET and HEAD, and it renders from a variable map
 * carrying the root URL mapping, startup and current time, isLocalIp, outputPath and metaInfo. It
 * declares its own util and localClient fields, which hide the base class fields. This localClient
 * is computed without the base class's local interface check, so for any other host a client
 * counts as local whenever its address equals the host.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

public class ManagerRootResource extends ManagerResourceBase {

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    static LocLogger logger = LogUtil.getLocLogger(ManagerRootResource.class, resourceManager);
    private boolean localClient = false;
    // 模板实现方法中需要的统一连接信息类
    protected ManagementRestUtil util = new ManagementRestUtil(getRestContext());

    /**
     * 构造函数
     * 
     * @param context 环境上下文
     * @param request 请求
     * @param response 结果
     */
    public ManagerRootResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Any other HTTP method is refused.
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
        String host = request.getHostRef().getHostDomain();
        String clientAddress = request.getClientInfo().getAddress();
        String userDomainName = System.getenv("USERDOMAIN");
        if (userDomainName != null) {
            userDomainName = userDomainName.toLowerCase();
        }

        if (clientAddress != null) {
            if (host.equals("localhost") || host.equals("127.0.0.1") || host.equals(userDomainName)) {
                localClient = clientAddress.equals("127.0.0.1");
            } else {
                localClient = host.equals(clientAddress);
            }
        }
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    protected final Map<String, String> createExtraChildResourceTypeMapping() {
        return null;
    }

    @Override
    public final Object getResourceContent() {
        // The content is a fixed string; the page itself is driven by the variable map.
        return "111";
    }

    /**
     *
     * 用来定制管理服务界面通过模版导航到具体的页面的变量
     *
     *
     */
    @Override
    public final Map getCustomVariableMap() {
        // Built from the parent mapping directly rather than the base variable map, so isLocalIp
        // comes from this class's own localClient.
        Map<String, Object> result = super.createRootURLAndContextNameMapping();
        // Without the "iserver.startuptime" system property, each request reports its own current
        // time as the startup time.
        if (System.getProperty("iserver.startuptime") != null) {
            logger.debug(resourceManager.getMessage("ManagerRootResource.getCustomVariableMap.startupTime",
                    System.getProperty("iserver.startuptime")));
            result.put("startuptime", System.getProperty("iserver.startuptime"));
        } else {
            logger.debug(resourceManager.getMessage("ManagerRootResource.getCustomVariableMap.startupTime",
                    String.valueOf(System.currentTimeMillis())));
            result.put("startuptime", String.valueOf(System.currentTimeMillis()));
        }
        result.put("currenttime", String.valueOf(System.currentTimeMillis()));
        result.put("isLocalIp", Boolean.toString(localClient));
        result.put("outputPath", Tool.getOutputPath("output").replaceAll("\\\\", "/"));
        addMetaInfo(result, util);
        return result;
    }

}
