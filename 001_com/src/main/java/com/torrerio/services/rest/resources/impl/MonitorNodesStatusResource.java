/*
 * Sets the enabled flag on several monitor nodes in one PUT request. The body is read as a
 * MonitorStatusSetting that holds node ids and one target flag. update looks each id up in the
 * MonitorNodesManager obtained through util and passes a changed copy back to that manager.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.impl.monitor.MonitorNodesManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.MonitorStatusSetting;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class MonitorNodesStatusResource extends ManagerResourceBase {
	
	public MonitorNodesStatusResource(Context context, Request request, Response response) {
		super(context, request, response);
		setSupportedOperations(Arrays.asList("HEAD", "PUT"));
	}
	
	@Override
	public final void update(Object obj) {
		if(obj == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
        			"update entity should not be null.");
		} else {
			MonitorNodesManager monitorNodesManager = util.getMonitorManager().getMonitoredNodesManager();
			MonitorStatusSetting statusSetting = (MonitorStatusSetting) obj;
			if (statusSetting.ids != null) {
				for (String id : statusSetting.ids) {
					MonitorNodeInfo info = monitorNodesManager.getMonitorNode(id);
					// Unknown ids and nodes already at the target flag are skipped. For ids [a, b]
					// with enabled true, where a is already enabled, updateMonitorNode runs once,
					// for b.
					if (info != null && info.enabled != statusSetting.enabled) {
						// The flag is set on a new MonitorNodeInfo built from info, and that
						// object, not info, is passed to updateMonitorNode.
						MonitorNodeInfo newInfo = new MonitorNodeInfo(info);
						newInfo.enabled = statusSetting.enabled;
						monitorNodesManager.updateMonitorNode(newInfo);
					}
				}
			}
		}
	}
	
	@Override
	public final boolean isResourceExist() {
		return true;
	}

	@Override
	public boolean isUpdate() {
		return true;
	}

	@Override
	public final Object getRequestEntityObject() {
		return util.getRequestEntityObject(this, MonitorStatusSetting.class);
	}
	
	@Override
	public final void checkRequestEntityObjectValid(Object obj) {
		if(obj == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
			        			"entity is null.");
		}
	}
}
