/*
 * Creates three-dimensional buffers around a geometry through a REST resource. A POST puts the
 * body in a map under paramKey and hands it to the base class Post with the algorithm name.
 * doCreateChild takes the parameter back out of the map and asks the SpatialAnalyst components
 * from the interface context in order for a buffer. Before each call, the posted fields are
 * converted into a component-level buffer parameter. If no component returns a result, one is
 * built with succeed set to false. A GET with an id delegates result lookup to the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometryBuffer3DPostParameter;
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

public class GeometryBuffer3DResultsResource extends JaxrsResultsResource<GeometrySpatialAnalyst3DResult>
		implements GeometrySpatialAnalystInterface<GeometryBuffer3DPostParameter> {
	/**
	 * Shared by the base-class constructor, the Post call and getAlgorithmName.
	 */
	private static final String algorithmName = "GeometryBuffer3D";
	private static ResourceManager resourceManager = new ResourceManager(
            "resource.SpatialAnalystRestResource");

	private InterfaceContext interfaceContext;

	public GeometryBuffer3DResultsResource(InterfaceContext interfaceContext) {
		super(algorithmName);
		this.interfaceContext = interfaceContext;
	}

	/**
	 * 以post方式请求创建三维缓冲区
	 */
	@POST
	public Response geometryBuffer3D(@Context HttpServletRequest request, GeometryBuffer3DPostParameter buffer3DParameter) {
		return super.Post(request, getParamObj(buffer3DParameter), algorithmName);
	}

	/**
	 * Builds a new component parameter on every call, so each analyst that is tried receives a
	 * fresh object.
	 */
	private GeometrySpatialAnalyst3DResult runBuffer3D(SpatialAnalyst spatialAnalyst,
														GeometryBuffer3DPostParameter poseParam3D,
														GeometrySpatialAnalystResultSetting outputSetting) {
		// 将POST参数转换为组件层的三维缓冲区参数
		BufferAnalyst3DParameter analyst3DParameter = new BufferAnalyst3DParameter();
		// Copies distance, join type, the lonlat flag and result type into the component
		// parameter. The geometry is passed to buffer3D as a separate argument.
		analyst3DParameter.distance = poseParam3D.distance;
		analyst3DParameter.joinType = poseParam3D.joinType;
		analyst3DParameter.lonlat = poseParam3D.lonlat;
		analyst3DParameter.resultType = poseParam3D.resultType;
		return spatialAnalyst.buffer3D(poseParam3D.geometry, analyst3DParameter, outputSetting);
	}

	/**
	 * 获取GeometryBuffer3D表单，用于POST提交
	 */
	@GET
	@Template(name = "geometryBuffer3DResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, Object>();
	}

	/**
	 * 获取三维缓冲区分析结果
	 */
	@GET
	@Template(name = "geometryBuffer3DResult.ftl")
	@Path("{id}")
	@Override
	public GeometrySpatialAnalyst3DResult getResult(@PathParam("id") String resourceID) {
		return super.getResult(resourceID);
	}

	@Override
	public Object doCreateChild(Map<String, Object> postObj) {
		GeometryBuffer3DPostParameter poseParam3D = (GeometryBuffer3DPostParameter) postObj
				.get(paramKey);
		List arrSpatialAnalyst = interfaceContext.getComponents(SpatialAnalyst.class);
		GeometrySpatialAnalystResultSetting outputSetting = new GeometrySpatialAnalystResultSetting();
		// Only the analysis result is requested; the output includes no geometry and no image.
		outputSetting.returnGeometry = false;
		outputSetting.returnImage = false;
		GeometrySpatialAnalyst3DResult analystResult = null;
		// The counter begins at -1 and is pre-incremented, so index 0 is tested first. The loop
		// stops at the first non-null result. With [null, A], the null entry is skipped and A
		// runs.
		for (int i = -1; ++i < arrSpatialAnalyst.size() && analystResult == null; ) {
			SpatialAnalyst spatialAnalyst = (SpatialAnalyst) arrSpatialAnalyst.get(i);
			if (spatialAnalyst != null) {
				analystResult = runBuffer3D(spatialAnalyst, poseParam3D, outputSetting);
			}
		}
		// 当没有SpatialAnalyst或者算法服务没有返回结果是，返回失败
		if (analystResult == null) {
			// Covers an empty component list as well as analysts that all return null. The caller
			// receives a result object with succeed false, never null.
			analystResult = new GeometrySpatialAnalyst3DResult();
			analystResult.succeed = false;
		}
		return analystResult;
	}

	@Override
	public Map<String, Object> getParamObj(Object param) {
		// One-entry map keyed by paramKey, the key that doCreateChild reads back.
		Map<String, Object> objMap = new HashMap<String, Object>();
		objMap.put(paramKey, param);
		return objMap;
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public Class<GeometryBuffer3DPostParameter> getParamType() {
		return GeometryBuffer3DPostParameter.class;
	}

	private static final String paramKey = "postGeometryBuffer3DPostParameter";
}
