/*
 * Serves REST requests for one map addressed by its id: reading it through the iportalMapDetail
 * template, updating its body, attributes, share settings and status, deleting it, and reporting
 * visit counts and rank. Storage and permission decisions go to the ViewerMapComponent, while this
 * class checks login state, validates the id and body, and fills server-controlled fields. The
 * urlParameters field carries query parameters from getViewerMap to getCustomVariables, so
 * template variables depend on getViewerMap running first on the same instance. Maps are
 * placeholder-substituted before storing and restored after reading or writing.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapDayVisit;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.commontypes.ViewerMapAttributes;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.MapThumbnailThread;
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

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class IportalMapResource extends IportalJaxrsResourceBase {

	/**
	 * Supplies the localized text for every error response, keyed by IPortalResource constants;
	 * static, so all instances share it.
	 */
	private static ResourceManager resourceManager = new ResourceManager(IPortalResource.class);

	/**
	 * Set once by either constructor and used by every endpoint; the package-private constructor
	 * lets a caller inject it instead of reading the interface context configuration.
	 */
	ViewerMapComponent viewerMapComponent;

	public IportalMapResource() {
		viewerMapComponent = getInterfaceContext().getConfig(ViewerMapComponent.class);
	}

	IportalMapResource(ViewerMapComponent viewerMapComponent) {
		this.viewerMapComponent = viewerMapComponent;
	}

	/**
	 * Holds the query parameters captured by getViewerMap; it stays null until that method runs,
	 * which getCustomVariables checks before reading it.
	 */
	Map<String, String> urlParameters = null;

	@GET
	@Template(name = "iportalMapDetail.ftl")
	public ViewerMap getViewerMap(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		// A missing id is rejected with 400 before any lookup, so the component never sees a null
		// id here.
		checkMapId(id);
		urlParameters = UrlTool.buildUrlParameter(request);
		ViewerMap viewerMap = this.viewerMapComponent.getViewerMapById(id);
		if (viewerMap != null) {
			// The visit counter is bumped only when the map exists, so a request ending in 404 is
			// not counted.
			this.viewerMapComponent.updateVisitCount(viewerMap.id);
			new PlaceholderUtils().replaceViewerMapPlaceholder(viewerMap, request);
			return viewerMap;
		} else {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
	}

	@Override
	public Map<String, Object> getCustomVariables() {
		Map<String, Object> customVariables = super.getCustomVariables();
		// Copies isEdit from the query string into the template variables, so a request with
		// isEdit=true exposes the string "true" to the template; without it the base variables are
		// returned unchanged.
		if (null != urlParameters && null != urlParameters.get("isEdit")) {
			customVariables.put("isEdit", urlParameters.get("isEdit"));
		}
		return customVariables;
	}

	/**
	 * 获得当前登录用户是否对地图具有编辑权限。
	 * 
	 * @param id
	 *            地图id。
	 * @return 是否可以编辑地图。
	 */
	@GET
	@Path("/permission/iseditable")
	public Boolean canEditByCurrentUser(@PathParam("id") Integer id) {
		// The current user is passed as returned by getCurrentUser; how a caller without a login
		// is judged is left to the component.
		return viewerMapComponent.getIsWritePermissionToMapByUser(id, this.getCurrentUser());
	}

	/**
	 * Checks only for null; whether the id names an existing map is decided by the caller's later
	 * lookup.
	 */
	private void checkMapId(Integer mapId) {
		if (mapId == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "mapId"));
		}
	}

	@DELETE
	public MethodResult deleteViewerMap(@PathParam("id") Integer id) {
		MethodResult result = new MethodResult();
		// The login check runs before the id check, so an anonymous request gets 401 even when the
		// id is missing.
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		checkMapId(id);
		// The component's boolean becomes the succeed flag, so a refused delete yields
		// succeed=false rather than an error status.
		result.setSucceed(viewerMapComponent.deleteViewerMapById(id, this.getCurrentUser()));
		return result;
	}

	@PUT
	public MethodResult updateViewerMap(@Context HttpServletRequest request, @PathParam("id") Integer id,
			ViewerMap viewerMap) {
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		checkMapId(id);
		if (viewerMap == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "viewerMap"));
		}
		// The path id overrides any id sent in the body, so the body cannot redirect the update to
		// another map.
		viewerMap.setId(id);
		ViewerMap exViewerMap = viewerMapComponent.getViewerMapById(id);
		if (exViewerMap == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		// Owner is copied from the stored map, so the body cannot change who owns it; the default
		// permission below is likewise built for that stored owner, not for the current user.
		viewerMap.setUserName(exViewerMap.userName);
		// A single-layer map takes that layer's type as its source type; with zero or several
		// layers the body's own sourceType is kept.
		if (viewerMap.layers != null && viewerMap.layers.size() == 1) {
			viewerMap.setSourceType(viewerMap.layers.get(0).type);
		}
		viewerMap.setUpdateTime(System.currentTimeMillis());
		User user = getCurrentUser();
		MethodResult result = new MethodResult();
		viewerMap.authorizeSetting = new IportalPermissionUtils().addDefaultPermission(viewerMap.authorizeSetting,
				exViewerMap.userName);
		PlaceholderUtils placeholderUtil = new PlaceholderUtils();
		// Placeholders are substituted before storing and restored right after, so the map handed
		// to the thumbnail thread is in request form.
		placeholderUtil.replaceViewerMapWithPlaceholder(request, viewerMap);
		boolean isSucc = viewerMapComponent.updateViewerMap(viewerMap, user);
		placeholderUtil.replaceViewerMapPlaceholder(viewerMap, request);
		result.setSucceed(isSucc);
		String imageMagickPath = IportalSettingManager.getInstance().getIportalSetting().thumbnailSetting.imageMagickPath;

		// Thumbnails are rendered on a separate thread only when an ImageMagick path is
		// configured; the response does not wait for it.
		if (StringUtils.isNotBlank(imageMagickPath)) {
			new MapThumbnailThread(viewerMapComponent, viewerMap).start();
		}
		return result;
	}

	@PUT
	@Path("/attributes")
	public MethodResult updateViewerMapAttributes(@PathParam("id") Integer id,
			ViewerMapAttributes viewerMapAttributes) {
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}

		if (viewerMapAttributes == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "attributes"));
		}
		// The path id and the current time overwrite whatever the body carried for these fields.
		viewerMapAttributes.id = id;
		viewerMapAttributes.updateTime = System.currentTimeMillis();

		MethodResult result = new MethodResult();
		boolean isSucc = viewerMapComponent.updateViewerMapAttributes(viewerMapAttributes, this.getCurrentUser());
		result.setSucceed(isSucc);
		return result;
	}

	/**
	 * <p>
	 * URI Template=/iportal/web/maps/{id}/sharesetting
	 * <p>
	 * HTTP Method=GET
	 */
	@GET
	@Path("/sharesetting")
	public List<IportalAuthorizeEntity> getShareSetting(@PathParam("id") Integer mapId) {
		checkMapId(mapId);
		List<IportalAuthorizeEntity> authorizeSettings = new ArrayList<IportalAuthorizeEntity>();
		List<IportalAuthorizeEntity> users = viewerMapComponent.getShareSetting(mapId);
		List<IportalAuthorizeEntity> groups = viewerMapComponent.getMapPermissionGroups(mapId);
		// User entries come first, then group entries, in the order the component returned them.
		authorizeSettings.addAll(users);
		authorizeSettings.addAll(groups);
		return authorizeSettings;
	}

	/**
	 * <p>
	 * URI Template=/iportal/web/maps/{id}/sharesetting
	 * <p>
	 * HTTP Method=PUT
	 */
	@PUT
	@Path("/sharesetting")
	public MethodResult updateMapShareSetting(@PathParam("id") Integer mapId,
			IportalAuthorizeEntity[] iportalAuthorizeEntities) {
		MethodResult methodResult = new MethodResult();
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		checkMapId(mapId);
		boolean isSucc = viewerMapComponent.updateShareSetting(mapId, Arrays.asList(iportalAuthorizeEntities),
				this.getCurrentUser());
		methodResult.setSucceed(isSucc);
		return methodResult;
	}

	/**
	 * <p>
	 * URI Template=/iportal/web/maps/{id}/visitcount
	 * <p>
	 * HTTP Method=GET
	 */
	@GET
	@Path("/visitcount")
	public Integer getMapVisitcount(@PathParam("id") Integer mapId) {
		checkMapId(mapId);
		return viewerMapComponent.getVisitCount(mapId);

	}

	/**
	 * <p>
	 * URI Template=/iportal/web/maps/{id}/status
	 * <p>
	 * HTTP Service=PUT
	 */
	@PUT
	@Deprecated
	@Path("/status")
	public MethodResult updateMapStatus(@PathParam("id") Integer mapId, MapSearchParameter.ViewerMapStatus status) {
		checkMapId(mapId);
		MethodResult result = new MethodResult();
		result.setSucceed(viewerMapComponent.updateStatusById(mapId, status, this.getCurrentUser()));
		return result;
	}

	@GET
	@Path("/dayvisits")
	public List<MapDayVisit> getDayVisitCountByTimeRange(@Context HttpServletRequest request,
			@PathParam("id") Integer id) {
		// The map is looked up before the time parameters are checked, so an unknown id gives 404
		// even when the parameters are missing.
		ViewerMap viewerMap = this.viewerMapComponent.getViewerMapById(id);
		if (viewerMap != null) {
			Map<String, String> urlParameters = this.getUrlParameters(request);
			if (StringUtils.isBlank(urlParameters.get("startTime")) || StringUtils.isBlank(urlParameters.get("endTime"))) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "please set startTime and endTime.");
			}
			// Both values must be plain decimal longs; Long.parseLong throws NumberFormatException
			// for anything else.
			Long startTime = Long.parseLong(urlParameters.get("startTime"));
			Long endTime = Long.parseLong(urlParameters.get("endTime"));
			return this.viewerMapComponent.getDayVisitCountInTimeRange(id, startTime, endTime);
		} else {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
	}

	@GET
	@Path("/visitrank")
	public Integer getVisitRank(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		// A local variable reads the parameters, leaving the urlParameters field untouched.
		Map<String, String> urlParameters = this.getUrlParameters(request);
		
		// A missing start or end time is passed on as -1, the default given to parseParamValue.
		Long startTime = UrlTool.parseParamValue("startTime", urlParameters, Long.class, Long.valueOf(-1));
		Long endTime = UrlTool.parseParamValue("endTime", urlParameters, Long.class, Long.valueOf(-1));
		return this.viewerMapComponent.getVisitRank(id, startTime, endTime);
	}
}
