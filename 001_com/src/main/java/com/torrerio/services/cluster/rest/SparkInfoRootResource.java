/*
 * JAX-RS root mounted at "/" that routes the "v1" path segment to a sub-resource.
 */
package com.torrerio.services.cluster.rest;

import com.torrerio.services.rest.resources.JaxrsResourceBase;

import javax.ws.rs.Path;

/**
 * 集群集成  spark 模式下提供查询 spark 信息的服务
 * 
 */
@Path("/")
public class SparkInfoRootResource extends JaxrsResourceBase {

    // uri前缀
    private static final String baseUriKey = "com.torrerio.server.host.webapp.baseuri";

    @Path("v1")
    public SparkInfoV1RootResource v1(){
        // Creates a new sub-resource instance on each call, so no state is kept across requests.
        return new SparkInfoV1RootResource();
    }
}
