/*
 * Serves, for GET and HEAD, the chart feature info specs of the map named in the request. The
 * constructor resolves the map name and its map component. isResourceExist both checks that the
 * map supports the capability and loads the specs into a field, and getResourceContent only
 * returns that field. Content is therefore non-null only after a successful existence check.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ChartFeatureInfoSpec;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.MappingUtil;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

//Chart专题图查询索引
public class ChartFeatureInfoSpecsResource extends ResourceBaseAdapter {

    /**
     * Stays null until isResourceExist loads it.
     */
    private List<ChartFeatureInfoSpec> chartFeatureInfoSpecs = null;
    private MappingUtil mappingUtil;
    private String mapName;
    private Map mapComponent;
    public ChartFeatureInfoSpecsResource(Context context, Request request, Response response) {
        super(context, request, response);

        List<String> httpOperations = new ArrayList<String>();
        httpOperations.add("GET");
        httpOperations.add("HEAD");
        this.addSupportedOperations(httpOperations);

        mappingUtil = new MappingUtil(this);
        this.mapName = mappingUtil.getMapName(request);
        mapComponent = mappingUtil.getMapComponent(this.mapName);
    }
    @Override
    public boolean isResourceExist() {
        try {
            // An unsupported capability or any MapException makes the resource count as missing.
            boolean result = mapComponent.support(this.mapName, MapCapability.CharFeatureInfoSpecs);
            if (!result) {
                return false;
            }
           
            chartFeatureInfoSpecs = mapComponent.getChartFeatureInfoSpecs(this.mapName);
        } catch (MapException e) {
            return false;
        }

        // A null list also means missing, while an empty list still counts as existing.
        if (chartFeatureInfoSpecs == null) {
            return false;
        }

        return true;
    }

    @Override
    public Object getResourceContent() {

        return chartFeatureInfoSpecs;
    }

}
