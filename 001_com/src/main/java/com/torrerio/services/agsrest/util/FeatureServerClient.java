/*
 * Fetches a feature service's description and then each of its layers' full descriptions, and
 * returns them together as one FeatureServerInfo. requestCapabilities first requests the service
 * JSON and converts it with FastJsonUtils. It then sends one further request per listed layer and
 * swaps each summary entry for that layer's own description. Every request uses the inherited HTTP
 * client and the stored security parameter.
 */
package com.torrerio.services.agsrest.util;

import com.torrerio.services.agsrest.commontypes.FeatureLayerInfo;
import com.torrerio.services.agsrest.commontypes.FeatureServerInfo;
import com.torrerio.services.agsrest.commontypes.SecurityParameter;
import com.torrerio.services.rest.util.FastJsonUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * FeatureServer 的请求类。
 */
public class FeatureServerClient extends HttpArcGISClient{
    private FastJsonUtils jsonUtils = new FastJsonUtils();
    
    /**
     * featureserver 的地址
     */
    private String serviceUrl;
    
    /**
     * 安全认证参数。
     */
    private SecurityParameter securityParameter;
    
    public FeatureServerClient(String featureServerRESTUrl) {
        this.serviceUrl = featureServerRESTUrl;
    }
    
    public FeatureServerClient(String featureServerRESTUrl, String scheme) {
        super(scheme);
        this.serviceUrl = featureServerRESTUrl;
    }
    
    /**
     * 设置安全认证信息。
     */
    public void securityInfo(SecurityParameter securityInfo) {
        this.securityParameter = securityInfo;
    }
    
    /**
     * 请求 FeatureServer 的能力内容
     * 
     * @throws JSONException
     */
    public FeatureServerInfo requestCapabilities() throws JSONException {
        String response =
                ArcGISUtils.executeRequest(httpClient, new ArcGISUtils.ArcGISRequestParamter(serviceUrl + "?f=json", securityParameter));
        JSONObject jsonResult = new JSONObject(response);
        // A service-level "error" member becomes an IllegalArgumentException carrying the server's
        // message, before any layer is requested.
        if (jsonResult.has("error")) {
            String errorMessage = jsonResult.getJSONObject("error").getString("message");
            throw new IllegalArgumentException(errorMessage);
        }
        FeatureServerInfo info = jsonUtils.fromJson(response, FeatureServerInfo.class);
        
        // A null or empty layer list returns the service info as converted, with no further
        // requests.
        if (ArrayUtils.isEmpty(info.layers)) {
            return info;
        }
        
        // 获取每个图层的具体信息
        for (int index = 0; index < info.layers.length; index++) {
            FeatureLayerInfo layerInfo = info.layers[index];
            // For example, a service URL ending in "/FeatureServer" and a layer id of 2 give
            // ".../FeatureServer/2?f=json".
            String layerUrl = String.format("%s/%d?f=json", serviceUrl, layerInfo.id);
            String layerInfoJsonResult =
                    ArcGISUtils.executeRequest(httpClient, new ArcGISUtils.ArcGISRequestParamter(layerUrl, securityParameter));
            FeatureLayerInfo retLayerInfo = jsonUtils.fromJson(layerInfoJsonResult, FeatureLayerInfo.class);
            // Dots in layer names become underscores, so "db.roads" is stored as "db_roads".
            retLayerInfo.name = retLayerInfo.name.replace('.', '_');
            
            info.layers[index] = retLayerInfo;
        }
        
        return info;
    }
}
