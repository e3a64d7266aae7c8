/*
 * Serves the REST endpoints for a signed-in user's data items: listing, reading, uploading,
 * downloading, editing, deleting, sharing and publishing them as services. Most per-item endpoints
 * first load the item through getDataItemById, which also attaches its share and permission-group
 * settings. Storage and lookup work goes to the inherited do* helpers and dataItemComponent.
 * Publishing, republishing, unpublishing and status checks go to the DataPublishManagerResource
 * held in publishManager. Template-rendered endpoints also receive the variables built by
 * getCustomVariables.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.DataCapacityInfo;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataItemSearchParameter;
import com.torrerio.iportal.web.commontypes.DataPublishInfo;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.IportalDataAuthorizeSetting;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.HttpServletFileStreamStorageHelper;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.database.IportalDatabaseContextBuilder;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.ListTool;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServletContextUtil;
import com.torrerio.iportal.web.utils.UrlTool;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherStatus;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.Template;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.springframework.context.ApplicationContext;

public class DatasContentResource extends IportalDatasResourceBase {

	/**
	 * Supplies the localized messages used in every HttpException this class throws.
	 */
	private static TypedResourceManager<IPortalResource> resourceManager4 = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(DatasContentResource.class, resourceManager4);
	private DataPublishManagerResource publishManager;

	/**
	 * Builds its own publish manager; the package-private constructor below takes both
	 * collaborators from the caller instead.
	 */
	public DatasContentResource() {
		publishManager = new DataPublishManagerResource();
	}

	DatasContentResource(DataItemComponent dataItemComponent, DataPublishManagerResource publishManager) {
		super(dataItemComponent);
		this.publishManager = publishManager;
	}

	@Path("/{id}/download")
	public Object downloadData(@Context HttpServletRequest request, @Context HttpServletResponse response,
			@PathParam("id") Integer id) {
		if (id == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager4.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "id"));
		}
		return doDownloadData(request, response, id);
	}

	@POST
	@Path("/{id}/upload")
	public PostResult uploadData(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		return doUploadData(request, id);
	}

	@GET
	@Path("/capacity")
	public DataCapacityInfo getUserDataCapacity() {
		return doGetUserDataCapacity();
	}

	@POST
	public PostResult addDataItem(@Context HttpServletRequest request, DataItem model) {
		return doAddDataItem(request, model);
	}

	@GET
	@Path("/{id}")
	public DataItem getDataItemById(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		// Share settings are attached only when an item comes back. Direct share entries come
		// first in the list, followed by permission-group entries.
		DataItem data = doGetDownLoadDataItemById(request, id);
		if (data != null) {
			List<IportalDataAuthorizeEntity> shareList = new ArrayList<IportalDataAuthorizeEntity>();
			List<IportalDataAuthorizeEntity> iportalDataAuthorizeEntityList = dataItemComponent.getShareSetting(id);
			List<IportalDataAuthorizeEntity> dataPermissionGroupList = dataItemComponent.getDataPermissionGroup(id);
			shareList.addAll(iportalDataAuthorizeEntityList);
			shareList.addAll(dataPermissionGroupList);
			data.authorizeSetting = shareList;
		}
		return data;
	}

	/**
	 * 我的数据列表
	 * 
	 * @param request
	 * @return 当前用户的数据分页结果，未登录时返回空分页
	 */
	@GET
	@Template(name = "iportalMyDatas.ftl")
	public Page<DataItem> getMyDatas(@Context HttpServletRequest request) {
		User user = this.getCurrentUser();
		if (user == null) {
			return new Page<DataItem>();
		}
		DataItemSearchParameter parameter = UrlTool.buildDataItemSearchParameter(request);
		parameter.currentUser = user;
		// Limiting userNames to the caller's own name is what restricts this page to the current
		// user's items.
		parameter.userNames = new String[] { user.name };

		Page<DataItem> page = doGetDataItems(request, parameter, dataItemComponent.getDataItemsByUser(parameter));
		// The placeholder step may yield null, so the final line falls back to an empty page.
		page = new PlaceholderUtils().replaceDataInfoPlaceholder(page, request);
		return page != null ? page : new Page<DataItem>();
	}

	@GET
	@Path("/{id}/progress")
	public HttpServletFileStreamStorageHelper.Progress getProgresses(@Context HttpServletRequest request,
			@PathParam("id") Integer id) {
		DataItem item = getDataItemById(request, id);
		// An item with a blank storageId has no upload in progress, so an empty Progress is
		// returned instead.
		if (StringUtils.isNotBlank(item.storageId)) {
			return ServletContextUtil.getHttpServletFileStreamStorageHelper(request).getProgresses(item.storageId);
		}
		return new HttpServletFileStreamStorageHelper.Progress();
	}

	@PUT
	@Path("/{id}/publishstatus")
	public MethodResult updatePublishStatus(@Context HttpServletRequest request, @PathParam("id") Integer id,
			boolean publish) {
		List<PublisherStatus> statuslist;
		MethodResult methodResult = null;
		// 将数据发布为服务
		if (publish) {
			methodResult = publishDataServices(request, id);
		} else {
			// 取消数据发布服务
			methodResult = unPublishDataService(request, id);
		}
		// Polls the publish status list until any entry reaches a terminal state. The entry exist
		// with progress 1 means success and records the item id as the new resource. The entry not
		// exist with progress -1 or -2 means failure. Any other combination keeps the loop going.
		boolean finished = false;
		while (!finished) {
			statuslist = getPublishProgresses(request, id);
			for (PublisherStatus status : statuslist) {
				// true表示发布成功，返回任务成功的状态。
				if (status.exist && status.progress == 1) {
					methodResult.setSucceed(true);
					methodResult.setNewResourceID(Integer.toString(id));
					finished = true;
					break;
				} else if (!status.exist && status.progress == -1) {
					methodResult.setSucceed(false);
					finished = true;
					break;
				} else if (!status.exist && status.progress == -2) {
					methodResult.setSucceed(false);
					finished = true;
					break;
				}
			}
		}
		return methodResult;
	}

	/**
	 * 数据的发布状态：其服务（serviceID 指定时为该服务）已发布时 succeed 为 true；forPublish 为 false 时问的是取消发布
	 */
	@GET
	@Path("/{id}/publishstatus")
	public MethodResult getPublishStatus(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		String serviceID = request.getParameter("serviceID");
		boolean published = false;
		// The flag is an OR over all services. When serviceID is empty, any published service
		// counts; otherwise only the matching service counts.
		for (DataServiceInfo service : getDataItemById(request, id).dataItemServices) {
			published |= (StringUtils.isEmpty(serviceID) || serviceID.equals(service.serviceID))
					&& DataItem.ServiceStatus.PUBLISHED == service.serviceStatus;
		}
		MethodResult result = new MethodResult();
		// Comparing the flag with whether forPublish equals "false" inverts the answer for
		// unpublish checks. For example, published=false with forPublish=false gives succeed=true,
		// and published=true with forPublish absent also gives true.
		result.setSucceed(published != "false".equals(request.getParameter("forPublish")));
		return result;
	}

	// 修改数据项，若坐标系发生变化，重新发布
	@PUT
	@Path("/{id}/edit")
	public MethodResult editDataItem(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		MethodResult methodResult = new MethodResult();
		String coordType = request.getParameter("coordType");
		if (StringUtils.isBlank(coordType)) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "\u8bf7\u6c42\u53c2\u6570\u6709\u8bef");
		}
		DataItem dataItem = getDataItemById(request, id);
		// An unchanged coordinate system returns the fresh result untouched, with no republish.
		if (dataItem.coordType.toString().equals(coordType)) {
			return methodResult;
		}
		// Enum valueOf throws IllegalArgumentException when the name matches no constant.
		dataItem.coordType = DataItem.DataCoordType.valueOf(coordType);
		boolean succed = publishManager.updateDataServiceManager(request, dataItem);
		if (succed) {
			// The item is saved with its new coordinate system only after the service update
			// reports success.
			addDataItem(request, dataItem);
			methodResult.setSucceed(true);
			return methodResult;
		}
		return methodResult;
	}

	@PUT
	@Path("/{id}/publish")
	public MethodResult publishDataServices(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		DataItem dataItem = getDataItemById(request, id);
		String serviceID = request.getParameter("serviceID");
		// A non-empty serviceID republishes just that service; otherwise the whole item is
		// published.
		if (!StringUtils.isEmpty(serviceID)) {
			return publishManager.rePublishDataService(request, dataItem, serviceID);
		}
		return publishManager.publishDataService(request, dataItem);
	}

	// 取消已发布的服务
	@POST
	@Path("/{id}/unpublish")
	public MethodResult unPublishDataService(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		DataItem dataItem = getDataItemById(request, id);
		String serviceID = request.getParameter("serviceID");
		return publishManager.unPublishDataService(request, dataItem, serviceID);
	}

	@GET
	@Path("/{id}/publisherprogerss")
	public List<PublisherStatus> getPublishProgresses(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		DataItem dataItem = getDataItemById(request, id);
		// Returns null when the item or its service list is missing.
		if (null != dataItem && null != dataItem.dataItemServices) {
			return publishManager.getDataServicesStatus(request, dataItem);
		}
		return null;
	}

	@PUT
	@Path("/{id}")
	public MethodResult updateDataItem(@Context HttpServletRequest request, @PathParam("id") Integer id,
			DataItem dataItem) {
		return doUpdateDataItem(request, id, dataItem);
	}

	/**
	 * 上传数据前，更新数据项的文件名称、类型与坐标系
	 * 
	 * @param request
	 * @param id
	 */
	@POST
	@Path("/{id}/update")
	public PostResult updateData(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		PostResult result = new PostResult();
		DataItem dataItem = new DataItem();
		String fileName = request.getParameter("fileName");
		String dateType = request.getParameter("dataType");
		String coordType = request.getParameter("coordType");
		// Only fileName and dataType are checked for blanks here; coordType is passed straight to
		// valueOf.
		if (StringUtils.isBlank(fileName) || StringUtils.isBlank(dateType)) {
			throw new HttpException("\u6570\u636e\u66f4\u65b0\u5931\u8d25");
		}
		dataItem.fileName = fileName;
		dataItem.type = DataItem.DataItemType.valueOf(dateType);
		dataItem.coordType = DataItem.DataCoordType.valueOf(coordType);
		MethodResult methodResult = updateDataItem(request, id, dataItem);
		// The upload is processed only when the metadata update succeeded and produced a non-blank
		// resource id.
		if (!methodResult.isSucceed() || StringUtils.isBlank(methodResult.getNewResourceID())) {
			return result;
		}
		result = doUpdateData(request, id);
		// A non-null childID indicates new content, and only then is an already published service
		// refreshed.
		if (null != result.childID) {
			updateServiceIfPublished(request, id);
		}
		return result;
	}

	/**
	 * 更新已发布的服务
	 * 
	 * @param request
	 * @param id
	 * @return 服务未发布或发布失败时返回true，否则返回服务更新的结果
	 */
	private boolean updateServiceIfPublished(HttpServletRequest request, Integer id) {
		DataItem dataItem = getDataItemById(request, id);
		// 服务未发布或发布失败
		if (DataItem.ServiceStatus.UNPUBLISHED.toString().equalsIgnoreCase(dataItem.serviceStatus.toString())
				|| DataItem.ServiceStatus.PUBLISH_FAILED.toString()
						.equalsIgnoreCase(dataItem.serviceStatus.toString())) {
			return true;
		}
		return publishManager.updateDataServiceManager(request, dataItem);
	}

	@Path("/{id}/service")
	@GET
	public DataPublishInfo getServiceInfo(@Context HttpServletRequest request, @PathParam("id") Integer id)
			throws MalformedURLException {
		return super.doGetServiceInfo(request, id);
	}

	/**
	 * 获取数据的摘要信息
	 */
	@Path("/{id}/digest")
	@GET
	public String getDataDetailInfo(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		// Called for its side effects only; its return value is discarded.
		doGetDownLoadDataItemById(request, id);
		String storageId = dataItemComponent.getStorageIdByDataItemId(id.toString());
		// A null storageId ends the request with 401 before any stored item is read.
		if (storageId == null) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager4.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		StoredItemInfo itemInfo = ServletContextUtil.getStreamStorage(request).getStoredItemInfo(storageId);
		return itemInfo.digest;
	}

	@DELETE
	@Path("/{id}")
	public MethodResult deleteDataItem(@Context HttpServletRequest request, @PathParam("id") Integer id) {
		if (id == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager4
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH, new Object[] { "id" }));
		}
		// A single id is wrapped in an array so it follows the same path as a batch delete.
		Integer[] delDataItems = { id };
		return deleteDataItems(request, delDataItems);
	}

	@POST
	@Path("/delete")
	public MethodResult deleteDataItems(@Context HttpServletRequest request, Integer[] ids) {
		MethodResult result = new MethodResult();
		List<DataItem> deleteDataItems = getPageDataItems(request, ids).content;
		// The result succeeds only when there are items and every one of them was deleted.
		boolean b = !deleteDataItems.isEmpty();
		for (DataItem dataItem : deleteDataItems) {
			try {
				// 数据有已发布的服务时，先删除服务
				if (null != dataItem.dataItemServices && dataItem.dataItemServices.size() > 0) {
					boolean success = publishManager.deleteDataService(request, dataItem, dataItem.dataItemServices);
					b = success && doDeleteDataItems(request, dataItem) && b;
				} else {
					// The delete call is placed before "&& b" so it still runs after an earlier
					// item has failed.
					b = doDeleteDataItems(request, dataItem) && b;
				}
			} catch (Exception e) {
				// 单个数据项删除失败时继续处理其余数据项
				b = false;
			}
		}
		result.setSucceed(b);
		return result;
	}

	@PUT
	@Path("/sharesetting")
	public MethodResult updateDatasSharesettings(IportalDataAuthorizeSetting iportalDataAuthorizeSetting) {
		MethodResult result = new MethodResult();
		// The checks run in order: null setting, then empty entities, then empty ids. Each failure
		// returns 400.
		if (iportalDataAuthorizeSetting == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager4
					.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[] { "IportalDataAuthorizeSetting" }));
		}
		if (iportalDataAuthorizeSetting.entities == null || iportalDataAuthorizeSetting.entities.size() == 0) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager4.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,
							new Object[] { "IportalDataAuthorizeSetting.entities" }));
		}
		if (iportalDataAuthorizeSetting.ids == null || iportalDataAuthorizeSetting.ids.size() == 0) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager4.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,
							new Object[] { "IportalDataAuthorizeSetting.ids" }));
		}
		boolean b = dataItemComponent.updateShareSettings(iportalDataAuthorizeSetting.ids,
				iportalDataAuthorizeSetting.entities, getCurrentUser());
		result.setSucceed(b);
		return result;
	}

	/**
	 * 获取数据授权 【分享设置】
	 * 
	 * @param request
	 * @param id
	 *            数据ID
	 * @return 数据的分享设置与权限组授权集合
	 */
	@GET
	@Path("/{id}/sharesetting")
	public List<IportalDataAuthorizeEntity> getShareSetting(@Context HttpServletRequest request,
			@PathParam("id") Integer id) {
		// The login check runs before the id check, so an anonymous call with a null id gets 401
		// rather than 400.
		if (getCurrentUser() == null) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager4.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		if (id == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager4.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, new Object[] { "dataId" }));
		}
		// Called for its side effects only; the item itself is not used here.
		doGetDownLoadDataItemById(request, id);
		List<IportalDataAuthorizeEntity> shareList = new ArrayList<IportalDataAuthorizeEntity>();
		List<IportalDataAuthorizeEntity> iportalDataAuthorizeEntityList = dataItemComponent.getShareSetting(id);
		List<IportalDataAuthorizeEntity> dataPermissionGroupList = dataItemComponent.getDataPermissionGroup(id);
		shareList.addAll(iportalDataAuthorizeEntityList);
		shareList.addAll(dataPermissionGroupList);
		return shareList;
	}

	/**
	 * 设置数据授权
	 * 
	 * @param id
	 *            数据ID
	 * @param entitys
	 *            授权实体
	 */
	@PUT
	@Path("{id}/sharesetting")
	public MethodResult updateDataSharesettings(@PathParam("id") Integer id, IportalDataAuthorizeEntity[] entitys) {
		if (getCurrentUser() == null) {
			throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
					resourceManager4.getMessage(IPortalResource.ALLRESOURCE_IPORTAL_LOGIN_FIRST));
		}
		if (entitys == null) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager4.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL,
							new Object[] { "IportalDataAuthorizeEntity" }));
		}
		// Reuses the batch share update with a one-element id list.
		List<Integer> ids = new ArrayList<Integer>();
		ids.add(id);
		boolean b = dataItemComponent.updateShareSettings(ids, Arrays.asList(entitys), getCurrentUser());
		MethodResult result = new MethodResult();
		result.setSucceed(b);
		return result;

	}

	@Override
	public Map<String, Object> getCustomVariables() {
		// These settings are read from the IportalSettingManager singleton on every call.
		Boolean allowRegister = IportalSettingManager.getInstance().getIportalSetting().registerSetting.allowRegister;
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("allowRegister", allowRegister);
		// 系统设置，是否允许用户自定义目录
		variables.put("allowCustomDirectory",
				ListTool.buildMap(
						IportalSettingManager.getInstance().getIportalSetting().customDirectorySetting.allowCustomDirectory));
		User user = getCurrentUser();
		if (user != null) {
			// The security component is fetched by bean name from the database context on each
			// call. A nickname is added only when the user is signed in and user info is found.
			IportalSecurityComponent iportalSecurityComponent = (IportalSecurityComponent) ((ApplicationContext) IportalDatabaseContextBuilder
					.getInstance().getIportalDatabaseContext().getBeanFactory()).getBean("iportalSecurityComponent");
			IportalUser iportalUser = iportalSecurityComponent.getUserInfo(user.name);
			if (iportalUser != null)
				variables.put("nickname", iportalUser.nickname);
		}
		return variables;
	}
}
