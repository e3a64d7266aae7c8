/*
 * Serves the portal's service catalog over REST: listing and searching services, checking and
 * registering single services, batch registration, deletion, updates to share, enable and check
 * status, management of service root URLs, and a sub-resource for one service by id. Most handlers
 * first check the caller, either logged in or in the ADMIN role, and then check the request body.
 * A failed check throws HttpException with a localized message from resourceManager. The work is
 * then handed to the shared ServiceInfoComponent, and its boolean outcome is wrapped in a
 * MethodResult. Batch registration progress is stored in the HTTP session under its harvest id and
 * read back by the batchregister GET.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.ServiceCheckStatusSetting;
import com.torrerio.iportal.web.commontypes.ServiceEnableSetting;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRegisterException;
import com.torrerio.iportal.web.commontypes.ServiceRootUrl;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatusSetting;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.BatchTaskRate;
import com.torrerio.iportal.web.utils.IPortalRestServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzerGenerator;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.TypedResourceManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.restlet.data.Status;

/**
 * IPortal服务列表<BR>
 * 默认支持的URI：<BR>
 * GET /web/services<BR>
 * POST /web/services <BR>
 * DELETE /web/services <BR>
 * POST /web/services/registers<BR>
 * GET /web/services/batchregister/{batchRegisterId}<BR>
 * POST /web/services/batchregister<BR>
 * PUT /web/services/sharesetting<BR>
 * PUT /web/services/status<BR>
 * PUT /web/services/checkstatus<BR>
 * GET /web/services/register<BR>
 * GET /web/services/rooturls<BR>
 * DELETE /web/services/rooturls<BR>
 * PUT /web/services/rooturls/status<BR>
 * PUT /web/services/rooturls/{rooturlid}/rooturl<BR>
 * 子资源："/{id}"<BR>
 *
 */
public class IportalServicesResource extends IportalJaxrsResourceBase {

