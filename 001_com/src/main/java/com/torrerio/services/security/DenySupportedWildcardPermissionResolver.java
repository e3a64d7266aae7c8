/*
 * Turns permission strings into Shiro Permission objects, with three extras over plain wildcard
 * parsing: a fixed string for a nonexistent resource, an all-permission that never implies deny
 * permissions, and an @ suffix that attaches a resource id.
 */
package com.torrerio.services.security;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.permission.AllPermission;
import org.apache.shiro.authz.permission.WildcardPermissionResolver;

public class DenySupportedWildcardPermissionResolver extends WildcardPermissionResolver {
    private static final char RESOURCE_ID_SEPARATOR = '@';

    @Override
    public Permission resolvePermission(String permissionString) {
        // Case-insensitive match, so any casing of this string yields a DoesNotExistPermission.
        if (permissionString.equalsIgnoreCase("does_not_exist_resource")) {
            return new DoesNotExistPermission();
        }

        // Splits at the first '@': map:read@svc1 gives permission map:read and id svc1, and a@b@c
        // gives a and b@c.
        int index = StringUtils.indexOf(permissionString, RESOURCE_ID_SEPARATOR);

        if (index == -1) {
            // Only an exact * without @ maps to the shared all-permission; *@svc1 becomes a
            // resource-identified wildcard.
            if ("*".equals(permissionString)) {
                return denySupportedAllPermission;
            } else {
                return new WildcardPermission(permissionString);
            }
        }
        String permString = permissionString.substring(0, index);
        String resourceId = permissionString.substring(index + 1);

        return new ResourceIdentifiedPermission(permString, resourceId);
    }

    /**
     * The class has no fields, so one instance serves every resolution of *.
     */
    private final static Permission denySupportedAllPermission = new DenySupporttedAllPermission();

    static class DenySupporttedAllPermission extends AllPermission implements Permission {
        private static final long serialVersionUID = 7570084912170044025L;

        @Override
        public boolean implies(Permission p) {
            if (p instanceof WildcardPermission) {
                List<Set<String>> parts = ((WildcardPermission) p).getParts();
                if (!parts.isEmpty()) {
                    return !parts.get(0).contains("denied");
                }
            }
            return true;
        }
    }

    static class ResourceIdentifiedPermission extends WildcardPermission implements ResourceIdentifier {

        private static final long serialVersionUID = -5095210164010955057L;

        private String id;

        /**
         * The text before @ drives wildcard matching; the id is only kept and returned by
         * getResourceId.
         */
        ResourceIdentifiedPermission(String permString, String resourceId) {
            super(permString);
            this.id = resourceId;
        }

        @Override
        public String getResourceId() {
            return id;
        }

    }

}
