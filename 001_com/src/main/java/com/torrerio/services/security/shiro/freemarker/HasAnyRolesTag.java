package com.torrerio.services.security.shiro.freemarker;

import org.apache.shiro.subject.Subject;

/**
 * Tag that renders body content if the current user has any of the specified roles.
 * 适用页面：模板页面
 * 作用：匹配参数name匹配成功之后，渲染body；如果有角色标识，用“,”隔开这些角色
 */
public class HasAnyRolesTag extends RoleTag {

    private static final String separator = ",";

    @Override
    protected boolean showTagBody(String roleName) {
        boolean hasAnyRole = false;

        Subject subject = getSubject();
        // With no current subject the body is hidden and no role is checked.
        if (subject != null) {
            // Comma-separated role list. A name with no comma yields a single-element array
            // holding the whole string.
            String[] roles = roleName.split(separator);
            for (String role : roles) {
                if (subject.hasRole(role.trim())) {
                    hasAnyRole = true;
                    break;
                }
            }
        }
        return hasAnyRole;
    }
}
