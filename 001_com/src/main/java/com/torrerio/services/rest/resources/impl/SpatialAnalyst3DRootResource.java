/*
 * Exposes a small JAX-RS tree for 3D spatial analysis. The root lists a spatialAnalyst3D link,
 * which lists scenes, and scenes lists every scene name gathered from all components returned by
 * getComponents. getSceneResource routes a scene request to a SpatialAnalyst3DSceneResource bound
 * to the component that owns that name. Handlers return plain lists or content objects for the
 * template named in @Template, and getCustomVariables gives those templates the viewpoint sentinel
 * value.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst3D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.commontypes.SpatialAnalyst3DSceneResourceContent;
import com.torrerio.services.rest.resource.SpatialAnalyst3DRestResource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;

@Path("/")
@Component(interfaceClass = SpatialAnalyst3D.class)
public class SpatialAnalyst3DRootResource extends SpatialAnalyst3DResourceBase {
	public SpatialAnalyst3DRootResource(@Context HttpServletRequest request, @Context ServletConfig servletConfig) {
		super(request, servletConfig);
	}

	@GET
    @Template(name = "jaxrsResource.ftl")
	public Object getContent() {
        List<ChildResourceInfo> list = new ArrayList<ChildResourceInfo>();
        String resourceURL =  getResourceURL();
        ChildResourceInfo rci = new ChildResourceInfo();
        rci.name = "spatialAnalyst3D";
        // The child path is plain concatenation, so it is only a valid sub-path when
        // getResourceURL ends with a slash.
        rci.path = resourceURL + rci.name;
        list.add(rci);
        return  list;
	}
	@Path("spatialAnalyst3D")
    @GET
    @Template(name = "spatialAnalyst3DRoot.ftl")
	public Object getRootContent(){
        String resourceURL =  getResourceURL();
        List<ChildResourceInfo> list = new ArrayList<ChildResourceInfo>();
        ChildResourceInfo rci = new ChildResourceInfo();
        rci.name = "scenes";
        rci.path = resourceURL + rci.name;
        list.add(rci);
      return list;
	}
	
	@Path("spatialAnalyst3D/scenes")
	@GET
	@Template(name = "spatialAnalyst3DScenes.ftl")
	public Object getScenesContent(@Context HttpServletRequest request) {
		String resourceURL = getResourceURL();

		// Scenes from all components go into one flat list; a name reported by two components
		// appears twice here, but getSceneResource resolves it to the first component only.
		List<SpatialAnalyst3D> analysts = getComponents();

		List<SpatialAnalyst3DSceneResourceContent> result = new ArrayList<SpatialAnalyst3DSceneResourceContent>();

		for (SpatialAnalyst3D arr : analysts) {
			List<String> sceneNames = arr.getSceneNames();
			for (String sceneName : sceneNames) {
				SpatialAnalyst3DSceneResourceContent content = null;
				String encodedPara = null;
				// URL-encodes the name so spaces and non-ASCII characters form one path segment;
				// URLEncoder turns a space into "+", which is written as "%20" for the path. UTF-8 is
				// always supported, so the fallback to the raw name should not run.
				try {
					encodedPara = URLEncoder.encode(sceneName, "utf-8").replace("+", "%20");
				} catch (UnsupportedEncodingException e) {
					encodedPara = sceneName;
				}
				// A scene resource is built only to reuse getResourceContent, so each listed scene
				// carries its visiable and viewshed child links.
				SpatialAnalyst3DSceneResource customRsce = new SpatialAnalyst3DSceneResource(arr, sceneName, request, getServletConfig());
				// The trailing slash nests the child links under the scene: for a resourceURL
				// ending in "scenes/" and scene "My Scene", they become
				// ".../scenes/My%20Scene/visiable" and ".../scenes/My%20Scene/viewshed".
				content = customRsce.getResourceContent(resourceURL + encodedPara + "/");
				// The raw name replaces the one set in getResourceContent for display, while path
				// keeps the encoded form used in links.
				content.name = sceneName;
				content.path = resourceURL + encodedPara;
				result.add(content);
			}
		}
		return result;
	}

	@Path("spatialAnalyst3D/scenes/{sceneName}")
	public SpatialAnalyst3DSceneResource getSceneResource(@PathParam("sceneName") String sceneName, @Context HttpServletRequest request) {
		SpatialAnalyst3DSceneResource sceneResource = null;
		List<SpatialAnalyst3D> analysts = getComponents();
		for (SpatialAnalyst3D arr : analysts) {
			List<String> sceneNames = arr.getSceneNames();
			if (sceneNames.contains(sceneName)) {
				sceneResource = new SpatialAnalyst3DSceneResource(arr, sceneName, request, getServletConfig());
				// Stops at the first component that lists the name, so component order decides
				// which one owns a duplicated name.
				break;
			}
		}
		// When no component knows the name, the request gets a 404 with a localized message that
		// carries the name.
		if (sceneResource == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, message.getMessage(SpatialAnalyst3DRestResource.SPATIALANALYST3DROOTRESOURCE_GETSCENERESOURCE_SCENE_NOTEXIST, sceneName));
		}
		return sceneResource;
	}
	
	@Override
	public Map<String, Object> getCustomVariables() {
		// Gives templates the sentinel under viewPointDefaultValue; handVisiable treats that exact
		// string as a request for an empty result.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("viewPointDefaultValue", SpatialAnalyst3DSceneResource.DEFAULT_VIEWPOINT_VALUE_STR);
		return map;
		
	}

}
