/*
 * Runs remote publishing jobs on monitor nodes and keeps the local data-item records and the
 * portal's service registry in step with their outcome. Each public operation picks a node and
 * builds that node's publisher URL from a PublishType. It then stores a DataPublishRestThread in
 * publishThreads under the service ID and runs it on a new thread or inline. The
 * IcloudDataPublisherListenerWrapper callbacks remove that entry, update the record's status, and
 * register or unregister the portal service. Both components must be set before any operation
 * runs, because the operations and the callbacks use them.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceInfo;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceRegisterException;
import com.torrerio.iportal.web.commontypes.ServiceSearchParameter;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.ServiceInfoComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.iportal.web.utils.IPortalRestServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.IportalPermissionUtils;
import com.torrerio.iportal.web.utils.IportalSettingManager;
import com.torrerio.iportal.web.utils.LocalServicesRegister;
import com.torrerio.iportal.web.utils.PlaceholderUtils;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzer;
import com.torrerio.iportal.web.utils.ServiceInfoAnalyzerGenerator;
import com.torrerio.iportal.web.utils.ServiceProxiedUrlUtils;
import com.torrerio.iportal.web.utils.datapublishment.DataPublisherListener;
import com.torrerio.iportal.web.utils.datapublishment.MonitorNodesInfoUtils;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherResult;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherStatus;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.metadata.smmd2007.DistInfo;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.metadata.smmd2007.OnLineSrc;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.security.User;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TypedResourceManager;

import java.net.MalformedURLException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 数据发布实现
 */
public class DataPublisherImpl implements DataPublisher {
	/**
	 * Shared by the logger and by registerUserService, which reads the already-registered error
	 * text from it.
	 */
	private static TypedResourceManager<IPortalResource> resourceManager = new TypedResourceManager<IPortalResource>(
			IPortalResource.class);

	private static LocLogger logger = LogUtil.getLocLogger(DataPublisherImpl.class, resourceManager);

	private DataItemComponent dataItemComponent; // 数据管理服务

	/**
	 * Holds at most one job per service ID. A later put for the same ID replaces the earlier job,
	 * and the publish callbacks use remove(serviceID, thread) so that a replaced job's result is
	 * ignored.
	 */
	private ConcurrentHashMap<String, DataPublishRestThread> publishThreads = new ConcurrentHashMap<String, DataPublishRestThread>(); //发布线程缓存集合，key为服务id

	private ServiceInfoComponent serviceInfoComponent; // 服务注册组件

	private static MonitorNodesInfoUtils monitorNodesInfoUtils = MonitorNodesInfoUtils.getInstance();

	@Override
	public void setDataItemComponent(DataItemComponent c) {
		this.dataItemComponent = c;
	}

	@Override
	public void setServiceInfoComponent(ServiceInfoComponent e) {
		this.serviceInfoComponent = e;
	}
	
	/**
	 * Uses the named node when serviceNode is set, otherwise whatever getAvailableMonitorNodeInfo
	 * returns. With no node it logs and returns before any record is created. The chosen node id
	 * is written back into the parameter before buildDataServiceInfo runs, so the stored record
	 * names the node actually used. The record is added as PUBLISHING before the thread starts, so
	 * the completion callback can look it up.
	 */
	@Override
	public void publish(DataServiceParameter parameter) {
		IcloudDataPublisherListenerWrapper listener = new IcloudDataPublisherListenerWrapper();
		DataPublishRestThread thread = new DataPublishRestThread(parameter, listener);
		MonitorNodeInfo serviceNodeInfo = null;
		if(StringUtils.isEmpty(parameter.serviceNode)) {
			serviceNodeInfo = monitorNodesInfoUtils.getAvailableMonitorNodeInfo();
		} else {
			serviceNodeInfo = monitorNodesInfoUtils.getMonitorNodeInfoById(parameter.serviceNode);
		}
		if(null == serviceNodeInfo) {
			logger.info("没有可用的服务节点");
			return;
		}
		thread.publishType = PublishType.PUBLISH;
		thread.iserverRestUrl = PublisherConstant.getPublisherServerUrl(serviceNodeInfo, PublishType.PUBLISH);
		parameter.serviceNode = serviceNodeInfo.id;
		// onDataPublishCompleted and onDataPublishFailed act only when this reference equals the
		// map entry. ConcurrentHashMap.remove(key, null) returns false, so without this reference
		// both callbacks would do nothing.
		listener.thread = thread;
		publishThreads.put(parameter.serviceID, thread);

		DataServiceInfo serviceInfo = this.buildDataServiceInfo(parameter);
		serviceInfo.serviceStatus = DataItem.ServiceStatus.PUBLISHING;

		dataItemComponent.addService(serviceInfo);
		new Thread(thread).start();
	}

