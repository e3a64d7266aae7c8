/*
 * Serves REST requests that extract 3D vector data from a scene layer along posted geometries at
 * an interpolation distance. A POST packs the body into a one-entry map through getParamObj and
 * passes it to the inherited Post with the repository name. doCreateChild reads the parameter back
 * under the same key and tries each registered SpatialAnalyst in order. It returns the first
 * non-null result, or an object marked as failed. GET endpoints render an empty form or a stored
 * result by id through the superclass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometryExtractVector3DPostParameter;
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

// 根据几何对象从场景图层中按插值距离提取三维矢量数据
public class GeometryExtractVector3DResultsResource extends JaxrsResultsResource<GeometrySpatialAnalyst3DResult> implements
		GeometrySpatialAnalystInterface<GeometryExtractVector3DPostParameter> {

	private static final String repositoryName = "GeometryExtractVector3D";
	private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");
	private InterfaceContext interfaceContext;
	/**
	 * getParamObj and doCreateChild both use this key, so renaming it on one side only would leave
	 * doCreateChild with a null parameter.
	 */
	private static final String paramKey = "postGeometryExtractVector3DPostParameter";

	public GeometryExtractVector3DResultsResource(InterfaceContext interfaceContext) {
		super(repositoryName);
		this.interfaceContext = interfaceContext;
	}

	@POST
	public Response geometryExtractVector3D(@Context HttpServletRequest request,
			GeometryExtractVector3DPostParameter postParam) {
		return super.Post(request, getParamObj(postParam), repositoryName);
	}

	private GeometrySpatialAnalyst3DResult computeExtractVector3D(SpatialAnalyst analyst,
			GeometryExtractVector3DPostParameter parameter, GeometrySpatialAnalystResultSetting setting) {
		// All five inputs come straight from the posted parameter: the geometries, scene name,
		// layer name and interpolation distance, plus the fixed result setting.
		return analyst.extractVector3D(parameter.geometries, parameter.sceneName, parameter.layerName,
				parameter.interpolationDistance, setting);
	}

	@GET
	@Template(name = "geometryExtractVector3DResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, String>();
	}

	@GET
	@Template(name = "geometryExtractVector3DResult.ftl")
	@Path("{id}")
	@Override
	public GeometrySpatialAnalyst3DResult getResult(@PathParam("id") String id) {
		return super.getResult(id);
	}

	@Override
	public Object doCreateChild(Map<String, Object> params) {
		GeometryExtractVector3DPostParameter paramObj = (GeometryExtractVector3DPostParameter) params
				.get(paramKey);
		List<SpatialAnalyst> spatialAnalysts = interfaceContext.getComponents(
				SpatialAnalyst.class);
		// The result is requested without geometry and without an image.
		GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
		setting.returnGeometry = false;
		setting.returnImage = false;
		GeometrySpatialAnalyst3DResult result = null;

		// Null analysts are skipped and the loop ends at the first non-null result; for example,
		// with [A, B], if A returns null then B is asked, and if B also returns null the fallback
		// below applies.
		for (int i = 0; i < spatialAnalysts.size() && result == null; i++) {
			SpatialAnalyst sa = spatialAnalysts.get(i);
			if (sa != null) {
				result = computeExtractVector3D(sa, paramObj, setting);
			}
		}

		// This covers an empty analyst list or all analysts returning null, so callers always
		// receive a result object with succeed = false instead of null.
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
	public Class<GeometryExtractVector3DPostParameter> getParamType() {
		return GeometryExtractVector3DPostParameter.class;
	}
}
