/*
 * Base class for REST resources that run a 3D facility analysis on a network dataset. The resource
 * exists only when the helper component is initialized and the network dataset is present.
 * runArithMetic requires a weightName parameter, then sends the request to FromEdge when an edgeID
 * is given and to FromNode when only a nodeID is given. Subclasses implement those two methods and
 * can call getCommonParameters to turn the same parameter map into a FacilityAnalystParameter.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.rest.resource.FacilityAnalyst3DRestResource;
import com.torrerio.services.rest.util.FacilityAnalyst3DUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public abstract class FacilityAnalyst3DResourceBase extends CommonAlgorithmResultResource {
	protected static final String WEIGHTNAME = "weightName";
	protected static final String EDGEID = "edgeID";
	protected static final String NODEID = "nodeID";
	protected static final String RETURNFEATURES = "returnFeatures";

	protected ResourceManager resource = new ResourceManager(FacilityAnalyst3DRestResource.class);

	protected FacilityAnalyst3DUtil util = null;

	@Override
	protected void checkUrlAttParamMapValid(Map urlAttParamMap) {
	}

	public FacilityAnalyst3DResourceBase(Context context, Request request, Response response) {
		super(context, request, response);
		List list = new ArrayList();
		list.add("HEAD");
		list.add("GET");
		util = new FacilityAnalyst3DUtil(this);
	}

	@Override
	public boolean isResourceExist() {
		// The data lookup is attempted only after the component reports that it is initialized, so
		// an uninitialized component makes the resource absent without touching the dataset.
		if (!util.componentInitialized()) {
			return false;
		}
		return util.dataExist(util.getNetworkDataName());
	}

	@Override
	protected Object runArithMetic(Map<String, Object> urlParams) {

		// For an HTML representation the analysis is skipped and a placeholder object is returned,
		// so a missing weightName raises no error in that case.
		if (util.isHtmlMediaTypeReturn()) {
			return new Object();
		}
		Object obj = null;
		if (urlParams.get(WEIGHTNAME) == null)
			throw new IllegalArgumentException(resource.getMessage(FacilityAnalyst3DRestResource.PARAM_NULL,
					new Object[] { WEIGHTNAME }));
		String weightName = (String) urlParams.get(WEIGHTNAME);
		// edgeID takes precedence over nodeID, so {edgeID: 5, nodeID: 9} calls FromEdge with edge
		// 5 and ignores the node.
		if (urlParams.get(EDGEID) != null) {
			// The map value must already be an Integer; a value of any other type fails this cast
			// with a ClassCastException.
			int edgeID = (Integer) urlParams.get(EDGEID);
			obj = FromEdge(util.getNetworkDataName(), edgeID, weightName, urlParams);
		} else if (urlParams.get(NODEID) != null) {
			int nodeID = (Integer) urlParams.get(NODEID);
			obj = FromNode(util.getNetworkDataName(), nodeID, weightName, urlParams);
		} else {
			throw new IllegalArgumentException(resource.getMessage(FacilityAnalyst3DRestResource.PARAM_BOTH_NULL,
					new Object[] { EDGEID, NODEID }));
		}
		return obj;
	}

	/**
	 * Implementations receive the whole URL parameter map as facilityAnalystParameter, including
	 * weightName, and can pass it to getCommonParameters.
	 */
	public abstract FacilityAnalyst3DResult FromEdge(String dataName, int sourceEdgeID, String weightName,
			Map<String, Object> facilityAnalystParameter);

	public abstract FacilityAnalyst3DResult FromNode(String dataName, int sourceNodeID, String weightName,
			Map<String, Object> facilityAnalystParameter);

	@Override
	protected Map<String, Object> getAttParamMap() {
		Map attParamMap = null;
		try {
			// Any failure while decoding the URL parameters gives an empty map instead of an
			// exception.
			attParamMap = getUrlParamObject();
		} catch (Exception e) {
			attParamMap = new HashMap();
		}
		return attParamMap;
	}

	@Override
	protected void checkUrlParamValid(Map params) {
	}

	/**
	 * Declares that isUncertainDirectionValid is decoded as a boolean.
	 */
	protected Map<String, Class> createArithParamClassMappings() {
		Map map = new HashMap();
		map.put("isUncertainDirectionValid", boolean.class);
		return map;
	}

	/**
	 * A key that is absent or null keeps the FacilityAnalystParameter default, except
	 * returnFeatures, which defaults to true. For example, {returnFeatures: false} gives false and
	 * {} gives true.
	 */
	protected static FacilityAnalystParameter getCommonParameters(Map<String, Object> facilityAnalystParameter) {
		FacilityAnalystParameter params = new FacilityAnalystParameter();
		if (facilityAnalystParameter.get("isUncertainDirectionValid") != null)
			params.isUncertainDirectionValid = ((Boolean) facilityAnalystParameter
					.get("isUncertainDirectionValid"));
		if (facilityAnalystParameter.get(WEIGHTNAME) != null)
			params.weightName = ((String) facilityAnalystParameter.get(WEIGHTNAME));
		params.returnFeatures = ((facilityAnalystParameter.containsKey(RETURNFEATURES))
				&& (facilityAnalystParameter.get(RETURNFEATURES) != null))
						? ((Boolean) facilityAnalystParameter.get(RETURNFEATURES)).booleanValue()
						: true;
		return params;
	}

	@Override
	public Map getCustomVariableMap() {
		Map map = new HashMap();
		// Exposes the network dataset's content to the view template under the "content" key.
		Object networkDataContent = util.getComponent().getContent(util.getNetworkDataName());
		map.put("content", networkDataContent);
		return map;
	}

}
