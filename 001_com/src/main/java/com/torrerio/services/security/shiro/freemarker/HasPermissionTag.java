/*
 * Renders the body only when the current subject has the single named permission. The name is not
 * split on commas.
 */
package com.torrerio.services.security.shiro.freemarker;

/**
 * freemarker permission tag
 * 适用页面：模板页面
 * 作用：当前用户拥有参数name指定的权限时，渲染body
 */

public class HasPermissionTag extends PermissionTag {
    @Override
    protected boolean showTagBody(String permissionName) {
        return isPermitted(permissionName);
    }
}
