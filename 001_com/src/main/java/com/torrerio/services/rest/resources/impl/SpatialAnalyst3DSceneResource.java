/*
 * Serves one scene of one SpatialAnalyst3D component, fixed at construction. GET content lists the
 * scene's two analysis links, visiable and viewshed, sorted by HttpUtil. The visiable handler
 * parses a JSON viewpoint and a JSON array of target points from query parameters, runs the
 * component's visible analysis and returns the results to the template. The viewshed path hands
 * off to a SpatialAnalyst3DViewShedResource built with the same component and scene name.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst3D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.VisibleResult3D;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.SpatialAnalyst3DSceneResourceContent;
import com.torrerio.services.rest.resource.SpatialAnalyst3DRestResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.JsonConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.json.JSONException;

public class SpatialAnalyst3DSceneResource extends SpatialAnalyst3DResourceBase {

	/**
	 * The component that owns sceneName; every analysis this instance runs goes to it.
	 */
	private SpatialAnalyst3D analyst;
	private String sceneName;

	private static final String VISIABLE_PATH = "visiable";
	private static final String VIEWSHED_PATH = "viewshed";

	private static final String VIEW_POINT_PARAM = "viewPoint";
	private static final String TARGET_POINTS_PARAM = "targetPoints";
    protected static final String DEFAULT_VIEWPOINT_VALUE_STR = "SpatialAnalyst3DVisiable_viewPointNotExist";
	
	public SpatialAnalyst3DSceneResource(SpatialAnalyst3D analyst, String sceneName, HttpServletRequest request, ServletConfig servletConfig) {
		super(request, servletConfig);
		this.analyst = analyst;
		this.sceneName = sceneName;
	}

	@GET
	@Template(name = "spatialAnalyst3DScene.ftl")
	public SpatialAnalyst3DSceneResourceContent getContent() {
		String resourceURL = getResourceURL();
		return getResourceContent(resourceURL);
	}

	/**
	 * Takes the base URL as a parameter so the scenes listing can build links for a scene other
	 * than the current request path; resourceURL is prefixed directly, so it must end with a slash
	 * for the links to nest.
	 */
	public SpatialAnalyst3DSceneResourceContent getResourceContent(String resourceURL) {
		SpatialAnalyst3DSceneResourceContent result = new SpatialAnalyst3DSceneResourceContent();
		result.name = sceneName;
		result.childResourceInfos = new ArrayList<ChildResourceInfo>();
		List<ChildResourceInfo> list = new ArrayList<ChildResourceInfo>();

		ChildResourceInfo rci = new ChildResourceInfo();
		rci.name = SpatialAnalyst3DSceneResource.VISIABLE_PATH;
		rci.path = resourceURL + rci.name;
		list.add(rci);

		rci = new ChildResourceInfo();
		rci.name = SpatialAnalyst3DSceneResource.VIEWSHED_PATH;
		rci.path = resourceURL + rci.name;
		list.add(rci);

		result.childResourceInfos = HttpUtil.sortChildResourceInfos(list);
		return result;
	}

	@Path(SpatialAnalyst3DSceneResource.VISIABLE_PATH)
	@GET
	@Template(name = "spatialAnalyst3DVisiable.ftl")
	public Object handVisiable(@Context HttpServletRequest request) {
        // 检查参数，viewPoint
        Point3D viewPoint = null;
        Point3D[] targetPoint = null;
        String viewPointStr = request.getParameter(VIEW_POINT_PARAM);
        // The sentinel, which getCustomVariables also hands to the templates, returns an empty
        // result before any validation, so the page can render with no viewpoint and no analysis
        // runs.
        if(DEFAULT_VIEWPOINT_VALUE_STR.equals(viewPointStr)) {
            return new VisibleResult3D[0];
        }
        // A missing or blank viewPoint is rejected with a localized IllegalArgumentException that
        // names the parameter.
        if (viewPointStr == null || viewPointStr.trim().length() == 0) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalyst3DRestResource.SPATIALANALYST3DSCENERESOURCE_VISIABLE_PARAMETER_ILLEGAL_NULL_LENGTH_ZERO, VIEW_POINT_PARAM));
        }
        JsonConverter converter = new JsonConverter();
        try {
            // The value must be JSON that converts to a Point3D; a JSONException becomes an
            // IllegalArgumentException and keeps the cause.
            viewPoint = converter.to(viewPointStr, Point3D.class);
        } catch (JSONException e) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalyst3DRestResource.SPATIALANALYST3DSCENERESOURCE_VISIABLE_PARAMETER_ILLEGAL,VIEW_POINT_PARAM), e);
        }

        // 检查参数，targetPoints
        String targetPointStr = request.getParameter(TARGET_POINTS_PARAM);
        // targetPoints gets the same blank check but is parsed as a Point3D array, so a JSON array
        // holding one point object gives length 1.
        if (targetPointStr == null || targetPointStr.trim().length() == 0) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalyst3DRestResource.SPATIALANALYST3DSCENERESOURCE_VISIABLE_PARAMETER_ILLEGAL_NULL_LENGTH_ZERO, TARGET_POINTS_PARAM));
        }
        try {
            targetPoint = converter.to(targetPointStr, Point3D[].class);
        } catch (JSONException e) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalyst3DRestResource.SPATIALANALYST3DSCENERESOURCE_VISIABLE_PARAMETER_ILLEGAL,TARGET_POINTS_PARAM), e);
        }

        // 检查参数，表示目标点数组
        if (targetPoint.length < 1) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalyst3DRestResource.SPATIALANALYST3DSCENERESOURCE_VISIABLE_TARGETPOINTS_LENGTH));
        }
        // The component takes an array of viewpoints, so the single viewpoint is wrapped in a
        // one-element array.
        Point3D[] pt3ds = new Point3D[1];
        pt3ds[0] = viewPoint;

        VisibleResult3D[] result = this.analyst.visible(this.sceneName, pt3ds, targetPoint);

        // A null answer from the component is reported as an argument error rather than returned
        // to the template.
        if (result == null) {
            throw new IllegalArgumentException(message.getMessage(SpatialAnalyst3DRestResource.SPATIALANALYST3DSCENERESOURCE_VISIABLE_RETURN_NULL));
        }
        return result;
	}

	@Path(SpatialAnalyst3DSceneResource.VIEWSHED_PATH)
	public Object handViewShed(@Context HttpServletRequest request) {
		// A sub-resource locator with no HTTP method: JAX-RS goes on matching against the returned
		// view-shed resource, which gets this scene's component and name.
		return new SpatialAnalyst3DViewShedResource(this.analyst, this.sceneName, request, getServletConfig());
	}
	
	@Override
	public Map<String, Object> getCustomVariables() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("viewPointDefaultValue", SpatialAnalyst3DSceneResource.DEFAULT_VIEWPOINT_VALUE_STR);
		return map;
		
	}
}
