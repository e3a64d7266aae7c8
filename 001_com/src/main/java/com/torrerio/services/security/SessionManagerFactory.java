/*
 * Contract for building a Shiro SessionManager from a SessionSetting; building may fail with
 * ConnectionException.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.SessionSetting;
import com.torrerio.services.security.storages.ConnectionException;

import org.apache.shiro.session.mgt.SessionManager;

public interface SessionManagerFactory {
    SessionManager newInstance(SessionSetting sessionSetting) throws ConnectionException;
}
