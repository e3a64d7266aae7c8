/*
 * Exposes skyline sector body analysis as a REST resource. POST wraps the body into a single-entry
 * map under paramKey and passes it to the inherited Post with algorithmName. doCreateChild unpacks
 * it and asks each registered SpatialAnalyst in turn for getSkylineSectorBody. The first non-null
 * answer is returned; otherwise a result with succeed set to false is built. GET serves the empty
 * form, and GET with an id returns a stored result through the superclass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometrySkylineSectorBodyPostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.util.ResourceManager;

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

public class GeometrySkylineSectorBodyResultsResource extends JaxrsResultsResource<GeometrySpatialAnalyst3DResult>
		implements GeometrySpatialAnalystInterface<GeometrySkylineSectorBodyPostParameter> {
	private static final String algorithmName = "GeometrySkylineSectorBody";
	private static ResourceManager resourceManager = new ResourceManager(
			"resource.SpatialAnalystRestResource");
	private InterfaceContext interfaceContext;
	private static final String paramKey = "postGeometrySkylineSectorBodyPostParameter";

	/**
	 * algorithmName is passed to the superclass here, to each Post call and out of
	 * getAlgorithmName, so all three share one constant.
	 */
	public GeometrySkylineSectorBodyResultsResource(InterfaceContext interfaceContext) {
		super(algorithmName);
		this.interfaceContext = interfaceContext;
	}

	@POST
	public Response geometrySkylineSectorBody(@Context HttpServletRequest request,
			GeometrySkylineSectorBodyPostParameter param) {
		return super.Post(request, getParamObj(param), algorithmName);
	}

	/**
	 * Passes line3D, viewerPoint, height and lonlat from the parameter unchanged, in that order,
	 * with the caller's result setting.
	 */
	private GeometrySpatialAnalyst3DResult computeSkylineSectorBody(SpatialAnalyst analyst,
			GeometrySkylineSectorBodyPostParameter param, GeometrySpatialAnalystResultSetting resultSetting) {
		// The result setting passed in asks for a geometry but not an image.
		return analyst.getSkylineSectorBody(param.line3D, param.viewerPoint, param.height, param.lonlat,
				resultSetting);
		
	}

	@GET
	@Template(name = "geometrySkylineSectorBodyResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, Object>();
	}

	@GET
	@Path("{id}")
	@Template(name = "geometrySkylineSectorBodyResult.ftl")
	@Override
	public GeometrySpatialAnalyst3DResult getResult(@PathParam("id") String resultID) {
		return super.getResult(resultID);
	}

	@Override
	public Object doCreateChild(Map<String, Object> params) {
		// Reads the entry getParamObj stored under the same paramKey; the map must hold a
		// GeometrySkylineSectorBodyPostParameter there, or the cast fails.
		GeometrySkylineSectorBodyPostParameter parameter = (GeometrySkylineSectorBodyPostParameter )params.get(paramKey);		

		List<SpatialAnalyst> componentList = interfaceContext.getComponents(SpatialAnalyst.class);
		GeometrySpatialAnalystResultSetting resultSetting = new GeometrySpatialAnalystResultSetting();
		resultSetting.returnGeometry = true;
		resultSetting.returnImage = false;

		GeometrySpatialAnalyst3DResult result = null;
		// Null components are skipped and the loop ends at the first non-null result, so later
		// components are not asked once one has answered.
		for (int i = 0; i < componentList.size() && result == null; i++) {
			SpatialAnalyst componet = componentList.get(i);
			if (componet != null) {
				result = computeSkylineSectorBody(componet, parameter, resultSetting);
			}
		}

		// An empty component list, or no answering component, gives a failed result rather than
		// null.
		if (result == null) {
			result = new GeometrySpatialAnalyst3DResult();
			result.succeed = false;
		}

		return result;
	}

	/**
	 * Does no validation: the body, null or not, is stored as it is under paramKey, the key
	 * doCreateChild reads back.
	 */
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
	public Class<GeometrySkylineSectorBodyPostParameter> getParamType() {
		return GeometrySkylineSectorBodyPostParameter.class;
	}

}
