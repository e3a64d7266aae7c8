/*
 * Shows the tag body when the current subject holds at least one permission from a comma-separated
 * list, such as "a:read, b:write".
 */
package com.torrerio.services.security.shiro.freemarker;

public class HasAnyPermissionsTag extends PermissionTag {

    private static final String separator = ",";

    @Override
    protected boolean showTagBody(String permissionsName) {
        boolean hasAnyPermission = false;

        String[] permissions = permissionsName.split(separator);
        for (String permission : permissions) {

            // Each entry is trimmed, so spaces after commas are allowed. The first match ends the
            // loop, and later entries are not checked.
            if (isPermitted(permission.trim())) {
                hasAnyPermission = true;
                break;
            }
        }
        return hasAnyPermission;
    }
}
