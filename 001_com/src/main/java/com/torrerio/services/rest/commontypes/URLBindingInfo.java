package com.torrerio.services.rest.commontypes;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源实现类与其 URL 模板的绑定信息，由 RestApplication 挂到路由上。
 */
public class URLBindingInfo {
    private String resourceImplName;

    private List<String> urlTemplates = new ArrayList<String>();

    /**
     * Copies the templates into its own list, so later changes to the config's list don't reach
     * the binding; a null list gives an empty one.
     */
    public URLBindingInfo(ResourceConfig config) {
        this.resourceImplName = config.getResourceImpl();
        if (config.getUrlTemplates() != null) {
            this.urlTemplates.addAll(config.getUrlTemplates());
        }
    }

    public String getResourceImplName() {
        return resourceImplName;
    }

    public List<String> getURLTemplates() {
        return urlTemplates;
    }
}
