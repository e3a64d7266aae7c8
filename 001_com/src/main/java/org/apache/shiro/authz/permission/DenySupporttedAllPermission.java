/*
 * Grants every wildcard permission whose first part does not contain "denied", and rejects all
 * other permission types.
 */
package org.apache.shiro.authz.permission;

import java.util.List;
import java.util.Set;

import org.apache.shiro.authz.Permission;

public class DenySupporttedAllPermission extends WildcardPermission implements Permission {
    private static final long serialVersionUID = 7570084912170044025L;

    public DenySupporttedAllPermission() {
        super("*");
    }

    @Override
    public boolean implies(Permission p) {

        // By default only supports comparisons with other WildcardPermissions
        if (!(p instanceof WildcardPermission)) {
            return false;
        }

        WildcardPermission wp = (WildcardPermission) p;

        List<Set<String>> otherParts = wp.getParts();

        // Traces: "user:read" gives true; "denied:read" and "a,denied:x" both have "denied" in the
        // first part and give false; a permission with no parts gives false.
        return !otherParts.isEmpty() && !otherParts.get(0).contains("denied");
    }
}