	/**
	 * Node selection and URL are the same as in publish. A new record is created only when none
	 * exists for the service ID. An existing record is kept and its status is reset to PUBLISHING.
	 */
	@Override
	public void rePublish(DataServiceParameter parameter) {
		IcloudDataPublisherListenerWrapper listener = new IcloudDataPublisherListenerWrapper();
		DataPublishRestThread thread = new DataPublishRestThread(parameter, listener);
		MonitorNodeInfo serviceNodeInfo = null;
		if(StringUtils.isEmpty(parameter.serviceNode)) {
			serviceNodeInfo = monitorNodesInfoUtils.getAvailableMonitorNodeInfo();
		} else {
			serviceNodeInfo = monitorNodesInfoUtils.getMonitorNodeInfoById(parameter.serviceNode);
		}
		if(null == serviceNodeInfo) {
			logger.info("没有可用的服务节点");
			return;
		}
		thread.publishType = PublishType.PUBLISH;
		thread.iserverRestUrl = PublisherConstant.getPublisherServerUrl(serviceNodeInfo, PublishType.PUBLISH);
		parameter.serviceNode = serviceNodeInfo.id;
		//判断是否新的发布  如果是新的发布那么要新生成一个dataServiceInfo 
		if(null == dataItemComponent.getDataServiceInfoByServiceId(parameter.serviceID)) {
			DataServiceInfo serviceInfo = this.buildDataServiceInfo(parameter);
			serviceInfo.serviceStatus = DataItem.ServiceStatus.PUBLISHING;

			dataItemComponent.addService(serviceInfo);
		} 
		listener.thread = thread;
		publishThreads.put(parameter.serviceID, thread);
		dataItemComponent.updateServiceStatusByServiceID(parameter.serviceID, DataItem.ServiceStatus.PUBLISHING);
		new Thread(thread).start();
		
	}
	

	/**
	 * Requires serviceNode to name a known node; unlike publish, there is no fallback to an
	 * available node. The job always runs on a new thread.
	 */
	@Override
	public void unPublish(DataServiceParameter parameter) {
		MonitorNodeInfo serviceNodeInfo = monitorNodesInfoUtils.getMonitorNodeInfoById(parameter.serviceNode);
		if(null == serviceNodeInfo) {
			logger.info("没有可用的服务节点");
			return;
		}
		IcloudDataPublisherListenerWrapper listener = new IcloudDataPublisherListenerWrapper();
		DataPublishRestThread thread = new DataPublishRestThread(parameter, listener);
		thread.publishType = PublishType.UNPUBLISH;
		thread.iserverRestUrl = PublisherConstant.getPublisherServerUrl(serviceNodeInfo, PublishType.UNPUBLISH);
		publishThreads.put(parameter.serviceID, thread);
		new Thread(thread).start();
	}

	/**
	 * With async true the job runs on a new thread. With async false it runs on the caller's
	 * thread, so the method returns only after the job ends.
	 */
	@Override
	public void deleteService(DataServiceParameter parameter, boolean async) {
		MonitorNodeInfo serviceNodeInfo = monitorNodesInfoUtils.getMonitorNodeInfoById(parameter.serviceNode);
		if(null == serviceNodeInfo) {
			logger.info("没有可用的服务节点");
			return;
		}
		IcloudDataPublisherListenerWrapper listener = new IcloudDataPublisherListenerWrapper();
		DataPublishRestThread thread = new DataPublishRestThread(parameter, listener);
		thread.publishType = PublishType.DELETE;
		thread.iserverRestUrl = PublisherConstant.getPublisherServerUrl(serviceNodeInfo, PublishType.DELETE);
		publishThreads.put(parameter.serviceID, thread);
		if (async) {
			new Thread(thread).start();
		}else {
			// Calling run() directly executes the job on the current thread without starting a new
			// one.
			thread.run();
		}
		
	}
	
	/**
	 * Same flow as deleteService, but this listener also gets its thread reference.
	 */
	@Override
	public void modifyCoordType(DataServiceParameter parameter, boolean async) {
		MonitorNodeInfo serviceNodeInfo = monitorNodesInfoUtils.getMonitorNodeInfoById(parameter.serviceNode);
		if(null == serviceNodeInfo) {
			logger.info("没有可用的服务节点");
			return;
		}
		IcloudDataPublisherListenerWrapper listener = new IcloudDataPublisherListenerWrapper();
		DataPublishRestThread thread = new DataPublishRestThread(parameter, listener);
		thread.publishType = PublishType.MODIFY_COORDTYPE;
		thread.iserverRestUrl = PublisherConstant.getPublisherServerUrl(serviceNodeInfo, PublishType.MODIFY_COORDTYPE);
		listener.thread = thread;
		publishThreads.put(parameter.serviceID, thread);
		if (async) {
			new Thread(thread).start();
		}else {
			thread.run();
		}
		
	}
	
	

