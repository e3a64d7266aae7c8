/*
 * Performs three-dimensional boolean operations between two geometries through a REST resource. A
 * POST places the body in a map under paramKey and passes it with the algorithm name to the base
 * class Post. doCreateChild recovers the parameter from that map and tries each SpatialAnalyst
 * component from the interface context in order, stopping at the first one that returns a result.
 * If none returns one, a result with succeed set to false is produced. A GET without an id returns
 * an empty form model, and a GET with an id delegates result lookup to the base class.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.GeometryBooleanOperator3DPostParameter;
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

public class GeometryBooleanOperator3DResultsResource extends JaxrsResultsResource<GeometrySpatialAnalyst3DResult>
		implements GeometrySpatialAnalystInterface<GeometryBooleanOperator3DPostParameter> {
	private static List<String> operatorNames = Arrays.asList("booleanOperator3D");
	/**
	 * Supplies the base-class constructor, the Post call and getAlgorithmName with the same name.
	 */
	private static final String algorithmName = "GeometryBooleanOperator3D";
	private static ResourceManager resourceManager = new ResourceManager(
            "resource.SpatialAnalystRestResource");

	private InterfaceContext interfaceContext;

	public GeometryBooleanOperator3DResultsResource(InterfaceContext interfaceContext) {
		super(algorithmName);
		this.interfaceContext = interfaceContext;
	}

	/**
	 * 以post方式请求三维布尔运算的结果
	 *
	 * @param request
	 *            浏览器请求参数
	 * @param booleanOperator3DParameter
	 *            POST请求体
	 * @return Response对象
	 */
	@POST
	public Response geometryBooleanOperator3D(@Context HttpServletRequest request, GeometryBooleanOperator3DPostParameter booleanOperator3DParameter) {
		return super.Post(request, getParamObj(booleanOperator3DParameter), algorithmName);
	}

	/**
	 * Passes the source geometry, the operate geometry and the mode from the posted parameter to
	 * the analyst's booleanOperator3D, in that order.
	 */
	private GeometrySpatialAnalyst3DResult runBooleanOperator3D(SpatialAnalyst spatialAnalyst,
																 GeometryBooleanOperator3DPostParameter booleanParam,
																 GeometrySpatialAnalystResultSetting outputSetting) {
		return spatialAnalyst.booleanOperator3D(booleanParam.sourceGeometry,
				booleanParam.operateGeometry, booleanParam.mode, outputSetting);
	}

	/**
	 * 获取BooleanOperator3D表单，用于POST提交
	 */
	@GET
	@Template(name = "geometryBooleanOperator3DResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, Object>();
	}

	/**
	 * 获取三维布尔运算结果
	 */
	@GET
	@Template(name = "geometryBooleanOperator3DResult.ftl")
	@Path("{id}")
	@Override
	public GeometrySpatialAnalyst3DResult getResult(@PathParam("id") String resourceID) {
		return super.getResult(resourceID);
	}

	@Override
	public Object doCreateChild(Map<String, Object> postObj) {
		GeometryBooleanOperator3DPostParameter booleanParam = (GeometryBooleanOperator3DPostParameter) postObj
				.get(paramKey);
		List arrSpatialAnalyst = interfaceContext.getComponents(SpatialAnalyst.class);
		GeometrySpatialAnalystResultSetting outputSetting = new GeometrySpatialAnalystResultSetting();
		// The output setting asks for neither a geometry nor an image.
		outputSetting.returnGeometry = false;
		outputSetting.returnImage = false;
		GeometrySpatialAnalyst3DResult analystResult = null;
		// Because i starts at -1, the first test increments it to 0. The condition also checks the
		// result, so once an analyst answers, no later component runs. Null entries in the list
		// are skipped rather than called.
		for (int i = -1; ++i < arrSpatialAnalyst.size() && analystResult == null; ) {
			SpatialAnalyst spatialAnalyst = (SpatialAnalyst) arrSpatialAnalyst.get(i);
			if (spatialAnalyst != null) {
				analystResult = runBooleanOperator3D(spatialAnalyst, booleanParam, outputSetting);
			}
		}

		// 当没有SpatialAnalyst或者算法服务没有返回结果是，返回失败
		if (analystResult == null) {
			// An empty component list gives zero iterations and leaves the result null. The same
			// happens when every analyst returns null. In either case, a result with succeed set
			// to false is returned.
			analystResult = new GeometrySpatialAnalyst3DResult();
			analystResult.succeed = false;
		}
		return analystResult;
	}

	@Override
	public Map<String, Object> getParamObj(Object param) {
		// Wraps the parameter in a one-entry map under paramKey, the same key that doCreateChild
		// reads.
		Map<String, Object> objMap = new HashMap<String, Object>();
		objMap.put(paramKey, param);
		return objMap;
	}

	@Override
	public String getAlgorithmName() {
		return algorithmName;
	}

	@Override
	public Class<GeometryBooleanOperator3DPostParameter> getParamType() {
		return GeometryBooleanOperator3DPostParameter.class;
	}

	private static final String paramKey = "postGeometryBooleanOperator3DParam";
}
