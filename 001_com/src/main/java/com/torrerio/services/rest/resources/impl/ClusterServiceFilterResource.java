/*
 * Exposes one named cluster service filter setting for reading, replacing, creating and deleting.
 * The constructor takes the name from the request's "name" attribute and looks the setting up
 * once; isResourceExist and getResourceContent only read that cached result. Each change edits the
 * filterSettings list of the ClusterServiceConfig from the configuration in place, then passes the
 * whole config back through updateClusterServiceConfig. Lookups by name take the first list entry
 * whose name matches.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

@SuppressWarnings("all")
public class ClusterServiceFilterResource extends ManagerResourceBase {
	private ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	/**
	 * Name from the URL with any extension removed. doDelete matches on this value.
	 */
	private String filterName;
	/**
	 * The setting found at construction, or the one stored by create. Null means the resource does
	 * not exist.
	 */
	private ClusterServiceFilterSetting filterSetting = null;

	public ClusterServiceFilterResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(this.util.supportedOperations("GET", "HEAD", "PUT", "POST", "DELETE"));
		filterName = (String) request.getAttributes().get("name");
		// 考虑到由于Httptest, url等的原因在url后面有可能会自动加扩展名xml
		if (filterName != null && filterName.indexOf('.') != -1) {
			filterName = filterName.substring(0, filterName.indexOf('.'));
		}
		filterSetting = findFilterSetting(filterName);
	}

	@Override
	public final boolean isResourceExist() {
		return filterSetting != null;
	}

	@Override
	public final Object getResourceContent() {
		return filterSetting;
	}

	private ClusterServiceFilterSetting findFilterSetting(String filterName) {
		// A null or empty name finds nothing and does not touch the configuration.
		if (filterName == null || filterName.equals("")) {
			return null;
		}
		
		ClusterServiceConfig clusterServiceConfig = this.util.getConfiguration().getClusterServiceConfig();
		List<ClusterServiceFilterSetting> filterSettings = null;
		ClusterServiceFilterSetting filterSetting = null;
		if (clusterServiceConfig != null) {
			filterSettings = clusterServiceConfig.filterSettings;
			if (filterSettings != null) {
				for (ClusterServiceFilterSetting setting : filterSettings) {
					// Compared with equals, so the match is case-sensitive and the first matching
					// entry wins.
					if (filterName.equals(setting.name)) {
						filterSetting = setting;
						break;
					}
				}
			}
		}
		
		return filterSetting;
	}

	@Override
	public final Object getRequestEntityObject() {
		return this.util.getRequestEntityObject(this, ClusterServiceFilterSetting.class);
	}

	/**
	 * Rejects only a null entity, answering 400 Bad Request. Field contents are not checked here.
	 */
	public final void checkRequestEntityObjectValid(Object entity) {
		if (entity == null) {
			String errMsg = this.resourceManager.getMessage("ClusterServiceFilterResource.checkRequestEntityObjectValid.argument.null");
			HttpException e = new HttpException(errMsg);
			e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw e;
		}
	}

	@Override
	public final void update(Object entity) {
		if (entity instanceof ClusterServiceFilterSetting) {
			ClusterServiceFilterSetting filterSetting = (ClusterServiceFilterSetting) entity;
			ClusterServiceConfig clusterServiceConfig = this.util.getConfiguration().getClusterServiceConfig();
			ClusterServiceFilterSetting oldFilterSetting = null;
			if (clusterServiceConfig != null) {
				List<ClusterServiceFilterSetting> filterSettings = clusterServiceConfig.filterSettings;
				if (filterSettings != null) {
					for (ClusterServiceFilterSetting setting : filterSettings) {
						// Matches on the name inside the entity, not the name from the URL.
						if (filterSetting.name.equals(setting.name)) {
							oldFilterSetting = setting;
							break;
						}
					}
					// Replacement removes the old entry and appends the new one, so the entry
					// moves to the end of the list. If no entry has that name, nothing is added,
					// though the config is still written back below.
					if (oldFilterSetting != null) {
						clusterServiceConfig.filterSettings.remove(oldFilterSetting);
						clusterServiceConfig.filterSettings.add(filterSetting);
					}
				}
			}
			this.util.getConfiguration().updateClusterServiceConfig(clusterServiceConfig);
		}
	}

	@Override
	public final RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		if (method == null) {
			throw new IllegalArgumentException(ManagementResourceUtil.getResourceManager().getMessage("param.null", new String[] { "getRequestEntityParamInfo", "method" }));
		}
		// Only PUT gets a parameter description, built from the fields of
		// ClusterServiceFilterSetting. Other methods get null.
		if (method.equals(Method.PUT)) {
			RequestEntityParamInfo paramInfo = new RequestEntityParamInfo();
			paramInfo.indiscerptible = false;
			paramInfo.fieldMapping = this.getFieldMappingForClass(ClusterServiceFilterSetting.class);
			return paramInfo;
		}
		return null;
	}

	@Override
	public final void doDelete() {
		ClusterServiceConfig clusterServiceConfig = this.util.getConfiguration().getClusterServiceConfig();
		List<ClusterServiceFilterSetting> filterSettings = null;
		ClusterServiceFilterSetting filterSetting = null;
		if (clusterServiceConfig != null) {
			filterSettings = clusterServiceConfig.filterSettings;
			if (filterSettings != null) {
				for (ClusterServiceFilterSetting setting : filterSettings) {
					if (this.filterName.equals(setting.name)) {
						filterSetting = setting;
						break;
					}
				}
			}
			// Deleting a name that is not in the list still writes the unchanged config back and
			// completes without error.
			if (filterSetting != null) {
				clusterServiceConfig.filterSettings.remove(filterSetting);
			}
			this.util.getConfiguration().updateClusterServiceConfig(clusterServiceConfig);
		} else {
			String message = this.resourceManager.getMessage("ClusterServiceFilterResource.delete.failed", this.filterName);
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, message);
		}
	}

	@Override
	public final void create(Object entity) {
		// Appended with no check for an existing entry of the same name.
		ClusterServiceFilterSetting filterSetting = (ClusterServiceFilterSetting) entity;

		// 要处理的其实是ClusterServiceConfig，直接操作，修改后提交。
		ClusterServiceConfig clusterServiceConfig = this.util.getConfiguration().getClusterServiceConfig();
		if (clusterServiceConfig != null) {
			if (clusterServiceConfig.filterSettings == null) {
				clusterServiceConfig.filterSettings = new ArrayList<ClusterServiceFilterSetting>();
			}
			clusterServiceConfig.filterSettings.add(filterSetting);
			this.util.getConfiguration().updateClusterServiceConfig(clusterServiceConfig);
			// Caches the new setting so the resource reports it as existing after the create.
			this.filterSetting = filterSetting;
		} else {
			// Without a cluster service config, the create fails with 500 Internal Server Error.
			String message = this.resourceManager.getMessage("ClusterServiceFilterResource.add.failed", filterSetting.name);
			throw new HttpException(Status.SERVER_ERROR_INTERNAL, message);
		}
	}

	@Override
	public final Map getCustomVariableMap() {
		return super.getCustomVariableMapWithContent();
	}
}