	/**
	 * Runs asynchronously. The record's status is set later by updateServiceCompleted or
	 * updateServicefail.
	 */
	@Override
	public void updateService(DataServiceParameter parameter) {
		MonitorNodeInfo serviceNodeInfo = monitorNodesInfoUtils.getMonitorNodeInfoById(parameter.serviceNode);
		if(null == serviceNodeInfo) {
			logger.info("没有可用的服务节点");
			return;
		}
		IcloudDataPublisherListenerWrapper listener = new IcloudDataPublisherListenerWrapper();
		DataPublishRestThread thread = new DataPublishRestThread(parameter, listener);
		thread.publishType = PublishType.UPDATE;
		thread.iserverRestUrl = PublisherConstant.getPublisherServerUrl(serviceNodeInfo, PublishType.UPDATE);
		publishThreads.put(parameter.serviceID, thread);
		new Thread(thread).start();
	}

	/**
	 * Copies the identifiers from the parameter and stamps the creation time in epoch
	 * milliseconds; the caller sets the status. parameter.item must be non-null.
	 */
	private DataServiceInfo buildDataServiceInfo(DataServiceParameter parameter) {
		DataServiceInfo serviceInfo = new DataServiceInfo();
		serviceInfo.dataID = parameter.item.id;
		serviceInfo.serviceID = parameter.serviceID;
		serviceInfo.serviceNode = parameter.serviceNode;
		serviceInfo.serviceType = parameter.serviceType;
		serviceInfo.createTime = System.currentTimeMillis();

		return serviceInfo;
	}

	/**
	 * A synchronous query with no listener, and it is never stored in publishThreads. Returns null
	 * when the node is unknown. A reply carrying a status is returned as is. A reply with no
	 * status and isSucceed false gives exist false and progress -2. A missing reply, or a
	 * successful one without a status, gives progress -1.
	 */
	@Override
	public PublisherStatus getDataServicesStatus(DataServiceParameter parameter) {
		MonitorNodeInfo serviceNodeInfo = monitorNodesInfoUtils.getMonitorNodeInfoById(parameter.serviceNode);
		if(null == serviceNodeInfo) {
			logger.info("没有可用的服务节点");
			return null;
		}
		DataPublishRestThread thread = new DataPublishRestThread(parameter, null);
		thread.publishType = PublishType.QUERYSTATUS;
		thread.iserverRestUrl = PublisherConstant.getPublisherServerUrl(serviceNodeInfo, PublishType.QUERYSTATUS);
		PublisherResult result = thread.selectServiceStatus();

		PublisherStatus status = new PublisherStatus();
		if (null != result && null != result.result) {
			status = result.result;
			// Both branches return the same object, so a progress of 1.0 gets no special handling.
			if(status.progress == 1.0){
				return status;
			}else {
				return status;
			}
		} else if (null != result && null == result.result && !result.isSucceed) {//返回 false 后该服务状态暂时修改为发布失败状态
			status.exist = false;
			status.progress = -2;
		} else {
			status.exist = false;
			status.progress = -1;
		}

		return status;
	}
	
