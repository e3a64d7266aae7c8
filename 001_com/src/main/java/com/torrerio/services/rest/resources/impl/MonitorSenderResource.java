/*
 * Reads and replaces the monitor sender configuration used to push monitoring data out. The config
 * is fetched once in the constructor, and GET returns that snapshot, while PUT hands the parsed
 * body to the config manager.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.services.rest.HttpException;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;

/**
 * 用于监控信息的外部推送
 *
 */
public class MonitorSenderResource extends ManagerResourceBase {

	private MonitorSenderConfig senderConfig;

	public MonitorSenderResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(this.util.supportedOperations("GET", "HEAD", "PUT"));
		super.getSupportedMediaTypes().remove(MediaType.TEXT_HTML);
		// This snapshot also decides isResourceExist and isUpdate, so a missing sender config
		// makes both false for the whole request.
		senderConfig = this.util.getMonitorManager().getMonitorConfigManager().getMonitorSenderConfig();
	}

	@Override
	public final Object getResourceContent() {
		return senderConfig;
	}

	@Override
	public final void update(Object object) {
		// The local variable shadows the field, so the field keeps the snapshot taken at
		// construction.
		MonitorSenderConfig senderConfig = (MonitorSenderConfig)object;
		this.util.getMonitorManager().getMonitorConfigManager().updateMonitorSender(senderConfig);
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, MonitorSenderConfig.class);
	}

	public final void checkRequestEntityObjectValid(Object object) {

		// Rejects a missing body or one of another type with 400 Bad Request; no fields of the
		// config are checked.
		if (object == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ManagerResource.checkRequestEntityObjectValid.param.null"));
		}
		if (!(object instanceof MonitorSenderConfig)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ManagementResourceUtil.getResourceManager().getMessage("ManagerResource.checkRequestEntityObjectValid.param.invalidType"));
		}
	}

	@Override
	public final boolean isResourceExist() {
		return senderConfig != null;
	}

	@Override
	public boolean isUpdate() {
		return senderConfig != null;
	}
}
