/*
 * Returns the result of the getFeature algorithm. The parent resource is always treated as
 * existing, and no request entity class is declared. The data work is done by DataUtil, which is
 * built per request around this resource.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.commontypes.GetFeatureResultContent;
import com.torrerio.services.rest.resources.AlgorithmResultResource;
import com.torrerio.services.rest.util.DataUtil;

import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class FeatureResultResource extends AlgorithmResultResource {
	private DataUtil dataUtil = null;

	public FeatureResultResource(Context context, Request request,
			Response response) {
		super(context, request, response);
		
		this.dataUtil = new DataUtil(this);
	}
	
	@Override
	protected final Class createRequestEntityObjectClass() {
		return null;
	}

    @Override
	protected final String getArithName() {
		return "getFeature";
	}

	@Override
	protected final boolean isFatherResourceExist() {
		return true;
	}

	@Override
	protected final Object runArithMetic(Map<String, Object> paramMapping) {
		// A base path containing ".geojson" returns only the features list from the result. Any
		// other path returns the whole result, which holds the feature URIs.
		if(StringUtils.contains(this.getRequest().getResourceRef().getBaseRef().getPath(), ".geojson")){
			return ((GetFeatureResultContent) this.dataUtil.getFeatureUriList(
					paramMapping, true, getURLParameter(), getRootUrl())).features;
		}
		else
		// 使用FeatureUriList存储该返回结果
		return this.dataUtil.getFeatureUriList(paramMapping, false,
				getURLParameter(), getRootUrl());
	}
	
	private String getRootUrl() {
		// The request's root reference is passed to DataUtil as the base for the feature URLs it
		// builds.
		return this.getRequest().getRootRef().toString();
	}

}
