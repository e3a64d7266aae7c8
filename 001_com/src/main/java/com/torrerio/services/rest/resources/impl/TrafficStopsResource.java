/*
 * Serves stop lookup for one network of a transfer analyst. The root GET lists a single "keyword"
 * link, which renders a query form, and "keyword/{keyword}" returns the stops that the analyst
 * finds for the keyword. Keyword results are cached in the shared temporary repository under a
 * fixed category and a hashed key. The position flag of the last query is kept on the instance so
 * that getCustomVariables can pass it to the result template.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.components.commontypes.TransferStopInfo;
import com.torrerio.services.rest.TempObjRepository;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

public class TrafficStopsResource extends TrafficTransferAnalystResourceBase {
    private TrafficTransferAnalyst analyst;
    private String networkName;
    private static final String stopQueryResultKey = "STOPQUERYRESULT";
    /**
     * Set by handleStopQuery and read back by getCustomVariables, so the template sees the flag of
     * the query this instance last handled; false before any query.
     */
    private boolean returnPosition = false;

    public TrafficStopsResource(TrafficTransferAnalyst pAnalysis, String pNetworkName, HttpServletRequest pRequest,
                                ServletConfig servletConfig) {
        super(pRequest, servletConfig);
        this.analyst = pAnalysis;
        this.networkName = pNetworkName;
    }

    @GET
    @Template(name = "trafficTransferStops.ftl")
    public Object getContent(@Context HttpServletRequest request)
    {
        List<ChildResourceInfo> pResults;
        pResults = new ArrayList<ChildResourceInfo>();

        String resourceUrl = this.getResourceURL();
        // The only child is the keyword search, whose path is the resource URL with "keyword"
        // appended.
        ChildResourceInfo resource = new ChildResourceInfo();
        resource.name = "keyword";
        resource.path = resourceUrl + "keyword";
        pResults.add(resource);

        return pResults;
    }

    @Path("keyword")
    @GET
    @Template(name = "trafficTransferStopQueryForm.ftl")
    public Object getStopQueryForm(@Context HttpServletRequest request)
    {
        // The form page needs no data, so an empty object serves as the template model.
        return new Object();
    }

    @Path("keyword/{keyword}")
    @GET
    @Template(name = "trafficTransferStopQueryResult.ftl")
    public Object handleStopQuery(@Context HttpServletRequest request, @PathParam("keyword") String keyWord,  @QueryParam("returnPosition") @DefaultValue("false")  boolean
                                          returnPosition)
    {
        this.returnPosition = returnPosition;
        // An empty keyword returns an empty array before the repository or the analyst is touched,
        // so nothing is cached for it.
        if(keyWord == null || keyWord.length() < 1)
            return new TransferStopInfo[0];
        TransferStopInfo[] stops = null;
        TempObjRepository tempRepository = this.getRepository();
        // The key includes the position flag, so the same keyword queried with true and with false
        // gives two separate cache entries.
        String key = this.getValidId(keyWord, returnPosition);

        Object cachedResult = tempRepository.get(stopQueryResultKey, key);
        if(cachedResult != null)
        {
            stops = (TransferStopInfo[]) cachedResult;
        } else
        {
            // The hold time is computed only on a cache miss, because it is needed only when
            // saving.
            double holdTime = getTempResourceHoldTime(request, this.getInterfaceContext());

            stops = this.analyst.findStopsByKeyWord(networkName, keyWord, returnPosition);
            // Storing the result here lets later requests with the same network, keyword and flag
            // take the cached branch above.
            tempRepository.save(stopQueryResultKey, key, stops, holdTime);
        }
        return stops;
    }

    public String getValidId(String keyWord, boolean returnPosition){
        StringBuilder sb = new StringBuilder();
        sb.append(this.networkName);
        sb.append("_");
        sb.append(keyWord);
        sb.append("_");
        sb.append(returnPosition);
        // The key is the decimal String.hashCode of "network_keyword_flag"; for example, network
        // "bus", keyword "park" and flag false hash the string "bus_park_false".
        return String.valueOf(sb.toString().hashCode());
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("returnPosition", returnPosition);
        return result;
    }
}