    /**
     * One static message lookup shared by every instance; all error texts thrown below come from
     * it, keyed by IPortalResource constants.
     */
    private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
            IPortalResource.class);
    /**
     * Backing component for every catalog operation; set once by a constructor and read by all
     * handlers.
     */
    ServiceInfoComponent serviceInfoComponent;


    /**
     * Default constructor: looks the component up from the interface context configuration.
     */
    public IportalServicesResource() {
        this.serviceInfoComponent = getInterfaceContext().getConfig(ServiceInfoComponent.class);
    }

    /**
     * Package-private constructor that takes the component directly instead of looking it up.
     */
    IportalServicesResource(ServiceInfoComponent serviceInfoComponent) {
        this.serviceInfoComponent = serviceInfoComponent;
    }

    /**
     * method: GET
     * summary: 根据SearchParameter参数，获取资源目录中所有服务信息列表。
     *
     * @param requestContext 请求Context
     * @return Page<ServiceInfo>分页服务信息列表
     */
    @GET
    @Template(name = "iportalServices.ftl")
    public Page<ServiceInfo> getServiceInfos(@Context HttpServletRequest requestContext) {
        // The search filter comes entirely from URL query parameters of the request.
        ServiceSearchParameter searchParameter = UrlTool.buildServiceSearchParameter(requestContext);
        //dirIds和isNotInDir不能同时存在，这两个参数通常作为url参数使用，所以在这里验证
        if (searchParameter.dirIds != null && searchParameter.dirIds.length > 0 && searchParameter.isNotInDir !=
                null && searchParameter.isNotInDir.booleanValue()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager
                    .getMessage(IPortalResource.IPORTALRESOURCE_DIRIDS_AND_ISNOTINDIR_EXIST_AT_SAME_TIME));
        }
        // No login check here: the user, which may be null, is attached so the component can
        // decide what the caller may see.
        User currentUser = getCurrentUser();
        searchParameter.currentUser = currentUser;
        //关键字中包含目录服务资源根URL时，额外加入替换为占位符后的关键字
        if (searchParameter.keywords != null) {
            List<String> keywords = new ArrayList<String>();
            for (int i = 0; i < searchParameter.keywords.length; i++) {
                PlaceholderUtils placeholderUtils = new PlaceholderUtils();
                String directoryServicesRootURL = placeholderUtils.getDirectoryServicesRootURL(requestContext);
                if (searchParameter.keywords[i].contains(directoryServicesRootURL)) {
                    keywords.add(searchParameter.keywords[i].replace(directoryServicesRootURL,
                            "${iportalDirectoryServicesRootUrl}"));
                }
                keywords.add(searchParameter.keywords[i]);
            }
            // Replaces the original array, so the component sees the expanded list.
            searchParameter.keywords = keywords.toArray(new String[keywords.size()]);
        }

        // Stored addresses may hold placeholders; the next step turns them into addresses derived
        // from this request before returning.
        Page<ServiceInfo> serviceInfos = serviceInfoComponent.getServiceInfos(searchParameter);
        //替换占位符
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        serviceInfos = placeholderUtils.replaceServiceInfoPlaceholder(serviceInfos, requestContext);


        // Proxy handling depends on portal settings: a missing setting or proxy section counts as
        // proxying off.
        IportalSetting setting = settingManager.getIportalSetting();
        // With proxying off, every returned service has proxiedUrl cleared, so clients never see a
        // proxied address; linkPage is left as stored in this branch.
        if (setting == null || setting.serviceProxy == null || !setting.serviceProxy.enable) {
            if (serviceInfos != null && serviceInfos.content != null) {
                for (ServiceInfo iportalServiceInfo : serviceInfos.content) {
                    iportalServiceInfo.proxiedUrl = null;
                }
            }
        } else {
            // Refreshes the proxied-URL state once per request, before any service is rewritten.
            ServiceProxiedUrlUtils.getInstance().ensureProxiedUrlUpdated();

            if (serviceInfos != null && serviceInfos.content != null) {
                for (ServiceInfo serviceInfo : serviceInfos.content) {
                    // Rewrites the service's proxied address using the host name the client used
                    // for this request.
                    ServiceProxiedUrlUtils.updataServiceInfoWithRequestHost(requestContext.getServerName(), serviceInfo);

                    // With proxying on, the original linkPage is hidden unless the caller is ADMIN
                    // or the service's owner; anonymous callers never get it.
                    User user = getCurrentUser();
                    if (user == null || (!user.isRole("ADMIN") && !user.name.equals(serviceInfo.userName))) {
                        serviceInfo.linkPage = null;
                    }
                }

            }
        }
        return serviceInfos;
    }


    /**
     * method：POST
     * summary: 根据ServiceInfo参数,检测该serviceUrl是否已经被注册。
     */
    @POST
    @Path("/registers")
    public MethodResult verifyServiceUrl(ServiceInfo serviceInfo) {
        // Reports in MethodResult.succeed whether the URL is already registered by the caller:
        // true means already registered, not that the call succeeded.
        User user = getCurrentUser();
        MethodResult result = new MethodResult();
        if (user == null || user.name == null) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }
        // linkPage is the URL being checked, so it is required along with the body.
        if (serviceInfo == null || serviceInfo.linkPage == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo"));
        }
        // The analyzer is chosen by the generator from the service info and decides whether the
        // URL is acceptable.
        ServiceInfoAnalyzer serviceInfoAnalyzer = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceInfo);
        try {
            // A false result gives 400 "unavailable"; a ServiceRegisterException is mapped by
            // handleRegisterException, and error types it does not map let execution continue.
            if (!serviceInfoAnalyzer.isLegal(serviceInfo.linkPage)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_UNAVAILABLE));
            }
        } catch (ServiceRegisterException e) {
            handleRegisterException(e);
        }
        // The owner is always overwritten with the caller's name, so the duplicate check is scoped
        // to the caller whatever the body says.
        serviceInfo.setUserName(user.name);
        result.setSucceed(serviceInfoComponent.isRegistered(serviceInfo.linkPage, serviceInfo.userName));
        return result;
    }

    /**
     * method: POST
     * summary: 根据serviceInfo信息，向用户资源目录注册/添加新的服务。
     *
     * @param requestContext 请求Context
     * @param serviceInfo    ServiceInfo服务信息
     * @return MethodResult方法调用结果
     */
    @POST
    public MethodResult registerServiceInfo(@Context HttpServletRequest requestContext, ServiceInfo serviceInfo) {
        // Registration order matters: the map and scene data parsed by the analyzer must be set
        // before the added-name checks, and the duplicate check must come before the defaults and
        // storage.
        if (!isLogin()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }

        // Each of body, type and metadata is required; type also drives analyzer selection.
        if (serviceInfo == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo"));
        }
        if (serviceInfo.type == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo.type"));
        }
        if (serviceInfo.metadata == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "serviceInfo.metadata"));
        }
        // linkPage, title and description are taken from the metadata, overriding any values sent
        // at top level; the nested metadata elements must be present, because only metadata itself
        // is null-checked.
        serviceInfo.setLinkPage(serviceInfo.metadata.getDistInfo().getOnLineSrc().getLinkage());
        serviceInfo.setResTitle(serviceInfo.metadata.getDataIdInfo().getDataIdent().getIdCitation().getResTitle());
        serviceInfo.setDescription(serviceInfo.metadata.getDataIdInfo().getDataIdent().getIdAbs());

        // Same legality check as verifyServiceUrl, run on the linkPage just derived from metadata.
        ServiceInfoAnalyzer serviceInfoAnalyzer = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceInfo);
        try {
            if (!serviceInfoAnalyzer.isLegal(serviceInfo.linkPage)) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_UNAVAILABLE));
            }
        } catch (ServiceRegisterException e) {
            handleRegisterException(e);
        }
        //如果是REST类型服务，需要在入库前填充REST下面的小类别及场景信息
        if (serviceInfoAnalyzer instanceof IPortalRestServiceInfoAnalyzer) {
            IPortalRestServiceInfoAnalyzer iportalRestServiceInfoAnalyzer = (IPortalRestServiceInfoAnalyzer) serviceInfoAnalyzer;
            // The type is replaced by the REST subtype the analyzer found, and scenes are parsed;
            // non-REST services keep the type and scenes sent by the client.
            serviceInfo.setType(iportalRestServiceInfoAnalyzer.getRestSourceType());
            serviceInfo.scenes = iportalRestServiceInfoAnalyzer.parseServiceScenes();
        }
        // Map infos come from the analyzer and are what validateAddedMapNames checks the requested
        // names against.
        List<MapInfo> mapInfos = serviceInfoAnalyzer.parseMapInfos();
        serviceInfo.setMapInfos(mapInfos);
        //查询Service是否已注册，如注册则抛出注册失败异常
        User user = getCurrentUser();
        // The owner is set to the caller before the duplicate check, so one user cannot register
        // the same linkPage twice, though different users can.
        serviceInfo.setUserName(user.name);
        boolean isRegistered = serviceInfoComponent.isRegistered(serviceInfo.linkPage, serviceInfo.userName);
        if (isRegistered) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICE_ALREADYREGISTER));
        }

        //serviceInfo信息补全，检测状态默认为未检测，默认为启用
        serviceInfo.setCheckStatus(CheckStatus.UNCHECKED);
        // New services start enabled; check status defaults to UNCHECKED, except that ADMIN
        // registrations are marked SUCCESSFUL at once.
        serviceInfo.setEnable(true);
        if (user.isRole("ADMIN")) {
            serviceInfo.setCheckStatus(CheckStatus.SUCCESSFUL);
        }


        //设置默认的权限设置。
        List<IportalAuthorizeEntity> authorizeSetting1 = new IportalPermissionUtils().addDefaultPermission(serviceInfo.authorizeSetting, user.name);
        // Default permissions for the owner are merged into whatever authorize setting the client
        // sent.
        serviceInfo.authorizeSetting = authorizeSetting1;

        //根据注册服务的时间设置创建时间和更新时间
        serviceInfo.setCreateTime(System.currentTimeMillis());
        // Both timestamps come from separate clock reads, so they may differ by a millisecond.
        serviceInfo.setUpdateTime(System.currentTimeMillis());

        //需要检查业务上新添加的地图名称和场景名称是否合法
        validateAddedMapNames(serviceInfo);
        // Both name checks throw 400 if the requested map or scene names are rejected, which
        // aborts before anything is stored.
        validateAddedSceneNames(serviceInfo);
        //开启反向代理且服务类型不为OTHERS时，将原始linkPage转化成proxiedUrl
        if (!SourceType.OTHERS.equals(serviceInfo.type) && settingManager.getIportalSetting().serviceProxy != null && settingManager.getIportalSetting().serviceProxy.enable) {
            // Only for non-OTHERS services while proxying is on: a proxied URL is assigned, and a
            // malformed linkPage becomes 400 carrying the exception's message.
            try {
                String proxiedUrl = ServiceProxiedUrlUtils.getInstance().getAvailableProxiedUrl(serviceInfo.linkPage);
                serviceInfo.proxiedUrl = proxiedUrl;
            } catch (MalformedURLException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
            }
        }


        // On success the stored service has an id, which is used for the new resource id and
        // location, the location being this resource's URL followed by the id.
        boolean isSucess = serviceInfoComponent.addServiceInfo(serviceInfo);
        MethodResult result = new MethodResult();
        result.setSucceed(isSucess);

        if (isSucess) {
            result.setNewResourceID(serviceInfo.getId().toString());
            result.setNewResourceLocation(getResourceURL(requestContext) + result.getNewResourceID());
        }

        return result;
    }

    /**
     * 验证Services注册接口下地图名称的合法性，如果不合法抛出相应异常
     *
     * @param serviceInfo
     */
    private void validateAddedMapNames(ServiceInfo serviceInfo) {
        // Null and empty addedMapNames both mean nothing was chosen, so there is nothing to check.
        if (serviceInfo.addedMapNames == null) {
            return;
        }
        //addedMapNames没有添加有效数据，不需要验证
        if (serviceInfo.addedMapNames.size() == 0) {
            return;
        }

        // Collects the titles of the parsed map infos; ListTool.checkSetInList over the chosen
        // names and these titles decides legality, and false gives 400 naming addedMapNames.
        List<MapInfo> mapNameList = serviceInfo.getMapInfos();
        List<String> mapTitles = new ArrayList<String>();
        for (MapInfo info : mapNameList) {
            mapTitles.add(info.mapTitle);
        }
        //判断选择的发布地图名称是否合法。
        boolean isLegal = ListTool.checkSetInList(serviceInfo.addedMapNames, mapTitles);
        if (!isLegal) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_PARAM_IS_UNAVAILABLE_OR_NULL, "addedMapNames"));
        }
    }

    /**
     * 验证Services注册接口下SceneInfo中场景名称的合法性，如果不合法抛出相应异常
     *
     * @param serviceInfo
     */
    private void validateAddedSceneNames(ServiceInfo serviceInfo) {
        // Mirrors the map-name check for scenes: null or empty addedSceneNames skips the check.
        if (serviceInfo.addedSceneNames == null) {
            return;
        }
        if (serviceInfo.addedSceneNames.size() == 0) {
            return;
        }

        // Scene names come from serviceInfo.scenes, which registration fills from the analyzer for
        // REST services only.
        List<ServiceSceneInfo> sceneNameList = serviceInfo.scenes;
        List<String> sceneNames = new ArrayList<String>();
        for (ServiceSceneInfo info : sceneNameList) {
            sceneNames.add(info.sceneName);
        }
        //判断选择的发布场景名称是否合法。
        boolean isLegal = ListTool.checkSetInList(serviceInfo.addedSceneNames, sceneNames);
        if (isLegal == false) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_PARAM_IS_UNAVAILABLE_OR_NULL, "addedSceneNames"));
        }
    }

    /**
     * 处理注册异常
     *
     * @param e
     */
    private void handleRegisterException(ServiceRegisterException e) {
        // Turns the two known register error types into 400 responses with distinct messages,
        // keeping the exception as cause; any other type returns normally, and the caller carries
        // on as if the URL were legal.
        switch (e.getErrorType()) {
            case UNAVAILABLE:
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_UNAVAILABLE), e);
            case ILLEGAL:
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_ILLEGAL), e);
            default:
                break;
        }
    }

    /**
     * method: DELETE
     * summary: 根据url ids参数，从当前资源目录中删除/注销服务
     *
     * @param requestContext 请求Context
     * @return MethodResult方法调用结果
     */
    @DELETE
    public MethodResult deleteServiceInfos(@Context HttpServletRequest requestContext) {
        // Ids come from the request URL; the current user goes along so the component can decide
        // which of them this caller may delete.
        if (!isLogin()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }
        List<Integer> ids = UrlTool.buildIdsList(requestContext);
        MethodResult result = new MethodResult();
        User currentUser = getCurrentUser();
        result.setSucceed(serviceInfoComponent.deleteServiceInfos(ids, currentUser));
        return result;
    }

    /**
     * method: POST
     * summary: 根据batchRegisterSetting参数，向当前资源目录中批量注册服务
     *
     * @param requestContext       请求Context
     * @param batchRegisterSetting 批量注册参数
     * @return MethodResult方法调用结果
     */
    @POST
    @Path("/batchregister")
    public MethodResult batchRegister(@Context HttpServletRequest requestContext, BatchRegisterSetting batchRegisterSetting) {
        // Admin-only batch registration that hands the work to the component and returns a handle
        // to poll.
        MethodResult methodResult = new MethodResult();
        //批量注册，用户必须是管理员
        User user = getCurrentUser();
        if (user == null || !user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        if (batchRegisterSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "batchRegisterSetting"));
        }
        //只支持通过网络采集注册，不支持本地文件采集注册
        batchRegisterSetting.isLocal = false;
        BatchTaskRate batchTaskRate = serviceInfoComponent.batchRegister(batchRegisterSetting, user);
        // Progress is stored in the caller's HTTP session under the harvest id, so it can only be
        // polled from that same session.
        requestContext.getSession().setAttribute(batchTaskRate.getHarvestId(), batchTaskRate);
        methodResult.setSucceed(true);
        // The location is built from a fixed path prefix plus the harvest id, matching the GET
        // route below.
        methodResult.setNewResourceLocation("/web/services/batchregister/" + batchTaskRate.getHarvestId());
        methodResult.setNewResourceID(batchTaskRate.getHarvestId());
        return methodResult;
    }


    /**
     * method: GET
     * summary：根据批量注册任务id查询批量注册进度任务类
     *
     * @param requestContext   请求Context
     * @param batchRegisterId: 批量注册任务id
     * @return BatchTaskRate  批量注册任务进度类
     */
    @GET
    @Path("/batchregister/{batchRegisterId}")
    public BatchTaskRate getRegistertTaskRate(@Context HttpServletRequest requestContext, @PathParam(value = "batchRegisterId") String batchRegisterId) {
        BatchTaskRate batchTaskRate;
        // Returns the session entry for this id; an unknown id, or a different session, yields
        // null. No login check is made.
        batchTaskRate = (BatchTaskRate) requestContext.getSession().getAttribute(batchRegisterId);
        return batchTaskRate;
    }

    /**
     * method: PUT
     * summary: 更新指定服务的共享权限信息。
     *
     * @return MethodResult方法调用结果
     */
    @PUT
    @Path("/sharesetting")
    public MethodResult updateShareSetting(IportalAuthorizeSetting authorizeSetting) {
        // Any logged-in user may call this; the caller is passed on so the component can apply its
        // own rules. entities is required, but ids is not checked here.
        if (!isLogin()) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
        }
        User user = getCurrentUser();
        if (authorizeSetting == null || authorizeSetting.entities == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "authorizeSetting"));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(serviceInfoComponent.updateShareSettings(authorizeSetting.ids, authorizeSetting.entities, user));
        return methodResult;
    }

    /**
     * method: PUT
     * summary: 根据ServiceEnableSetting参数，批量更新服务的可用状态。
     *
     * @return MethodResult方法调用结果
     */
    @PUT
    @Path("/status")
    public MethodResult batchUpdateStatus(ServiceEnableSetting enableSetting) {
        // Admin-only bulk enable or disable; at least one service id is required.
        User user = getCurrentUser();
        if (user == null || !user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        if (enableSetting == null || enableSetting.serviceIds == null || enableSetting.serviceIds.length == 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "enableSetting"));
        }
        MethodResult methodResult = new MethodResult();
        // All listed services receive the same isEnable value.
        methodResult.setSucceed(serviceInfoComponent.updateEnable(Arrays.asList(enableSetting.serviceIds), enableSetting.isEnable));
        return methodResult;
    }

    /**
     * method: PUT
     * summary: 根据ServiceCheckStatusSetting参数，批量更新服务的状态。
     *
     * @return MethodResult方法调用结果
     */
    @PUT
    @Path("/checkstatus")
    public MethodResult batchUpdateCheckStatus(ServiceCheckStatusSetting checkStatusSetting) {
        // Admin-only bulk check-status update; only the body itself is null-checked, and the admin
        // user is passed along with the check info.
        User user = getCurrentUser();
        if (user == null || !user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        if (checkStatusSetting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "checkStatusSetting"));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(serviceInfoComponent.updateCheckStatus(Arrays.asList(checkStatusSetting.serviceIds), checkStatusSetting.checkInfo, user));
        return methodResult;
    }

    /**
     * GET  /web/services/register
     * 获取iportal当前是否支持反向代理能力
     *
     * @return result
     */
    @GET
    @Path("/register")
    @Template(name = "iportalServiceRegister.ftl")
    public Map<String, Object> singleServiceRegister() {
        // Tells the registration page whether proxying is on; a missing setting or proxy section
        // counts as off. Settings are read from the IportalSettingManager singleton, and no login
        // is required.
        Map<String, Object> result = new HashMap<String, Object>();
        boolean proxyEnabled = false;
        IportalSetting iportalSetting = IportalSettingManager.getInstance().getIportalSetting();
        if (iportalSetting != null && iportalSetting.serviceProxy != null) {
            proxyEnabled = iportalSetting.serviceProxy.enable;
        }
        result.put("proxyEnabled", proxyEnabled);
        return result;
    }

    /**
     * method: Get
     * summary:获取所有的服务根地址信息。
     *
     * @param requestContext 请求Context
     * @return List<ServiceRootUrl>服务根地址信息
     */
    @GET
    @Path("/rooturls")
    public List<ServiceRootUrl> getAllServiceRootUrls(@Context HttpServletRequest requestContext) {
        // Admin-only list of all root URLs, with placeholders replaced using values from this
        // request, as in the service listing.
        User user = getCurrentUser();
        if (user == null || !user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        List<ServiceRootUrl> serviceRootUrls = serviceInfoComponent.getAllServiceRootUrls();
        //替换占位符
        PlaceholderUtils placeholderUtils = new PlaceholderUtils();
        serviceRootUrls = placeholderUtils.replaceServiceRootUrlPlaceholder(serviceRootUrls, requestContext);
        return serviceRootUrls;
    }

    /**
     * method: DELETE
     * summary:根据ids，删除指定的服务根地址。
     *
     * @param requestContext 请求Context
     * @return MethodResult方法调用结果
     */
    @DELETE
    @Path("/rooturls")
    public MethodResult deleteServiceRootUrls(@Context HttpServletRequest requestContext) {
        // Admin-only; ids come from the request URL, as in deleteServiceInfos.
        User user = getCurrentUser();
        if (user == null || !user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        List<Integer> ids = UrlTool.buildIdsList(requestContext);
        MethodResult result = new MethodResult();
        result.setSucceed(serviceInfoComponent.deleteServiceRootUrls(ids));
        return result;
    }


    /**
     * method: PUT
     * summary:启用/禁用服务根地址
     *
     * @return MethodResult方法调用结果
     */
    @PUT
    @Path("/rooturls/status")
    public MethodResult updateServiceRootUrlStatus(ServiceRootUrlStatusSetting setting) {
        // Admin-only; the body and a non-empty ids array are both required, and every listed root
        // URL gets the same status.
        User user = getCurrentUser();
        if (user == null || !user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        if (setting == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "ServiceRootUrlStatusSetting"));
        }
        if (setting.ids == null || setting.ids.length == 0) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, "ServiceRootUrlStatusSetting.ids"));
        }
        boolean res = serviceInfoComponent.updateServiceRootUrlStatus(Arrays.asList(setting.ids), setting.status);
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(res);
        return methodResult;
    }

    /**
     * method: PUT
     * summary:更新指定的服务根地址
     * rest-uri：PUT /rooturls/{rooturlid}/rooturl
     *
     * @return MethodResult方法调用结果
     */
    @PUT
    @Path("rooturls/{rooturlid}/rooturl")
    public MethodResult updateRootUrl(@PathParam("rooturlid") Integer rootUrlId, String newRootUrl) {
        // The new root URL is the raw request body; only null is rejected, so an empty string
        // passes through to the component.
        User user = getCurrentUser();
        if (user == null || !user.isRole("ADMIN")) {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
        if (newRootUrl == null) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "newRootUrl"));
        }
        MethodResult methodResult = new MethodResult();
        methodResult.setSucceed(serviceInfoComponent.updateRootUrlById(rootUrlId, newRootUrl));
        return methodResult;

    }

    /**
     * 获取访问"services/{id}"资源的接口
     *
     * @return 访问"services/{id}"资源的接口
     */
    @Path("/{id}")
    public IportalServiceResource getIportalServiceResource() {
        // A fresh sub-resource is created for each request to /{id} using its default constructor.
        return new IportalServiceResource();
    }

}
