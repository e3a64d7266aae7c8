/*
 * Ties config, service beans, the services container, the servlet config and worker info to the
 * running services. It also exposes managers for proxy nodes and services, file monitoring,
 * deployment, access records, proxy reporting and metadata. The lifecycle runs through init,
 * start, stop and reset, while services are removed, disabled or enabled by name at run time. Many
 * service methods share their names with ServiceBeansManager methods, and that manager is
 * available through getServiceBeansManager.
 */
package com.torrerio.server.api;

import com.torrerio.server.commontypes.ServicesLoad;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.ProxyNodeReporterManager;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.cluster.api.Deployable;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;

/**
 * iServer 服务器类。
 */
public interface Server extends Deployable {
	
    /** Server 对象的初始化操作 **/
	public void init();
	
	/** 获取反向代理数据 */
	ProxyAliasesSetting getProxyAliasesSetting();
	
	/**
	 * The setters return a Server, so wiring calls can be chained, for example
	 * setConfig(c).setServletConfig(sc).
	 */
	public Server setServiceBeansManager(ServiceBeansManager serviceBeansManager);

	public Server setConfig(Config config);

	public Server setServicesContainer(ServicesContainer servicesContainer);

	public Server setServletConfig(ServletConfig servletConfig);

	public Server setWorkersInfoContainer(WorkersInfoContainer workersInfoContainer);

    /**
     *
     * @return 返回 Keys 为所设置的属性名称，Values 为所设置的属性值。
     */
    public Map<String, String> getGlobalProperties();

    /**
     * The update counterpart of getProxyAliasesSetting.
     */
    public void updateProxyAliasesSetting(ProxyAliasesSetting aliasesSetting);
    
    public ProxyNodeManager getProxyNodeManager();
    
    public ProxyServiceManager getProxyServiceManager();
    
    public DataFileMonitor getWorkspaceFileMonitor();
    /**
     * 用于获取当前 Server 所使用的 Config 信息
     * @return
     */
    public Config getConfig();

    public void start();

    public void stop();

    public void reset();

    /**
     * 列出所有的服务实例。
     * 
     * @return 返回所有的服务实例。Keys 为 request/non-MULTI/servlet 格式的路径，Values 为服务实例
     */
    @Deprecated
    public Map<String, Object> listServiceInstances();

    /**
     * 列出所有的可用的服务实例，其中可用的意思是服务已启用（当前没有被停用）并且服务初始化状态正常（状态为未初始化或初始化失败将被过滤）。
     *
     * @return 返回所有可用的服务实例。Keys 为 request/non-MULTI/servlet 格式的路径，Values 为服务实例
     */
    @Deprecated
    public Map<String, Object> listAvailableServiceInstances();

    /**
     * 列出所有的可用服务名称
     * @return
     */
    public Set<String> listAvailableServiceNames();
    
    /**
     * Takes an instance key and a time window as two long values.
     */
    public void incrementAccessCount(String instanceKey, long fromTime, long toTime);

    public ServicesLoad getServicesLoad();

    /**
     * The service comes as an Object with its instance name, and isEnabled chooses between
     * enabling and disabling it.
     */
    public boolean updateServiceStatus(Object service, String instanceName, boolean isEnabled);

    /**
     * 根据服务名称从应用中拆卸一个服务。
     *
     * 与 <tt>disableServices</tt> 不同的是，只会完全拆卸服务而不会保留被拆卸的服务的配置信息。
     *
     * @param instanceNames 需要拆卸的服务的名称
     */
    public void removeServices(String... instanceNames);

    /**
     * 根据服务名称，停用其中已加载（启用或停用）的服务。
     *
     * 被停用的服务不是拆卸了，而是保留了相关的配置信息，目前被停用的服务对请求均不可达。
     *
     * @param serviceNames 需要停用的服务的名称。
     * @return 返回实际被停用的服务名称列表。
     */
    public List<String> disableServices(String... serviceNames);

    /**
     * Unlike disableServices and the ServiceBeansManager form, this returns nothing, so callers
     * cannot learn which services were actually enabled.
     */
    public void enableServices(String... deployServices);

    public List<InstanceInfo> getAllServiceSetting();

    /**
     * Components and providers come back as String-keyed maps of plain Objects.
     */
    public Map<String, Object> getAllComponents();

    /**
     * The update counterpart of getGlobalProperties.
     */
    public void updateGlobalProperties(Map<String, String> globalProperties);

    public Map<String, Object> getAllProviders();

    /**
     * 获取当前服务节点信息
     *
     * @return
     */
    public WebappHostInfo getWebAppHostInfo();

    /**
     * 获取资源分发器
     *
     * @return
     */

    public DataDeploy getDeploy();

    public InstanceAccessRecordManager getInstanceAccessRecordManager();

    public ProxyNodeReporterManager getProxyNodeReporterManager();
    
    public ServiceMetadataManager getServiceMetadataManager();
    
    /**
     * Of the managers exposed here, only this one has a setter; the proxy, monitor, deploy,
     * access-record and reporter managers can only be read.
     */
    public void setServiceMetadataManager(ServiceMetadataManager metadataManager);

    public ServiceBeansManager getServiceBeansManager();
    
    public WorkersInfoContainer getWorkersInfoContainer();
}
