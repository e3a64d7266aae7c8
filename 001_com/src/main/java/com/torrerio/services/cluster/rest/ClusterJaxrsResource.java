/*
 * Exposes three cluster endpoints under the application root, each delegating to the monitor from
 * MonitorFactory. GET status returns the cluster status object. POST and DELETE on agent/workers
 * return, as a MethodResult's succeed flag, whether the monitor allows starting or stopping a
 * worker.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.cluster.MonitorFactory;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@Path("/")
public class ClusterJaxrsResource extends JaxrsResourceBase
{
    @GET
    @Path("status")
    public Object getClusterStatus()
    {
        return MonitorFactory.getInstance().getClusterStatus();
    }


    @POST
    @Path ("agent/workers")
    public Object startWorker()
    {
        MethodResult result = new MethodResult();
        //返回集群是否允许启动Worker
        result.setSucceed(MonitorFactory.getInstance().isAllowStartWorker());
        return result;
    }
    
    @DELETE
    @Path ("agent/workers")
    public Object stopWorker()
    {
        MethodResult result = new MethodResult();
        //返回集群是否允许停止Worker
        result.setSucceed(MonitorFactory.getInstance().isAllowStopWorker());
        return result;
    }
    
}
