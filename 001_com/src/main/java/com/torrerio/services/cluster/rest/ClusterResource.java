/*
 * Serves a catalog list resource over REST that answers only reads, offers every media type its
 * base class supports except HTML, adds no extra child resource types and always reports itself as
 * existing.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.rest.resources.CatalogListResourceBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

/**
 * 
 * <p>
 * Title:ClusterResource
 * </p>
 * <p>
 * Description:集群丛的查询结果资源类，显示在Descriptor中
 * </p>
 * 
 */
public class ClusterResource  extends CatalogListResourceBase
{

    public ClusterResource(Context context, Request request, Response response)
    {
        super(context, request, response);
        // Only GET and HEAD are registered, so the resource accepts read requests alone.
        List<String> list = new ArrayList<String>();
        list.add("GET");
        list.add("HEAD");
        this.addSupportedOperations(list);
    }

    @Override
    public List<MediaType> getSupportedMediaTypes()
    {
        List<MediaType> list = super.getSupportedMediaTypes();
        // A null list from the superclass is returned unchanged.
        if (list != null)
        {
            list.remove(MediaType.TEXT_HTML);
        }
        return list;
    }

    @Override
    protected Map<String, String> createExtraChildResourceTypeMapping()
    {
        // An empty map adds no child resource types beyond the base class.
        return new HashMap<String, String>();
    }

    @Override
    public boolean isResourceExist()
    {
        // Always true, so no existence check here ever fails.
        return true;
    }

    
}
