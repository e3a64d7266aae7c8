/*
 * Serves the collection of cluster service filter settings and accepts new ones by POST.
 * createChild appends the posted setting to the ClusterServiceConfig's filterSettings list and
 * writes the config back. It then returns a PostResult whose child URL names the new entry and
 * whose content is the setting itself.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * 服务集群拦截器资源。
 */
@SuppressWarnings("all")
public class ClusterServiceFiltersResource extends ManagerResourceBase {
	/**
	 * Records each setting created through this resource instance, in creation order.
	 */
	private List<ClusterServiceFilterSetting> addedSettings = new ArrayList<ClusterServiceFilterSetting>();
 
	/**
	 * 构造函数。
	 * @param context 请求的上下文。
	 * @param request 请求实体类。
	 * @param response 请求响应类。
	 */
	public ClusterServiceFiltersResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(this.util.supportedOperations("GET", "HEAD", "POST"));
	}

	/**
	 * 获取请求实体对象。
	 * @return 集群服务过滤器设置对象。
	 */
	@Override
	public final Object getRequestEntityObject() {
		return this.util.getRequestEntityObject(this, ClusterServiceFilterSetting.class);
	}

	/**
	 * 创建子节点。
	 * @return 返回创建的子节点。
	 */
	@Override
	public final PostResult createChild(Object entity) {
		ClusterServiceFilterSetting filterSetting = (ClusterServiceFilterSetting) entity;

		// 要处理的其实是ClusterServiceConfig，直接操作，修改后提交。
		ClusterServiceConfig clusterServiceConfig = this.util.getConfiguration().getClusterServiceConfig();
		PostResult postResult;
		if (clusterServiceConfig != null) {
			List<ClusterServiceFilterSetting> filterSettings = clusterServiceConfig.filterSettings;

			// A missing list is created here and assigned back to the config before the config is
			// written.
			if (filterSettings == null) {
				filterSettings = new ArrayList<ClusterServiceFilterSetting>();
			}
			filterSettings.add(filterSetting);
			clusterServiceConfig.filterSettings = filterSettings;
			this.util.getConfiguration().updateClusterServiceConfig(clusterServiceConfig);
			addedSettings.add(filterSetting);
			postResult = new PostResult();
			// The child URL is the request's remaining URL followed by "/" and the filter name;
			// for example, a name of "f1" gives the remaining URL plus "/f1".
			postResult.childUrl = getRemainingURL() + "/" + filterSetting.name;
			postResult.childContent = filterSetting;
		} else {
			// Without a cluster service config, the POST fails with 404 Not Found and nothing is
			// recorded.
			HttpException e = new HttpException("cluster service config does not exist");
			e.setErrorStatus(Status.CLIENT_ERROR_NOT_FOUND);
			throw e;
		}

		return postResult;
	}

	/**
	 * 检查参数合法性。
	 * @param o 实体对象。
	 */
	
	public void checkRequestEntityObjectValid(Object o) {
		// instanceof is false for null, so a null entity is also rejected here with 400 Bad
		// Request.
		if (!(o instanceof ClusterServiceFilterSetting)) {
			HttpException e = new HttpException(ManagementResourceUtil.getResourceManager().getMessage("requestEntity.null"));
			e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw e;
		}

	}
}
