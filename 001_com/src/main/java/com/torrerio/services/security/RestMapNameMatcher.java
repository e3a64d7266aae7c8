/*
 * Fills the {mapName} placeholder of a permission template from the request path that follows the
 * context path plus /services/. matchAndReplace returns the template unchanged when fewer than two
 * segments follow that prefix. Otherwise getMapName takes the fourth segment, cut at its last '.'
 * or else at its last '?', or returns "*" when there are only two or three segments.
 */
package com.torrerio.services.security;

import javax.servlet.http.HttpServletRequest;

public class RestMapNameMatcher implements PermissionMatcher {

    private static final String MAP_NAME_PLACEHOLDER = "{mapName}";
    private static final String SERVICES_PATH = "/services";

    @Override
    public String matchAndReplace(HttpServletRequest request, String permissionTemmplate) {
        String rtn = permissionTemmplate;
        String prefix = request.getContextPath() + SERVICES_PATH + "/";
        String subPathAfterPrefix = request.getRequestURI().substring(prefix.length());
        // String.split drops trailing empty strings, so a sub path of "a/" counts as one segment
        // and leaves the template as it is.
        if (subPathAfterPrefix.split("/").length < 2) {
            return rtn;
        }
        String mapName = getMapName(request);
        if (mapName != null) {
            rtn = rtn.replace(MAP_NAME_PLACEHOLDER, mapName);
        }
        return rtn;
    }

    private String getMapName(HttpServletRequest request) {
        String prefix = request.getContextPath() + SERVICES_PATH + "/";
        String subPathAfterPrefix = request.getRequestURI().substring(prefix.length());
        String[] ps = subPathAfterPrefix.split("/");
        // Example: sub path a/b/c/World.json gives ps[3] = World.json, which is cut at the dot to
        // the map name World.
        if (ps.length > 3) {
            // 去掉扩展名或查询串
            int adnIndex = ps[3].lastIndexOf('.');
            if (adnIndex == -1) {
                adnIndex = ps[3].lastIndexOf('?');
            }
            if (adnIndex == -1) {
                return ps[3];
            } else {
                return ps[3].substring(0, adnIndex);
            }
        } else {
            return "*";
        }
    }
}
