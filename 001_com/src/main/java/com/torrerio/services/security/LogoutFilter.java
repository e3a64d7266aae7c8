/*
 * Logs the current subject out, then picks the redirect target: the usual logout redirect, a CAS
 * server logout URL, or a Keycloak logout endpoint. Principals and realm names are read before
 * logout, since they decide which flow applies and name the user in the operation log. The filter
 * always redirects and stops the request there.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.net.URLEncoder;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.session.SessionException;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.cal10n.LocLogger;

/**
 * 注销过滤器。
 */
public class LogoutFilter extends org.apache.shiro.web.filter.authc.LogoutFilter {
    // #region fields
    private static ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    private static Logger logger = LogUtil.getLocLogger(LogoutFilter.class, resourceManager);

    protected static final OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(LogoutFilter.class, operationResource);

    // #endregion

    // #region helpers
    private static OperationLogBasicInfo createOperationLogInfo(ServletRequest request, String userName) {
        OperationLogBasicInfo basicInfo = new OperationLogBasicInfo();
        basicInfo.userName = userName;
        // Records the client's remote address for the operation log.
        basicInfo.clientAddress = request.getRemoteAddr().toString();
        // The request URL is added only for HTTP requests; otherwise it stays unset.
        if (request instanceof HttpServletRequest) {
            basicInfo.requestURL = ((HttpServletRequest) request).getRequestURL().toString();
        }
        return basicInfo;
    }
    // #endregion

    // #region override
    @Override
    protected boolean preHandle(ServletRequest request, ServletResponse response) throws Exception {
        Subject subject = getSubject(request, response);
        boolean cas = false;
        boolean keycloak = false;
        PrincipalCollection principals = null;
        try {
            // 读取登录信息
            principals = subject.getPrincipals();
            if (principals != null) {
                // 有多个登录名时按 CAS 登录处理。
                cas = principals.asList().size() > 1;
                Set<String> realmNames = principals.getRealmNames();
                // A principal from the realm named keycloakRealm selects the Keycloak logout flow
                // below.
                keycloak = CollectionUtils.isNotEmpty(realmNames) && realmNames.contains("keycloakRealm");
            }
            // 退出登录。
            subject.logout();
        } catch (SessionException ise) {
            logger.debug(ise.getMessage(), ise);
        }

        // 获取退出后重定向的跳转目标。
        String redirectUrl = getRedirectUrl(request, response, subject);

        // 是否走 CAS 退出流程。
        CasRealm casRealm = ShiroUtil.getCasRealm();
        // Cast without a check, so this filter expects HTTP requests.
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        if (casRealm != null && casRealm.isEnabled() && cas) {
            StringBuilder url = new StringBuilder();
            String prefix = casRealm.getCasLoginLogoutPrefix();
            // The login/logout prefix is preferred; the server URL prefix is the fallback.
            if (StringUtils.isBlank(prefix)) {
                prefix = casRealm.getCasServerUrlPrefix();
            }

            if (StringUtils.isNotEmpty(prefix)) {
                url.append(prefix);
                if (prefix.endsWith("/")) {
                    url.append("logout");
                } else {
                    url.append("/logout");
                }
                url.append("?service=");
                if (redirectUrl.startsWith("/")) {
                    // 如果没有提供完整跳转路径，则默认为应用根目录全路径。
                    String contextPath = httpRequest.getContextPath();
                    String requestUrl = httpRequest.getRequestURL().toString();
                    url.append(URLEncoder.encode(StringUtils.removeEnd(requestUrl, httpRequest.getRequestURI()) + contextPath, "UTF-8"));
                }
                // The redirect target is appended as given, after any encoded base.
                url.append(redirectUrl);
                redirectUrl = url.toString();
            }
        }
        // Runs after the CAS branch, so for a Keycloak login its URL replaces any CAS logout URL.
        if (keycloak) {
            KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
            // 将当前地址传给 Keycloak 登出链接里，使登出后能跳转到当前地址。
            StringBuilder builder = new StringBuilder();
            builder.append(httpRequest.getScheme()).append("://").append(httpRequest.getServerName()).append(":")
                    .append(httpRequest.getServerPort()).append(httpRequest.getContextPath());
            // 获取配置的 Keycloak 前端地址。若没配置则使用 KeycloakConfig 中的地址。
            String baseAddress = StringUtils.firstNonBlank(JwtUtil.frontendUrl, keycloakConfig.getBaseUri());
            redirectUrl = baseAddress
                    + "/realms/" + keycloakConfig.getRealm()
                    + "/protocol/openid-connect/logout"
                    + "?redirect_uri=" + builder.toString();
        }
        // Logs a logout only when the subject had principals, i.e. someone was logged in.
        if (principals != null) {
            operationLogger.info(operationResource.getMessage(SecurityResource.LOGOUTFILTER_USER_LOGOUT_SUCCEED, principals.toString())
                    + createOperationLogInfo(request, principals.toString()));
        }
        // 重定向。

        issueRedirect(request, response, redirectUrl);
        // Returning false stops the filter chain, because the response is already a redirect.
        return false;
    }
    // #endregion
}
