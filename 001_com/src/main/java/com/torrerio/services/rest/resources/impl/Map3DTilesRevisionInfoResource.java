/*
 * Answers a REST request for the tile revision information of a realspace data set, selected by a
 * revision number taken from the URL path. The constructor resolves the Realspace component and
 * the expected data name once. getAttParamMap parses the revision number, and runArithMetic passes
 * it with that data name to Realspace.getTilesRevisionInfo.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.CommonAlgorithmResultResource;
import com.torrerio.services.rest.util.Map3DRestUtil;

import java.util.HashMap;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 获取三维瓦片 revisionNumber 版本信息资源类
 */
public class Map3DTilesRevisionInfoResource extends CommonAlgorithmResultResource {
	
	
	private static final String			dataNameKey		= "dataName";
	private static final String 		revisionNumberKey	= "revisionNumber";
	private static final String 		decimalPoint	= ".";
	
	private Map3DRestUtil 				restUtil;
	private Realspace 					realspace;
	private String 						expectedDataName;
	

	public Map3DTilesRevisionInfoResource(Context context, Request request, Response response) {
		super(context, request, response);
		this.restUtil = new Map3DRestUtil(this);
		this.realspace = this.restUtil.getRealspaceComponent();
		// The data name comes from the raw request attributes and stays fixed for the life of this
		// resource.
		this.expectedDataName = this.restUtil.getExpectedDataName(request.getAttributes(), false);
	}

	/**
	 * Component failures become 503; whatever the component returns is passed on unchanged.
	 */
	@Override
	protected Object runArithMetic(Map<String, Object> paramsObj) {
		Object result = null;
		long revisionNumber = (long) paramsObj.get(Map3DTilesRevisionInfoResource.revisionNumberKey);
		try {
			result = realspace.getTilesRevisionInfo(expectedDataName, revisionNumber);
		} catch (RealspaceException e) {
			throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Without a realspace component the resource is reported as missing instead of failing.
	 */
	@Override
	public boolean isResourceExist() {
		if (this.realspace == null) {
			return false;
		}
		return this.restUtil.isDataExist(this.expectedDataName);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void checkUrlParamValid(Map params) {
		//待补充
	}

	@Override
	protected Map<String,Object> getAttParamMap(){
		Map<String,Object> anMap = new HashMap<String,Object>();
		long revisionNumber;
		String revisionNumberStr = null;
		String dataNameStr = null;
		
		revisionNumberStr = this.getAttribute(Map3DTilesRevisionInfoResource.revisionNumberKey);
		// Everything from the first '.' onward is dropped, so "42.json" gives 42 and "42" stays
		// 42; what remains must parse as a long.
		int subIndex = revisionNumberStr.indexOf(Map3DTilesRevisionInfoResource.decimalPoint);
		if(subIndex >=0){
			revisionNumberStr = revisionNumberStr.substring(0, subIndex);
		}
		revisionNumber = Long.parseLong(revisionNumberStr);
		anMap.put(Map3DTilesRevisionInfoResource.revisionNumberKey, revisionNumber);
		
		dataNameStr = this.getAttribute(Map3DTilesRevisionInfoResource.dataNameKey);
		anMap.put(Map3DTilesRevisionInfoResource.dataNameKey, dataNameStr);
		return anMap;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void checkUrlAttParamMapValid(Map urlAttParamMap) {
		//待补充
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Map<String, Class> createArithParamClassMappings() {
		return null;
	}
	
}
