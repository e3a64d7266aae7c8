/*
 * Looks up child resources by ID under the REST root. createArithParamClassMappings declares
 * resourceID as a String parameter. runArithMetic decodes that ID, builds a realtime
 * ResourceInstanceTree rooted at the request URL cut off after the configured root path, and asks
 * the tree for matching child resource info.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.ResourceInstanceTree;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Reference;
import org.restlet.data.Status;

public class SearchResource extends SimpleAlgorithmResultResourceBase {

    private ResourceManager resourceManager = new ResourceManager("resource/rest");

    public SearchResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected void checkUrlParamValid(Map urlParams) {
        // Only a null map is rejected, with a 400 whose message comes from the resource/rest
        // bundle; an empty map passes.
        if (urlParams == null) {
            throw new HttpException(
                    Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager
                            .getMessage("SearchResource.checkUrlParamValid.argument.params.null"));

        }
    }

    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> typeMap = new HashMap<String, Class>();
        typeMap.put("resourceID", String.class);
        return typeMap;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    @Override
    protected Object runArithMetic(Map<String, Object> arithParams) {
        String resourceIDStr = (String) (arithParams.get("resourceID"));
        // A missing resourceID gives an empty list rather than an error.
        if (resourceIDStr == null) {
            return new ArrayList<ChildResourceInfo>();
        }
        // The ID arrives URL-encoded and is decoded before lookup, so %20 becomes a space.
        String id = Reference.decode(resourceIDStr);
        Restlet appRootRestlet = this.getApplication().getInboundRoot();
        String rootPath = this.getRestContext().getRestConfig().getRootPath();

        String remainUrl = this.getRemainingURL();
        String parentUrl = remainUrl.substring(0, remainUrl.indexOf(rootPath) + rootPath.length());

        ResourceInstanceTree tempTree = new ResourceInstanceTree(parentUrl, appRootRestlet);
        tempTree.setRealtime(true);

        return tempTree.getChildResourceInfoByID(id, 1);
    }

}
