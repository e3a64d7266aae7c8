/*
 * Exposes the monitor receiver configuration for GET and PUT through the monitor config manager.
 * getRequestEntityObject parses a PUT body into a MonitorReceiverConfig, and
 * checkRequestEntityObjectValid rejects unusable bodies. update stores the new config only when
 * its enabled flag or queue differs from the stored one.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.impl.monitor.MonitorConfigManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.util.ResourceManager;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class MonitorReceiverResource extends ManagerResourceBase {
	private static final ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();

	private MonitorConfigManager monitorConfigManager;

	public MonitorReceiverResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(this.util.supportedOperations("GET", "HEAD", "PUT"));
		this.monitorConfigManager = this.util.getMonitorManager().getMonitorConfigManager();
	}

	@Override
	public final Object getResourceContent() {
		return monitorConfigManager.getMonitorReceiverConfig();
	}

	@Override
	public final void update(Object objects) {
		MonitorReceiverConfig newReceiverConfig = (MonitorReceiverConfig) objects;
		MonitorReceiverConfig oldReceiverConfig = monitorConfigManager.getMonitorReceiverConfig();
		// Only the enabled flag and the queue are compared, and the queue comparison is null-safe.
		// For example, old {true,"q1"} against new {true,"q1"} skips the write, while new
		// {false,"q1"} triggers it.
		if (oldReceiverConfig.enabled != newReceiverConfig.enabled || !StringUtils.equals(oldReceiverConfig.queue, newReceiverConfig.queue)) {
			monitorConfigManager.updateMonitorReceiverConfig(newReceiverConfig);
		}
	}

	@Override
	public final boolean isResourceExist() {
		return monitorConfigManager != null;
	}

	@Override
	public boolean isUpdate() {
		return monitorConfigManager != null;
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, MonitorReceiverConfig.class);
	}

	public final void checkRequestEntityObjectValid(Object object) {

		// Each failure is a 400 Bad Request: a missing body, a body of another type, or a queue
		// that is null, empty or whitespace only.
		if (object == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("ManagerResource.checkRequestEntityObjectValid.param.null"));
		}
		if (!(object instanceof MonitorReceiverConfig)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage("ManagerResource.checkRequestEntityObjectValid.param.invalidType"));
		}
		if (StringUtils.isBlank(((MonitorReceiverConfig) object).queue)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "queue name should not be null or blank.");
		}
	}

	@Override
	public Map<String, Object> getCustomVariableMap() {
		// Returns the base class's variable map that includes the resource content.
		return super.getCustomVariableMapWithContent();
	}
}
