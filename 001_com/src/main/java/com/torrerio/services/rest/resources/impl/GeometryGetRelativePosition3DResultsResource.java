/*
 * Serves REST requests that determine the 3D spatial relationship between a source geometry and an
 * operate geometry. A POST wraps the body under paramKey through getParamObj and hands it to the
 * inherited Post with the repository name. doCreateChild reads the parameter back and queries each
 * registered SpatialAnalyst in order. It returns the first non-null SpatialQuery3DResult, or a
 * placeholder marked as failed. GET endpoints render an empty form or return a stored result by id
 * through the superclass.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometrySpatialQuery3DPostParameter;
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

// 计算两个几何体三维对象之间的位置关系
public class GeometryGetRelativePosition3DResultsResource extends JaxrsResultsResource<SpatialQuery3DResult> implements
		GeometrySpatialAnalystInterface<GeometrySpatialQuery3DPostParameter> {

	private static List<String> algorithmNames = Arrays.asList("getRelativePosition");
	private static final String repositoryName = "SpatialAnalystGeometryGetRelativePosition";
	private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");
	private InterfaceContext interfaceContext;
	/**
	 * The same key links getParamObj, which stores the posted parameter, to doCreateChild, which
	 * reads it; if the two differ, doCreateChild receives null.
	 */
	private static final String paramKey = "postSpatialQuery3DParam";

	public GeometryGetRelativePosition3DResultsResource(InterfaceContext interfaceContext) {
		super(repositoryName);
		this.interfaceContext = interfaceContext;
	}

	@POST
	public Response getRelativePosition3D(@Context HttpServletRequest request,
			GeometrySpatialQuery3DPostParameter postParam) {
		return super.Post(request, getParamObj(postParam), repositoryName);
	}

	private SpatialQuery3DResult computeRelativePosition3D(SpatialAnalyst analyst,
			GeometrySpatialQuery3DPostParameter parameter, GeometrySpatialAnalystResultSetting setting) {
		// Each geometry is passed with its own bottom altitude and extended height, with the
		// source group first and the operate group second; swapping the groups would pair each
		// geometry with the other's values.
		return analyst.getRelativePosition3D(parameter.sourceGeometry, parameter.bottomAltitudeSource,
				parameter.extendedHeightSource, parameter.operateGeometry, parameter.bottomAltitudeOperate,
				parameter.extendedHeightOperate, setting);
	}

	@GET
	@Template(name = "geometryGetRelativePosition3DResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, String>();
	}

	@GET
	@Template(name = "geometryGetRelativePosition3DResult.ftl")
	@Path("{id}")
	@Override
	public SpatialQuery3DResult getResult(@PathParam("id") String id) {
		return super.getResult(id);
	}

	@Override
	public Object doCreateChild(Map<String, Object> params) {
		GeometrySpatialQuery3DPostParameter paramObj = (GeometrySpatialQuery3DPostParameter) params
				.get(paramKey);
		List<SpatialAnalyst> spatialAnalysts = interfaceContext.getComponents(
				SpatialAnalyst.class);
		GeometrySpatialAnalystResultSetting setting = new GeometrySpatialAnalystResultSetting();
		// Unlike the convex hull and vector extraction resources, this one asks for geometry in
		// the result; the image is still turned off.
		setting.returnGeometry = true;
		setting.returnImage = false;
		SpatialQuery3DResult result = null;

		// Analysts are queried in list order, null entries are skipped, and the first non-null
		// result ends the loop, so later analysts are never called.
		for (int i = 0; i < spatialAnalysts.size() && result == null; i++) {
			SpatialAnalyst sa = spatialAnalysts.get(i);
			if (sa != null) {
				result = computeRelativePosition3D(sa, paramObj, setting);
			}
		}

		// When the list is empty or every analyst returned null, a result with succeed = false is
		// returned instead of null.
		if (result == null) {
			result = new SpatialQuery3DResult();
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
	public Class<GeometrySpatialQuery3DPostParameter> getParamType() {
		return GeometrySpatialQuery3DPostParameter.class;
	}
}
