/*
 * Serves minimum-distance analysis from input point geometries to a reference dataset. At
 * construction it collects the registered SpatialAnalyst components and picks a default analyst
 * and datasource name. A POST is validated by getParamObj, wrapped in a map and passed to the
 * inherited Post under resultType. doCreateChild hands that map to createChild, which builds a
 * ComputeMinDistanceParameterForGeometriesInput, chooses an analyst and runs computeMinDistance.
 * GET with an id reads the stored result back from the repository under the same resultType. The
 * defaults chosen once in the constructor are the shared state that getPostForm and createChild
 * rely on.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ProximityAnalystMinDistancePostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Representation of geometry min distance analysis computation resources
 */

public class GeometryMinDistanceResultsResource extends JaxrsResourceBase implements GeometrySpatialAnalystInterface<ProximityAnalystMinDistancePostParameter> {
    private static final String paramKey = "proximityAnalystPostParameter";
    private final static String resultType = "GEOMETRY_MINDISTANCE_RESULT";
    private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    static LocLogger logger = loggerFactory.getLocLogger(GeometryMinDistanceResultsResource.class);

    /**
     * Filled once from the constructor's InterfaceContext; initDefaults either sets defaultAnalyst
     * and defaultDatasourceName together or leaves both null.
     */
    private List<SpatialAnalyst> analysts;
    private SpatialAnalyst defaultAnalyst; 
    private String defaultDatasourceName;

    /**
     * Geometry min distance analysis computation resources construction
     *
     * @param bundle
     *            内部组件注册快速入口，能很方便的获取已注册的组件服务。
     */
    public GeometryMinDistanceResultsResource(InterfaceContext bundle) {
    	analysts = bundle.getComponents(SpatialAnalyst.class);
    	initDefaults();
    }

    /**
     * Picks the first analyst that is non-null, has at least one datasource name and has a
     * non-null first name, and records that name as the default. For [null, A with no names, B
     * with names World and Roads] the defaults become B and World. With a null or empty list, or
     * no qualifying entry, both fields stay null.
     */
    private void initDefaults() {
    	if (analysts == null || analysts.size() <= 0) {
    		return;
    	}
    	
    	for (int i = 0; i < analysts.size(); i++) {		
			if (analysts.get(i) == null 
					|| analysts.get(i).getDatasourceNames().size() <= 0
					|| analysts.get(i).getDatasourceNames().get(0) == null) {				
				continue;
			}

			defaultAnalyst = analysts.get(i);
			defaultDatasourceName = analysts.get(i).getDatasourceNames().get(0);
			break;
		}    	
	}
    
    /**
     * Returns the first analyst in list order whose datasource names contain the given name, or
     * null when none does.
     */
    private SpatialAnalyst findAnalyst(String datasourceName) {
    	SpatialAnalyst findReturn = null;
    	for (SpatialAnalyst spatialAnalyst : analysts) {
			if (spatialAnalyst.getDatasourceNames().contains(datasourceName)) {
				findReturn = spatialAnalyst;
				break;
			}
		}
    	
    	return findReturn;
    }
    
    @GET
    @Template(name = "geometryMinDistanceResults.ftl")
    public Object getPostForm() {
    	Map<String, Object> map = new HashMap<String, Object>();
    	
    	if (defaultAnalyst != null) {
			
    		 map.put("datasourceName", defaultDatasourceName);
		}
    	
    	return map;
    }

    /**
     * Geometry min distance analysis creating new resources based on user defined parameters.
     *
     * @param request
     *            Http Request
     * @param postParameter
     *            Geometry min distance analysis parameters
     * @return
     */
    @POST
    public Response computeMinDistance(@Context HttpServletRequest request, ProximityAnalystMinDistancePostParameter postParameter) {
        // getParamObj runs its checks before Post is reached, so an invalid body fails here with
        // IllegalArgumentException.
        return super.Post(request, getParamObj(postParameter), resultType);
    }
    
