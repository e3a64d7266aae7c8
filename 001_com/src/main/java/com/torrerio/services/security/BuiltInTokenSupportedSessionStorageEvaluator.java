/*
 * Turns off session storage for any subject that has a principal under builtintokenrealm, which
 * BuiltInToken adds when save is false; all other subjects follow DefaultSessionStorageEvaluator.
 */
package com.torrerio.services.security;

import java.util.Collection;

import org.apache.shiro.mgt.DefaultSessionStorageEvaluator;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;

/**
 * session存储计算器，支持BuiltInToken
 */
public class BuiltInTokenSupportedSessionStorageEvaluator extends DefaultSessionStorageEvaluator {

    @Override
    public boolean isSessionStorageEnabled(Subject subject) {
        //添加判断逻辑，避免创建会话
        PrincipalCollection principals = subject.getPrincipals();
        // Subjects without principals skip the marker check.
        if (principals != null) {
            Collection userRealms = principals.fromRealm("builtintokenrealm");
            if (userRealms != null && !userRealms.isEmpty()) {
                return false;
            }
        }
        return super.isSessionStorageEnabled(subject);
    }
}
