/*
 * Serves one registered service over REST. It covers the detail page, edits, deletion, the enable
 * and offline flags, the check status, share settings, and the maps and scenes the service
 * publishes. Handlers validate the id or the caller's login or admin role, then pass the work to
 * serviceInfoComponent and wrap boolean outcomes in MethodResult. Read paths pass the stored
 * ServiceInfo through PlaceholderUtils with the current request. When the portal's service proxy
 * is enabled, they refresh proxied URLs before using them. getServiceInfo stores URL parameters in
 * an instance field that getCustomVariables reads afterwards, so the two must run on the same
 * instance in that order.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.CheckInfo;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.LayerAnalyzerUtils;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.IportalServiceProxy;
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

public class IportalServiceResource extends IportalJaxrsResourceBase {

	private static ResourceManager resourceManager=new ResourceManager(IPortalResource.class);

	ServiceInfoComponent serviceInfoComponent;

	public IportalServiceResource() {

		// The component comes from the interface context's configuration, not from a bean-name
		// lookup.
		this.serviceInfoComponent = getInterfaceContext().getConfig(ServiceInfoComponent.class);

	}

	/**
	 * Accepts the component directly and skips the context lookup.
	 */
	IportalServiceResource(ServiceInfoComponent serviceInfoComponent) {
		this.serviceInfoComponent = serviceInfoComponent;
	}
	/**
	 * Set by getServiceInfo and read by getCustomVariables; it stays null until then.
	 */
	Map<String, String> urlParameters = null;
	@GET
	@Template(name = "iportalServiceDetail.ftl")
	public ServiceInfo getServiceInfo(@Context HttpServletRequest req,@PathParam("id") Integer id) {
		validateServiceId(id);
		urlParameters = UrlTool.buildUrlParameter(req);
		ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(id);
		if (serviceInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		serviceInfo = new PlaceholderUtils().replaceServiceInfoPlaceholder(serviceInfo, req);
		// Placeholder replacement can itself yield null, which is reported as the same 404 as a
		// missing record.
		if (serviceInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		
		IportalServiceProxy proxy = settingManager.getIportalSetting().serviceProxy;
		// With no proxy setting, or a disabled one, proxiedUrl is cleared so the response carries
		// no proxy address.
		if (proxy == null || !proxy.enable) {
			
			serviceInfo.proxiedUrl = null;
		} else {
			
			// Proxied URLs are brought up to date first, then rewritten for the host name the
			// request arrived on.
			ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();
			ServiceProxiedUrlUtils.updataServiceInfoWithRequestHost(req.getServerName(), serviceInfo);
			
			User currentUser = getCurrentUser();
			// While the proxy is on, linkPage is kept only for an admin or the owner. User "bob"
			// viewing a service owned by "alice" gets linkPage null, while "alice" or any ADMIN
			// keeps it.
			if (currentUser == null || (!currentUser.isRole("ADMIN") && !currentUser.name.equals(serviceInfo.userName))) {
				
				serviceInfo.linkPage = null;
			}
		}
		return serviceInfo;
	}
	

	@Override
	public Map<String, Object> getCustomVariables() {
		Map<String, Object> customVariable = super.getCustomVariables();
		// isEdit is passed to the template only when getServiceInfo recorded it from the request's
		// URL parameters.
		if (null != this.urlParameters && null != this.urlParameters.get("isEdit")) {
			customVariable.put("isEdit", this.urlParameters.get("isEdit"));
		}
		return customVariable;
	}

	/**
	 * Rejects a null id with 400 before any lookup; the GET, PUT and DELETE handlers on the
	 * service itself call this first.
	 */
	private void validateServiceId(Integer serviceId) {
		if (serviceId == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,  "serviceId"));
		}
	}

	@PUT
  public MethodResult updateServiceInfo(@PathParam("id") Integer id, ServiceInfo serviceInfo) {
		// The id check runs before the login check, so a null id gives 400 even to an anonymous
		// caller.
		validateServiceId(id);
    if (!this.isLogin()) {
      throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
          .getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
    }
    if (serviceInfo == null) {
      throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
          IPortalResource.ALLRESOURCE_PARAM_IS_NULL,  "serviceInfo"));
    }
    User currentUser = getCurrentUser();
    serviceInfo.setId(id);
    // The owner name is copied from the stored record. Title and description are pulled from the
    // submitted metadata, so the body must carry metadata with data identification, citation and
    // abstract parts.
    ServiceInfo serviceInfoSource = serviceInfoComponent.getServiceInfoById(id);
    serviceInfo.setUserName(serviceInfoSource.userName);
    serviceInfo.setResTitle(serviceInfo.getMetadata().getDataIdInfo().getDataIdent().getIdCitation().getResTitle());
    serviceInfo.setDescription(serviceInfo.getMetadata().getDataIdInfo().getDataIdent().getIdAbs());
    serviceInfo.authorizeSetting = new IportalPermissionUtils().addDefaultPermission(
        serviceInfo.authorizeSetting, serviceInfoSource.userName);
    // An edit by a non-admin always resets the check status to UNCHECKED. An admin's edit keeps
    // whatever status the body carries.
    boolean isAdmin = currentUser.isRole("ADMIN");
    if (!isAdmin) {
      serviceInfo.setCheckStatus(CheckStatus.UNCHECKED);

    }
    serviceInfo.updateTime = System.currentTimeMillis();
    boolean updateResult = serviceInfoComponent.updateServiceInfo(id, serviceInfo, currentUser);
    MethodResult result = new MethodResult();
    result.setSucceed(updateResult);
    return result;
  }

	@DELETE
	public MethodResult deleteServiceInfo(@PathParam("id") Integer id) {
		validateServiceId(id);
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		User currentUser = getCurrentUser();
		boolean deleteResult = serviceInfoComponent.deleteServiceInfo(id, currentUser);
		MethodResult result = new MethodResult();
		result.setSucceed(deleteResult);
		return result;

	}

	@GET
	@Path("/status")
	public Boolean getStatus(@PathParam("id") Integer id) {
		return serviceInfoComponent.isEnable(id);
	}

	@PUT
	@Path("/status")
	public MethodResult updateStatus(@PathParam("id") Integer id, Boolean enable) {
		
		User currentUser = getCurrentUser();
		// Only an admin may change enablement; a null user counts as non-admin, so anonymous calls
		// get 401.
		boolean isCurrentUserAdmin = currentUser != null && currentUser.isRole("ADMIN");
		if (!isCurrentUserAdmin) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		// updateEnable works on a list of ids, so the single path id is wrapped in a one-element
		// list.
		List<Integer> idList = new ArrayList<Integer>();
		idList.add(id);
		boolean isSucceed = serviceInfoComponent.updateEnable(idList, enable);
		
		MethodResult result = new MethodResult();
		result.setSucceed(isSucceed);
		return result;
	}

	@GET
	@Path("/sharesetting")
	public List<IportalAuthorizeEntity> getShareSetting(@PathParam("id") Integer id) {
		// The result lists the direct share settings first and the service's permission groups
		// after them.
		List<IportalAuthorizeEntity> authorities = new ArrayList<IportalAuthorizeEntity>();
		authorities.addAll(serviceInfoComponent.getShareSetting(id));
		authorities.addAll(serviceInfoComponent.getServicePermissionGroups(id));
		return authorities;

	}

	@PUT
	@Path("/sharesetting")
	public MethodResult updateShareSetting(@PathParam("id") Integer id,
			IportalAuthorizeEntity[] authorizeEntities) {
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		MethodResult result = new MethodResult();
		// The single path id is wrapped in a list because the component's share update accepts
		// several ids.
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		User user = getCurrentUser();
		boolean updateResult = serviceInfoComponent.updateShareSettings(ids,Arrays.asList(authorizeEntities), user);
		result.setSucceed(updateResult);
		return result;
	}

	@GET
	@Path("/checkstatus")
	public CheckStatus getCheckStatus(@PathParam("id") Integer id) {
		return serviceInfoComponent.getCheckStatus(id);
	}

	@PUT
	@Path("/checkstatus")
	public MethodResult updateCheckStatus(@PathParam("id") Integer id, CheckInfo checkInfo) {
		if (!this.isLogin()) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		if (checkInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
					IPortalResource.ALLRESOURCE_PARAM_IS_NULL,  "checkInfo"));
		}
		// The component receives the current user so it can apply its own rules to the
		// check-status change.
		User user = getCurrentUser();
		boolean updateResult = serviceInfoComponent.updateCheckStatusById(id, checkInfo, user);
		MethodResult result = new MethodResult();
		result.setSucceed(updateResult);
		return result;
	}

	@GET
	@Path("/offline")
	public Boolean getOffline(@PathParam("id") Integer id) {
		return serviceInfoComponent.isOffline(id);
	}

	@PUT
	@Path("/offline")
	public MethodResult updateOffline(@PathParam("id") Integer id, Boolean offline) {
		User currentUser = getCurrentUser();
		// As with the enable flag, only an admin may change the offline flag, and anonymous
		// callers are rejected.
		boolean isCurrentUserAdmin = currentUser != null && currentUser.isRole("ADMIN");
		if (!isCurrentUserAdmin) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
		}
		MethodResult result = new MethodResult();
		boolean isSucceed = serviceInfoComponent.updateOfflineById(id, offline);
		result.setSucceed(isSucceed);
		return result;
	}

	/**
	 * JAX-RS matching prefers literal sub-paths such as "/status" or "/offline" over this
	 * template, so those names never reach this handler.
	 */
	@GET
	@Path("/{mapName}")
	public ViewerMap getViewerMapByMapName(@Context HttpServletRequest req,
			@PathParam("id") Integer id, @PathParam("mapName") String mapName) {
		// The map must exist in the service before any URL work is done; a missing map gives 404.
		Object mapInfo = serviceInfoComponent.getMapInfo(id, mapName);
		if (mapInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		ViewerMap viewerMap;
		ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(id);
		serviceInfo = new PlaceholderUtils().replaceServiceInfoPlaceholder(serviceInfo, req);
		String linkpage = serviceInfo.linkPage;
		SourceType serviceType = serviceInfo.type;
		String proxiedUrl = null;
		
		IportalServiceProxy proxy = settingManager.getIportalSetting().serviceProxy;
		// proxiedUrl stays null unless the proxy is enabled. In that case the stored proxied URL
		// is resolved against the request's host name and passed to the map builder with the link
		// page and service type.
		if (proxy != null && proxy.enable) {
			
			ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();
			proxiedUrl = ServiceProxiedUrlUtils.getRealProxiedUrl(req.getServerName(), serviceInfo.proxiedUrl);
		}
		// Any failure while building the map is reported as a 400 saying the service URL is
		// unavailable. A null result becomes an empty ViewerMap, so the caller never receives
		// null.
		try {
			viewerMap = LayerAnalyzerUtils.buildMap(linkpage, proxiedUrl, mapName, serviceType, null);
		} catch (Exception e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
					.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_UNAVAILABLE), e);
		}
		if (viewerMap == null) {
			viewerMap = new ViewerMap();
		}
		return viewerMap;
	}

	@GET
	@Path("/scene/{sceneName}")
	public SceneInfo getSceneInfoBySceneName(@Context HttpServletRequest req,
			@PathParam("id") Integer id, @PathParam("sceneName") String sceneName) {
		ServiceSceneInfo serviceSceneInfo = serviceInfoComponent.getServiceScene(id, sceneName);
		if (serviceSceneInfo == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, resourceManager
					.getMessage(IPortalResource.ALLRESOURCE_RESOURCE_IS_NOTEXIST));
		}
		SceneInfo sceneInfo = new SceneInfo();
		ServiceInfo serviceInfo = serviceInfoComponent.getServiceInfoById(id);
		// Only a REALSPACE service gets the scene's name and URL filled in. For other types, an
		// empty SceneInfo is still returned after placeholder replacement.
		if (SourceType.REALSPACE.equals(serviceInfo.type)) {
			sceneInfo.name = sceneName;
			sceneInfo.url = serviceSceneInfo.sceneUrl;
		}
		return new PlaceholderUtils().replaceSceneInfoPlaceholder(sceneInfo, req);
	}
}
