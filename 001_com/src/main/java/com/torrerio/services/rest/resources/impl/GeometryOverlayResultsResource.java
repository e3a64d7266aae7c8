/*
 * Runs two-geometry overlay operations (clip, erase, identity, intersect, union, update, xor)
 * through the registered SpatialAnalyst components. A single POST checks that an operation is
 * present, builds the parameter map with the inherited getParamObj and passes it to the inherited
 * Post. doCreateChild then checks the operation against supportedOperations and tries each
 * component in turn through computeOverlay. The batch endpoint packs whole arrays of source and
 * operate geometries into two GeometryCompound objects and runs one overlay directly through
 * doCreateChild. It then either returns each resulting part as its own entry or saves the result
 * as a temporary resource.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryCompound;
import com.torrerio.services.components.commontypes.GeometryOverlayResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResultType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.BatchGeometryOverlayPostParameter;
import com.torrerio.services.rest.commontypes.GeometryOverlayPostParameter;
import com.torrerio.services.rest.resource.GeometrySpatialAnalystInterface;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;

public class GeometryOverlayResultsResource extends GeometrySpatialAnalystResultResourceBase
		implements GeometrySpatialAnalystInterface<GeometryOverlayPostParameter> {

	/**
	 * Holds the seven accepted names in lower case; doCreateChild lower-cases the request's
	 * operation before the lookup, so Clip and CLIP are accepted too.
	 */
	private final static List<String> supportedOperations = Arrays
			.asList(new String[] { "clip", "erase", "identity", "intersect", "union", "update", "xor" });

	private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");
	private InterfaceContext interfaceContext;
	private static final String paramKey = "postOverlayParam";
	private static final String algorithmName = "SpatialAnalystGeometryOverlay";

	public GeometryOverlayResultsResource(InterfaceContext interfaceContext) {
		// paramKey is given to the base class and also read in doCreateChild, so both must keep
		// using this one constant.
		super(algorithmName, paramKey);
		this.interfaceContext = interfaceContext;
	}

	@POST
	public Response overlay(@Context HttpServletRequest request, GeometryOverlayPostParameter param) {
		// Rejecting a null operation here keeps doCreateChild's toLowerCase call from meeting null
		// on this path.
		if (param.operation == null) {
			throw new IllegalArgumentException(resourceManager.getMessage("OVERLAY_OPERATION_IS_NULL"));
		}
		return super.Post(request, getParamObj(param), algorithmName);
	}

	private GeometrySpatialAnalystResult computeOverlay(SpatialAnalyst analyst, GeometryOverlayPostParameter parameter,
			GeometrySpatialAnalystResultSetting setting) {
		// Matching is case-insensitive and tried in a fixed order. Any name other than the first
		// six falls through to xor, which after doCreateChild's check can only be xor itself.
		if ("clip".equalsIgnoreCase(parameter.operation)) {
			return analyst.clip(parameter.sourceGeometry, parameter.operateGeometry, setting);
		}
		if ("erase".equalsIgnoreCase(parameter.operation)) {
			return analyst.erase(parameter.sourceGeometry, parameter.operateGeometry, setting);
		}
		if ("identity".equalsIgnoreCase(parameter.operation)) {
			return analyst.identity(parameter.sourceGeometry, parameter.operateGeometry, setting);
		}
		if ("intersect".equalsIgnoreCase(parameter.operation)) {
			return analyst.intersect(parameter.sourceGeometry, parameter.operateGeometry, setting);
		}
		if ("union".equalsIgnoreCase(parameter.operation)) {
			return analyst.union(parameter.sourceGeometry, parameter.operateGeometry, setting);
		}
		if ("update".equalsIgnoreCase(parameter.operation)) {
			return analyst.update(parameter.sourceGeometry, parameter.operateGeometry, setting);
		}
		return analyst.xor(parameter.sourceGeometry, parameter.operateGeometry, setting);

	}

	@GET
	@Template(name = "geometryOverlayResults.ftl")
	public Object getPostForm() {
		return new HashMap<String, Object>();
	}

	@GET
	@Template(name = "geometryOverlayResult.ftl")
	@Path("{id}")
	@Override
	public GeometrySpatialAnalystResult getResult(@PathParam("id") String resultID) {
		return super.getResult(resultID);
	}

	@POST
	@Path("batch")
	public Object batchAnalystFeature(@Context HttpServletRequest request, BatchGeometryOverlayPostParameter param) {
		// Hold time and the returnContent flag are read before any work because they decide which
		// of the two return shapes is produced.
		double newTempResTime = getTempResourceHoldTime(request, interfaceContext);
		boolean isReturnContent = returnContent(request);

		String returnAnalystParam = getUrlParameters(request).get("returnAnalystParam");
		boolean onlySaveTempResultTag = "false".equalsIgnoreCase(returnAnalystParam);

		// Strips a trailing batch segment so the temporary resource's location is built under the
		// overlay resource; a request URL ending in overlay/batch yields one ending in overlay/.
		String fullURL = StringUtils.removeEnd(request.getRequestURL().toString(), "batch");

		List<GeometryOverlayResult> overlayResultList = Lists.newArrayList();
		// A missing body, or either geometry array being null, returns an empty list with no
		// analysis run.
		if (param == null || param.sourceGeometries == null || param.operateGeometries == null) {
			return overlayResultList;
		}
		// Each array becomes the geoParts of one compound, so the batch is a single overlay of all
		// source parts against all operate parts, not pairwise calls.
		GeometryCompound operateGeometryCompound = new GeometryCompound();
		
		operateGeometryCompound.geoParts = param.operateGeometries;
		
		GeometryCompound sourceGeometryCompound = new GeometryCompound();
		sourceGeometryCompound.geoParts = param.sourceGeometries;
		
		GeometryOverlayPostParameter postParam = new GeometryOverlayPostParameter();
		postParam.sourceGeometry = sourceGeometryCompound;
		postParam.operateGeometry = operateGeometryCompound;
		postParam.operation = param.operation;
		Map<String, Object> paramObj = getParamObj(postParam);
		// doCreateChild is called directly, not through Post, so this method stores the result
		// only in the saveTempObj branch below.
		Object resultObj = doCreateChild(paramObj);
		GeometrySpatialAnalystResult analystResult = (GeometrySpatialAnalystResult) resultObj;
		if (isReturnContent) {
			// Only a compound result is split: each of its parts becomes one entry marked succeed
			// with no message. A result geometry that is null or not a compound leaves the list
			// empty.
			if (analystResult.resultGeometry != null && analystResult.resultGeometry instanceof GeometryCompound) {
				for (Geometry geo : ((GeometryCompound) analystResult.resultGeometry).geoParts) {
					GeometryOverlayResult overlayResult = new GeometryOverlayResult();
					GeometrySpatialAnalystResult aresult = new GeometrySpatialAnalystResult();
					aresult.succeed = true;
					aresult.resultGeometry = geo;
					aresult.message = null;
					overlayResult.result = aresult;
					overlayResultList.add(overlayResult);
				}
			}
		} else {
			// When content is not returned, the result is saved as a temporary resource. The
			// MethodResult built from it is returned in place of the list.
			String resourceId = saveTempObj(algorithmName, paramObj, resultObj, newTempResTime);
			MethodResult mr = new MethodResult();
			mr.setSucceed(true);
			mr.setPostResultType(PostResultType.CreateChild);
			// 返回新资源的 ID。
			mr.setNewResourceID(resourceId);
			// 构建新资源的url。
			mr.setNewResourceLocation(createChildResourceLocation("POST", fullURL, resourceId));
			return mr;
		}
		return overlayResultList;
	}

	@Override
	public Object doCreateChild(Map<String, Object> params) {
		GeometryOverlayPostParameter param = (GeometryOverlayPostParameter) params.get(paramKey);
		// Locale.ENGLISH keeps lower-casing independent of the server locale; under a Turkish
		// default, for example, INTERSECT would not lower-case to intersect.
		String operation_low = param.operation.toLowerCase(Locale.ENGLISH);
		if (!supportedOperations.contains(operation_low)) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					SpatialAnalystRestResource.GEOMETRYOVERLAYRESULTSRESOURCE_CREATECHILD_UNKNOWN_OVERLAY_OPERATION,
					param.operation));
		}

		List<SpatialAnalyst> componentList = interfaceContext.getComponents(SpatialAnalyst.class);
		// 对几何分析后返回的出图结果进行设置。
		GeometrySpatialAnalystResultSetting resultSetting = new GeometrySpatialAnalystResultSetting();
		// returnGeometry must stay true because the batch endpoint reads resultGeometry from this
		// result.
		resultSetting.returnGeometry = true;
		resultSetting.returnImage = false;

		// 依次尝试各个SpatialAnalyst，直到得到结果。
		GeometrySpatialAnalystResult result = null;
		for (int i = 0; i < componentList.size() && result == null; i++) {
			SpatialAnalyst componet = componentList.get(i);
			if (componet == null) {
				continue;
			}
			result = computeOverlay(componet, param, resultSetting);
		}
		// Null components are skipped and the loop ends at the first non-null result. That
		// outcome, null or not, goes to the inherited isAnalystResultNull, whose return value is
		// what this method returns.
		return super.isAnalystResultNull(result);
	}

	@Override
	public Class<GeometryOverlayPostParameter> getParamType() {
		return GeometryOverlayPostParameter.class;
	}

}
