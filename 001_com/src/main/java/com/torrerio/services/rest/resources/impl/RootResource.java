/*
 * Serves the REST root as a GET/HEAD catalog by filtering the child resource list built by
 * CatalogListResourceBase. Entries without a name are dropped. The "domainComponents" child is
 * listed only when the resource manager holds at least one DomainResourceConfig.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.DomainResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.resources.CatalogListResourceBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

public class RootResource extends CatalogListResourceBase {

    public RootResource(Context context, Request request, Response response) {
        super(context, request, response);
        java.util.List<String> supportedOperation = new ArrayList<String>();
        supportedOperation.add(Method.GET.toString());
        supportedOperation.add(Method.HEAD.toString());
        // These operations are added to the ones set by the base constructor and do not replace
        // them.
        addSupportedOperations(supportedOperation);
    }

    @Override
    public Object getResourceContent() {
        List<ChildResourceInfo> baseResourceInfoList = (List<ChildResourceInfo>) super
                .getResourceContent();

        List<ChildResourceInfo> resultResourcesList = new ArrayList<ChildResourceInfo>();

        for (ChildResourceInfo info : baseResourceInfoList) {
            if (info != null && info.name != null) {
                // The config scan runs once for each named entry. With no DomainResourceConfig
                // present, the list [domainComponents, maps] becomes [maps].
                if (hasDomainResourceConfig() || !info.name.equals("domainComponents")) {
                    resultResourcesList.add(info);
                }
            }
        }

        return resultResourcesList;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    protected Map<String, String> createExtraChildResourceTypeMapping() {
        // Returns null rather than an empty map as the extra child type mapping.
        return null;
    }

    private boolean hasDomainResourceConfig() {
        ResourceConfigList configs = getRestContext().getResourceManager().getAllResourceConfigs();
        // The scan stops at the first DomainResourceConfig, and an empty config list gives false.
        int sz = configs.size();
        for (int i = 0; i < sz; i++) {
            if (configs.get(i) instanceof DomainResourceConfig) {
                return true;
            }
        }
        return false;
    }
}
