/*
 * Exposes loft analysis as a REST resource. A POST body is wrapped into a single-entry map under
 * paramKey and handed to the inherited Post together with algorithmName. doCreateChild later
 * unpacks that map and asks each registered SpatialAnalyst in turn to run loft. The first non-null
 * answer becomes the result, and a result with succeed set to false is built when none answers.
 * GET without an id serves the empty form template, and GET with an id returns a stored result
 * through the superclass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometryLoftPostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

public class GeometryLoftResultsResource extends JaxrsResultsResource<GeometrySpatialAnalyst3DResult>
		implements GeometrySpatialAnalystInterface<GeometryLoftPostParameter> {
	private final static List<String> supportedOperations = Arrays.asList("loft");
	private static final String algorithmName = "GeometryLoft";

	private static ResourceManager resourceManager = new ResourceManager(
			"resource.SpatialAnalystRestResource");
	private InterfaceContext interfaceContext;

	private static final String paramKey = "postGeometryLoftPostParameter";

	/**
	 * algorithmName is passed to the superclass here, to each Post call and out of
	 * getAlgorithmName, so the three stay tied to one constant.
	 */
	public GeometryLoftResultsResource(InterfaceContext interfaceContext) {
		super(algorithmName);
		this.interfaceContext = interfaceContext;
	}

	@POST
	public Response geometryLoft(@Context HttpServletRequest request, GeometryLoftPostParameter param) {
		Map<String, Object> paramObj = getParamObj(param);
		return super.Post(request, paramObj, algorithmName);
	}

	/**
	 * Forwards the parameter's loftRegion, loftLine, lonlat and chamfer fields unchanged, in that
	 * order, with the caller's result setting.
	 */
	private GeometrySpatialAnalyst3DResult computeLoft(SpatialAnalyst analyst, GeometryLoftPostParameter parameter,
			GeometrySpatialAnalystResultSetting resultSetting) {

		return analyst.loft(parameter.loftRegion, parameter.loftLine, parameter.lonlat, parameter.chamfer,
				resultSetting);

	}

	@GET
	@Template(name = "geometryLoftResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, Object>();
	}

	@GET
	@Path("{id}")
	@Template(name = "geometryLoftResult.ftl")
	@Override
	public GeometrySpatialAnalyst3DResult getResult(@PathParam("id") String resultID) {
		return super.getResult(resultID);
	}

	@Override
	public Object doCreateChild(Map<String, Object> params) {
		GeometryLoftPostParameter parameter = (GeometryLoftPostParameter )params.get(paramKey);		

		List<SpatialAnalyst> componentList = interfaceContext.getComponents(SpatialAnalyst.class);
		GeometrySpatialAnalystResultSetting resultSetting = new GeometrySpatialAnalystResultSetting();
		// Both flags are false, so the analyst is asked for neither a returned geometry nor an
		// image.
		resultSetting.returnGeometry = false;
		resultSetting.returnImage = false;

		GeometrySpatialAnalyst3DResult result = null;
		// Null entries are skipped and the loop ends at the first non-null result; with components
		// [null, A, B] where A answers, B is never called.
		for (int i = 0; i < componentList.size() && result == null; i++) {
			SpatialAnalyst componet = componentList.get(i);
			if (componet != null) {
				result = computeLoft(componet, parameter, resultSetting);
			}
		}

		// An empty component list, or one where no component answers, yields a failed result
		// instead of null.
		if (result == null) {
			result = new GeometrySpatialAnalyst3DResult();
			result.succeed = false;
		}

		return result;
	}

	@Override
	public Map<String, Object> getParamObj(Object param) {
		Map<String, Object> paramObj = new HashMap<String, Object>();
		paramObj.put(paramKey, param);
		return paramObj;
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public Class<GeometryLoftPostParameter> getParamType() {
		return GeometryLoftPostParameter.class;
	}

}
