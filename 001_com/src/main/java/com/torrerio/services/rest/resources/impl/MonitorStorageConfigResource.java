/*
 * Reads and replaces the master's data storage setting through the monitor config manager. GET
 * returns the manager's current setting. A PUT body is parsed into a DataStorageSetting, checked
 * only for null, and stored by update.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.impl.nodemonitor.MonitorConfigManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class MonitorStorageConfigResource extends ManagerResourceBase {
	private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	private MonitorConfigManager monitorConfigManager;

	public MonitorStorageConfigResource(Context context, Request request, Response response) {
		super(context, request, response);
		//设置该资源支持的操作为GET(获取资源),HEAD(获取头部),PUT(修改)
		setSupportedOperations(util.supportedOperations("GET", "HEAD", "PUT"));
		monitorConfigManager = this.util.getMonitorManager().getMonitorConfigManager();
	}

	//	返回当前的数据存储配置,操作为GET时会转换成DataStorageSetting类型的对象
	@Override
	public final Object getResourceContent() {
		return monitorConfigManager.getDataStorageSetting();
	}

	@Override
	public final void update(Object TargetObject) {
		// The body is parsed as DataStorageSetting by getRequestEntityObject, and
		// checkRequestEntityObjectValid does not check its type, so this cast is the only type
		// check.
		DataStorageSetting setting = (DataStorageSetting) TargetObject;
		monitorConfigManager.updateDataStorageConfig(setting);
	}

	@Override
	public final boolean isResourceExist() {
		// Existence does not depend on any stored state; the resource is reported present in every
		// case.
		return true;
	}

	@Override
	public boolean isUpdate() {
		return true;
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, DataStorageSetting.class);
	}


	public final void checkRequestEntityObjectValid(Object object) {

		if (object == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("ManagerResource.checkRequestEntityObjectValid.param.null"));
		}
	}
}