    /**
     * Expects the map produced by getParamObj. It dereferences inputGeometries and
     * referenceDatasetName without null checks of its own, relying on the validations done there;
     * only a missing map entry is rejected here.
     */
    public Object createChild(Map<String, Object> params) {
    	ProximityAnalystMinDistancePostParameter postParameter = (ProximityAnalystMinDistancePostParameter)params.get(paramKey);
    	if (postParameter == null) {
    		throw new IllegalArgumentException(
    				resourceManager.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
    	}
    	
    	ComputeMinDistanceParameterForGeometriesInput parameterForGeometries = new ComputeMinDistanceParameterForGeometriesInput();
    	parameterForGeometries.isCreateResultDataset = postParameter.createResultDataset;
    	parameterForGeometries.inputGeometries = new Geometry[postParameter.inputGeometries.length];
    	// System.arraycopy copies references, so the input gets its own array while the Geometry
    	// objects themselves are shared with the post parameter.
    	System.arraycopy(postParameter.inputGeometries, 0, parameterForGeometries.inputGeometries, 0, postParameter.inputGeometries.length);

    	// The reference name must have the form dataset@datasource. Roads@World splits into
    	// dataset Roads and datasource World. Roads alone, Roads@ (split drops the trailing empty
    	// part) and a@b@c each give a length other than two and are rejected.
    	String[] split = postParameter.referenceDatasetName.split("@");
    	if (split.length != 2) {
    		throw new IllegalArgumentException(
    				resourceManager.getMessage(SpatialAnalystRestResource.GEOMETRYTHIESSENPOLYGONRESULTSRESOURCE_PARAM_REFERENCEDATASETNAME_ILLEGAL.name()));
    	}
    	parameterForGeometries.referenceDatasetName = split[0];
    	parameterForGeometries.referenceDatasourceName = split[1];
    	
    	// The filter is optional; when it is absent, the input's referenceFilterQueryParameter is
    	// left as constructed.
    	if (postParameter.referenceFilterQueryParameter != null) {
    		parameterForGeometries.referenceFilterQueryParameter = new QueryParameter(postParameter.referenceFilterQueryParameter);
		}    	
    	// getParamObj has already checked these: minDistance is at least 0 and maxDistance at
    	// least -1, so -1 passes but -2 does not.
    	parameterForGeometries.minDistance = postParameter.minDistance;
    	parameterForGeometries.maxDistance = postParameter.maxDistance;
    	
    	SpatialAnalyst spatialAnalyst = null;
    	
    	// A result datasource name equal to the default reuses the default analyst. Any other
    	// non-null name must belong to some analyst, or the request is rejected. A null name, or a
    	// request that creates no dataset, falls back to the default.
    	if (parameterForGeometries.isCreateResultDataset) {
    		parameterForGeometries.resultDatasetName = postParameter.resultDatasetName;
        	parameterForGeometries.resultDatasourceName = postParameter.resultDatasourceName;  
        	
        	if (parameterForGeometries.resultDatasourceName != null) {
        		if (parameterForGeometries.resultDatasourceName.equals(defaultDatasourceName)) {
        			spatialAnalyst = defaultAnalyst;
				}
        		else {       			
        			spatialAnalyst = findAnalyst(parameterForGeometries.resultDatasourceName);
        			if (spatialAnalyst == null) {
        				throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystRestResource.GEOMETRYTHIESSENPOLYGONRESULTSRESOURCE_PARAM_RESULTDATASOURCENAME_ILLEGAL,
        			    		parameterForGeometries.resultDatasourceName));
					}
				}
			}
        	else {

        		spatialAnalyst = defaultAnalyst;
			}
    	}
    	else {
    		
    		spatialAnalyst = defaultAnalyst;
    	}

    	// A null answer from the analyst becomes an IllegalArgumentException instead of being
    	// returned as a result.
    	ComputeDistanceResult result = spatialAnalyst.computeMinDistance(parameterForGeometries);
    	if (result == null) {
    		throw new IllegalArgumentException(resourceManager.getMessage(SpatialAnalystRestResource.GEOMETRYMINDISTANCERESOURCE_COMPUTEMINDISTANCE_RETURN_NULL.name()));
		}

    	return result;
    }

    /**
     * Get geometry min distance analysis results.
     *
     * @param newResourceID
     *            Resource ID
     * @return Geometry min distance analysis computation results
     */
    @GET
    @Path("{id}")
    @Template(name = "geometryMinDistanceResult.ftl")
    public ComputeDistanceResult getResult(@PathParam("id") String newResourceID) {
        // Results are read under resultType, the same name Post stores them with; an unknown id is
        // reported as HTTP 404 Not Found with the id in the message.
        Object result = getRepository().getArithResult(resultType, newResourceID);
        if (result == null) {
            throw new HttpException(HttpServletResponse.SC_NOT_FOUND, resourceManager.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,
                    newResourceID));
        }
        return (ComputeDistanceResult)result;
    }

	@Override
	public String getAlgorithmName() {
		return resultType;
	}

	@Override
	public Class<ProximityAnalystMinDistancePostParameter> getParamType() {
		return ProximityAnalystMinDistancePostParameter.class;
	}

	/**
	 * Validates in a fixed order: null body, wrong type, null inputGeometries, any geometry whose
	 * type is not POINT, blank referenceDatasetName, negative minDistance, then maxDistance below
	 * -1. The first failing check throws IllegalArgumentException, and an empty inputGeometries
	 * array passes the loop. The original object is stored under paramKey, the key createChild
	 * reads.
	 */
	@Override
	public Map<String, Object> getParamObj(Object param) {
		if (param == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
		}
		
		if (!(param instanceof ProximityAnalystMinDistancePostParameter)) {
			throw new IllegalArgumentException("param type error!");
		}
		
		ProximityAnalystMinDistancePostParameter postParameter = (ProximityAnalystMinDistancePostParameter) param;
        Map<String, Object> paramObj = new HashMap<String, Object>();      
        ProximityAnalystMinDistancePostParameter queryParam = postParameter;
        if (queryParam.inputGeometries == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SpatialAnalystRestResource.ARGUMENT_ILLEGAL_NULL, "points"));
        }
        
        for (int i = 0; i < queryParam.inputGeometries.length; i++) {
        	if (!queryParam.inputGeometries[i].type.equals(GeometryType.POINT)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage(SpatialAnalystRestResource.DATASETMIMDISTANCERESOURCE_CHECKREQUEST_SOURCEGEOMETRIES_MUSTPOINT2D.name()));
			}
		}
        
        if (queryParam.referenceDatasetName == null || queryParam.referenceDatasetName.trim().equals("")) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SpatialAnalystRestResource.DATASETMIMDISTANCERESOURCE_CHECKREQUEST_REFERENCEDATASET_NOTNULL.name()));
        }
        
        if (queryParam.minDistance < 0) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SpatialAnalystRestResource.DATASETMIMDISTANCERESOURCE_CHECKREQUEST_MINDISTANCE_NEGITIVE.name()));
        }
        
        if (queryParam.maxDistance < -1) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SpatialAnalystRestResource.DATASETMIMDISTANCERESOURCE_CHECKREQUEST_MAXDISTANCE_NEGITIVE.name()));
		}
        
		paramObj.put(paramKey, param);

		return paramObj;
	}

	/**
	 * Delegates straight to createChild without adding any step.
	 */
	@Override
	public Object doCreateChild(Map<String, Object> paramObj) {
		return createChild(paramObj);
	}
}
