package com.torrerio.services.security;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.LockedAccountException;
import org.apache.shiro.authc.pam.AtLeastOneSuccessfulStrategy;
import org.apache.shiro.realm.Realm;

/**
 * 多个 Realm 的认证策略：至少一个 Realm 认证成功；某个 Realm 报告用户被锁定（LockedAccountException）时不再交给其他
 * Realm，锁定信息传给登录（SecurityResourceUtils.performLogin）。
 */
public class LockedAccountFirstStrategy extends AtLeastOneSuccessfulStrategy {

    @Override
    public AuthenticationInfo afterAttempt(Realm realm, AuthenticationToken token, AuthenticationInfo singleRealmInfo,
            AuthenticationInfo aggregateInfo, Throwable t) throws AuthenticationException {
        // Throwing here ends the attempt across all realms, so the locked-account error reaches
        // the login as it is. It is never folded into the aggregate result, and it still wins when
        // another realm would have succeeded.
        if (t instanceof LockedAccountException) {
            throw (LockedAccountException) t;
        }
        return super.afterAttempt(realm, token, singleRealmInfo, aggregateInfo, t);
    }
}
