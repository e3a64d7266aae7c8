/*
 * Handles PUT requests that change a weight field of a transportation network. The constructor
 * builds the REST helper, limits the resource to PUT and takes the analyst from the helper. For
 * each update, the network data name, the URL-decoded weightField path attribute and the
 * parameters supplied by the subclass go into one map, which is handed to the subclass's
 * updateWeight. The request body is read as a double and rejected with 400 if it is negative.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * 更新权重资源的基类
 * 
 */
@SuppressWarnings("rawtypes")
public abstract class WeightResourceBase extends ResourceBaseAdapter {
    protected TransportationAnalyst        transportationAnalyst;
    protected TransportationAnalystRESTUtil util;
    /**
     * Message bundle used only for the error text of the weight validation.
     */
    private ResourceManager                resourceManager = new ResourceManager("resource/NetworkanalystRestResource");
    
    /**
     * 构造函数，参考ResourceBaseAdapter
     * 
     * @param context
     * @param request
     * @param response
     */
    public WeightResourceBase(Context context, Request request, Response response) {
        super(context, request, response);
        // The helper must exist before the next two lines, because both read from it.
        util = new TransportationAnalystRESTUtil(this);
        setSupportedOperations(util.toList("PUT"));
        transportationAnalyst = util.getTransportationAnalyst();
    }
    
    public boolean isUpdate() {
        return true;
    }
    
    public void update(Object entityObject) throws HttpException {
        Map updateMap = new HashMap();
        // The weightField path attribute is percent-decoded, so a segment sent as "Sm%20Length"
        // arrives as "Sm Length".
        String weightField = Reference.decode((String) this.getRequest().getAttributes().get("weightField"));
        updateMap.put("networkDataName", util.getNetworkDataName());
        updateMap.put("weightField", weightField);
        // Subclass parameters are added last, so a key they share with the two entries above
        // replaces those entries.
        updateMap.putAll(getUpdateParams());
        updateWeight(updateMap);
    }
    
    /**
     * 更新权重
     * 
     * @param parameterMap
     *            需要更新比重所涉及到的参数
     */
    protected abstract void updateWeight(Map parameterMap);
    
    /**
     * 获取更新权重所需要的参数
     * 
     * @return
     */
    protected abstract Map getUpdateParams();
    
    /**
     * 获取请求体中的权重值
     * 
     * @return
     */
    @Override
    public Object getRequestEntityObject() {
        return this.getRequestEntityObject(double.class);
    }
    
    /**
     * 检查参数合法性
     */
    public void checkRequestEntityObjectValid(Object object) {
        // Zero is accepted and any negative value fails: 0.0 passes, -1.5 gives 400 Bad Request.
        double weightValue = (Double) object;
        if (weightValue < 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage("PARAM_WEIGTH_MORE_THAN_ZERO"));
        }
        
    }
    
}
