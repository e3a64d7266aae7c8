/*
 * Root resource at "/" that creates a new MapViewerResource for "/viewer" and a new
 * SceneViewerResource for "/scene" on every matching request.
 */
package com.torrerio.iportal.apps.rest.resources.impl;

import javax.ws.rs.Path;

@Path("/")
public class IportalAppsIndexResource extends IportalAppsJaxrsResourceBase {

	@Path("/viewer")
	public MapViewerResource getMapViewerResource() {
		return new MapViewerResource();
	}

	@Path("/scene")
	public SceneViewerResource getSceneViewerResource() {
		return new SceneViewerResource();
	}
}
