/*
 * Lists third-party map resources as catalog children. The constructor collects all map
 * components, lets the subclass turn them into map names, and keeps those names.
 * getResourceContent then maps each name to a resource config ID through the subclass's
 * createChildResourceTypeMapping. It builds one child entry per name with its path, media types
 * and resource type. mapNames and the two-argument createChildResourceTypeMapping are helpers
 * subclasses can use for those steps.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public abstract class ThirdPartyMapsResourceBase extends CatalogListResourceBase {
    
    private List<String> mapNameList = new ArrayList<String>();
    
    public ThirdPartyMapsResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        List<Map> maps = new MappingUtil(this).getMapComponents();
        // getMapNames is called during construction, before subclass field initializers run, so
        // implementations must not depend on their own instance fields.
        mapNameList = getMapNames(maps);
    }
    
    protected abstract List<String> getMapNames(List<Map> maps);
    
    protected List<String> mapNames(List<Map> maps) throws MapException {
        List<String> result = new ArrayList<String>();
        
        for (Map map : maps) {
            List<String> tempResult = new ArrayList<String>();
            List<String> mapNames = map.getMapNames();
            for (String name : mapNames) {
                // Only names whose default map parameter is in EPSG 3857 are kept, in component
                // order and then map order. A MapException from either call propagates to the
                // caller.
                if (map.getDefaultMapParameter(name).prjCoordSys.epsgCode == 3857) {
                    tempResult.add(name);
                }
            }
            
            result.addAll(tempResult);
            
        }
        return result;
    }
    
    protected abstract java.util.Map<String, String> createChildResourceTypeMapping(List<String> mapNames);
    
    protected java.util.Map<String, String> createChildResourceTypeMapping(List<String> mapNames,
            String mapConfigID) {
        java.util.Map<String, String> map = new LinkedHashMap<String, String>();
        // Every name maps to the same config ID. A LinkedHashMap keeps the names' order, duplicate
        // names collapse to one entry, and null or empty input gives an empty map.
        if (mapNames != null && !mapNames.isEmpty()) {
            for (int i = 0; i < mapNames.size(); i++) {
                map.put(mapNames.get(i), mapConfigID);
            }
        }
        return map;
    }
    
    @Override
    protected java.util.Map<String, String> createExtraChildResourceTypeMapping() {
        return createChildResourceTypeMapping(mapNameList);
    }
    
    @Override
    public boolean isResourceExist() {
        return true;
    }
    
    @Override
    public Object getResourceContent() {
        List<ChildResourceInfo> resourceInfoList = new ArrayList<ChildResourceInfo>();
        java.util.Map<String, String> map = createExtraChildResourceTypeMapping();
        if (map != null && !map.isEmpty()) {
            for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
                ChildResourceInfo childResourceInfo = createChildResourceInfo(entry.getKey(),
                        entry.getValue());
                // Entries with a blank config ID yield null and are left out of the list.
                if (childResourceInfo != null) {
                    resourceInfoList.add(childResourceInfo);
                }
            }
            return resourceInfoList;
        }
        return resourceInfoList;
    }
    
    private ChildResourceInfo createChildResourceInfo(String childResourceID,
            String resourceConfigID) {
        ChildResourceInfo childResourceInfo = new ChildResourceInfo();
        if (StringUtils.isBlank(resourceConfigID)) {
            return null;
        }
        
        ResourceConfig resourceConfig = getResourceConfig(resourceConfigID);
        if (resourceConfig != null) {
            childResourceInfo.name = childResourceID;
            // The path is the remaining URL followed by the config's first URL template with
            // {mapName} filled in. For example, template "{mapName}/tiles" and name "World" append
            // "World/tiles". The config must have at least one template.
            childResourceInfo.path = getRemainingURL()
                    + resourceConfig.getUrlTemplates().get(0).replace("{mapName}", childResourceID);
            childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig(resourceConfigID));
            childResourceInfo.resourceType = resourceConfig.getResourceType();
            childResourceInfo.resourceConfigID = resourceConfigID;
        }
        
        return childResourceInfo;
    }
}
