/*
 * Answers service-area requests from the transportation network analysis. It declares the typed
 * request parameters isFromCenter, isCenterMutuallyExclusive and parameter, reads the centers and
 * weights node arrays through TransportationAnalystRESTUtil, and calls findServiceAreas only when
 * both arrays are present.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TransportationAnalystParameter;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 *  用于响应：查找服务区请求。
 */
public class ServiceAreasResource extends NetworkAnalystResource {   
    /**
     * Created in the constructor with this resource, and supplies the network data, the node
     * arrays and the analysis call.
     */
    private TransportationAnalystRESTUtil restUtil;
    
    public ServiceAreasResource(Context context, Request request,
            Response response) {
        super(context, request, response);        
        restUtil = new TransportationAnalystRESTUtil(this);
    }
    
    @Override
    protected final Map<String, Object> getAttParamMap() {
        return restUtil.getNetworkDataMap();        
    }
    
    protected final Map<String, Class> createArithParamClassMappings() {
        // 参数名称与自定义的参数实体类的对应关系 Map。
        Map<String, Class> paramClassMap = new HashMap<>();
        // Both flags use the primitive boolean type; parameter is converted into a
        // TransportationAnalystParameter.
        paramClassMap.put("isFromCenter", boolean.class);
        paramClassMap.put("isCenterMutuallyExclusive", boolean.class);
        paramClassMap.put("parameter", TransportationAnalystParameter.class);
        return paramClassMap;
    }
    
    @Override
    protected final Object runArithMetic(Map<String, Object> atrithParamMapping) {
        // Centers are read as node IDs (int[]) and weights as doubles (double[]); either read can
        // return null when the request lacks it.
        Object centers = restUtil.getNodes("centers", int[].class);
        Object weights = restUtil.getNodes("weights", double[].class);
        if(centers != null && weights != null) {
            // 必须要有中心点和权重这两个参数。
            atrithParamMapping.put("centers", centers);
            atrithParamMapping.put("weights", weights);
            return restUtil.findServiceAreas(atrithParamMapping);
        }
        // If either array is missing, no analysis runs and this plain marker string is returned
        // instead of a result.
        return "servicearea";
    }
}
