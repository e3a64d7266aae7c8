/*
 * JAX-RS resource for density analysis on one dataset. GET lists the child analyses, and the
 * kernel path builds the kernel density sub-resource. The accepted dataset types, point and line,
 * are passed to SpatialAnalystBaseResource together with the message key for an unsupported type.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

/**
 * <p>
 * 此资源为密度分析子资源的父类。其子资源有：
 * </p>
 * <p>
 * 核密度分析子资源：{@link KernelDensityAnalystResource KernelDensityAnalystResource}
 * </p>
 * <p>
 * 其 URL 与子资源合起来的样式为：
 * </p>
 * <p>
 * <tt>http:^//{host}:{port}/iserver/datasets/<em>{datasetName}</em>/spatialAnalyst/density</tt>
 * </p>
 */
public class DensityAnalystResource extends SpatialAnalystBaseResource {
	private static final List<DatasetType> DATASET_TYPES = Arrays.asList(
			new DatasetType[]{DatasetType.POINT, DatasetType.LINE});

	public DensityAnalystResource(SpatialAnalyst spatialAnalyst, DatasetInfo datasetInfo) {
		super(spatialAnalyst, datasetInfo, DATASET_TYPES,
				SpatialAnalystRestResource.DATASETEXTRACTRESOURCE_NOTSUPPORTDATASETTYLE.name());
	}

	/**
	 * 跳转到 DensityAnalystResource 的子资源的 getChildResources 方法，获取所有子资源信息。
	 *
	 * @param request 请求
	 * @return 所有子资源信息的 List
	 */
	@GET
	@Template(name = "densityAnalyst.ftl")
	public List<ChildResourceInfo> getChildResources(
			@Context HttpServletRequest request) {
		// The trailing slash lets each child path be appended directly to the request URL.
		String resourceURL = request.getRequestURL().toString() + '/';
		List<ChildResourceInfo> result = new ArrayList<ChildResourceInfo>();
		List<String> childResources = Arrays.asList("Kernel");
		for (String aChildResource : childResources) {
			ChildResourceInfo childInfo = new ChildResourceInfo();
			// For "Kernel" this gives the name "kernelDensity" and the path <request URL>/kernel,
			// the same segment that kernelDensityAnalyst maps.
			childInfo.name = aChildResource.toLowerCase() + "Density";
			childInfo.path = resourceURL + aChildResource.toLowerCase();
			result.add(childInfo);
		}
		return result;
	}

	/**
	 * 为了增加一个子资源而设计的父类方法。由于此资源没有增加子资源方法，故此方法不被使用。
	 */
	public Object doCreateChild(Map<String, Object> parameters) {
		return null;
	}

	/**
	 * 获取核密度分析子资源 {@link KernelDensityAnalystResource KernelDensityAnalystResource}，通过请求了解更具体的 URL。
	 *
	 * @see KernelDensityAnalystResource
	 */
	@Path("kernel")
	public KernelDensityAnalystResource kernelDensityAnalyst() {
		// analyst and info are not declared here; they come from the base class that the
		// constructor passed them to.
		return new KernelDensityAnalystResource(analyst, info);
	}
}
