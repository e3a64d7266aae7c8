/*
 * Extends Shiro's web subject so that an explicit deny beats a grant. A permission P is allowed
 * only when the subject is permitted P and is not permitted the string "denied:" + P. Both checks
 * go through the superclass, so the configured realms decide each one. The single, array, list and
 * all-of variants all apply this rule. Permission objects must be this package's
 * WildcardPermission, because the deny string is built from their wildcard text.
 */
package com.torrerio.services.security;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.authz.Permission;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.web.subject.support.WebDelegatingSubject;

public class DenySupportedWebDelegatingSubject extends WebDelegatingSubject {

    public DenySupportedWebDelegatingSubject(PrincipalCollection principals, boolean authenticated, String host,
            Session session, boolean sessionEnabled, ServletRequest request, ServletResponse response,
            org.apache.shiro.mgt.SecurityManager securityManager) {

        super(principals, authenticated, host, session, sessionEnabled, request, response, securityManager);
    }

    @Override
    public boolean[] isPermitted(List<Permission> permissions) {

        // Deny strings are built in list order, so index k of both result arrays refers to the
        // same permission.
        String[] prohibitPermissions = new String[permissions.size()];
        int i = 0;
        for (Permission permission : permissions) {
            // Any other Permission type has no wildcard text to prefix, so it is rejected before
            // any check runs.
            if (!(permission instanceof WildcardPermission)) {
                throw new IllegalStateException("com.torrerio.services.security.WildcardPermission requested");
            }
            prohibitPermissions[i++] = "denied:" + ((WildcardPermission) permission).getWildcardString();
        }
        boolean[] prohibitResults = super.isPermitted(prohibitPermissions);

        boolean[] allowResults = super.isPermitted(permissions);

        boolean[] results = new boolean[permissions.size()];

        for (int k = 0; k < results.length; k++) {
            // A subject granted map:read and denied:map:read gets false; granted only map:read,
            // true; granted neither, false.
            results[k] = !prohibitResults[k] && allowResults[k];
        }
        return results;

    }

    @Override
    public boolean[] isPermitted(String... permissions) {

        String[] prohibitPermissions = new String[permissions.length];

        for (int i = 0; i < prohibitPermissions.length; i++) {
            prohibitPermissions[i] = "denied:" + permissions[i];
        }

        boolean[] prohibitResults = super.isPermitted(prohibitPermissions);
        boolean[] allowResults = super.isPermitted(permissions);
        boolean[] results = new boolean[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = !prohibitResults[i] && allowResults[i];
        }
        return results;
    }

    @Override
    public boolean isPermitted(Permission permission) {
        if (!(permission instanceof WildcardPermission)) {
            throw new IllegalStateException("com.torrerio.services.security.WildcardPermission requested");
        }

        WildcardPermission wpermission = (WildcardPermission) permission;

        // The deny test runs first, and && skips the grant check once a deny is found.
        return !super.isPermitted("denied:" + wpermission.getWildcardString()) && super.isPermitted(permission);
    }

    @Override
    public boolean isPermitted(String permission) {
        // The prefix makes denied the first wildcard part, which the resolver's all-permission
        // refuses to imply, so a * grant does not also grant every deny.
        return !super.isPermitted("denied:" + permission) && super.isPermitted(permission);
    }

    @Override
    public boolean isPermittedAll(Collection<Permission> permissions) {
        // The set drops repeated deny strings; only whether any one is granted matters, so
        // duplicates change nothing.
        Set<String> permitSet = new LinkedHashSet<String>();
        for (Permission permission : permissions) {
            if (!(permission instanceof WildcardPermission)) {
                throw new IllegalStateException("com.torrerio.services.security.WildcardPermission requested");
            }
            permitSet.add("denied:" + ((WildcardPermission) permission).getWildcardString());
        }

        // All must be granted and none denied: for [a, b] with denied:b granted, the result is
        // false even when a and b are both granted.
        return !anyDeniedPermitted(permitSet) && super.isPermittedAll(permissions);
    }

    private boolean anyDeniedPermitted(Set<String> permitSet) {
        // One bulk check over every deny string; the first true result ends the scan.
        boolean[] deniedPermitResult = super.isPermitted(permitSet.toArray(new String[permitSet.size()]));
        for (boolean result : deniedPermitResult) {
            if (result) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPermittedAll(String... permissions) {
        String[] permitSet = new String[permissions.length];

        for (int i = 0; i < permitSet.length; i++) {
            permitSet[i] = "denied:" + permissions[i];
        }

        // Returns false as soon as any deny string is granted, before the grant check; an empty
        // argument has no deny strings and defers to the superclass.
        boolean[] results = super.isPermitted(permitSet);

        for (boolean result : results) {
            if (result) {
                return false;
            }
        }

        return super.isPermittedAll(permissions);
    }
}
