/*
 * Read-only catalog resource, supporting only GET and HEAD, whose content is a list of
 * child-resource descriptions. The list holds the parent's children first, then extra children
 * named by the subclass and resolved through resource configs. Every hook for POST, entity
 * decoding and realtime status returns null, false or nothing. getChildResourceInfos derives its
 * answer from getResourceContent, so both report the same list.
 */
package com.torrerio.services.rest.resources;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.SortedCatalog;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.commontypes.ResourceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * 静态目录资源的基类，列出其子资源
 */
public abstract class CatalogListResourceBase extends StaticResource {

    public CatalogListResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> operations = new ArrayList<String>();
        operations.add("GET");
        operations.add("HEAD");
        this.setSupportedOperations(operations);
    }

    /**
     * Inherited children come first. In a SortedCatalog the extras follow the sorted name list,
     * and a name with no mapping gets a null config ID and is skipped. Otherwise the extras follow
     * the map's iteration order.
     */
    @Override
    public Object getResourceContent() {
        List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
        // This calls the parent's getChildResourceInfos directly rather than the override below,
        // which itself calls getResourceContent.
        List<ChildResourceInfo> superInfos = super.getChildResourceInfos();
        if (superInfos != null && superInfos.size() > 0) {
            for (ChildResourceInfo info : superInfos) {
                childResourceInfos.add(info);
            }
        }
        ChildResourceInfo childResourceInfo = null;
        Map<String, String> otherChildResourceTypes = createExtraChildResourceTypeMapping();
        if (otherChildResourceTypes != null && otherChildResourceTypes.size() > 0) {
            if (this instanceof SortedCatalog) {
                SortedCatalog sortedCatalog = (SortedCatalog) this;
                List<String> names = sortedCatalog.getSortedNames();
                for (String name : names) {
                    String resourceConfigID = otherChildResourceTypes.get(name);
                    childResourceInfo = createChildResourceInfo(name, resourceConfigID);
                    if (childResourceInfo != null) {
                        childResourceInfos.add(childResourceInfo);
                    }
                }
            } else {
                for (Map.Entry<String, String> entry : otherChildResourceTypes.entrySet()) {
                    String name = entry.getKey();
                    String resourceConfigID = entry.getValue();
                    childResourceInfo = createChildResourceInfo(name, resourceConfigID);
                    if (childResourceInfo != null) {
                        childResourceInfos.add(childResourceInfo);
                    }
                }
            }
        }
        return childResourceInfos;
    }

    /**
     * Returns null only when the config ID is null or empty. An ID whose config is not found still
     * yields a non-null entry with unset fields. The path is remainingURL/name with no media-type
     * suffix.
     */
    private ChildResourceInfo createChildResourceInfo(String name, String resourceConfigID) {
        ChildResourceInfo childResourceInfo = new ChildResourceInfo();
        if (resourceConfigID == null || resourceConfigID.equals("")) {
            return null;
        }
        ResourceConfig resourceConfig = getResourceConfig(resourceConfigID);
        if (resourceConfig != null) {
            childResourceInfo.name = name;
            childResourceInfo.path = getRemainingURL() + "/" + name;
            childResourceInfo.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig(resourceConfigID));
            childResourceInfo.resourceType = resourceConfig.getResourceType();
            childResourceInfo.resourceConfigID = resourceConfigID;
        }
        return childResourceInfo;
    }

    /**
     * 获取额外的子资源
     * 
     * @return Map Key为子资源名称;value为子资源的配置ID。
     */
    protected abstract Map<String, String> createExtraChildResourceTypeMapping();

    @Override
    public void addResourceContent(Object entityObject) {
    }

    @Override
    public boolean isAddContent() {
        return false;
    }

    @Override
    public void checkRequestEntityObjectValid(Object entityObject) throws HttpException {

    }

    @Override
    public PostResult createChild(Object entityObject) throws HttpException {

        return null;
    }

    @Override
    public Object getChildResourceStatus(String childResourceUrl) {

        return null;
    }

    @Override
    protected Object getRealtimeResourceStatus() {

        return null;
    }

    @Override
    protected boolean isResourceExistForRealtime() {

        return false;
    }

    @Override
    public Object getRequestEntityObject() throws HttpException {

        return null;
    }

    @Override
    public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {

        return null;
    }

    /**
     * Returns the content list only when its first element is a ChildResourceInfo. An empty list,
     * a non-list or a list of other types gives a new empty list.
     */
    @Override
    public List<ChildResourceInfo> getChildResourceInfos() {
        Object obj = getResourceContent();
        List<ChildResourceInfo> childResourceInfos = new ArrayList<ChildResourceInfo>();
        if (obj instanceof List<?>) {
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) obj;
            if (list.size() != 0) {
                if (list.get(0) instanceof ChildResourceInfo) {
                    childResourceInfos = (List<ChildResourceInfo>) obj;
                }
            }
        }
        return childResourceInfos;
    }

}
