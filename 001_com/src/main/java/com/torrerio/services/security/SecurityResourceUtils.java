/*
 * Performs form login through Shiro for HTTP requests and reports the outcome as a LoginResult.
 * doLogin first swaps the HTTP session for a fresh one that keeps the old attributes. It then
 * builds a username/password token, forcing remember-me off when settings disable it, and hands it
 * to performLogin. performLogin authenticates, records the login, detects a concurrent login
 * elsewhere, and writes success or failure to the operation log. doLogin then optionally demands a
 * portal permission and fills in a redirect target.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.LoggedInAnotherPlaceProcessingStrategy;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.OperationLogBasicInfo;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;

public class SecurityResourceUtils {
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    /**
     * logger carries diagnostic messages, while operationLogger writes the operation log using its
     * own message resource.
     */
    private static LocLogger logger = LogUtil.getLocLogger(SecurityResourceUtils.class, resourceManager);
    protected static final OperationResourceManager operationResource = new OperationResourceManager("com.torrerio.services.rest.SecurityResource");
    private static LocLogger operationLogger = LogUtil.getOperationLocLogger(SecurityResourceUtils.class, operationResource);

    /**
     * Captures login name, remote address and request URL, which are appended to each
     * operation-log line for this attempt.
     */
    private static OperationLogBasicInfo buildOperationLogInfo(HttpServletRequest req, String loginName) {
        OperationLogBasicInfo basicInfo = new OperationLogBasicInfo();
        basicInfo.userName = loginName;
        basicInfo.clientAddress = req.getRemoteAddr().toString();
        basicInfo.requestURL = req.getRequestURL().toString();
        return basicInfo;
    }

    /**
     * Same login without the portal permission check.
     */
    public static LoginResult doLogin(HttpServletRequest req, HttpServletResponse res, Manager securityContext, LoginPostParameter params) {
        return SecurityResourceUtils.doLogin(req, res, securityContext, params, false);
    }

    public static LoginResult doLogin(HttpServletRequest req, HttpServletResponse res, Manager securityContext, LoginPostParameter params, boolean checkiPortalPermission) {
        // Renewing before authentication gives the logged-in user a new session id while keeping
        // existing attributes.
        SecurityResourceUtils.renewSession(req);
        boolean rememberme = params.rememberme;
        // The server setting overrides whatever the client asked for.
        if (securityContext.getSetting().disableRememberMe) {
            rememberme = false;
        }
        UsernamePasswordToken token = new UsernamePasswordToken(params.username, params.password, rememberme);
        LoginResult loginResult = SecurityResourceUtils.performLogin(req, res, securityContext, token);
        // Checked only after a successful login; a subject lacking the permission makes the result
        // report failure.
        if (loginResult.succeed && checkiPortalPermission) {
            // Shiro binds the subject that just logged in to the current thread, so it can be read
            // here.
            Subject subject = ThreadContext.getSubject();
            loginResult.succeed = subject.isPermitted("portal:user:generalPrivilege");
        }
        // Set even on failure, so the caller always gets the request's referer.
        loginResult.referer = ShiroUtil.getReferer(req);
        // With no referer, iPortal goes to the context path and other products to its services
        // root, e.g. context "/app" gives "/app/services".
        if (loginResult.succeed && StringUtils.isEmpty(loginResult.referer)) {
            ProductTypeUtil.ProductType productType = ProductTypeUtil.getProductType();
            loginResult.referer = ProductTypeUtil.ProductType.iPortal.equals((Object)productType) ? req.getContextPath() : req.getContextPath() + "/services";
        }
        return loginResult;
    }

    // Replaces the current session with a new one, carrying over its attributes.
    private static void renewSession(HttpServletRequest req) {
        final HttpSession newSession;
        // getSession() creates a session when none exists, so there is always one to copy and
        // invalidate.
        HttpSession oldSession = req.getSession();
        // Attributes are copied out first because invalidate unbinds them from the old session.
        final HashMap<String, Object> attributes = new HashMap<String, Object>();
        Enumeration<String> e = oldSession.getAttributeNames();
        while (e.hasMoreElements()) {
            String name = e.nextElement();
            Object value = oldSession.getAttribute(name);
            attributes.put(name, value);
        }
        oldSession.invalidate();
        // After invalidation this creates a new session with a new id.
        newSession = req.getSession(true);
        IterableUtil.iterate(attributes.entrySet(), new IterableUtil.Visitor<Map.Entry<String, Object>>(){

            @Override
            public boolean visit(Map.Entry<String, Object> entry) {
                newSession.setAttribute(entry.getKey(), entry.getValue());
                return false;
            }
        });
    }

    /**
     * Succeed is true only when Shiro login completes; a locked account also fills reason, other
     * authentication failures leave it empty, and any other exception propagates.
     */
    static LoginResult performLogin(HttpServletRequest req, HttpServletResponse res, Manager context, UsernamePasswordToken token) {
        LoginResult loginResult = new LoginResult();
        // Built before the try so both failure branches can log it.
        OperationLogBasicInfo userInfo = SecurityResourceUtils.buildOperationLogInfo(req, token.getUsername());
        try {
            String loginName = token.getUsername();
            // A thrown AuthenticationException skips recording, detection and the success log.
            ShiroUtil.login(req, res, token);
            ShiroUtil.recordLoginInfo(req, res, loginName);
            // Evaluated after this login is recorded, and handed to the caller through the result.
            boolean anotherPlaceLogin = ShiroUtil.anotherPlaceLogin(req, res, loginName);
            loginResult.succeed = true;
            operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEUTILS_USER_LOGIN_SUCCEED, new Object[]{token.getUsername()}) + userInfo);
            loginResult.anotherPlaceLogin = anotherPlaceLogin;
            if (anotherPlaceLogin) {
                logger.warn("detect the user " + loginName + " is logged in different places");
                // Under LatestLoggedInFirst the other sessions are logged out; any other strategy
                // only warns.
                LoggedInAnotherPlaceProcessingStrategy strategy = context.getSetting().sessionSetting.getLoggedInAnotherPlaceProcessingStrategy();
                if (LoggedInAnotherPlaceProcessingStrategy.LatestLoggedInFirst.equals((Object)strategy)) {
                    ShiroUtil.logoutAnotherPlaceLogin(req, res, loginName);
                }
            }
        }
        catch (LockedAccountException e) {
            logger.debug(e.getMessage(), (Throwable)e);
            loginResult.succeed = false;
            operationLogger.warn(operationResource.getMessage(SecurityResource.SECURITYRESOURCEUTILS_USER_LOCKED, new Object[]{token.getUsername()}) + userInfo);
            loginResult.reason = e.getMessage();
        }
        catch (AuthenticationException e) {
            logger.debug(e.getMessage(), (Throwable)e);
            loginResult.succeed = false;
            // Plain failures are logged at info, locked accounts at warn.
            operationLogger.info(operationResource.getMessage(SecurityResource.SECURITYRESOURCEUTILS_USER_LOGIN_FAILED, new Object[]{token.getUsername()}) + userInfo);
        }
        return loginResult;
    }

}
