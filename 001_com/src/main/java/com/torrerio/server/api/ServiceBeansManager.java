package com.torrerio.server.api;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfigurationListener;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title: ServiceBeansManager.java</p>
 * <p>Description:
 * 服务构建助手，负责维护根据配置构建各配置项对应服务所需的各个 Bean 的实例。</p>
 * 本接口的实现类可以构建配置项对应的
 * {@link Provider} : 由 {@link ProviderSetting} 创建而来
 * {@link Component} : 由 {@link ComponentSetting} 创建而来
 * {@link ServiceInterface} : 由 {@link InterfaceSetting} 创建而来
 * {@link ServiceInstance} : 由 {@link InstanceSetting} 创建而来
 *
 */
public interface ServiceBeansManager {
	
	/**
	 * 获取当前正在使用的 Config 信息,一般在初始化时调用
	 * @return
	 */
	public Config getConfig();
	
    /**
     * 停止服务辅助对象的内部 service 线程
     */
    public void stop();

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
     * 根据服务名称，初始化其中已停用（需要已加载）的服务。即，新的加载没有被停用的服务。
     *
     * 即，可以加载被停用的服务也可以加载未建立的服务。
     *
     * @param serviceNames 需要启用的服务的名称。
     * @return 返回实际启用的服务名称列表。
     */
    public List<String> enableServices(String... serviceNames);
    
    /**
     * 获得所有的已加载的工作空间连接
     * @return
     */
    public Map<String, Object> getAllComponents();

    /**
     * 获得所有已加载的数据服务
     * @return
     */
    public Map<String, Object> getAllProviders();
    
    /** 获取所有已加载完成的 Provider 配置 Key - 配置的名称 Value - 配置项所在的 ProviderSettingSet 的名称（name）*/
    public Map<String, List<String>> getProviderSetMap();
    
    /**
     * Unlike listServiceInstances, this is not deprecated and returns all instances.
     */
    public Map<String, Object> getServiceInstances();
    
    /**
     * Disabled instances keep their configuration, so their names are listed here.
     */
    public List<String> getDisabledInstanceNames();
    
    /**
     * The services container is set from outside and is needed for multi-worker builds.
     */
    public void setServicesContainer(ServicesContainer servicesContainer);

    public ServicesContainer getServicesContainer();
    
    /**
     * 构建新增的配置项，成功构建后会修改输入参数（将会反映到上层 Config）
     * @param providerSetting
     * @throws InvalidConfigException 
     */
    public void addProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException;
    
    /**
     * 构建新增的配置项，成功构建后会修改输入参数（将会反映到上层 Config）
     * @param componentSetting
     */
    public void addComponentSetting(ComponentSetting componentSetting);
    
    /**
     * 卸载指定的配置项，成功卸载后会修改输入参数（将会反映到上层 Config）
     * @param providerSettingNames
     */
    public void removeProviderSetting(String... providerSettingNames);
    
    /**
     * This single-argument form removes a whole provider set by name, while the varargs form
     * removes individual provider settings.
     */
    public void removeProviderSetting(String providerSetName);

    /**
     * 重构指定的服务配置项，成功重构后会修改输入参数中指定的配置项（由于是引用传递参数，现有代码中外部不需要显式更新 Config）
     * 本接口语义为：参数中的实例信息将被完整用于创建新的服务实例后替换已有的服务实例（使用请注意这一点）
     * 
     * @param componentSettingName 要更新的组件配置项名称
     * @param componentSetting 新的组件配置项
     */
    public void updateComponentSetting(String componentSettingName, ComponentSetting componentSetting);

    /**
     * 重构指定的服务配置项集，成功重构后会修改输入参数中指定的配置集（由于是引用传递参数，现有代码中外部不需要显式更新 Config）
     * 本接口语义为：参数中的实例信息将被完整用于重新创建相关的服务包括的所有实例，重构成功后替换已有的所有服务实例（使用请注意这一点）
     * 
     * @param componentSettingSetName 要更新的组件配置项名称
     * @param componentSettingSet 新的组件配置项
     */
    public void updateComponentSettingSet(String componentSettingSetName, ComponentSettingSet componentSettingSet);
    
