/*
 * Serves the scene collection over REST: listing with search and paging, creating, batch deleting,
 * changing share settings, and handing single-scene paths to a sub-resource. All storage work is
 * delegated to a SceneInfoComponent. Create, delete and share-setting calls first require a
 * logged-in user, then validate input, and report failures as HttpException statuses. Listing
 * widens keyword searches to also match placeholder-form URLs, then resolves placeholders in the
 * returned scenes for the current request.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneSearchParameter;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.util.TypedResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;

public class IportalScenesResource extends IportalJaxrsResourceBase {
	private static TypedResourceManager<IPortalResource> typedResourceManager = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);
	/**
	 * Initialised from the base class's beanFactory after super() runs, so the lookup happens for
	 * every instance, including ones built with the package-private constructor.
	 */
	SceneInfoComponent sceneInfoComponent= (SceneInfoComponent) beanFactory.getBean("sceneInfoComponent");

	
	public IportalScenesResource() {
		super();
		
	}

	
	/**
	 * Replaces the looked-up component with the given one; the field initialiser has already run
	 * by this point.
	 */
	IportalScenesResource(SceneInfoComponent sceneInfoComponent) {
		
		this.sceneInfoComponent = sceneInfoComponent;
	}
	
	@GET
	@Template(name = "iportalScenes.ftl")
	public Page<SceneInfo> getScenes(@Context HttpServletRequest req) {
		SceneSearchParameter searchParameter = UrlTool.buildSceneSearchParameter(req);
		searchParameter.currentUser = getCurrentUser();
		// Without keywords the parameter is passed through unchanged.
		if(searchParameter.keywords != null){
			List<String> keywords = new ArrayList<String>();
			for (int i = 0 ; i < searchParameter.keywords.length ; i++) {
				String rootUrl = new PlaceholderUtils().getDirectoryServicesRootURL(req);
				// A keyword containing the root URL gets an extra copy with the root swapped for
				// the placeholder, ahead of the original, so both stored forms match; e.g. root R
				// and keyword "R/x" become "${iportalDirectoryServicesRootUrl}/x" and "R/x".
				if(searchParameter.keywords[i].contains(rootUrl)){
					keywords.add(searchParameter.keywords[i].replace(rootUrl, "${iportalDirectoryServicesRootUrl}"));
				}
				keywords.add(searchParameter.keywords[i]);
			}
			searchParameter.keywords = keywords.toArray(new String[keywords.size()]);
			
		}
		Page<SceneInfo> page = sceneInfoComponent.getSceneInfos(searchParameter);
		// The user is needed only for the query, so it is cleared before the parameter is attached
		// to the page.
		searchParameter.currentUser = null;
		page.setSearchParameter(searchParameter);
		// Placeholders in the stored scene data are turned back into URLs for this request.
		return new PlaceholderUtils().replaceSceneInfoPlaceholder(page,req);
	}

	
	@POST
	public MethodResult createScene(@Context HttpServletRequest req, SceneInfo sceneInfo) {
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, typedResourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		if (sceneInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "sceneInfo"));
		}
		// Owner and timestamps come from the server, overwriting whatever the client sent.
		sceneInfo.userName = getCurrentUserName();
		sceneInfo.createTime =System.currentTimeMillis();
		sceneInfo.updateTime = System.currentTimeMillis();
		// Makes sure the owner's default permission is present in the scene's authorize setting
		// before it is stored.
		sceneInfo.authorizeSetting = new IportalPermissionUtils().addDefaultPermission(sceneInfo.authorizeSetting, sceneInfo.userName);
		boolean isSucceed = sceneInfoComponent.addSceneInfo(sceneInfo);
		MethodResult result = new MethodResult();
		result.setSucceed(isSucceed);
		if (isSucceed) {
			// The id and location are read only when the add succeeded; the location is the
			// request's resource URL with the id appended.
			result.setNewResourceID(sceneInfo.id.toString());
			result.setNewResourceLocation(getResourceURL(req) + result.getNewResourceID());
		}
		return result;
	}

	
	@DELETE
	public MethodResult deleteSceneInfos(@Context HttpServletRequest req) {
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, typedResourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		// Ids are parsed from the request and passed with the current user; only the component's
		// boolean result is reported.
		List<Integer> ids = UrlTool.buildIdsList(req);
		boolean deleteResult = sceneInfoComponent.deleteSceneInfos(ids, getCurrentUser());
		MethodResult result = new MethodResult();
		result.setSucceed(deleteResult);
		return result;
	}

	
	@PUT
	@Path("/sharesetting")
	public MethodResult updateSceneShareSetting(IportalAuthorizeSetting authorizeSetting) {
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, typedResourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		// Only the setting and its entities are checked here; the ids are passed through as sent.
		if(null==authorizeSetting || null==authorizeSetting.entities){
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, typedResourceManager.getMessage(
					IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "authorizeSetting or authorizeSetting.entities"));
		}
		MethodResult result = new MethodResult();
		boolean updateResult = sceneInfoComponent.updateSceneShareSettings(authorizeSetting.ids,
				authorizeSetting.entities, getCurrentUser());
		result.setSucceed(updateResult);
		return result;
	}

	/**
	 * Sub-resource locator with no HTTP method annotation; each request under an id path gets a
	 * new IportalSceneResource.
	 */
	@Path("/{id}")
	public IportalSceneResource getIportalSceneResource() {
		return new IportalSceneResource();
	}
}