	/**
	 * iportal服务注册，包装行为
	 */
	public boolean registerUserService(DataItem item,DataServiceInfo dataServiceInfo) {
		// Builds the portal entry from the record: the link page and the online-source linkage
		// both come from the record's address, and the title is the service ID. It returns false
		// when the analyzer rejects the address or when a ServiceRegisterException or
		// MalformedURLException occurs. The HttpException for a duplicate is not caught here and
		// reaches the caller.
		ServiceInfo serviceinfo = new ServiceInfo();	
		Metadata metadata = new Metadata();
		metadata.setDistInfo(new DistInfo());
		metadata.getDistInfo().setOnLineSrc(new OnLineSrc());
		String serviceID = dataServiceInfo.serviceID;
		metadata.getDistInfo().getOnLineSrc().setLinkage(dataServiceInfo.address);
		// The metadata file id is the decimal form of String.hashCode of the service ID, so it can
		// be negative and two IDs can collide.
		metadata.setMdFileID(Integer.toString(serviceID.hashCode()));
		serviceinfo.setMetadata(metadata);
		serviceinfo.setType(SourceType.SUPERMAP_REST);
		serviceinfo.setLinkPage(dataServiceInfo.address);
		serviceinfo.setResTitle(dataServiceInfo.serviceID);
		serviceinfo.setDescription("用户数据发布服务自动注册");
		
		ServiceInfoAnalyzer serviceInfoAnalyzer = ServiceInfoAnalyzerGenerator.getInstance().generate(serviceinfo);

		try {
			if (serviceInfoAnalyzer.isLegal(serviceinfo.linkPage)) {
				// For portal REST links, the analyzer's REST source type replaces the default
				// SUPERMAP_REST.
				if (serviceInfoAnalyzer instanceof IPortalRestServiceInfoAnalyzer) {
					IPortalRestServiceInfoAnalyzer iPortalRestServiceInfoAnalyzer = (IPortalRestServiceInfoAnalyzer) serviceInfoAnalyzer;
					serviceinfo.setType(iPortalRestServiceInfoAnalyzer.getRestSourceType());
				}
				serviceinfo.setUserName(item.userName);
				// Duplicates are checked per link page and user, so the same address can be
				// registered once for each user.
				if (serviceInfoComponent.isRegistered(serviceinfo.linkPage, serviceinfo.userName)) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
							resourceManager.getMessage(IPortalResource.IPORTALSERVICERESOURCE_REGISTER_SERVICE_ALREADYREGISTER));
				}
				serviceinfo.setCheckStatus(CheckStatus.SUCCESSFUL);
				serviceinfo.setEnable(true);
				serviceinfo.authorizeSetting = new IportalPermissionUtils().addDefaultPermission(
						serviceinfo.authorizeSetting, item.userName);
				serviceinfo.setCreateTime(System.currentTimeMillis());
				serviceinfo.setUpdateTime(System.currentTimeMillis());
				new PlaceholderUtils().replaceServiceInfoPlaceholder(serviceinfo,
						LocalServicesRegister.getInstance().getLocalDirectoryServicesURL(),
						"${iportalDirectoryServicesRootUrl}");
				// A proxied URL is assigned only when a proxy setting exists and is enabled, and
				// the link page does not start with the placeholder token passed just above.
				if (IportalSettingManager.getInstance().getIportalSetting().serviceProxy != null
						&& IportalSettingManager.getInstance().getIportalSetting().serviceProxy.enable
						&& !serviceinfo.linkPage.startsWith("${iportalDirectoryServicesRootUrl}")) {
					serviceinfo.proxiedUrl = ServiceProxiedUrlUtils.getInstance().getAvailableProxiedUrl(
							serviceinfo.linkPage);
				}
				return serviceInfoComponent.addServiceInfo(serviceinfo);
			}else {
				return false;
			}
		} catch (ServiceRegisterException | MalformedURLException e) {
			return false;
		}
	
	}

	/**
	 * Lists the services owned by userName and deletes the first one whose link page equals the
	 * record's address, ignoring case. Returns false when nothing matches. The User object carries
	 * only the name.
	 */
	public boolean unRegisterUserService(DataServiceInfo serviceinfo, String userName) {
		
		ServiceSearchParameter parameter=new ServiceSearchParameter();
		User user = new User();
		user.name = userName;
		parameter.currentUser = user;
		for (ServiceInfo serviceInfo : serviceInfoComponent.getServiceInfosByUser(parameter).content) {
			if (serviceinfo.address.equalsIgnoreCase(serviceInfo.linkPage)) {
				return serviceInfoComponent.deleteServiceInfo(serviceInfo.id, user);
			}
		}
		return false;
	}



	/**
	 * One wrapper is created per job. The thread field ties its callbacks to that job's entry in
	 * publishThreads.
	 */
	class IcloudDataPublisherListenerWrapper implements DataPublisherListener {
		
		private DataPublisherListener listener;

		private DataPublishRestThread thread;

		public IcloudDataPublisherListenerWrapper() {
		}

		@Override
		public void onDataPublishCompleted(DataServiceParameter parameter, PublisherResult result) {
			String serviceID = parameter.serviceID;
			if (!publishThreads.remove(serviceID, thread)) {
				return;
			}
			dataItemComponent.updateServiceStatusByServiceID(serviceID, DataItem.ServiceStatus.PUBLISHED);
			
			DataServiceInfo dataServiceInfo = dataItemComponent.getDataServiceInfoByServiceId(serviceID);
			registerUserService(parameter.item,dataServiceInfo);

		}

		@Override
		public void onDataPublishFailed(DataServiceParameter parameter, PublisherResult result) {
			String serviceID = parameter.serviceID;
			if (!publishThreads.remove(serviceID, thread)) {
				return;
			}
			dataItemComponent.updateServiceStatusByServiceID(serviceID, DataItem.ServiceStatus.PUBLISH_FAILED);

		}

		@Override
		public void onUnpublishCompleted(DataServiceParameter parameter, PublisherResult result) {
			String serviceID = parameter.serviceID;
			if(publishThreads.containsKey(serviceID)) {
				publishThreads.remove(serviceID);
			} else {
				return;
			}

			DataServiceInfo dataServiceInfo = dataItemComponent.getDataServiceInfoByServiceId(serviceID);
			unRegisterUserService(dataServiceInfo, parameter.item.userName);
			dataItemComponent.deleteServiceByServiceID(serviceID);
		}
		

		@Override
		public void onUnpublishFail(DataServiceParameter parameter) {
			String serviceID = parameter.serviceID;
			if(publishThreads.containsKey(serviceID)) {
				publishThreads.remove(serviceID);
			} else {
				return;
			}
			logger.warn("取消服务失败");
		}

		@Override
		public void deleteDataServiceFail(DataServiceParameter parameter) {
			logger.warn("数据服务删除失败");
		}
		@Override
		public void deleteServiceCompleted(DataServiceParameter parameter) {
			String serviceID = parameter.serviceID;
			if(publishThreads.containsKey(serviceID)) {
				publishThreads.remove(serviceID);
			} else {
				return;
			}
			DataServiceInfo dataServiceInfo = dataItemComponent.getDataServiceInfoByServiceId(serviceID);
			unRegisterUserService(dataServiceInfo, parameter.item.userName);
			dataItemComponent.deleteServiceByServiceID(serviceID);
		}
		
		@Override
		public void updateServiceCompleted(DataServiceParameter parameter, PublisherResult result) {
			String serviceID = parameter.serviceID;
			if (publishThreads.containsKey(serviceID)) {
				publishThreads.remove(serviceID);
			} else {
				return;
			}
			
			dataItemComponent.updateServiceStatusByServiceID(serviceID, DataItem.ServiceStatus.PUBLISHED);

		}

		@Override
		public void updateServicefail(DataServiceParameter parameter) {
			String serviceID = parameter.serviceID;
			if (publishThreads.containsKey(serviceID)) {
				publishThreads.remove(serviceID);
			} else {
				return;
			}
			dataItemComponent.updateServiceStatusByServiceID(serviceID, DataItem.ServiceStatus.PUBLISH_FAILED);

		}

	}

	/**
	 * Selects both the remote endpoint file and the job's behaviour.
	 */
	enum PublishType {
		PUBLISH, UNPUBLISH, DELETE, UPDATE, MODIFY_COORDTYPE, QUERYSTATUS
	}

	/**
	 * 定义的一些常量，方便外层调用.
	 */
	static class PublisherConstant {

		private static final String PUBLISH_FILE = "insert.json";
		private static final String DELETE_FILE = "delete.json";
		private static final String UNPUBLISH_FILE = "delete.json";
		private static final String UPDATE_FILE = "update.json";
		private static final String QUERY_FILE = "select.json";
		private static final String MODIFY_COORDTYPE_FILE = "modifycoordtype.json";
		private static final String PUBLISHER_PATH = "/publisher/";

		public static final String ISERVERRESTURL = "iserverRestUrl";
		public static final String SERVICENODE = "serviceNode";

		/**
		 * Joins the node address, the publisher path and a file chosen by type. For example,
		 * address A with QUERYSTATUS gives A/publisher/select.json. UNPUBLISH and DELETE share
		 * delete.json, and any unlisted type falls back to insert.json.
		 */
		public static String getPublisherServerUrl(MonitorNodeInfo serverInfo, PublishType type) {
			String serverUrl = "";
			String fileName = "insert.json";
			switch (type) {
			case PUBLISH:
				fileName = PUBLISH_FILE;
				break;
			case UNPUBLISH:
				fileName = UNPUBLISH_FILE;
				break;
			case DELETE:
				fileName = DELETE_FILE;
				break;
			case UPDATE:
				fileName = UPDATE_FILE;
				break;
			case QUERYSTATUS:
				fileName = QUERY_FILE;
				break;
			case MODIFY_COORDTYPE:
				fileName = MODIFY_COORDTYPE_FILE;
				break;
			default:
				fileName = PUBLISH_FILE;
				break;

			}
			serverUrl = serverInfo.address + PUBLISHER_PATH + fileName;
			return serverUrl;
		}
	}

}
