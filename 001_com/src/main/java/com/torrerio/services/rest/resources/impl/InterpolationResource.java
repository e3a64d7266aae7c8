/*
 * Acts as the parent REST resource for interpolation on a dataset, accepting only point datasets.
 * A GET lists the four child endpoints as links built from the request URL. Each sub-path locator
 * builds a new child resource bound to this resource's analyst and dataset info. The four
 * lowercase link paths match the four @Path values of the locators.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

public class InterpolationResource extends SpatialAnalystBaseResource {

	private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");

	/** 分析目标数据集支持的类型 */
	private static final List<DatasetType> supportedDatasetTypes = Arrays.asList(DatasetType.POINT);

	/**
	 * 构造函数
	 * 
	 * @param analyst
	 *            SpatialAnalyst组件
	 * @param info
	 *            分析目标数据集信息
	 */
	public InterpolationResource(SpatialAnalyst analyst, DatasetInfo info) {
		super(analyst, info, supportedDatasetTypes, SpatialAnalystRestResource.DATASETEXTRACTRESOURCE_NOTSUPPORTDATASETTYLE.name());
	}

	@GET
	@Template(name = "interpolation.ftl")
	public List<ChildResourceInfo> getChildResources(@Context HttpServletRequest request) {
		// The trailing slash makes the child links relative to this resource. For example, a
		// request URL ending in "/interpolation" produces "/interpolation/idw" for IDW.
		String uriPrefix = request.getRequestURL().toString() + '/';
		List<ChildResourceInfo> childInfos = new ArrayList<ChildResourceInfo>();
		for (String interpolationTypeName : Arrays.asList("Density", "IDW", "Kriging", "RBF")) {
			ChildResourceInfo info = new ChildResourceInfo();
			// The name keeps the type's capitalization, for example "interpolationKriging", while
			// the path on the next line uses the lowercased form "kriging".
			info.name = "interpolation" + interpolationTypeName;
			info.path = uriPrefix + interpolationTypeName.toLowerCase();
			childInfos.add(info);
		}
		return childInfos;
	}

	/**
	 * This resource runs no analysis itself, so it creates no child result and returns null.
	 */
	public Object doCreateChild(Map<String, Object> variableMap) {
		return null;
	}

	/**
	 * 插值分析 Density 资源操作
	 * 
	 */
	@Path("density")
	public InterpolationDensityResource interpolationDensity() {
		// A new child instance is created for each request that reaches this path, so no state is
		// shared between requests through the child object.
		return new InterpolationDensityResource(this.analyst, this.info);
	}

	/**
	 * 插值分析 IDW 资源操作
	 * 
	 */
	@Path("idw")
	public InterpolationIDWResource interpolationIDW() {
		return new InterpolationIDWResource(this.analyst, this.info);
	}

	/**
	 * 插值分析 KRIGING 资源操作
	 * 
	 */
	@Path("kriging")
	public InterpolationKrigingResource interpolationKriging() {
		return new InterpolationKrigingResource(this.analyst, this.info);
	}

	/**
	 * 插值分析 RBF 资源操作
	 * 
	 */
	@Path("rbf")
	public InterpolationRBFResource interpolationRBF() {
		return new InterpolationRBFResource(this.analyst, this.info);
	}
}
