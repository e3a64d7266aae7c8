/*
 * Serves REST requests that compute the convex hull of a 3D model. A POST wraps the body in a
 * one-entry map through getParamObj and passes it to the inherited Post along with the repository
 * name. doCreateChild reads the parameter back under the same key and asks each registered
 * SpatialAnalyst in turn for the hull. It returns the first non-null result, or a placeholder
 * marked as failed. A GET without an id renders an empty form template, and a GET with an id
 * returns a stored result through the superclass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometryConvexHullPostParameter;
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

// 计算指定三维模型的凸包
public class GeometryConvexHullResultsResource extends JaxrsResultsResource<GeometrySpatialAnalyst3DResult> implements
		GeometrySpatialAnalystInterface<GeometryConvexHullPostParameter> {

	private static List<String> algorithmNames = Arrays.asList("convexHull");
	private static final String repositoryName = "GeometryConvexHull";
	private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");
	private InterfaceContext interfaceContext;
	/**
	 * getParamObj stores the posted parameter under this key and doCreateChild reads it back with
	 * it, so both sides must use the same constant; otherwise doCreateChild gets a null parameter.
	 */
	private static final String paramKey = "postGeometryConvexHullPostParameter";

	public GeometryConvexHullResultsResource(InterfaceContext interfaceContext) {
		super(repositoryName);
		this.interfaceContext = interfaceContext;
	}

	@POST
	public Response geometryConvexHull(@Context HttpServletRequest request, GeometryConvexHullPostParameter postParam) {
		return super.Post(request, getParamObj(postParam), repositoryName);
	}

	private GeometrySpatialAnalyst3DResult computeConvexHull(SpatialAnalyst analyst,
			GeometryConvexHullPostParameter parameter, GeometrySpatialAnalystResultSetting setting) {
		return analyst.convexHull(parameter.model, setting);
	}

	@GET
	@Template(name = "geometryConvexHullResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, String>();
	}

	@GET
	@Template(name = "geometryConvexHullResult.ftl")
	@Path("{id}")
	@Override
	public GeometrySpatialAnalyst3DResult getResult(@PathParam("id") String id) {
		return super.getResult(id);
	}

	@Override
	public Object doCreateChild(Map<String, Object> params) {
		GeometryConvexHullPostParameter paramObj = (GeometryConvexHullPostParameter) params
				.get(paramKey);
		List<SpatialAnalyst> spatialAnalysts = interfaceContext.getComponents(
				SpatialAnalyst.class);
		// The analyst is asked for a result without geometry and without an image.
		GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
		setting.returnGeometry = false;
		setting.returnImage = false;
		GeometrySpatialAnalyst3DResult result = null;

		// Analysts are tried in list order, null entries are skipped, and the loop stops at the
		// first non-null result; for a list [null, A, B] where A returns a result, B is never
		// called.
		for (int i = 0; i < spatialAnalysts.size() && result == null; i++) {
			SpatialAnalyst sa = spatialAnalysts.get(i);
			if (sa != null) {
				result = computeConvexHull(sa, paramObj, setting);
			}
		}

		// This branch runs when the list is empty or every analyst returned null, so the caller
		// gets an object with succeed = false instead of null.
		if (result == null) {
			result = new GeometrySpatialAnalyst3DResult();
			result.succeed = false;
		}
		return result;
	}

	@Override
	public Map<String, Object> getParamObj(Object postParam) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(paramKey, postParam);
		return map;
	}

	@Override
	public String getAlgorithmName() {
		return repositoryName;
	}

	@Override
	public Class<GeometryConvexHullPostParameter> getParamType() {
		return GeometryConvexHullPostParameter.class;
	}
}
