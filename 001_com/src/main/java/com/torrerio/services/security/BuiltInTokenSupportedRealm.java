/*
 * Lets Shiro authenticate a BuiltInToken without a password and authorize it from the roles and
 * permissions the token carries; other tokens fall through to UsernamePasswordRealm. A username of
 * the form storageId*&^~name selects an extended user storage and attaches that storage's user
 * info to the principals. During authorization the built-in collection supplies the result. Roles
 * and permissions from the parent realm are merged in only when the collection's lookup flags ask
 * for them.
 */
package com.torrerio.services.security;

import java.util.Collection;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;

/**
 * 支持BuiltInToken的realm
 */
public class BuiltInTokenSupportedRealm extends UsernamePasswordRealm {

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) throws AuthenticationException {
        if (token instanceof BuiltInToken) {
            BuiltInToken builtInToken = (BuiltInToken) token;
            String username = builtInToken.getUsername();
            // For example, "crm*&^~alice" splits into the storage id crm and the real user name
            // alice; a username with no separator takes the plain path.
            int separatorIndex = StringUtils.indexOf(username, "*&^~");
            if (separatorIndex == -1) {
                //普通的模式，不需要扩展
                return builtInToken.getAuthenticationInfo(getName());
            } else {
                //扩展的模式，用户名中带有扩展存储的 id
                String storageId = username.substring(0, separatorIndex);
                String realUserName = username.substring(separatorIndex + "*&^~".length());
                ExtendedUserStorage extUserStorage = extendedStorageMap.get(storageId);
                ExtendedUserInfo extUserInfo = null;
                // An unknown storage id and a user the storage does not return both fall back to
                // an empty ExtendedUserInfo, so the principal added below is never null.
                if (extUserStorage == null) {
                    extUserInfo = new ExtendedUserInfo();
                } else {
                    extUserInfo = extUserStorage.getUser(realUserName);
                }
                if (extUserInfo == null) {
                    extUserInfo = new ExtendedUserInfo();
                }
                // Built around the real user name, so neither the separator nor the storage id
                // reaches the primary principal.
                BuiltInToken.BuiltInSimpleAuthenticationInfo originalAuthenticationInfo = builtInToken.getAuthenticationInfo(getName(), realUserName);
                BuiltInToken.BuiltInSimplePrincipalCollection builtInPrincipals = originalAuthenticationInfo.getBuiltInSimplePrincipalCollection();
                // ExtendedUserStorage id
                builtInPrincipals.add(storageId, "com.torrerio.services.security.extendeduserstoragerealm");
                // ExtendedUserInfo
                builtInPrincipals.add(extUserInfo, "com.torrerio.services.security.extendeduserstoragerealm");

                return originalAuthenticationInfo;
            }
        } else {
            return super.doGetAuthenticationInfo(token);
        }
    }

    @Override
    public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals, Set<String> resourceIds) {
        // Collections with no principal from this realm get null.
        Collection userRealms = principals.fromRealm(getName());
        if (userRealms == null || userRealms.isEmpty()) {
            return null;
        } else {
            if (principals instanceof BuiltInToken.BuiltInSimplePrincipalCollection) {
                BuiltInToken.BuiltInSimplePrincipalCollection builtPrincipals = (BuiltInToken.BuiltInSimplePrincipalCollection) principals;
                ExtendedUserInfo extendedUserInfo = SecurityUtility.getExtendedUserInfo(builtPrincipals);
                // The merge writes into the principal collection itself, so looked-up roles and
                // permissions stay on it for later calls, and the sets keep them from doubling.
                // Extended user roles are merged only when roles are looked up.
                if (builtPrincipals.lookupPermission() || builtPrincipals.lookupRole()) {
                    AuthorizationInfo info = super.doGetAuthorizationInfo(principals, resourceIds);
                    if (builtPrincipals.lookupRole()) {
                        if (extendedUserInfo != null) {
                            builtPrincipals.roles(extendedUserInfo.roles);
                        }
                        builtPrincipals.roles(info.getRoles());
                    }
                    if (builtPrincipals.lookupPermission()) {
                        builtPrincipals.permissions(info.getStringPermissions());
                    }
                }
                return builtPrincipals.toAuthorizationInfo();
            } else {
                return super.doGetAuthorizationInfo(principals, resourceIds);
            }
        }
    }

    @Override
    protected void assertCredentialsMatch(AuthenticationToken token, AuthenticationInfo info) throws AuthenticationException {
        // A BuiltInToken carries no password, so the credential check is skipped for it.
        if (token instanceof BuiltInToken) {
            return;
        }
        super.assertCredentialsMatch(token, info);
    }
}
