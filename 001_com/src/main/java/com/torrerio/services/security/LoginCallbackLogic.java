/*
 * After a pac4j login callback, this chooses where to send the browser by overriding the redirect
 * step of the default callback logic. It first checks whether the logged-in Shiro subject has an
 * empty role list. If so, it logs the subject out and redirects to the Keycloak logout endpoint
 * with a return address carrying code=401. Otherwise it stores the Keycloak session state and
 * client id in cookies. It then redirects to a callback path, a session-specified address, the
 * stored login referer or the default URL.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.ProductTypeUtil;

import io.buji.pac4j.subject.Pac4jPrincipal;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.pac4j.core.context.J2EContext;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.engine.DefaultCallbackLogic;
import org.pac4j.core.exception.HttpAction;
import org.pac4j.core.util.CommonHelper;

/**
 *
 * 登录回调
 */
public class LoginCallbackLogic extends DefaultCallbackLogic {
    @Override
    protected HttpAction redirectToOriginallyRequestedUrl(WebContext context, String defaultUrl) {
        String redirectUrl = "/";
        KeycloakConfig keycloakConfig = Manager.getInstance().getKeycloakConfig();
        // logoutIfNoRoles has a side effect: when it returns true, the subject has already been
        // logged out before this logout URL is built.
        if (logoutIfNoRoles()) {
            // 将当前地址传给 Keycloak 登出链接里，使登出后重定向回当前应用。
            StringBuilder builder = new StringBuilder();
            // For a context that is not a J2EContext the builder stays empty, so redirect_uri
            // holds only ?code=401.
            if (context instanceof J2EContext) {
                HttpServletRequest request = ((J2EContext) context).getRequest();
                builder.append(request.getScheme()).append("://").append(request.getServerName()).append(":")
                        .append(request.getServerPort()).append(request.getContextPath());
            }
            // 添加查询参数 code=401。
            redirectUrl = keycloakConfig.getBaseUri()
                    + "/realms/" + keycloakConfig.getRealm()
                    + "/protocol/openid-connect/logout"
                    + "?redirect_uri=" + builder.toString() + "?code=401";
        } else {
            String afterAuth = "";
            String specifyRedirectUrl = "";
            String redirUrl = "";
            if (context instanceof J2EContext) {
                HttpServletRequest request = ((J2EContext) context).getRequest();
                // String.valueOf turns a missing session attribute into the text "null", which is
                // not blank, so the equalsIgnoreCase checks below are what decide the branch.
                afterAuth = String.valueOf(request.getSession().getAttribute("after_auth"));
                specifyRedirectUrl = String.valueOf(request.getSession().getAttribute("redirect_url"));
                // This takes the Host header, which can carry the port, instead of the server name
                // and port used in the logout branch.
                redirUrl = request.getScheme() + "://" + request.getHeader("Host") +
                        request.getContextPath() + "/authentication/302basedauthenticator/keycloak/callback";
                String contextPath = request.getContextPath();
                // A root default URL is replaced by the context path so the redirect stays inside
                // the deployed application.
                if (StringUtils.isNotBlank(contextPath) && "/".equals(defaultUrl)) {
                    defaultUrl = contextPath;
                }
                // 将 kc 回调时的会话参数置入 cookie
                String sessionState = request.getParameter("session_state");
                HttpServletResponse response = ((J2EContext) context).getResponse();
                response.addCookie(new Cookie("kc_session_state", sessionState));
                // 将客户端信息置入 cookie
                response.addCookie(new Cookie("kc_client_id", keycloakConfig.getClientId()));
            }
            String referer = (String) context.getSessionAttribute("pac4jLoginReferer");
            String redirectUrlTemp = defaultUrl;
            // Order of choice: PostMessage goes to the callback path; Redirect with a non-blank
            // specified address goes to that address; otherwise a referer that does not contain
            // keycloak-login; otherwise the default URL.
            if (StringUtils.isNotBlank(afterAuth) && StringUtils.equalsIgnoreCase(afterAuth, "PostMessage")) {
                // 回到回调地址
                redirectUrlTemp = redirUrl;
            } else if (StringUtils.isNotBlank(afterAuth) && StringUtils.equalsIgnoreCase(afterAuth, "Redirect") && StringUtils.isNotBlank(specifyRedirectUrl)) {
                // 使用指定的重定向地址
                redirectUrlTemp = specifyRedirectUrl;
            } else if (CommonHelper.isNotBlank(referer) && !StringUtils.containsIgnoreCase(referer, "keycloak-login")) {
                redirectUrlTemp = referer;
            }
            // The referer is removed from the session once read, so a later login does not reuse
            // it.
            if (CommonHelper.isNotBlank(referer)) {
                context.setSessionAttribute("pac4jLoginReferer", null);
            }
            redirectUrl = redirectUrlTemp;
        }
        logger.debug("redirectUrl: {}", redirectUrl);
        return HttpAction.redirect("redirect", context, redirectUrl);
    }

    /**
     * Only for the iPortal product type, this returns true when the principal's profile has a
     * non-null but empty role collection. A missing principal, profile or role collection leaves
     * the user logged in and returns false.
     */
    private boolean logoutIfNoRoles() {
        boolean logout = false;
        if (ProductTypeUtil.ProductType.iPortal.equals(ProductTypeUtil.getProductType())) {
            Subject subject = SecurityUtils.getSubject();
            Pac4jPrincipal principal = subject.getPrincipals().oneByType(Pac4jPrincipal.class);
            if (principal != null && principal.getProfile() != null && principal.getProfile().getRoles() != null &&
                    principal.getProfile().getRoles().size() == 0) {
                // 此时登录了，但是没有权限
                logout = true;
                subject.logout();
            }
        }
        return logout;
    }
}
