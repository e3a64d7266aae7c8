/*
 * Authenticates CAS logins and decides, per user, whether the CAS parent realm or a back
 * UsernamePasswordRealm owns the result. A CAS user the security Manager does not know, and whose
 * name is not a registered nickname, is added to the Manager. Its roles are copied from the first
 * CAS rule matching its attribute value, plus PORTAL_USER and NOPASSWORD. Users holding NOPASSWORD
 * get authentication info re-tagged with the back realm's name and are authorized by the back
 * realm; the rest stay with CAS. setBackRealm must run before any NOPASSWORD user logs in or is
 * authorized.
 */
package com.torrerio.iportal.security;

import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.CasRule;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.User;
import com.torrerio.services.security.UsernamePasswordRealm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.subject.PrincipalCollection;

public class IportalCasRealm extends CasRealm {
    /**
     * Guards registration so two first logins through this realm for one name cannot both add a
     * user; the Manager is checked again once the lock is held.
     */
    private Object lock=new Object();
    /**
     * Set through setBackRealm; its name and its authorization serve every NOPASSWORD user.
     */
    private UsernamePasswordRealm backRealm;

    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token)
            throws AuthenticationException {
        boolean casAuthorization = true;
        AuthenticationInfo authenticationInfo = super.doGetAuthenticationInfo(token);

        String userName = authenticationInfo.getPrincipals().getPrimaryPrincipal().toString();
        if (Manager.getInstance().getUser(userName) == null) {
            // Starts false so that, if another thread registers the user while this one waits for
            // the lock, the inner block is skipped and the back realm's info is returned.
            casAuthorization = false;
            synchronized (lock) {
                if (Manager.getInstance().getUser(userName) == null) {
                    // Looked up by bean name on each registration attempt rather than held in a
                    // field.
                    IportalSecurityComponent iportalSecurityComponent=(IportalSecurityComponent)IportalDatabaseContextBuilder.getInstance().getIportalDatabaseContext().getBeanFactory().getBean("iportalSecurityComponent");
                    // A name already taken as a nickname is not registered: the CAS info is
                    // returned as is, the Manager still has no such user, and the next login
                    // repeats this check.
                    if (!iportalSecurityComponent.isNicknameRegistered(userName)) {
                        User user = new User();
                        user.name = userName;
                        user.password = "casUser";
                        user.description = "cas user";

                        // 取出相应的属性值（角色）
                        List< HashMap<String, String>> attributeList = authenticationInfo.getPrincipals().asList();
                        // Index 1 of the principal list is read as the attribute map. If CAS
                        // returned only the primary principal, or the attribute is absent, no rule
                        // matches.
                        String attributeValue = attributeList.size() > 1 && attributeList.get(1) != null
                                ? attributeList.get(1).get(getAttributeName()) : null;
                        List<CasRule> casRules = Manager.getInstance().getCasRules();
                        // 与属性值匹配的规则所配置的角色
                        List<String> defaultRoles = new ArrayList<String>();
                        for (CasRule rule : casRules) {
                            // The first rule whose attribute value equals the CAS value wins; a
                            // null CAS value matches nothing and leaves the empty default list.
                            if (attributeValue != null && attributeValue.equals(rule.attributeValue)) {
                                defaultRoles = rule.roles;
                                break;
                            }
                        }
                        List<String> rolesList = new ArrayList<String>();
                        // 去掉PORTAL_USER和SYSTEM两种角色，防止配置不合适的角色关系
                        String systemRole = "SYSTEM";
                        String portalRole = "PORTAL_USER";
                        // A matched rule may carry null roles, which is treated here the same as
                        // no roles.
                        if (defaultRoles != null && defaultRoles.size() > 0) {
                            for (String role : defaultRoles) {
                                if (!StringUtils.equals(role, systemRole) && !StringUtils.equals(role, portalRole)) {
                                    rolesList.add(role);
                                }
                            }
                        }
                        // Both roles are appended after the filtered rule roles, so a rule listing
                        // EDITOR and SYSTEM yields EDITOR, PORTAL_USER, NOPASSWORD; NOPASSWORD is
                        // what later routes this user to the back realm.
                        rolesList.add(portalRole);
                        rolesList.add("NOPASSWORD");
                        user.roles = rolesList.toArray(new String[rolesList.size()]);
                            // 注册Cas用户信息
                        Manager.getInstance().addUser(user);
                    } else {
                        casAuthorization = true;
                        return authenticationInfo;
                    }
                }
            }

        } else {
            // 根据用户是否具有NOPASSWORD角色确定授权使用的Realm
            User userTmp = Manager.getInstance().getUser(userName);
            // Known users are routed by role alone: holding NOPASSWORD selects the back realm,
            // anything else keeps CAS.
            if (Arrays.asList(userTmp.roles).contains("NOPASSWORD")) {
                casAuthorization = false;
            } else {
                casAuthorization = true;
            }
        }
        if (casAuthorization)
            return authenticationInfo;
        else {
            // Shiro adds each element of a Collection principal, so every CAS principal, attribute
            // map included, is re-registered under the back realm's name with the CAS credentials.
            return new SimpleAuthenticationInfo(authenticationInfo.getPrincipals().asList(),
                    authenticationInfo.getCredentials(), backRealm.getName());
        }
        
    }

    /**
     * Applies the same NOPASSWORD routing as authentication, using usesCasAuthorization.
     */
    @Override
    public AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals,
            Set<String> roles) {
        // 用户不具有NOPASSWORD角色时使用CASRealm进行授权操作
        if (usesCasAuthorization(principals)) {

            return super.doGetAuthorizationInfo(principals, roles);
        } else {
            // 否则使用备用Realm进行授权
            return backRealm.doGetAuthorizationInfo(principals, roles);
        }

    }

    public void setBackRealm(UsernamePasswordRealm backRealm) {
        this.backRealm = backRealm;
    }

    /**
     * Falls back to CAS when the principals, the primary principal, the Manager user or its roles
     * are missing; only a known user holding NOPASSWORD goes to the back realm.
     */
    private boolean usesCasAuthorization(PrincipalCollection principals) {
        Object primary = principals == null ? null : principals.getPrimaryPrincipal();
        if (primary == null) {
            return true;
        }
        User user = Manager.getInstance().getUser(primary.toString());
        return user == null || user.roles == null || !Arrays.asList(user.roles).contains("NOPASSWORD");
    }

}