    /**
     * Adding an interface setting builds it and records it in the current Config.
     */
    public void addInterfaceSetting(InterfaceSetting interfaceSetting);
    
    /**
     * 重构指定的服务配置项，成功重构后会修改输入参数中指定的配置项（由于是引用传递参数，现有代码中外部不需要显式更新 Config）
     * 本接口语义为：参数中的实例信息将被完整用于创建新的服务实例后替换已有的服务实例（使用请注意这一点）
     * 
     * @param logicalPath 指定的服务配置项逻辑路径
     * @param providerSetting 指定的服务配置项
     * @throws InvalidConfigException 
     */
    public void updateProviderSetting(String logicalPath, ProviderSetting providerSetting) throws InvalidConfigException;
    
    /**
     * 将指定的服务配置集加入到配置中，并构造该服务配置集中的所有服务实例
     * 
     * @param providerSettingSet 要构造的服务配置集
     */
    public void addProviderSettingSet(ProviderSettingSet providerSettingSet);
    
    /**
     * 将指定的服务配置集加入到配置中，并构造该服务配置集中的所有服务实例
     * 
     * @param componentSettingSet 要构造的服务配置集
     */
    public void addComponentSettingSet(ComponentSettingSet componentSettingSet);
    
    /**
     * 移除指定的服务配置集，同时将释放其中所有服务实例
     * 
     * @param providerSetNames 要移除的服务配置集名称
     */
    public void removeProviderSettingSet(String... providerSetNames);

    
    /**
     * 更新指定的服务配置集
     * 
     * @param logicalPath 指定的服务配置集逻辑路径
     * @param providerSettingSet 新的服务配置集
     */
    public void updateProviderSettingSet(String logicalPath, ProviderSettingSet providerSettingSet);
    
    /**
     * These removals take names, and each call can remove several at once.
     */
    public void removeInterfaceSetting(String... interSettingNames);
    
    public void removeComponentSetting(String... serviceNames);
    
    public void removeComponentSettingSet(String... serviceSettingSetName);
    
    /**
     * The logical path selects which interface setting is replaced.
     */
    public void updateInterfaceSetting(String logicalPath, InterfaceSetting interfaceSetting);
    
    /**
     * 根据传入参数更新全局属性，更新时会根据新旧全局属性做差异比较，找出发生修改的 Provider 及其下游的
     * Provider 并重启这些 Provider 及对应的服务实例
     * @param properties
     */
	public void updateGlobalProperties(Map<String, String> properties);
	
	/**
	 * 获得全局属性 
	 * @return
	 */
	public Map<String, String> getGlobalProperties(); 

	
	/**
	 * 释放加载清空配置信息
	 */
	public void dispose();

	/**
	 * 设置当多工作空间构造Server时，等待一个 ServicesContainer 对象的时长。
	 * 
	 * @param timeout
	 */
	public void setWaitBuildTimeOut(long timeout);	
	
	/**
	 * 设置配置变更监听器, 该方法与addListener(ServiceBeansManagerListener listener)不同,addListener()
	 * 主要是通过BeanInstanceContainer 为 setServices(Object[])创建的对象配置bean
	 * 
	 * @param serverConfigurationListener
	 */
	public void setServerConfigurationListeners(ServerConfigurationListener serverConfigurationListener);
	
	/**
	 * 添加ServiceBeansManagerListener
	 * @param listener
	 */
	void addListener(ServiceBeansManagerListener listener) ;
	
	/**
	 * 移除ServiceBeansManagerListener
	 * @param listener
	 */
	void removeListener(ServiceBeansManagerListener listener);
}
