/*
 * Renders the body only when the current subject holds none of the comma-separated roles, each
 * trimmed before checking. With no subject, no role is found, so the body shows.
 */
package com.torrerio.services.security.shiro.freemarker;

import org.apache.shiro.subject.Subject;

/**
 * <pre><code>
 * &lt;@shiro.lacksRole&gt;
 * &lt;/@shiro.lacksRole&gt;
 * </code></pre>
 */
public class LacksRoleTag extends RoleTag {

    private static final String separator = ",";

    @Override
    protected boolean showTagBody(String roleName) {
        boolean hasAnyRole = false;

        Subject subject = getSubject();
        if (subject != null) {
            String[] roles = roleName.split(separator);
            for (String role : roles) {
                if (subject.hasRole(role.trim())) {
                    hasAnyRole = true;
                    break;
                }
            }
        }
        // The result is negated. For "a, b" and a subject holding only b, hasAnyRole becomes true
        // and the body is hidden.
        return !hasAnyRole;
    }
}
