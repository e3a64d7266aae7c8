/*
 * Shiro authorization filter that admits a request when no roles are configured for the path, or
 * when the subject holds at least one of them. Denied requests go through the onAccessDenied
 * inherited from SecurityAuthorizationFilter.
 */
package com.torrerio.services.security;

import java.io.IOException;
import java.util.Arrays;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;

public class RoleFilter extends SecurityAuthorizationFilter {

    @Override
    public boolean isAccessAllowed(ServletRequest servletRequest, ServletResponse servletResponse, Object mappedValue)
            throws IOException {
        if (!(servletRequest instanceof HttpServletRequest && servletResponse instanceof HttpServletResponse)) {
            return false;
        }
        HttpServletRequest request = (HttpServletRequest)servletRequest;
        HttpServletResponse response = (HttpServletResponse)servletResponse;

        String[] roles = (String[])mappedValue;
        if (roles == null || roles.length == 0) {
            return true;
        }
        Subject subject = getSubject(request, response);

        return hasAnyRole(subject, roles);
    }

    private static boolean hasAnyRole(Subject subject, String[] roles) {
        // hasRoles answers each role in list order, and the loop returns on the first true, so one
        // matching role is enough.
        boolean[] result = subject.hasRoles(Arrays.asList(roles));
        for (int i = 0; i < result.length; i++) {
            if (result[i]) {
                return true;
            }
        }

        return false;
    }
}
