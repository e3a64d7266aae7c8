/*
 * Runs location (site-selection) analysis on a network dataset. getAttParamMap gathers the network
 * data name and a JSON array of supply centres from the path attributes or the URL query.
 * checkUrlParamValid defaults and checks the expected centre count, and
 * createArithParamClassMappings declares the expected type of each remaining parameter.
 * runArithMetic reads these values back from the map under the same keys, builds a
 * LocationAnalystParameter and calls findLocation.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.LocationAnalystParameter;
import com.torrerio.services.components.commontypes.SupplyCenter;
import com.torrerio.services.components.commontypes.SupplyCenterCollection;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.decoders.JsonDecoder;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * LocationAnalyst类资源（从集合选址）
 */
public class LocationResource extends NetworkAnalystResource {
    /**
     * Message bundle for this resource's 400 error texts.
     */
    private ResourceManager resourceManager = new ResourceManager("resource/NetworkanalystRestResource");
    /**
     * Keys shared by getAttParamMap, checkUrlParamValid and runArithMetic; renaming one breaks the
     * handoff between them.
     */
    private static final String supplyCentersKey = "supplyCenters";
    private static final String expectedSupplyCenterCountKey = "expectedSupplyCenterCount";
    private static final String isFromCenterKey = "isFromCenter";
    private static final String returnNodeFeaturesKey = "returnNodeFeatures";

    /**
     * Supplies the network data name, the analyst and the real dataset name, all derived from this
     * resource.
     */
    private TransportationAnalystRESTUtil transportationAnalystUtil = new TransportationAnalystRESTUtil(this);


    public LocationResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    protected Map<String, Object> getAttParamMap() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("networkDataName", transportationAnalystUtil.getNetworkDataName());

        // A path attribute takes precedence over a URL parameter of the same name.
        String supplyCentersString = (String) this.getRequest().getAttributes().get(supplyCentersKey);
        if (supplyCentersString == null) {
            supplyCentersString = this.getURLParameter().get(supplyCentersKey);
        }
        SupplyCenter[] supplyCenters = null;

        // A missing or empty value stores null, so runArithMetic later returns "location" without
        // running the analysis.
        if (!StringUtils.isEmpty(supplyCentersString)) {
            JsonDecoder decoder = new JsonDecoder();
            // The value is percent-decoded first, then a trailing extension is cut, so
            // "[{...}].json" becomes "[{...}]"; a string ending in "]" does not match and is kept
            // whole.
            supplyCentersString = Reference.decode(supplyCentersString);
            if (supplyCentersString.matches(".*\\.\\w*$")) {
                supplyCentersString = supplyCentersString.substring(0, supplyCentersString.lastIndexOf('.'));
            }
            try {
                // Both kinds of parse failure give the same 400 message.
                supplyCenters = decoder.toObject(supplyCentersString, SupplyCenter[].class);
            } catch (IllegalArgumentException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("PARAM_SUPPLYCENTERS_NOT_VALID_JSONSTRING"), e);
            } catch (JSONException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("PARAM_SUPPLYCENTERS_NOT_VALID_JSONSTRING"), e);
            }
        }
        map.put(supplyCentersKey, supplyCenters);
        return map;
    }

    /**
     * A missing or null count becomes 0, and a negative count gives 400, so later code sees a
     * value of zero or more.
     */
    @Override
    protected void checkUrlParamValid(Map mapParam) {
        //给expectedSupplyCenterCount设初始值为0
        if (!mapParam.containsKey(expectedSupplyCenterCountKey) || mapParam.get(expectedSupplyCenterCountKey) == null) {
            mapParam.put(expectedSupplyCenterCountKey, 0);
        }

        //检查expectedSupplyCenterCount
        if ((Integer) mapParam.get(expectedSupplyCenterCountKey) < 0 ) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("LocationResource.checkUrlParamValid.argument.null"));
        }
    }

    /**
     * Names each optional URL parameter with the Java type expected for its value.
     */
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> map = new HashMap<String, Class>();
        map.put(isFromCenterKey, boolean.class);
        map.put(expectedSupplyCenterCountKey, int.class);
        map.put("nodeDemandField", String.class);
        map.put("weightName", String.class);
        map.put("turnWeightField", String.class);
        map.put(returnNodeFeaturesKey, boolean.class);
        return map;
    }

    @Override
    protected Object runArithMetic(Map<String, Object> mapParam) {
        // With no supply centres, the literal string "location" is returned and no analysis runs.
        SupplyCenter[] supplyCenters = (SupplyCenter[]) mapParam.get(supplyCentersKey);
        if (supplyCenters == null || supplyCenters.length == 0) {
            //没有supplyCenters时返回"location"
            return "location";
        }
        TransportationAnalyst transportationAnalyst = transportationAnalystUtil.getTransportationAnalyst();
        //得到Dataset名字
        String networkDataName = (String) mapParam.get("networkDataName");
        //获得真正的网络数据集的名字(必须)
        String realNetworkDataName = transportationAnalystUtil.getRealDatasetName(networkDataName);

        LocationAnalystParameter locationAnalystParameter = new LocationAnalystParameter();
        // Optional values are copied only when present, so the parameter's own defaults hold
        // otherwise; weightName and turnWeightField are copied even when their values are null.
        if (mapParam.containsKey(isFromCenterKey) && mapParam.get(isFromCenterKey) != null) {
            locationAnalystParameter.isFromCenter = (Boolean) mapParam.get(isFromCenterKey);
        }

        if (mapParam.containsKey(expectedSupplyCenterCountKey) && mapParam.get(expectedSupplyCenterCountKey) != null) {
            locationAnalystParameter.expectedSupplyCenterCount = (Integer) mapParam.get(expectedSupplyCenterCountKey);
        }

        if (mapParam.containsKey("weightName")) {
            locationAnalystParameter.weightName = (String) mapParam.get("weightName");
        }
        if (mapParam.containsKey("turnWeightField")) {
            locationAnalystParameter.turnWeightField = (String) mapParam.get("turnWeightField");
        }

        if (mapParam.containsKey(returnNodeFeaturesKey) && mapParam.get(returnNodeFeaturesKey) != null) {
            locationAnalystParameter.returnNodeFeatures = (Boolean) mapParam.get(returnNodeFeaturesKey);
        }

        // The supply centres are passed to the analyst in the same order as in the decoded JSON
        // array.
        SupplyCenterCollection centerCollection = new SupplyCenterCollection();
        for (SupplyCenter supplyCenter : supplyCenters) {
            centerCollection.add(supplyCenter);
        }
        locationAnalystParameter.supplyCenters = centerCollection;
        return transportationAnalyst.findLocation(locationAnalystParameter, realNetworkDataName);
    }
}
