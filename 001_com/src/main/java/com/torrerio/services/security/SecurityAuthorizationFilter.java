/*
 * Shiro permissions filter that picks the login page and decides how a refused request ends.
 * getLoginUrl swaps Shiro's default /login.jsp for a product-specific page. When security is
 * enabled, a CAS realm (one not reserving the system account and having a login URL) or the
 * external login config can override it, and Shiro's redirectToLogin uses the result.
 * onAccessDenied sends anonymous or guest-only subjects to login, or answers 401 when isHtml says
 * the request is not a page. For authenticated subjects, it chooses between the unauthorized URL,
 * an error page, a login redirect or 401.
 */
package com.torrerio.services.security;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ProductTypeUtil;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authz.PermissionsAuthorizationFilter;
import org.apache.shiro.web.util.WebUtils;

public class SecurityAuthorizationFilter extends PermissionsAuthorizationFilter {
    @Override
    public String getLoginUrl() {
        // 自定义登录 JSP
        String loginUrl = super.getLoginUrl();
        // Only the stock Shiro default is replaced. Any other configured login URL passes through
        // unless the overrides below apply.
        if ("/login.jsp".equalsIgnoreCase(loginUrl)) {
            if (ProductTypeUtil.isPortal()) {
                loginUrl = "/web-ui/login";
            } else {
                loginUrl = "/services/security/login";
            }
        }
        if (Manager.getInstance().isSecurityEnabled()) {
            CasRealm casRealm = ShiroUtil.getCasRealm();
            if (casRealm != null && casRealm.isEnabled() && !casRealm.isReserveSystemAccount() && StringUtils.isNotBlank(casRealm.getLoginURL(null))) {
                loginUrl = casRealm.getLoginURL(null);
            }
            // This is checked after the CAS realm, so when both are enabled this redirect wins.
            if (Manager.getInstance().getKeycloakConfig().isEnable()) {
                //keycloack登录跳转页面
                loginUrl = "/keycloak-login";
            }
        }
        return loginUrl;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        Subject subject = getSubject(request, response);

        HttpServletRequest httpServletRequest = (HttpServletRequest) request;

        HttpSession session = httpServletRequest.getSession();
        // getSession() without an argument creates a session when none exists, so the URL is
        // stored under pac4jLoginReferer even on a first request.
        StringBuffer referer = httpServletRequest.getRequestURL();
        if (session != null && referer != null) {
            session.setAttribute("pac4jLoginReferer", referer.toString());
        }

        // A subject holding PERMISSION_GUEST_ONLY is handled the same way as an anonymous one.
        if (subject.isPermitted(SecurityConstants.PERMISSION_GUEST_ONLY) || subject.getPrincipal() == null || !subject.isAuthenticated()) {

            if (!isHtml(httpServletRequest)) {
                throw new HttpException(401, "need more permission to do current action");
            }
            saveRequestAndRedirectToLogin(request, response);
            return false;
        }

        String unauthorizedUrl = getUnauthorizedUrl();

        if (org.apache.shiro.util.StringUtils.hasText(unauthorizedUrl)) {
            WebUtils.issueRedirect(request, response, unauthorizedUrl);
        } else {
            KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
            if (isHtml(httpServletRequest)) {
                if (ShiroUtil.isCasRealmEnabled() || keycloakConfig.isEnable()) {
                    WebUtils.issueRedirect(request, response, "/services/security/error");
                    return false;
                }
                // StringUtils.split drops empty tokens, so /app/manager/home yields app, manager,
                // home, and pieces[1] is the second segment.
                String[] pieces = StringUtils.split(httpServletRequest.getRequestURI(), '/');
                if (pieces.length > 1 && "manager".equalsIgnoreCase(pieces[1])) {
                    saveRequestAndRedirectToLogin(request, response);
                    return false;
                } else {
                    throw new HttpException(401, "need more permission to do current action");
                }
            } else {
                throw new HttpException(401, "need more permission to do current action");
            }

        }
        // Returning false tells Shiro's AccessControlFilter to stop the chain after the redirect.
        return false;
    }

    protected void saveRequestAndRedirectToLogin(ServletRequest request, ServletResponse response) throws IOException {
        if (getSubject(request, response).isPermitted(SecurityConstants.PERMISSION_GUEST_ONLY)) {
            ShiroUtil.removeLogoutFlag((HttpServletRequest) request);
        }
        ShiroUtil.saveReferer((HttpServletRequest) request);
        redirectToLogin(request, response);
    }

    public static boolean isHtml(HttpServletRequest request) {
        String url = request.getRequestURI();
        if (url == null) {
            return true;
        }
        String extension = null;
        // Examples: /a/World.html and /a/World. count as HTML, and /a/World.json does not. /a/maps
        // has no dot and counts as HTML. /a/v1.0/maps does not count as HTML, because a slash
        // follows the last dot.
        int position = url.lastIndexOf('.');
        if (position == -1) {
            return true;
        }
        if (url.lastIndexOf('/') > position) {
            return false;
        }
        extension = url.substring(position + 1).trim();
        return "html".equalsIgnoreCase(extension) || extension.length() == 0;
    }
}
