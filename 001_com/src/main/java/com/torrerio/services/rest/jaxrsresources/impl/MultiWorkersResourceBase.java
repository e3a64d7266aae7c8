/*
 * Builds the template variables shared by the multi-worker pages from the current request, system
 * properties and MetaInfoContainer. A new map is made on each call, and subclasses extend it.
 */
package com.torrerio.services.rest.jaxrsresources.impl;

import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.Tool;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class MultiWorkersResourceBase extends JaxrsResourceBase {
    private HttpServletRequest request;
    private MetaInfoContainer metaInfoContainer;

    public MultiWorkersResourceBase(HttpServletRequest request, MetaInfoContainer metaInfoContainer) {
        this.request = request;
        this.metaInfoContainer = metaInfoContainer;
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> customVariables = new HashMap<>();
        String originalUrl = request.getRequestURL().toString();
        String contextPath = request.getServletContext().getContextPath();
        String servletPath = request.getServletPath();
        String appPath = contextPath + servletPath;
        originalUrl = originalUrl.substring(0, originalUrl.indexOf(appPath) + appPath.length());
        customVariables.put("rootUrl", originalUrl);
        if (System.getProperty("iserver.contextpath") != null) {
            String contextPathName = System.getProperty("iserver.contextpath");
            if (!"".equals(contextPathName)) {
                // Drops the first character, so /iserver becomes iserver; an empty value is kept
                // as it is.
                contextPathName = contextPathName.substring(1);
            }
            customVariables.put("contextName", contextPathName);
        }
        // Each backslash becomes a forward slash, so C:\srv\output becomes C:/srv/output.
        customVariables.put("outputPath", Tool.getOutputPath("output").replaceAll("\\\\", "\\/"));
        customVariables.put("metaInfo", metaInfoContainer.getTypes());
        customVariables.put("metaCapabilities", metaInfoContainer.getMetaCapabilities());
        return customVariables;
    }
}
