/*
 * Contract turning a permission pattern and the current HTTP request into a permission string.
 */
package com.torrerio.services.security;

import javax.servlet.http.HttpServletRequest;

public interface PermissionMatcher {

	public String matchAndReplace(HttpServletRequest request, String permPattern);
}
