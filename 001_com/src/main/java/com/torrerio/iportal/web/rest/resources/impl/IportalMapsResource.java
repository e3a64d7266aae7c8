/*
 * Serves the map collection: paged search through iportalMaps.ftl, creation, bulk delete, bulk
 * share-setting, status and base-map flag updates, and batch import of maps from a service root
 * URL, with per-id requests routed to IportalMapResource by the /{id} locator. Storage and
 * permission checks go through ViewerMapComponent; batch import goes through BatchAddMapsManager,
 * which returns a BatchTaskRate progress object. That object is stored in the HTTP session under
 * its harvest id and read back by the two GET progress endpoints, so polling must happen in the
 * session that started the batch.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.BatchAddMapsSetting;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.IportalBottomMapSetting;
import com.torrerio.iportal.web.commontypes.MapSearchParameter;
import com.torrerio.iportal.web.commontypes.MapStatusSetting;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ViewerMapComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.BatchAddMapsManager;
import com.torrerio.iportal.web.utils.BatchTaskRate;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.MapThumbnailThread;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class IportalMapsResource extends IportalJaxrsResourceBase {

	private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);
	/**
	 * Each resource instance creates its own manager; progress is shared only through the session,
	 * not through this field.
	 */
	private BatchAddMapsManager batchAddMapsManager;

	ViewerMapComponent viewerMapComponent;

	public IportalMapsResource() {
		this.batchAddMapsManager = new BatchAddMapsManager();
		viewerMapComponent = getInterfaceContext().getConfig(ViewerMapComponent.class);
	}

	IportalMapsResource(ViewerMapComponent viewerMapComponent) {
		this.batchAddMapsManager = new BatchAddMapsManager();
		this.viewerMapComponent = viewerMapComponent;
	}

	@GET
	@Template(name = "iportalMaps.ftl")
	public Page<ViewerMap> getViewerMaps(@Context HttpServletRequest request) {
		MapSearchParameter mapSearchParameter = UrlTool.buildMapSearchParameter(request);
		// Asking for specific directories while also asking for maps in no directory is
		// contradictory and rejected with 400.
		if (mapSearchParameter.dirIds != null && mapSearchParameter.dirIds.length > 0
				&& mapSearchParameter.isNotInDir != null && mapSearchParameter.isNotInDir) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.IPORTALRESOURCE_DIRIDS_AND_ISNOTINDIR_EXIST_AT_SAME_TIME));
		}
		// The current user is attached only for the search and cleared before the parameters are
		// echoed back inside the page, so the response never carries the user object.
		mapSearchParameter.currentUser = this.getCurrentUser();
		Page<ViewerMap> searchResult = viewerMapComponent.getViewerMaps(mapSearchParameter);
		mapSearchParameter.currentUser = null;
		searchResult.setSearchParameter(mapSearchParameter);
		new PlaceholderUtils().replaceViewerMapPlaceholder(searchResult, request);
		return searchResult;
	}

	@POST
	public MethodResult createViewerMap(@Context HttpServletRequest request, ViewerMap viewerMap) {
		MethodResult result = new MethodResult();
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		if (viewerMap == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "viewerMap"));
		}
		// Owner and default permission come from the logged-in name, ignoring any owner in the
		// body.
		String currentUserName = getCurrentUserName();
		viewerMap.authorizeSetting = new IportalPermissionUtils().addDefaultPermission(viewerMap.authorizeSetting,
				currentUserName);
		viewerMap.setUserName(currentUserName);
		viewerMap.setCreateTime(System.currentTimeMillis());
		// A new map starts with its update time equal to its creation time.
		viewerMap.setUpdateTime(viewerMap.getCreateTime());
		// MAPVIEWER is the default source type, replaced by the layer's type when exactly one
		// layer is present.
		viewerMap.setSourceType(SourceType.MAPVIEWER);
		if (viewerMap.layers != null && viewerMap.layers.size() == 1) {
			viewerMap.setSourceType(viewerMap.layers.get(0).type);
		}
		viewerMap.setVisitCount(0);
		PlaceholderUtils placeholderUtil = new PlaceholderUtils();
		placeholderUtil.replaceViewerMapWithPlaceholder(request, viewerMap);
		boolean isSucc = viewerMapComponent.addViewerMap(viewerMap);
		result.setSucceed(isSucc);
		if (isSucc) {
			// The id is assigned by addViewerMap and read back from the same object; the location
			// is that id appended directly to getResourceURL.
			result.setNewResourceID(viewerMap.getId().toString());
			result.setNewResourceLocation(this.getResourceURL(request) + result.getNewResourceID());
		}
		// Restored after storing so the thumbnail thread sees the map in request form.
		placeholderUtil.replaceViewerMapPlaceholder(viewerMap, request);

		String imageMagickPath = IportalSettingManager.getInstance().getIportalSetting().thumbnailSetting.imageMagickPath;

		if (StringUtils.isNotBlank(imageMagickPath)) {
			new MapThumbnailThread(viewerMapComponent, viewerMap).start();
		}
		return result;
	}

	@DELETE
	public MethodResult deleteViewerMap(@Context HttpServletRequest request) {
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		// Ids come from the request via UrlTool, not from a body.
		List<Integer> ids = UrlTool.buildIdsList(request);
		MethodResult result = new MethodResult();
		result.setSucceed(viewerMapComponent.deleteViewerMaps(ids, this.getCurrentUser()));
		return result;
	}

	@PUT
	@Path("/sharesetting")
	public MethodResult updateMapsSharesettings(IportalAuthorizeSetting authorizeSetting) {
		MethodResult methodResult = new MethodResult();
		if (!isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}

		if (authorizeSetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalAuthorizeSetting"));
		}
		// Entities are required; the ids list is passed on without a check here.
		if (authorizeSetting.entities == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalAuthorizeSetting.entities"));
		}
		boolean isSucc = viewerMapComponent.updateShareSettings(authorizeSetting.ids, authorizeSetting.entities,
				this.getCurrentUser());
		methodResult.setSucceed(isSucc);
		return methodResult;
	}

	@PUT
	@Path("/bottommap")
	public MethodResult updateBottomMaps(IportalBottomMapSetting iportalBottomMapSetting) {
		MethodResult methodResult = new MethodResult();
		User user = this.getCurrentUser();
		// Only an ADMIN may change base-map flags; both anonymous and non-admin callers get 401.
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		boolean isSucc = viewerMapComponent.updateIsBottomMaps(iportalBottomMapSetting.ids,
				iportalBottomMapSetting.isBottomMap);
		methodResult.setSucceed(isSucc);
		return methodResult;
	}
	@POST
	@Path("/bottommap")
	public MethodResult batchAddBottomMaps(@Context HttpServletRequest request,
			BatchAddMapsSetting batchAddMapsSetting) throws UnsupportedEncodingException {
		User user = this.getCurrentUser();
		if (user == null || !user.isRole("ADMIN")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		return this.addMapsInBatch(request, batchAddMapsSetting, true);
	}

	@GET
	@Path("/bottommap/{bottommapId}")
	public BatchTaskRate getRegistertBootomMapTaskRate(@Context HttpServletRequest request,
			@PathParam("bottommapId") String bottommapId) {
		// HttpSession.getAttribute returns null when this session holds no task under the id, so
		// another session's id yields an empty result.
		return (BatchTaskRate) request.getSession().getAttribute(bottommapId);
	}
	
	@PUT
	@Path("/status")
	@Deprecated
	public MethodResult updateStatus(MapStatusSetting mapStatusSetting) {
		if (mapStatusSetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "mapStatusSetting"));
		}
		if (mapStatusSetting.ids == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "mapStatusSetting.ids"));
		}
		MethodResult result = new MethodResult();
		result.setSucceed(viewerMapComponent.updateStatus(Arrays.asList(mapStatusSetting.ids), mapStatusSetting.status,
				this.getCurrentUser()));
		return result;
	}

	@Path("/{id}")
	public IportalMapResource getIportalMapResource() {
		// A new IportalMapResource is built for each request through its public constructor, which
		// reads the component from configuration.
		return new IportalMapResource();
	}

	@POST
	@Path("/batchaddmaps")
	public MethodResult batchRegister(@Context HttpServletRequest request, BatchAddMapsSetting batchAddMapsSetting) {
		// Any logged-in user may start a regular batch; the URL check in addMapsInBatch may still
		// refuse it.
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.IPORTALMAPSRESOURCE_BATCHADDMAPS_PERMISSION));
		}
		return this.addMapsInBatch(request, batchAddMapsSetting, false);
	}

	/**
	 * Validates the setting, checks the root URL against the caller's rights, starts the batch and
	 * records its progress in the session; returns a result whose id and location point at the
	 * matching progress endpoint.
	 */
	private MethodResult addMapsInBatch(HttpServletRequest request, BatchAddMapsSetting batchAddMapsSetting,
			Boolean isBottomMap) {
		if (batchAddMapsSetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "batchAddMapsSetting"));
		}
		if (StringUtils.isBlank(batchAddMapsSetting.rootUrl)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "batchAddMapsSetting.rootUrl"));
		}

		// Matches text that follows "iserver/services/" or "iportal/services/": a lazy run up to a
		// slash, then characters without slash or dot.
		String pattern = "(?<=((iserver|iportal)/services/))(.*?/[^/\\.]*)";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(batchAddMapsSetting.rootUrl);
		User user = this.getCurrentUser();
		// A request is refused only when all three fail: no pattern match, caller not ADMIN, and
		// no "/userservices/" in the URL; passing any one of them is enough.
		if (!m.find() && !user.isRole("ADMIN")
				&& !batchAddMapsSetting.rootUrl.contains("/userservices/")) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		// A trailing slash is dropped and the scheme stripped before splitting, so a URL with a
		// scheme and one without yield the same parts.
		String endRootUrl = StringUtils.removeEnd(batchAddMapsSetting.rootUrl, "/");
		int schemeEnd = endRootUrl.indexOf("://");
		String[] str = (schemeEnd < 0 ? endRootUrl : endRootUrl.substring(schemeEnd + 3)).split("/");
		int urlPartLength = str.length;
		BatchTaskRate taskRate = new BatchTaskRate(0);
		if (isBottomMap) {
			// Base-map mode acts only on 6 or 7 parts; any other count leaves taskRate as the
			// fresh BatchTaskRate(0), which is still stored and reported as succeeded.
			if (urlPartLength == 7 || urlPartLength == 6) {
				StringBuffer remove = new StringBuffer("");
				// Example: parts a/b/c/d/e/f/g give remove "/f/g", rootUrl ends at "/e", and "g"
				// is passed as the last argument; with six parts a..f, remove is "/f" and "f" is
				// passed.
				for (int i = 5; i < urlPartLength; i++) {
					remove.append("/").append(str[i]);
				}
				batchAddMapsSetting.rootUrl = StringUtils.removeEnd(endRootUrl, remove.toString());
				taskRate = this.batchAddMapsManager.batchAddMaps(viewerMapComponent, batchAddMapsSetting, user.name,
						isBottomMap, str[urlPartLength - 1]);
			}
		} else {
			taskRate = this.batchAddMapsManager.batchAddMaps(viewerMapComponent, batchAddMapsSetting, user.name,
					isBottomMap, null);
		}
		// Storing by harvest id is what lets the GET progress endpoints find the task later in
		// this session.
		request.getSession().setAttribute(taskRate.getHarvestId(), taskRate);
		MethodResult result = new MethodResult();
		if (isBottomMap) {
			// Locations differ by mode so each points at the progress endpoint that reads the same
			// session key.
			result.setNewResourceLocation("/web/maps/bottommap/" + taskRate.getHarvestId());
		} else {
			result.setNewResourceLocation("/web/maps/batchaddmaps/" + taskRate.getHarvestId());
		}
		result.setNewResourceID(taskRate.getHarvestId());
		result.setSucceed(true);
		return result;
	}

	@GET
	@Path("/batchaddmaps/{batchaddmapsId}")
	public BatchTaskRate getRegistertTaskRate(@Context HttpServletRequest request,
			@PathParam("batchaddmapsId") String batchaddmapsId) {
		return (BatchTaskRate) request.getSession().getAttribute(batchaddmapsId);
	}

	@Override
	public Map<String, Object> getCustomVariables() {
		Map<String, Object> customVariables = super.getCustomVariables();
		// Exposes the configured showBatchAddMaps flag to the template on every render.
		customVariables.put("showBatchAddMaps",
				IportalSettingManager.getInstance().getIportalSetting().mapsSetting.showBatchAddMaps);
		return customVariables;
	}
}
