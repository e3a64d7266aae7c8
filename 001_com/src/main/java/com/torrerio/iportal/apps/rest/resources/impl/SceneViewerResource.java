/*
 * Renders the scene viewer template, either empty at the scene root or for one stored scene chosen
 * by its numeric path id. A stored scene is loaded through the scene component taken from the bean
 * factory. Placeholders in the scene are replaced using the current request, and the resulting
 * SceneInfo becomes the template model.
 */
package com.torrerio.iportal.apps.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

public class SceneViewerResource extends IportalAppsJaxrsResourceBase {
	SceneInfoComponent sceneInfoComponent = (SceneInfoComponent) beanFactory.getBean("sceneInfoComponent");

	@GET
	@Template(name = "sceneViewer.ftl")
	public Map<String, Object> getScene() {
		return new HashMap<String, Object>();
	}

	@GET
	@Path("/{sceneId}")
	@Template(name = "sceneViewer.ftl")
	public SceneInfo ShowShareScene(@Context HttpServletRequest request,@PathParam("sceneId") Integer sceneId) {
		SceneInfo sceneInfo = sceneInfoComponent.getSceneInfoById(sceneId);
		// An unknown id ends the request with 404 before any placeholder replacement is attempted.
		if (sceneInfo == null) {
			throw new HttpException(HttpServletResponse.SC_NOT_FOUND, "resource does not exist.");
		}
		PlaceholderUtils placeholderUtils=  new PlaceholderUtils();
		// The object returned by the replacement is what gets rendered, not the one that was
		// loaded.
		sceneInfo = placeholderUtils.replaceSceneInfoPlaceholder(sceneInfo, request);
		return sceneInfo;
	}

}
