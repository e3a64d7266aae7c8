/*
 * Shows one shared map by id in the viewer template and adds a canEdit flag for the current user
 * to the template variables. showShareMap stores the requested id in the mapId field, and
 * getCustomVariables reads that field. The permission check therefore relies on showShareMap
 * having run first on the same instance.
 */
package com.torrerio.iportal.apps.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.services.components.MapException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

public class ViewerMapResource extends IportalAppsJaxrsResourceBase {
	ViewerMapComponent viewerMapComponent;
	public ViewerMapResource() {
		viewerMapComponent = getInterfaceContext().getConfig(ViewerMapComponent.class);
	}
	/**
	 * Lets a caller in the same package supply the map component directly instead of taking it
	 * from the interface context.
	 */
	ViewerMapResource(ViewerMapComponent viewerMapComponent) {
		this.viewerMapComponent=viewerMapComponent;
	}

	private Integer mapId = null;

	@GET
	@Template(name = "viewerIndex.ftl")
	public ViewerMap showShareMap(@Context HttpServletRequest request, @PathParam("mapId") Integer mapId) throws IOException, MapException,
			ServletException {
		ViewerMap viewerMap = viewerMapComponent.getViewerMapById(mapId);
		this.mapId = mapId;
		if (viewerMap == null) {
			throw new HttpException(HttpServletResponse.SC_NOT_FOUND, "resource does not exist.");
		}
		PlaceholderUtils placeholderUtils=new PlaceholderUtils();
		placeholderUtils.replaceViewerMapPlaceholder(viewerMap, request);
		return viewerMap;
	}

	@Override
	public Map<String, Object> getCustomVariables() {
		Map<String, Object> baseParams = super.getCustomVariables();
		User user = getCurrentUser();
		// The component decides write permission from the stored mapId and the user, who is null
		// for anonymous requests.
		boolean canEdit = viewerMapComponent.getIsWritePermissionToMapByUser(mapId, user);
		baseParams.put("canEdit", canEdit);
		return baseParams;
	}
}
