/*
 * Returns information about three-dimensional geometries through a REST resource. A POST puts the
 * body into a map under paramKey and hands it, with the algorithm name, to the base class Post.
 * doCreateChild pulls the parameter out of that map and asks the SpatialAnalyst components from
 * the interface context in list order, keeping the first non-null answer. If there is no answer,
 * it builds a result with succeed set to false. A GET without an id serves an empty form model,
 * and a GET with an id delegates the lookup to the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Geometry3DInfoPostParameter;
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

public class Geometry3DInfoResultsResource extends JaxrsResultsResource<GeometrySpatialAnalyst3DResult>
		implements GeometrySpatialAnalystInterface<Geometry3DInfoPostParameter> {
	/**
	 * Given to the base-class constructor, to Post and to getAlgorithmName, so all three agree.
	 */
	private static final String algorithmName = "Geometry3DInfo";
	private static ResourceManager resourceManager = new ResourceManager(
			"resource.SpatialAnalystRestResource");

	private InterfaceContext interfaceContext;

	public Geometry3DInfoResultsResource(InterfaceContext interfaceContext) {
		super(algorithmName);
		this.interfaceContext = interfaceContext;
	}

	/**
	 * 以post方式获取三维几何体信息
	 *
	 * @param request
	 *            浏览器请求参数
	 * @param info3DParameter
	 *            POST请求体
	 * @return Response对象
	 */
	@POST
	public Response geometry3DInfo(@Context HttpServletRequest request, Geometry3DInfoPostParameter info3DParameter) {
		return super.Post(request, getParamObj(info3DParameter), algorithmName);
	}

	/**
	 * Forwards the posted geometries and the lonlat flag to the analyst's getGeometry3DInfo
	 * together with the output setting.
	 */
	private GeometrySpatialAnalyst3DResult runGeometry3DInfo(SpatialAnalyst spatialAnalyst,
															  Geometry3DInfoPostParameter poseInfo3DParam,
															  GeometrySpatialAnalystResultSetting outputSetting) {
		return spatialAnalyst.getGeometry3DInfo(poseInfo3DParam.geometries, poseInfo3DParam.lonlat, outputSetting);
	}

	/**
	 * 获取Geometry3DInfo表单，用于POST提交
	 */
	@GET
	@Template(name = "geometry3DInfoResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, Object>();
	}

	/**
	 * 获取三维几何体信息结果
	 */
	@GET
	@Template(name = "geometry3DInfoResult.ftl")
	@Path("{id}")
	@Override
	public GeometrySpatialAnalyst3DResult getResult(@PathParam("id") String resourceID) {
		return super.getResult(resourceID);
	}

	@Override
	public Object doCreateChild(Map<String, Object> postObj) {
		Geometry3DInfoPostParameter poseInfo3DParam = (Geometry3DInfoPostParameter) postObj
				.get(paramKey);
		List arrSpatialAnalyst = interfaceContext.getComponents(SpatialAnalyst.class);
		GeometrySpatialAnalystResultSetting outputSetting = new GeometrySpatialAnalystResultSetting();
		// No geometry or image is asked for in the analysis output.
		outputSetting.returnGeometry = false;
		outputSetting.returnImage = false;
		GeometrySpatialAnalyst3DResult analystResult = null;
		// Pre-increment from -1 starts at index 0. Iteration stops once a result is non-null or
		// the list is exhausted. For example, with [A, B], if A returns null then B is tried, and
		// if B also returns null the loop ends with nothing.
		for (int i = -1; ++i < arrSpatialAnalyst.size() && analystResult == null; ) {
			SpatialAnalyst spatialAnalyst = (SpatialAnalyst) arrSpatialAnalyst.get(i);
			if (spatialAnalyst != null) {
				analystResult = runGeometry3DInfo(spatialAnalyst, poseInfo3DParam, outputSetting);
			}
		}
		// 当没有SpatialAnalyst或者算法服务没有返回结果是，返回失败
		if (analystResult == null) {
			// Reached when no component exists or every analyst returned null, so the response
			// always carries a result object whose succeed flag is false.
			analystResult = new GeometrySpatialAnalyst3DResult();
			analystResult.succeed = false;
		}
		return analystResult;
	}

	@Override
	public Map<String, Object> getParamObj(Object param) {
		// The map has a single entry, and its key must be the paramKey that doCreateChild reads.
		Map<String, Object> objMap = new HashMap<String, Object>();
		objMap.put(paramKey, param);
		return objMap;
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public Class<Geometry3DInfoPostParameter> getParamType() {
		return Geometry3DInfoPostParameter.class;
	}

	private static final String paramKey = "postGeometry3DInfoPostParameter";
}
