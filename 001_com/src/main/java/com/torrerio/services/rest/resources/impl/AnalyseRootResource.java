/*
 * Lists the transportation analysis catalog. Each network data name that the analyst reports
 * becomes a child resource of type networkDataName. The sort order comes from the REST helper's
 * list of supported network dataset names. The resource always reports itself as existing.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.rest.SortedCatalog;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resources.CatalogListResourceBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

@Component(interfaceClass=TransportationAnalyst.class)
public class AnalyseRootResource extends CatalogListResourceBase implements SortedCatalog{
    //交通网络分析REST工具
    TransportationAnalystRESTUtil restUtil = new TransportationAnalystRESTUtil(this);
    /**
     * Field initializers run in textual order, so restUtil must stay declared above this line or
     * it would still be null here.
     */
    private TransportationAnalyst transportationAnalyst = restUtil.getTransportationAnalyst();
    /**
     * 构造函数
     *
     * @param context  Restlet的Context
     * @param request  Restlet的Request
     * @param response Restlet的Response
     */
    public AnalyseRootResource(Context context, Request request,
                               Response response) {
        super(context, request, response);
    }

    @Override
    protected Map<String, String> createExtraChildResourceTypeMapping() {
        Map<String, String> map = new HashMap<String, String>();
        String[] names = transportationAnalyst.getNetworkDataNames();
        // A null name array gives an empty mapping instead of failing, and null entries are
        // skipped below.
        if(names==null)
            return map;
        for(String name : names){
            if(name!=null)
                map.put(name,"networkDataName");
        }
        return map;
    }

    @Override
    public boolean isResourceExist() {
        return true;
    }

    public List<String> getSortedNames() {
        return restUtil.getSupportNetworkDatasetNames();
    }
}
