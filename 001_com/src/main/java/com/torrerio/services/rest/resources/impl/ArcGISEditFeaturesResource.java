/*
 * Maps the features request parameter to an array of ArcGIS features; layer edit resources such as
 * the add-features resource read it under FEATURES_STR.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.components.DataException;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/*******
 * <p>
 * REST API获取ArcGISEditFeatures资源，指创建，编辑和删除的几何要素。
 * </p>
 * 
 *****/
public class ArcGISEditFeaturesResource extends ArcGISLayerApplyEditsResource {

    /**
     * Key shared by the parameter mapping here and by subclasses that read the parsed features.
     */
    protected static final String FEATURES_STR = "features";

    public ArcGISEditFeaturesResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
    }

    @SuppressWarnings({ "rawtypes" })
    @Override
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> paramClassMap = new HashMap<String, Class>();
        paramClassMap.put(FEATURES_STR, Feature[].class);
        return paramClassMap;
    }
}
