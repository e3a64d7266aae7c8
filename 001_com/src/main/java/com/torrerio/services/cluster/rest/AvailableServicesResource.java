/*
 * Returns the cluster's whole service info list for GET, after the token check inherited from
 * AvailableAndControversialResource. When the REST context holds no "cluster", the result is null.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.Cluster;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 查询集群中当前可用的所有服务的信息，输出为JSON格式数据信息。
 * 使用GET方法。
 * 
 */
public class AvailableServicesResource extends AvailableAndControversialResource
{
    

    public AvailableServicesResource(Context context, Request request,Response response)
    {
        super(context, request, response);
    }

    @Override
    protected Object runArithMetic(Map<String, Object> params)
    {
        Cluster c = (Cluster)this.getRestContext().get("cluster");
        if(c==null)
        {
            return null;
        }
        return c.getServiceInfoList();
    }

}
