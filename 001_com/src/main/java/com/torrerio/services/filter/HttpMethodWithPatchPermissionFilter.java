/*
 * Shiro HTTP-method permission filter that also maps PATCH requests to the update action, unless a
 * patch mapping already exists.
 */
package com.torrerio.services.filter;

import org.apache.shiro.web.filter.authz.HttpMethodPermissionFilter;

public class HttpMethodWithPatchPermissionFilter extends HttpMethodPermissionFilter {
    public HttpMethodWithPatchPermissionFilter() {
        if (!this.getHttpMethodActions().containsKey("patch")) {
            this.getHttpMethodActions().put("patch", "update");
        }
    }
}
