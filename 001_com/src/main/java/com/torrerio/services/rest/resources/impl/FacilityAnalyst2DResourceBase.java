/*
 * Base for 2D facility-analysis REST resources on a transportation network. It holds the shared
 * parameter-name constants and a TransportationAnalystRESTUtil that the constructor creates for
 * subclasses. It seeds the name-to-type map with two boolean flags that subclasses extend, and
 * reads extra request parameters from the URL, falling back to an empty map when that fails.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;

/**
 * 设施分析REST资源的基类
 */
public abstract class FacilityAnalyst2DResourceBase extends NetworkAnalystResource {
	protected static ResourceManager message = new ResourceManager("resource/rest");

	/**
	 * 设施分析中的设施ID
	 */
	protected static final String SOURCE_NODEIDS = "sourceNodeIDs";

	/**
	 * 权重字段名
	 */
	protected static final String WEIGHTNAME = "weightName";

	/**
	 * 设施分析中的弧段ID
	 */
	protected static final String EDGEID = "edgeID";

	/**
	 * 设施分析中的结点ID
	 */
	protected static final String NODEID = "nodeID";

	/**
	 * 是否返回结果要素
	 */
	protected static final String RETURNFEATURES = "returnFeatures";

	/**
	 * Assigned only after super returns, so it is still null while the superclass constructor
	 * runs.
	 */
	protected TransportationAnalystRESTUtil util;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param request
	 * @param response
	 */
	public FacilityAnalyst2DResourceBase(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> supportedMethods = new ArrayList<String>();
		supportedMethods.add(Method.HEAD.getName());
		supportedMethods.add(Method.GET.getName());

		util = new TransportationAnalystRESTUtil(this);
	}

	/**
	 * 创建参数名与参数类型的映射。
	 */
	protected Map<String, Class> createArithParamClassMappings() {
		// A new map on every call, so entries that subclasses add cannot leak between calls.
		Map<String, Class> arithParam2ClassMappings = new HashMap<String, Class>();
		arithParam2ClassMappings.put("isUncertainDirectionValid", boolean.class);
		arithParam2ClassMappings.put(RETURNFEATURES, boolean.class);
		return arithParam2ClassMappings;
	}

	/**
	 * 获取请求的附加参数。
	 * 
	 * @return 当前请求的所有附加参数组成的Map。
	 */
	@Override
	protected Map<String, Object> getAttParamMap() {
		// Any exception while reading URL parameters yields an empty map instead of an error, so
		// callers never receive null from here.
		try {
			return getUrlParamObject();
		} catch (Exception e) {
			return new HashMap<String, Object>();
		}
	}
}
