/*
 * Builds the Shiro SessionManager from a SessionSetting. Plain built-in sessions use the servlet
 * container's manager, while Redis storage or the isCheckLoggedInAnotherPlace flag need a Shiro
 * web session manager with its own HttpOnly cookie and an optional timeout.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.BuildInSessionSetting;
import com.torrerio.server.config.RedisSessionSetting;
import com.torrerio.server.config.SessionSetting;
import com.torrerio.server.config.SessionType;
import com.torrerio.services.security.storages.ConnectionException;
import com.torrerio.services.security.storages.RedisSessionDAO;

import org.apache.shiro.session.mgt.SessionManager;
import org.apache.shiro.web.servlet.Cookie;
import org.apache.shiro.web.servlet.SimpleCookie;
import org.apache.shiro.web.session.mgt.DefaultWebSessionManager;
import org.apache.shiro.web.session.mgt.ServletContainerSessionManager;

public class DefaultSessionManagerFactory implements SessionManagerFactory {
    private static final String SESSION_ID_COOKIE_NAME = "SSESSIONID";

    @Override
    public SessionManager newInstance(SessionSetting setting) throws ConnectionException {
        // A null setting falls back to a new BuildInSessionSetting; otherwise the value from
        // copy() supplies the type and timeout.
        SessionSetting sessionSetting = setting == null ? new BuildInSessionSetting() : setting.copy();
        if (sessionSetting.type == null) {
            throw new IllegalStateException("type of SessionSetting can not be null");
        }
        // Read from the caller's setting rather than the copy; a null setting gives false.
        boolean checkLoggedInAnotherPlace = setting == null ? false : setting.isCheckLoggedInAnotherPlace();
        // BuildIn without the check gives container sessions, and any other non-Redis type without
        // the check throws; Redis, or any type with the check on, continues below.
        if (!checkLoggedInAnotherPlace && !SessionType.Redis.equals(sessionSetting.type)) {
            if (SessionType.BuildIn.equals(sessionSetting.type)) {
                return new ServletContainerSessionManager();
            } else {
                throw new IllegalStateException(sessionSetting.type + " not suppport");
            }
        }
        // Used through its DefaultWebSessionManager type, so the cookie, DAO and timeout setters
        // below are Shiro's.
        DefaultWebSessionManager sessionManager = new IServerSessionManager();
        Cookie sessionIdCookie = new SimpleCookie(SESSION_ID_COOKIE_NAME);
        // HttpOnly keeps the SSESSIONID cookie out of reach of page scripts.
        sessionIdCookie.setHttpOnly(true);
        sessionManager.setSessionIdCookie(sessionIdCookie);

        if (SessionType.Redis.equals(sessionSetting.type)) {
            // The cast relies on a Redis-typed setting being a RedisSessionSetting; other types
            // keep Shiro's default session DAO.
            sessionManager.setSessionDAO(new RedisSessionDAO((RedisSessionSetting)sessionSetting));
        }

        return applySessionTimeout(sessionManager, sessionSetting.getTimeout());
    }

    private DefaultWebSessionManager applySessionTimeout(DefaultWebSessionManager sessionManager, long timeout) {
        long sessionTimeout = timeout;
        // Zero or negative keeps Shiro's defaults; a positive value in milliseconds also sets
        // validation to half of it, so 1800000 gives a 900000 interval.
        if (sessionTimeout > 0) {
            sessionManager.setGlobalSessionTimeout(sessionTimeout);
            sessionManager.setSessionValidationInterval(sessionTimeout / 2);
        }
        return sessionManager;
    }

}
