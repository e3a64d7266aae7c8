/*
 * Serves the current user's own maps as a page. For a logged-in user it builds map search
 * parameters from the request, restricts them to that user's name, runs the query, then resolves
 * placeholders in the result using the request. Anonymous requests, and queries that return null,
 * yield an empty Page.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

public class MapsContentResource extends IportalJaxrsResourceBase {
	
	/**
	 * As with the tag resource, this lookup also runs before the injecting constructor overwrites
	 * the field.
	 */
	ViewerMapComponent viewerMapComponent = (ViewerMapComponent) beanFactory.getBean("viewerMapComponent");
	
	public MapsContentResource() {
		
	}
	

	
	MapsContentResource(ViewerMapComponent viewerMapComponent) {
		this.viewerMapComponent = viewerMapComponent;
	}



	/**
	 * GET /mycontent/maps
	 * 获取用户当前创建的地图资源，未登录时返回空的分页结果。
	 * 
	 * @param request	http 请求
	 * @return	分页的地图列表
	 */
	@GET 	
	@Template(name = "iportalMyMaps.ftl")
	public Page<ViewerMap> getMyMaps(@Context HttpServletRequest request) {
		
		Page<ViewerMap> viewerMaps = null;
		
		User user = getCurrentUser();
		
		if (user != null) {
			MapSearchParameter param = UrlTool.buildMapSearchParameter(request);
			param.currentUser = user;
			// A single-element array with the caller's own name replaces whatever user names the
			// request supplied.
			param.userNames = new String[]{user.name};
			viewerMaps = viewerMapComponent.getViewerMapsByUser(param);
			
			PlaceholderUtils placeUtils = new PlaceholderUtils();
			viewerMaps = placeUtils.replaceViewerMapPlaceholder(viewerMaps, request);
		}
		
		// The template therefore never receives null, whether the user is anonymous or the query
		// returned nothing.
		viewerMaps = (viewerMaps == null) ? new Page<ViewerMap>() : viewerMaps;
		return viewerMaps;
	}

}
