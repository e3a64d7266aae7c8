/*
 * Serves one service's info from the cluster. The constructor matches the serviceName path
 * attribute against the cluster's service list and keeps a copy of the match. getResourceContent
 * returns that copy, and isResourceExist reports whether a match was found.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

/**
 * 
 * <p>
 * Title:AvailableServiceResource
 * </p>
 * <p>
 * Description:
 * 获取单个可用服务的服务信息
 * 传入服务名称，返回服务信息或者错误信息（404， 服务不存在）。
 * </p>
 * 
 */
public class AvailableServiceResource extends ResourceBaseAdapter
{
    /**
     * Stays null until loadServiceInfo finds a name match.
     */
    private ServiceInfo serviceInfo;
    public AvailableServiceResource(Context context, Request request, Response response)
    {
        super(context, request, response);
        List<String> list = new ArrayList<String>();
        list.add("GET");
        list.add("HEAD");
        this.setSupportedOperations(list);

        loadServiceInfo();
    }
    @Override
    public List<MediaType> getSupportedMediaTypes()
    {
        List<MediaType> list = super.getSupportedMediaTypes();
        if (list != null)
        {
            list.remove(MediaType.TEXT_HTML);
        }
        return list;
    }

    /**
     * 根据请求URL从ServiceInfo集合中取得对应数据
     */
    private void loadServiceInfo()
    {

        Cluster c = (Cluster)this.getRestContext().get("cluster");
        String serviceName = (String) getRequest().getAttributes().get("serviceName");
        // A trailing extension is dropped: "World.json" looks up "World". Only the part after the
        // last dot is cut, so "a.b.json" looks up "a.b".
        if (serviceName.indexOf('.') != -1)
        {
            serviceName = serviceName.substring(0, serviceName.lastIndexOf('.'));
        }
        // The loop does not stop at a match, so with duplicate names the last one wins; null
        // entries and null names are skipped.
        for (ServiceInfo serviceInfo : c.getServiceInfoList())
        {
            if (serviceInfo != null && serviceInfo.name != null)
            {
                if (serviceInfo.name.equals(serviceName))
                {
                    this.serviceInfo = serviceInfo.copy();
                }
            }
        }
    }

    @Override
    public final Object getResourceContent()
    {
        return this.serviceInfo;
    }

    @Override
    public final boolean isResourceExist()
    {
        return this.serviceInfo != null;
   }
}
