/*
 * Renders the body only when the named permission is not granted. This includes the case where no
 * subject exists, because isPermitted returns false then.
 */
package com.torrerio.services.security.shiro.freemarker;

/**
 * freemarker lacksPermission tag
 * 适用页面：模板页面
 * 作用：当前用户不拥有参数name指定的权限时，渲染body
 */
public class LacksPermissionTag extends PermissionTag {

    @Override
    protected boolean showTagBody(String permissionName) {
        return !isPermitted(permissionName);
    }
}
