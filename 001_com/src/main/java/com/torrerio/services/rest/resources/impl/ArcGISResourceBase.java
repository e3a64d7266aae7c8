/*
 * Base for catalog resources that list child resources. It always reports itself as existing. Its
 * content is built from a subclass-supplied map of child names to resource config IDs, with each
 * entry turned into a ChildResourceInfo whose path, media types and type come from that config.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.resources.CatalogListResourceBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public abstract class ArcGISResourceBase extends CatalogListResourceBase {

    public ArcGISResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    protected Object getResourceContent(String resourceNamePlaceHolder) {
        List<ChildResourceInfo> resourceInfos = new ArrayList<ChildResourceInfo>();
        Map<String, String> resourceTypesMap = createExtraChildResourceTypeMapping();
        // A null or empty mapping gives an empty list rather than null.
        if (resourceTypesMap == null || resourceTypesMap.isEmpty()) {
            return resourceInfos;
        }
        for (Map.Entry<String, String> entry:resourceTypesMap.entrySet()){

            ChildResourceInfo childResourceInfo = createChildResourceInfo(entry.getKey(),entry.getValue(),resourceNamePlaceHolder);
            if (childResourceInfo != null){
                resourceInfos.add(childResourceInfo);
            }

        }
        return resourceInfos;
    }

    private ChildResourceInfo createChildResourceInfo(String baseResourceName,String resourceConfigID,String resourceNamePlaceHolder){
        ChildResourceInfo childResourceInfo = new ChildResourceInfo();
        // Entries with a blank config ID are left out of the list.
        if (StringUtils.isBlank(resourceConfigID)){
            return null;
        }
        ResourceConfig resourceConfig = getResourceConfig(resourceConfigID);
        if (resourceConfig != null){
            childResourceInfo.name = baseResourceName;
            // The path is the remaining URL followed by the config's first URL template, with
            // every occurrence of the placeholder replaced by the child name. For a template
            // "{name}/query", placeholder "{name}" and child "roads", the suffix is "roads/query".
            childResourceInfo.path = getRemainingURL() + resourceConfig.getUrlTemplates().get(0).replace(resourceNamePlaceHolder,baseResourceName);
            childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig(resourceConfigID));
            childResourceInfo.resourceType = resourceConfig.getResourceType();
            childResourceInfo.resourceConfigID = resourceConfigID;
        }
        return childResourceInfo;
    }

}
