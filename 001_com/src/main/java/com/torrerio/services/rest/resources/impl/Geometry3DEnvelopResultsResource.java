/*
 * Runs three-dimensional envelope analysis over REST. A POST wraps the body in a one-entry map
 * under paramKey and passes it with the algorithm name to the base class Post. doCreateChild takes
 * the parameter back out of that map and tries each SpatialAnalyst component from the interface
 * context in turn until one returns a result. When none does, it returns a result marked as
 * failed. A GET without an id returns an empty form model, and a GET with an id leaves result
 * lookup to the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Geometry3DEnvelopPostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;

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

public class Geometry3DEnvelopResultsResource extends JaxrsResultsResource<GeometrySpatialAnalyst3DResult>
		implements GeometrySpatialAnalystInterface<Geometry3DEnvelopPostParameter> {
	/**
	 * One name used three ways: for the base-class constructor, for the Post call and as the
	 * getAlgorithmName value.
	 */
	private static final String algorithmName = "Geometry3DEnvelop";

	private InterfaceContext interfaceContext;

	public Geometry3DEnvelopResultsResource(InterfaceContext interfaceContext) {
		super(algorithmName);
		this.interfaceContext = interfaceContext;
	}

	/**
	 * 以post方式请求三维Envelop执行包络
	 *
	 * @param request
	 *            浏览器请求参数
	 * @param envelopParameter
	 *            POST请求体
	 * @return Response对象
	 */
	@POST
	public Response geometry3DEnvelop(@Context HttpServletRequest request, Geometry3DEnvelopPostParameter envelopParameter) {
		return super.Post(request, getParamObj(envelopParameter), algorithmName);
	}

	/**
	 * Passes the posted geometries and height straight to the analyst's envelop call, together
	 * with the output setting.
	 */
	private GeometrySpatialAnalyst3DResult runEnvelop(SpatialAnalyst spatialAnalyst,
													  Geometry3DEnvelopPostParameter poseEnvelopParam,
													  GeometrySpatialAnalystResultSetting outputSetting) {
		return spatialAnalyst.envelop(poseEnvelopParam.geometries, poseEnvelopParam.height, outputSetting);
	}

	/**
	 * 获取Geometry3DEnvelop表单，用于POST提交
	 */
	@GET
	@Template(name = "geometry3DEnvelopResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, Object>();
	}

	/**
	 * 获取三维包络分析结果
	 */
	@GET
	@Template(name = "geometry3DEnvelopResult.ftl")
	@Path("{id}")
	@Override
	public GeometrySpatialAnalyst3DResult getResult(@PathParam("id") String resourceID) {
		return super.getResult(resourceID);
	}

	@Override
	public Object doCreateChild(Map<String, Object> postObj) {
		Geometry3DEnvelopPostParameter poseEnvelopParam = (Geometry3DEnvelopPostParameter) postObj
				.get(paramKey);
		List arrSpatialAnalyst = interfaceContext.getComponents(SpatialAnalyst.class);
		GeometrySpatialAnalystResultSetting outputSetting = new GeometrySpatialAnalystResultSetting();
		// Neither a geometry nor an image is requested in the output of this algorithm.
		outputSetting.returnGeometry = false;
		outputSetting.returnImage = false;
		GeometrySpatialAnalyst3DResult analystResult = null;
		// i starts at -1 so the pre-increment tests index 0 first, and the loop ends at the first
		// non-null result. With components [null, A, B] and A returning a result, the null is
		// skipped, A runs and B is never called.
		for (int i = -1; ++i < arrSpatialAnalyst.size() && analystResult == null; ) {
			SpatialAnalyst spatialAnalyst = (SpatialAnalyst) arrSpatialAnalyst.get(i);
			if (spatialAnalyst != null) {
				analystResult = runEnvelop(spatialAnalyst, poseEnvelopParam, outputSetting);
			}
		}
		// 当没有SpatialAnalyst或者算法服务没有返回结果是，返回失败
		if (analystResult == null) {
			// Both an empty component list and analysts that all return null lead here. The caller
			// then gets an object with succeed set to false instead of null.
			analystResult = new GeometrySpatialAnalyst3DResult();
			analystResult.succeed = false;
		}
		return analystResult;
	}

	@Override
	public Map<String, Object> getParamObj(Object param) {
		// Single-entry map whose key must match the one doCreateChild reads.
		Map<String, Object> objMap = new HashMap<String, Object>();
		objMap.put(paramKey, param);
		return objMap;
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public Class<Geometry3DEnvelopPostParameter> getParamType() {
		return Geometry3DEnvelopPostParameter.class;
	}

	private static final String paramKey = "postGeometry3DEnvelopPostParameter";
}
