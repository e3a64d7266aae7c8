/*
 * Adds one check in front of the permission check of ParsePermissionFromRequestFilter. For
 * requests that isHtml accepts, a subject holding the "denied:webmanager" permission is refused.
 * Every other request gets the parent's decision.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.cal10n.LocLogger;

/**
 * 用于服务管理权限的校验
 *
 */
public class ServiceManagerFilter extends ParsePermissionFromRequestFilter {

    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    static LocLogger logger = LogUtil.getLocLogger(ServiceManagerFilter.class, resourceManager);

    @Override
    public boolean isAccessAllowed(ServletRequest servletRequest, ServletResponse servletResponse, Object permPattern)
            throws IOException {
        // A request that is not HTTP fails with IllegalArgumentException instead of being denied.
        if (!(servletRequest instanceof HttpServletRequest)) {
            throw new IllegalArgumentException("only support HttpServletRequest");
        }
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        if (isHtml(request)) {
            // When this check is true, the method returns false without asking the parent filter.
            if (getSubject(servletRequest, servletResponse).isPermitted("denied:webmanager")) {
                return false;
            }
        }
        return super.isAccessAllowed(servletRequest, servletResponse, permPattern);
    }

}
