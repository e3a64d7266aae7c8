/*
 * Serves one scene record over REST. It can return the record through a template, edit its fields
 * or attributes, delete it, and read or replace its share settings. Every handler passes storage
 * and per-user permission decisions to sceneInfoComponent. This class only checks login, fills the
 * fields the server controls, and wraps the boolean outcome in a MethodResult. The GET handler
 * stores the request's URL parameters in an instance field that getCustomVariables reads later, so
 * isEdit reaches the template only when getSceneInfo ran first on the same instance.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.SceneInfoAttributes;
import com.torrerio.iportal.web.components.SceneInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;

public class IportalSceneResource extends IportalJaxrsResourceBase {
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);
	/**
	 * Looked up by bean name when the instance is built. The field initializer runs before any
	 * constructor body, so the package-private constructor's argument replaces the looked-up
	 * component.
	 */
	SceneInfoComponent sceneInfoComponent=(SceneInfoComponent) beanFactory.getBean("sceneInfoComponent");;

	
	public IportalSceneResource() {
		super();		
	}

	
	/**
	 * Lets a caller supply the component directly instead of using the bean lookup result.
	 */
	IportalSceneResource(SceneInfoComponent sceneInfoComponent) {
		this.sceneInfoComponent = sceneInfoComponent;
	}
	
	/**
	 * Written by getSceneInfo and read by getCustomVariables; it stays null until a GET has run on
	 * this instance.
	 */
	Map<String, String> urlParameters = null;
	@GET
	@Template(name = "iportalSceneDetail.ftl")
	public SceneInfo getSceneInfo(@Context HttpServletRequest req,@PathParam("id") Integer id) {
		urlParameters = UrlTool.buildUrlParameter(req);
		SceneInfo sceneInfo = sceneInfoComponent.getSceneInfoById(id);
		// Existence is checked before permission, so a missing id gives 404 rather than 401.
		if (sceneInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		if (!sceneInfoComponent.hasReadScenePermission(id, getCurrentUser())) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED));
		}
		// The visit count rises only after both checks pass, so rejected requests are not counted.
		// The returned object has placeholders in its fields replaced using the current request.
		sceneInfoComponent.updateSceneVisitCount(id);
		return new PlaceholderUtils().replaceSceneInfoPlaceholder(sceneInfo,req);
	}

	
	@Override
	public Map<String, Object> getCustomVariables() {
		Map<String, Object> customVariable = super.getCustomVariables();
		// Copies isEdit only when it is present; for example, a query with isEdit=true puts "true"
		// under isEdit, and otherwise the base map is returned unchanged.
		if (null != this.urlParameters  && null != this.urlParameters.get("isEdit")) {
			customVariable.put("isEdit", this.urlParameters.get("isEdit"));
		}
		return customVariable;
	}
	
	@PUT
	public MethodResult updateSceneInfo(@PathParam("id") Integer id, SceneInfo sceneInfo) {
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		if (sceneInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
					IPortalResource.ALLRESOURCE_PARAM_IS_NULL,  "sceneInfo"));
		}
		// The path id and the stored owner's name override whatever the body carries. The owner's
		// default permission is then merged into the submitted authorize setting.
		sceneInfo.id = id;
		sceneInfo.userName=sceneInfoComponent.getUserNameBySceneId(id);
		sceneInfo.authorizeSetting = new IportalPermissionUtils().addDefaultPermission(sceneInfo.authorizeSetting, sceneInfo.userName);
		MethodResult result = new MethodResult();
		String oldThumbnailPath=null;
		// A thumbnail path marked with "_new" is saved without the marker: "a_new.png" is stored
		// as "a.png". ListTool.replaceFile is called with the original "a_new.png" path only after
		// the update succeeds.
		if(null!=sceneInfo.thumbnail && sceneInfo.thumbnail.contains("_new")){
			oldThumbnailPath = sceneInfo.thumbnail;
			sceneInfo.thumbnail =sceneInfo.thumbnail.replace("_new", "");
			
		}
		sceneInfo.updateTime = System.currentTimeMillis();
		boolean updateSucceed = sceneInfoComponent.updateSceneInfo(sceneInfo, this.getCurrentUser());
		if(updateSucceed && oldThumbnailPath!=null && oldThumbnailPath.contains("_new")){
			ListTool.replaceFile(oldThumbnailPath);
		}
		result.setSucceed(updateSucceed);
		return result;
	}

	
	@PUT
	@Path("/attributes")
	public MethodResult updateSceneInfoAttributes(@Context HttpServletRequest req,@PathParam("id") Integer id, SceneInfoAttributes sceneInfoAttributes) {
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		if (sceneInfoAttributes == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
					IPortalResource.ALLRESOURCE_PARAM_IS_NULL,  "attributes"));
		}
		sceneInfoAttributes.id = id;
		sceneInfoAttributes.updateTime = System.currentTimeMillis();
		MethodResult result = new MethodResult();
		// Placeholder handling on the attributes runs after the id and time are set and before the
		// component stores them.
		new PlaceholderUtils().replaceSceneAttributesWithPlaceholder(req,
				sceneInfoAttributes);
		boolean updateSucceed = sceneInfoComponent.updateSceneInfoAttributes(sceneInfoAttributes,
				this.getCurrentUser());
		result.setSucceed(updateSucceed);
		return result;
	}

	
	@DELETE
	public MethodResult deleteSceneInfo(@PathParam("id") Integer id) {
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		boolean deleteResult = sceneInfoComponent.deleteSceneInfo(id, this.getCurrentUser());
		MethodResult result = new MethodResult();
		result.setSucceed(deleteResult);
		return result;
	}

	
	@PUT
	@Path("/sharesetting")
	public MethodResult updateSceneShareSetting(@PathParam("id") Integer id, IportalAuthorizeEntity[] authorizeEntities) {
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		MethodResult result = new MethodResult();
		// The component's share-setting update takes a list of ids, so the single path id is
		// wrapped in a one-element list.
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		User user = getCurrentUser();
		boolean updateResult = sceneInfoComponent.updateSceneShareSettings(ids,
				Arrays.asList(authorizeEntities), user);
		result.setSucceed(updateResult);
		return result;
	}

	
	@GET
	@Path("/sharesetting")
	public List<IportalAuthorizeEntity> getSceneShareSetting(@PathParam("id") Integer id) {
		// No login check is made here; the component's list is returned as it is.
		return sceneInfoComponent.getSceneShareSetting(id);
	}

}
