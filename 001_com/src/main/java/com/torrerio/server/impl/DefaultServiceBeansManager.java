/*
 * Keeps a server's provider, component and interface beans and its service instances in step with
 * the settings held in a MemoryConfig. Each add, update or remove call changes the config and
 * rebuilds only what is affected. Providers are built first, components wait on their providers,
 * and service instances wait on their components, each stage on its own thread pool. While a build
 * runs, the providers and components maps hold the AsyncBuild task as a placeholder, and the
 * finished task replaces it with the real bean. Renames and removals cascade from providers to
 * components to the instances in the ServicesContainer, which must be set before use.
 */
package com.torrerio.server.impl;

import com.google.common.collect.Lists;
import com.torrerio.server.api.GeneralComponentContainer;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServiceBeansManagerListener;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceInterface;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.common.ChineseSpelling;
import com.torrerio.server.common.ConfigClass;
import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.common.ReplaceableSetting;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.AbstractServiceSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigValidatable;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfigurationListener;
import com.torrerio.server.impl.control.MemoryConfig;
import com.torrerio.server.impl.proxy.DefaultProxyProviderListener;
import com.torrerio.server.impl.proxy.ProxyProviderListener;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.NamedThreadFactory;
import com.torrerio.services.util.ResourceManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.Servlet;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 管理服务组件实例
 */
public class DefaultServiceBeansManager implements ServiceBeansManager, Disposable {
    /**
     * Splits and rejoins the comma-joined name lists kept in settings, such as providers,
     * interfaceNames and disabledInterfaceNames; the value "a,b" splits into a and b.
     */
    private static final char separator = ',';

    /**
     * Messages come from the bundle keyed by the ServiceBeanBuilder class name, and the localized
     * logger below reads from that same bundle.
     */
    private static ResourceManager resourceManager = new ResourceManager(ServiceBeanBuilder.class.getName());
    private static LocLogger logger = LogUtil.getLocLogger(DefaultServiceBeansManager.class, resourceManager);
    /**
     * Holds every setting this manager has accepted. Many methods read the old setting from it
     * before writing the new one, so the order of config reads and writes inside a method decides
     * what "old" means.
     */
    private MemoryConfig config = new MemoryConfig(null);

    /**
     * Loaded interface descriptors keyed by interface setting name; buildInstance skips any
     * interface that has no entry here.
     */
    private Map<String, ServiceInterface> serviceInterfaces = new ConcurrentHashMap<String, ServiceInterface>();
    /**
     * Provider name to either the built provider bean or, while the build runs, its
     * AsyncBuildProviderTask; getAllProviders leaves out the task entries.
     */
    private Map<String, Object> providers = new ConcurrentHashMap<String, Object>();
    /**
     * Provider set name to the names of those member providers that already had an entry in
     * providers when indexProviderSet ran.
     */
    private Map<String, List<String>> providerSets = new ConcurrentHashMap<String, List<String>>();
    /**
     * Component name to the built component bean or its running AsyncBuildComponentTask; a failed
     * build removes the entry through clearWhenFailed.
     */
    private Map<String, Object> components = new ConcurrentHashMap<String, Object>();
    /**
     * Component set name to the names of member components that had an entry in components when
     * indexComponentSet ran.
     */
    private Map<String, List<String>> componentSets = new ConcurrentHashMap<String, List<String>>();
    /**
     * Full instance names of the form component/interface; refreshDisabledInstanceNames rebuilds
     * it from config, and the enable, disable and remove calls edit it directly.
     */
    private List<String> disabledInstanceNames = new ArrayList<String>();

    private ServiceBeanBuilder beanBuilder;
    private GeneralComponentContainer componentContainer;
    private ChineseSpelling chineseSpelling = ChineseSpelling.getInstance();
    private ServicesContainer servicesContainer;

    /**
     * One pool per stage, so component and instance tasks, which block on earlier stages, do not
     * take the threads of the pool those earlier stages run on.
     */
    private ExecutorService buildProviderExecutor;
    private ExecutorService buildComponentExecutor;
    private ExecutorService buildInstanceExecutor;

    /**
     * Receives each provider setting as it is added, updated or removed.
     */
    private ProxyProviderListener proxyProviderListener = new DefaultProxyProviderListener();
    /**
     * Longest time in milliseconds that waitBuild blocks; the system property
     * com.torrerio.server.waitBuildBeanTimeout replaces the default of 2000, and
     * setWaitBuildTimeOut replaces both.
     */
    private long waitBuildTimeout = Long.getLong("com.torrerio.server.waitBuildBeanTimeout", 2000l);
    /**
     * 服务配置监听器
     */
    private volatile ServerConfigurationListener configurationListener = SimpleEventHelper
            .createDelegate(ServerConfigurationListener.class);
    /**
     * 服务管理监听器
     */
    private ServiceBeansManagerListener managerListener = SimpleEventHelper
            .createDelegate(ServiceBeansManagerListener.class);

    /**
     * @param beanBuilder
     *            服务 bean 构造器
     * @param componentContainer
     *            服务组件容器
     */
    public DefaultServiceBeansManager(ServiceBeanBuilder beanBuilder, GeneralComponentContainer componentContainer) {
        // The services container is not set here; setServicesContainer must be called before stop,
        // the listing methods or any call that builds or removes instances, since all of them
        // dereference servicesContainer.
        this.beanBuilder = beanBuilder;
        this.componentContainer = componentContainer;
        this.buildProviderExecutor = createExecutor("BuildProvider");
        this.buildComponentExecutor = createExecutor("BuildComponent");
        this.buildInstanceExecutor = createExecutor("BuildInstance");
    }

    /**
     * Two core threads that may time out after one idle second because allowCoreThreadTimeOut is
     * on, so a quiet pool holds no threads; NamedThreadFactory names the threads after namePrefix.
     */
    private ExecutorService createExecutor(String namePrefix) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 20, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(namePrefix));
        // A rejected task runs on the submitting thread instead of failing the submit.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    static Map<String, String> replaceContextPath(Map<String, String> properties) {
        for (Entry<String, String> entry : properties.entrySet()) {
            String value = entry.getValue();
            if (StringUtils.contains(value, "/{contextPath}")) {
                entry.setValue(value.replace(
                        "/{contextPath}",
                        System.getProperty("iserver.contextpath") == null ? "/iserver" : System
                                .getProperty("iserver.contextpath")));
            }
        }
        return properties;
    }

    @Override
    public Config getConfig() {
        return config;
    }

    /**
     * Tears down dependants before what they depend on: instances, then component sets and
     * components, then provider sets and providers, and bindings last. Each step also empties the
     * matching part of config. The executors stay alive; dispose shuts them down.
     */
    @Override
    public void stop() {
        destroyAllInstances();
        clearInterfaceSettings();
        clearComponentSettings();
        disposeComponents();
        clearProviderSettingSets();
        disposeProviders();
        disposeBindings();
    }

    private void clearInterfaceSettings() {
        serviceInterfaces.clear();
        config.clearInterfaces();
    }

    private void clearProviderSettingSets() {
        providerSets.clear();
        config.clearProviderSets();
    }

    private void clearComponentSettings() {
        componentSets.clear();
        config.clearComponentSets();
    }

    /**
     * For each binding in the GeneralBindings singleton, disposes every referred object that is
     * Disposable, then removes the binding.
     */
    private void disposeBindings() {
        GeneralBindings bindings = GeneralBindings.getInstance();
        for (Binding binding : bindings.getBindings()) {
            for (Object object : binding.getReferObjects()) {
                if (object instanceof Disposable) {
                    ((Disposable) object).dispose();
                }
            }
            bindings.remove(binding);
        }
    }

    /**
     * An entry may still be an AsyncBuildProviderTask; disposeObject then cancels the running
     * build and releases any bean it has already produced.
     */
    private void disposeProviders() {
        if (providers == null) {
            return;
        }
        for (Entry<String, Object> entry : providers.entrySet()) {
            Object value = entry.getValue();
            logger.info(resourceManager.getMessage(Resource.ServiceBeansManager_disposeProvider, entry.getKey()));
            disposeObject(value);
        }
        providers.clear();
        config.clearProviders();
    }

    private void disposeComponents() {
        if (components == null) {
            return;
        }
        for (Entry<String, Object> entry : components.entrySet()) {
            Object value = entry.getValue();
            logger.info(resourceManager.getMessage(Resource.ServiceBeansManager_disposeComponent, entry.getKey()));
            disposeObject(value);
        }
        config.clearComponents();
        components.clear();
    }

    private void destroyAllInstances() {
        servicesContainer.destroyAllInstance();
    }

    /**
     * Returns the task for the requested provider. Example: A has inner B and B has inner C, none
     * of them built: collectProviderTasks yields [A, B, C], the loop submits C, B and then A, and
     * A's task is returned.
     */
    private AsyncBuildProviderTask buildProviderTask(ProviderSetting provider) {
        List<AsyncBuildProviderTask> submitTasks = new LinkedList<DefaultServiceBeansManager.AsyncBuildProviderTask>();
        AsyncBuildProviderTask task = this.collectProviderTasks(provider, submitTasks);

        // Walking the list backwards submits the innermost providers first, so a task that blocks
        // on an inner future finds the inner task already queued ahead of it.
        for (int i = submitTasks.size() - 1; i >= 0; i--) {
            task = submitTasks.get(i);
            task.future = this.buildProviderExecutor.submit(task);
            // The task is stored as a placeholder so that later lookups, such as collectProviders
            // or another provider's inner list, find work in progress instead of nothing.
            providers.put(task.providerSetting.name, task);
        }
        return task;
    }

    /**
     * Depth-first: appends the task for this provider, then recurses into each inner provider that
     * has no entry in providers yet. An inner provider that already has an entry (a bean or a
     * running task) is used as is. Names with no setting in config are skipped without error.
     */
    private AsyncBuildProviderTask collectProviderTasks(ProviderSetting provider, List<AsyncBuildProviderTask> submitTasks) {
        AsyncBuildProviderTask task = new AsyncBuildProviderTask();
        task.providerSetting = provider;
        submitTasks.add(task);

        List<Object> innerProviders = Collections.emptyList();
        if (!ArrayUtils.isEmpty(provider.innerProviders)) {
            innerProviders = new LinkedList<Object>();
            List<ProviderSetting> innerPs = this.config.listProviderSettings(new ProviderFilterByName(
                    provider.innerProviders));
            for (String name : provider.innerProviders) {
                ProviderSetting innerProvider = findProviderSetting(innerPs, name);
                if (innerProvider == null) {
                    continue;
                }
                Object asyncProvider = this.providers.get(innerProvider.name);
                if (asyncProvider == null) {
                    innerProviders.add(this.collectProviderTasks(innerProvider, submitTasks));
                } else {
                    innerProviders.add(asyncProvider);
                }
            }
        }
        task.inners = innerProviders;
        return task;
    }

    /**
     * Linear scan returning the first setting with that exact name, or null when none matches.
     */
    private ProviderSetting findProviderSetting(List<ProviderSetting> providers, String name) {
        for (ProviderSetting provider : providers) {
            if (provider.name.equals(name)) {
                return provider;
            }
        }
        return null;
    }

    /**
     * Collects common components for every component in the set; a null set or a null settings
     * list yields an empty, mutable list.
     */
    protected List<Object> findCommonsComponent(ComponentSettingSet comSet, InterfaceSetting interfaceSetting) {
        List<Object> commonsComponents = new ArrayList<Object>();
        if (comSet == null || comSet.settings == null) {
            return commonsComponents;
        }
        for (ComponentSetting component : comSet.settings) {
            commonsComponents.addAll(this.getCommonsComponents(component, interfaceSetting));
        }
        return commonsComponents;
    }

    /**
     * A component with no provider names yields an empty list; otherwise its provider settings are
     * resolved from config and the component container picks the common components for this
     * interface.
     */
    private List<?> getCommonsComponents(ComponentSetting component, InterfaceSetting interfaceSetting) {
        if (StringUtils.isEmpty(component.providers)) {
            return Lists.newArrayList();
        }
        List<ProviderSetting> providerSettings = ServerImplTool.getProviderSettings(component.providers, this
                .getConfig());
        return componentContainer.getCommonsComponent(component, providerSettings, interfaceSetting);
    }

    /**
     * Returns nothing until the component has an entry in components, whether built or building.
     * The result is a new mutable list, so callers may change it freely.
     */
    private List<Object> commonComponentsOfComponent(ComponentSetting componentSetting,
            InterfaceSetting interfaceSetting) {
        if (components.get(componentSetting.name) == null) {
            return Collections.emptyList();
        }
        List<?> commonsComponents = this.getCommonsComponents(componentSetting, interfaceSetting);
        List<Object> com = Lists.newArrayList();
        if (commonsComponents != null) {
            com.addAll(commonsComponents);
        }
        return com;
    }

    /**
     * Returns nothing when the set's index lists no built components; this expects
     * indexComponentSet to have run for the set first.
     */
    private List<Object> commonComponentsOfSet(ComponentSettingSet componentSet, InterfaceSetting interfaceSetting) {
        List<String> componentNames = this.componentSets.get(componentSet.name);
        if (componentNames.isEmpty()) {
            return Collections.emptyList();
        }
        List<Object> c = this.findCommonsComponent(componentSet, interfaceSetting);
        List<Object> com = new ArrayList<Object>();
        com.addAll(c);
        return com;
    }

    /**
     * Maps each instance name to its servlet, disabled and invalid instances included, in a new
     * map on every call.
     */
    @Override
    public Map<String, Object> listServiceInstances() {
        Collection<ServiceInstance> instances = servicesContainer.getAllInstances();
        Map<String, Object> names = new HashMap<String, Object>();
        for (ServiceInstance servlet : instances) {
            names.put(servlet.getName(), servlet.getServlet());
        }
        return names;
    }

    /**
     * Keeps only instances that report both isValied and isEnabled.
     */
    @Override
    public Map<String, Object> listAvailableServiceInstances() {
        Map<String, Object> names = new HashMap<String, Object>();
        for (ServiceInstance servlet : servicesContainer.getAllInstances()) {
            if (servlet.isValied() && servlet.isEnabled()) {
                names.put(servlet.getName(), servlet.getServlet());
            }
        }
        return names;
    }

    @Override
    public Set<String> listAvailableServiceNames() {
        return Collections.unmodifiableSet(listAvailableServiceInstances().keySet());
    }

    /**
     * 删除服务实例
     */
    @Override
    public void removeServices(String... instanceNames) {
        // Every requested name counts as removed even when the container had no such instance, so
        // the disabled list and the component settings are still cleaned for it.
        List<String> removedNames = new LinkedList<String>();
        for (String instanceName : instanceNames) {
            ServiceInstance removed = servicesContainer.removeService(instanceName);
            if (removed != null) {
                removed.dispose();
            }
            removedNames.add(instanceName);
        }
        disabledInstanceNameList().removeAll(removedNames);
        // The factory's updater rewrites the interface lists of the owning component settings and
        // sets, which rebuilds the affected instances.
        updateComponents(removedNames.toArray(new String[removedNames.size()]),
                new RemoveInterfaceComponentUpdaterFactory());
    }

    /**
     * 禁用服务实例
     *
     * @param instanceNames
     *            服务实例列表
     */
    @Override
    public List<String> disableServices(String... instanceNames) {
        // Settings are updated first; applyComponentUpdate inside that refreshes the disabled list
        // from config, and the names are then added to it before the container is told about the
        // change.
        updateComponents(instanceNames, new DisableInterfaceComponentUpdaterFactor());
        disabledInstanceNameList().addAll(Arrays.asList(instanceNames));
        return servicesContainer.checkEnabledUpdateAndNotify(false, instanceNames);
    }

    /**
     * 启用服务实例
     *
     * @param instanceNames
     *            服务实例列表
     */
    @Override
    public List<String> enableServices(String... instanceNames) {
        updateComponents(instanceNames, new EnableInterfaceComponentUpdaterFactor());
        disabledInstanceNameList().removeAll(Arrays.asList(instanceNames));
        return servicesContainer.checkEnabledUpdateAndNotify(true, instanceNames);
    }

    /**
     * Groups the instance names by their component part, as ServerImplTool reports it, and updates
     * each component once with an updater built from all of its interface names. The visitor
     * returns false each time, so the loop continues past every group.
     */
    private void updateComponents(String[] instanceNames, final EditInterfaceComponentUpdaterFactory factor) {
        Map<String, Collection<String>> groupFullInterfaceNamesByComponentNames = ServerImplTool
                .groupInterfaceNameByComponentName(instanceNames);
        IterableUtil.iterate(groupFullInterfaceNamesByComponentNames.entrySet(),
                new IterableUtil.Visitor<Entry<String, Collection<String>>>() {
                    @Override
                    public boolean visit(Entry<String, Collection<String>> entry) {
                        String componentName = entry.getKey();
                        Collection<String> interfaces = entry.getValue();
                        updateComponent(componentName, factor.newUpdater(interfaces));
                        return false;
                    }
                });
    }

    /**
     * A name can match both a component setting and a component set; each match gets its own
     * updated copy and is applied separately.
     */
    private void updateComponent(String componentName, ComponentUpdater componentUpdater) {
        ComponentSetting componentSetting = config.getComponentSetting(componentName);
        if (componentSetting != null) {
            componentSetting = componentUpdater.update(componentSetting);
            applyComponentUpdate(componentName, componentSetting, false);
        }
        ComponentSettingSet componentSettingSet = config.getComponentSettingSet(componentName);
        if (componentSettingSet != null) {
            componentSettingSet = componentUpdater.update(componentSettingSet);
            updateComponentSettingSet(componentName, componentSettingSet);
        }
    }

    private List<String> disabledInstanceNameList() {
        return this.disabledInstanceNames;
    }

    /**
     * Only finished beans are returned; components whose entry is still an AsyncBuildComponentTask
     * are left out.
     */
    @Override
    public Map<String, Object> getAllComponents() {
        return new BuildingBeanFilter(this.components, AsyncBuildComponentTask.class).filter();
    }

    @Override
    public Map<String, Object> getAllProviders() {
        return new BuildingBeanFilter(this.providers, AsyncBuildProviderTask.class).filter();
    }

    /**
     * Returns the live index map itself, so changes by the caller reach this manager.
     */
    @Override
    public Map<String, List<String>> getProviderSetMap() {
        return this.providerSets;
    }

    @Override
    public Map<String, Object> getServiceInstances() {
        return servicesContainer.getServlets();
    }

    @Override
    public List<String> getDisabledInstanceNames() {
        return this.disabledInstanceNames;
    }

    @Override
    public void setServicesContainer(ServicesContainer container) {
        this.servicesContainer = container;
    }

    @Override
    public ServicesContainer getServicesContainer() {
        return this.servicesContainer;
    }

    @Override
    public void addProviderSetting(ProviderSetting provider) throws InvalidConfigException {
        // Null settings and blank names are rejected before anything is stored.
        if (provider == null || StringUtils.isBlank(provider.name)) {
            throw new InvalidConfigException("setting");
        }
        logger.debug("add provider:" + provider.toString());
        config.addProviderSetting(provider);
        validateProviderSetting(provider);
        // Builds inner providers that are not yet built along with this one, then waits at most
        // waitBuildTimeout; the listener is notified even if the build is still running.
        AsyncBuildProviderTask task = buildProviderTask(provider);
        task.waitBuild();
        proxyProviderListener.addProviderSetting(provider);
    }

    /**
     * Only configs that implement ConfigValidatable are checked; a null config or any other type
     * passes.
     */
    private static void validateProviderSetting(ProviderSetting provider) throws InvalidConfigException {
        if (provider.config == null || !(provider.config instanceof ConfigValidatable)) {
            return;
        }
        ConfigValidatable validatable = (ConfigValidatable) provider.config;
        validatable.validate();
    }

    @Override
    public void addComponentSetting(ComponentSetting component) {
        logger.debug("add component:" + component.toString());
        // Runs before the setting is stored, so config.getComponentSetting inside the apply
        // returns whatever was stored under that name before, usually nothing. The rebuild flag is
        // true, so the bean is built either way.
        applyComponentSetting(component.name, component, true);
        this.config.addComponentSetting(component);
        refreshDisabledInstanceNames();
    }

    /**
     * Recomputes the list from config alone, which discards names added directly by
     * disableServices. Example: component map with disabledInterfaceNames "rest,wms" adds map/rest
     * and map/wms.
     */
    private void refreshDisabledInstanceNames() {
        this.disabledInstanceNames.clear();

        GetDisabledInstanceNamesVisitor<ComponentSetting> comVisitor = new GetDisabledInstanceNamesVisitor<ComponentSetting>() {
            @Override
            protected String getComName(ComponentSetting item) {
                return item.name;
            }

            @Override
            protected String getNames(ComponentSetting item) {
                return item.disabledInterfaceNames;
            }
        };
        IterableUtil.iterate(this.config.listComponentSettings(), comVisitor);
        this.disabledInstanceNames.addAll(comVisitor.disabledInstanceNames);

        GetDisabledInstanceNamesVisitor<ComponentSettingSet> comSetVisitor = new GetDisabledInstanceNamesVisitor<ComponentSettingSet>() {
            @Override
            protected String getComName(ComponentSettingSet item) {
                return item.name;
            }

            @Override
            protected String getNames(ComponentSettingSet item) {
                return item.disabledInterfaceNames;
            }
        };
        IterableUtil.iterate(this.config.listComponentSettingSets(), comSetVisitor);
        this.disabledInstanceNames.addAll(comSetVisitor.disabledInstanceNames);

    }

    private void buildComponentTask(ComponentSetting component) {
        // Disposes the old entry, whether a finished bean or a running task (whose dispose cancels
        // it), before a new build starts under the same name.
        disposeObject(components.remove(component.name));
        List<Object> innerProviders = collectProviders(component.providers);
        AsyncBuildComponentTask task = new AsyncBuildComponentTask();
        task.componentSetting = component;
        task.inners = innerProviders;
        task.future = this.buildComponentExecutor.submit(task);
        // The task is stored as the placeholder right after submit, so instances built next can
        // block on its future instead of finding no component.
        components.put(component.name, task);
        task.waitBuild();
    }

    /**
     * For each known interface, creates an instance named prefix/interface, registers it with the
     * container, and starts its asynchronous initialisation. Interfaces with no setting or no
     * loaded descriptor are skipped, and no instance is created for them.
     */
    protected void buildInstance(BuildInstanceContext context, String... interfaceNames) {
        logger.debug("build instance component {}, interfaceNames {}", context.settingString(),
                StringUtils.join(interfaceNames, separator));
        String preffixName = context.firstPartOfInstanceName();
        Set<String> disabledNames = context.disabledInterfaceNames();
        for (String interfaceName : interfaceNames) {
            InterfaceSetting interfaceSetting = config.getInterfaceSetting(interfaceName);
            if (interfaceSetting == null) {
                logger.debug("build instance component {}, interface {} does not exist", context.settingString(),
                        interfaceName);
                continue;
            }
            logger.debug("build instance component {}, interfaceSetting {} exists.", context.firstPartOfInstanceName(),
                    interfaceName);
            String name = preffixName + '/' + interfaceName;
            List<Object> components = context.components();
            List<Object> commonComponents = context.commonComponents(interfaceSetting);
            ServiceInterface serviceInterface = serviceInterfaces.get(interfaceName);
            if (serviceInterface == null) {
                logger.debug("build instance component {}, no interface instance", context.settingString());
                continue;
            }
            logger.debug("build instance component {}, interface {} exists.", context.firstPartOfInstanceName(),
                    interfaceName);
            // Instance names pass through chineseSpelling.getSpelling; removeInstances,
            // addInterfaceSetting and the removal helpers apply the same conversion so their
            // lookups find these names.
            String newServletName = chineseSpelling.getSpelling(name);
            if (!newServletName.equals(name)) {
                logger.info(resourceManager.getMessage(Resource.InstanceNameIncludeChinese.name(), name, newServletName));
                name = newServletName;
            }
            DefaultServiceInstance instance = null;
            // An interface listed in the setting's disabledInterfaceNames produces an instance
            // that is still registered but starts disabled.
            boolean enabled = !disabledNames.contains(interfaceName);
            DefaultServiceInstance defaultServiceInstance = context.createInstance(name, interfaceName);
            defaultServiceInstance.setEnabled(enabled);
            instance = defaultServiceInstance;
            // The instance is registered before any component check, so it is listed even when it
            // then fails or its initialisation is still pending.
            servicesContainer.addService(instance, false);

            // With no component entry the instance is marked failed and registered again through
            // the one-argument addService instead of being initialised.
            if (components.isEmpty()) {
                logger.debug("build instance component {}, no component instance", context.settingString());
                instance.setStatusTOFailed();
                servicesContainer.addService(instance);
                continue;
            }
            AsyncInitInstanceTask task = new AsyncInitInstanceTask(defaultServiceInstance, components,
                    commonComponents, serviceInterface);
            logger.debug("build instance component {}, interface {}. submit task to executor.",
                    context.firstPartOfInstanceName(), interfaceName);
            // Each instance is submitted and then waited on, at most waitBuildTimeout each, before
            // the next interface is handled.
            task.future = buildInstanceExecutor.submit(task);
            task.waitBuild();
        }
    }

    /**
     * Gathers beans or running tasks in two passes: first names that are providers, then names
     * that are provider sets, expanded to their members. Example: "a,set1" with set1 holding b and
     * c gives [a, b, c], with any name missing from providers left out.
     */
    private List<Object> collectProviders(String providerNames) {
        List<Object> providers = new LinkedList<Object>();
        String[] pnames = providerNames == null ? new String[0] : StringUtils.split(providerNames, separator);
        for (String pname : pnames) {
            Object p = this.providers.get(pname);
            if (p != null) {
                providers.add(p);
            }
        }
        for (String pname : pnames) {
            ProviderSettingSet providerSettingSet = this.config.getProviderSettingSet(pname);
            if (providerSettingSet == null || providerSettingSet.settings == null) {
                continue;
            }
            for (ProviderSetting providerSetting : providerSettingSet.settings) {
                Object p = this.providers.get(providerSetting.name);
                if (p != null) {
                    providers.add(p);
                }
            }
        }
        return providers;
    }

    @Override
    public void removeProviderSetting(String... names) {
        // A null or empty array does nothing; otherwise each name goes through the single-name
        // removal.
        if (ArrayUtils.isEmpty(names)) {
            return;
        }
        for (String providerName : names) {
            this.removeProviderSetting(providerName);
        }
    }

    @Override
    public void removeProviderSetting(final String name) {
        final ProviderSetting provider = this.config.getProviderSetting(name);
        // Unknown names are ignored, and nothing else changes.
        if (provider == null) {
            return;
        }
        this.proxyProviderListener.removeProviderSetting(provider);
        // The provider is disposed before the components using it are rebuilt, so those rebuilds
        // never pick up the removed bean.
        disposeObject(this.providers.remove(name));
        this.disposeUnusedProviders(this.providers.values());
        // Runs before the config removal; the rebuilt components are stored back into config with
        // the name already dropped from their providers list.
        this.removeProviderFromComponents(name);
        this.config.removeProviderSetting(name);

        // Each provider set containing the removed provider gets a copy without it, applied
        // through updateProviderSettingSet, which also rebuilds components that use the set.
        Collection<ProviderSettingSet> psets = this.config.listProviderSettingSets();
        for (ProviderSettingSet providerSettingSet : psets) {
            if (providerSettingSet.settings == null) {
                continue;
            }
            final List<ProviderSetting> existProviders = new LinkedList<ProviderSetting>(providerSettingSet.settings);
            IterableUtil.iterate(existProviders, new IterableUtil.ModifVisitor<ProviderSetting>() {
                @Override
                public boolean visit(Iterator<ProviderSetting> iterator, ProviderSetting item) {
                    if (item.name.equals(name)) {
                        iterator.remove();
                    }
                    return false;
                }
            });
            // Equal sizes mean the set never held the name, so it is left untouched.
            if (existProviders.size() == providerSettingSet.settings.size()) {
                continue;
            }
            ProviderSettingSet temp = new ProviderSettingSet(providerSettingSet);
            temp.settings = existProviders;
            this.updateProviderSettingSet(temp.name, temp);
        }
    }

    /**
     * The component container decides which general providers are no longer used, given the beans
     * still held in providers.
     */
    private void disposeUnusedProviders(Collection<Object> beans) {
        componentContainer.disposeUnusedGeneralProviders(beans);
    }

    /**
     * Drops the name from every component listing it and rebuilds each one. Example: providers
     * "a,b" without b becomes "a".
     */
    private void removeProviderFromComponents(String name) {
        List<ComponentSetting> components = this.config.listComponentSettings(new ComponentFilterByProviderName(name));
        for (ComponentSetting component : components) {
            component.providers = StringUtils.join(
                    this.removeName(StringUtils.split(component.providers, separator), name), separator);
            this.applyComponentUpdate(component.name, component, true);
        }
    }

    /**
     * Only the first occurrence goes. Example: ["a","b","a"] without "a" becomes ["b","a"]. An
     * empty array is returned as is.
     */
    private String[] removeName(String[] names, String removeName) {
        if (names.length == 0) {
            return names;
        }
        List<String> list = new LinkedList<String>(Arrays.asList(names));
        list.remove(removeName);
        return list.toArray(new String[list.size()]);
    }

    @Override
    public void updateComponentSetting(String name, ComponentSetting componentSetting) {
        // Names without a stored component setting are ignored.
        if (config.getComponentSetting(name) == null) {
            return;
        }
        applyComponentUpdate(name, componentSetting, false);
    }

    /**
     * Rebuilds the component bean when forced or when the setting differs from the stored one in
     * more than its interface lists, then replaces its instances. It does not write config;
     * applyComponentUpdate does that after this returns, so the stored setting is still the old
     * one here.
     */
    private void applyComponentSetting(final String componentName, ComponentSetting componentSetting,
            boolean rebuildIfComponentSettingNotChanged) {
        ComponentSetting oldComponetSetting = config.getComponentSetting(componentName);
        if (logger.isDebugEnabled()) {
            // The Exception is passed only so the debug log records the caller's stack.
            logger.debug(
                    MessageFormat.format("update componet {0};{1};{2};{3}", componentName,
                            oldComponetSetting == null ? "" : oldComponetSetting.toString(),
                            componentSetting.toString(), rebuildIfComponentSettingNotChanged), new Exception());
        }
        // Compares against the stored setting, so a change limited to interfaceNames or
        // disabledInterfaceNames keeps the existing bean unless the flag forces a rebuild.
        boolean notModify = isComponentSettingUnchanged(componentSetting);
        if (rebuildIfComponentSettingNotChanged || !notModify) {
            buildComponentTask(componentSetting);
        }
        String[] oldInterfaceNames = oldComponetSetting == null || oldComponetSetting.interfaceNames == null ? new String[0]
                : StringUtils.split(oldComponetSetting.interfaceNames, separator);
        // Instances for every old interface are removed even if the interface is still listed; the
        // ones still listed are created again next.
        removeInstances(componentName, Arrays.asList(oldInterfaceNames));
        String[] newInterfaceNames = componentSetting.interfaceNames == null ? new String[0] : StringUtils.split(
                componentSetting.interfaceNames, separator);
        if (newInterfaceNames.length == 0) {
            return;
        }
        buildInstance(new BuildInstanceByComponentContext(componentSetting), newInterfaceNames);
    }

    @Override
    public void updateComponentSettingSet(String componentName, ComponentSettingSet componentSet) {
        // Sets that were never added are ignored.
        ComponentSettingSet oldComponentSet = config.getComponentSettingSet(componentName);
        if (oldComponentSet == null) {
            return;
        }
        config.updateComponentSettingSet(componentName, componentSet);
        // The index is rebuilt from the new set's members, counting only components that already
        // have an entry in components.
        this.componentSets.remove(componentName);
        this.indexComponentSet(componentSet);

        String[] oldInterfaceNames = oldComponentSet.interfaceNames == null ? new String[0] : StringUtils.split(
                oldComponentSet.interfaceNames, separator);
        removeInstances(componentName, Arrays.asList(oldInterfaceNames));

        String[] newInterfaceNames = componentSet.interfaceNames == null ? new String[0] : StringUtils.split(
                componentSet.interfaceNames, separator);
        if (newInterfaceNames.length != 0) {
            buildInstance(new BuildInstanceByComponentSetContext(componentSet), newInterfaceNames);
        }
        refreshDisabledInstanceNames();
    }

    /**
     * Applies the change, then stores the setting, then refreshes the disabled list; the order
     * matters because applyComponentSetting must still see the old stored setting.
     */
    private void applyComponentUpdate(String componentName, ComponentSetting componentSetting,
            boolean rebuildIfComponentSettingNotChanged) {
        applyComponentSetting(componentName, componentSetting, rebuildIfComponentSettingNotChanged);
        this.config.updateComponentSetting(componentName, componentSetting);
        refreshDisabledInstanceNames();
    }

    /**
     * Removes and disposes the instance named component/interface for each listed interface; a
     * missing instance is skipped.
     */
    private void removeInstances(String componentName, List<String> interfaceNames) {
        for (String interfaceName : interfaceNames) {
            String fullServiceName = componentName + '/' + interfaceName;
            String key = chineseSpelling.getSpelling(fullServiceName);
            ServiceInstance instance = servicesContainer.removeService(key);
            if (instance != null) {
                instance.dispose();
            }
        }
    }

    /**
     * Equality that ignores both interface lists. It blanks those fields on both objects for the
     * equals call and restores them in finally, so the objects end up unchanged even if equals
     * throws. With no stored setting the answer is false, so the caller treats it as changed.
     */
    private boolean isComponentSettingUnchanged(ComponentSetting componentSetting) {
        ComponentSetting oldComponetSetting = config.getComponentSetting(componentSetting.name);
        if (oldComponetSetting == null) {
            return false;
        }
        String interfaceNames = componentSetting.interfaceNames;
        String oldInterfaceNames = oldComponetSetting.interfaceNames;
        String disabledInterfaceNames = componentSetting.disabledInterfaceNames;
        String oldDisabledInterfaceNames = oldComponetSetting.disabledInterfaceNames;

        try {
            componentSetting.interfaceNames = null;
            componentSetting.disabledInterfaceNames = null;
            oldComponetSetting.interfaceNames = null;
            oldComponetSetting.disabledInterfaceNames = null;
            return componentSetting.equals(oldComponetSetting);
        } finally {
            componentSetting.interfaceNames = interfaceNames;
            componentSetting.disabledInterfaceNames = disabledInterfaceNames;
            oldComponetSetting.interfaceNames = oldInterfaceNames;
            oldComponetSetting.disabledInterfaceNames = oldDisabledInterfaceNames;
        }
    }

    @Override
    public void addInterfaceSetting(InterfaceSetting interfaceSetting) {
        logger.debug("add interface:" + interfaceSetting.toString());
        // Loaded first, so a type that cannot be found or is not a Servlet throws before config
        // changes.
        loadInterface(interfaceSetting);
        this.config.addInterfaceSetting(interfaceSetting);
        List<ComponentSetting> componentSettings = config
                .listComponentSettings(new ComponentFilterByRelatedInterfaces(interfaceSetting.name));
        for (ComponentSetting componentSetting : componentSettings) {
            if (componentSetting.interfaceNames == null) {
                continue;
            }
            String[] interfaceNames = StringUtils.split(componentSetting.interfaceNames, separator);
            List<String> toBulidInterfaceNames = new LinkedList<String>();

            for (String interfaceName : interfaceNames) {
                String fullServiceName = componentSetting.name + '/' + interfaceName;
                String key = chineseSpelling.getSpelling(fullServiceName);
                // Only instances not already in the container are built, so adding an interface
                // again leaves existing instances alone.
                if (!servicesContainer.contains(key)) {
                    toBulidInterfaceNames.add(interfaceName);
                }
            }

            if (!toBulidInterfaceNames.isEmpty()) {
                logger.debug("add interface {}.check component {}:{}.building {}", interfaceSetting.name,
                        componentSetting.name, componentSetting.toString(),
                        StringUtils.join(toBulidInterfaceNames, separator));
                buildInstance(new BuildInstanceByComponentContext(componentSetting),
                        toBulidInterfaceNames.toArray(new String[toBulidInterfaceNames.size()]));
            } else {
                logger.debug("add interface {}.check component {}:{}. no instance to build", interfaceSetting.name,
                        componentSetting.name, componentSetting.toString());
            }
        }
    }

    /**
     * The type must name a class loadable through Class.forName that implements Servlet; otherwise
     * IllegalArgumentException is thrown and serviceInterfaces stays as it was.
     */
    private void loadInterface(InterfaceSetting interfaceSetting) {
        try {
            Class<?> clazz = Class.forName(interfaceSetting.type);
            if (!Servlet.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException();
            }
            DefaultServiceInterface serviceInterface = new DefaultServiceInterface(clazz.asSubclass(Servlet.class), interfaceSetting.config);
            this.serviceInterfaces.put(interfaceSetting.name, serviceInterface);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void updateProviderSetting(String name, ProviderSetting provider) throws InvalidConfigException {
        // Validation runs first, so an invalid setting throws before the listener, beans or config
        // change.
        validateProviderSetting(provider);
        ProviderSetting oldProvider = this.config.getProviderSetting(name);
        this.proxyProviderListener.updateProviderSetting(oldProvider, provider);

        applyProviderSetting(name, provider);
        this.config.updateProviderSetting(name, provider);

        // The filter records, for each set it accepts, the index of the provider inside that set,
        // so indices[i] pairs with sets.get(i).
        ProviderSetFilterByProviderName filter = new ProviderSetFilterByProviderName(name);
        List<ProviderSettingSet> sets = this.config.listProviderSettingSets(filter);
        int[] indices = filter.getIndices();
        for (int i = 0; i < sets.size(); i++) {
            ProviderSettingSet providerSettingSet = sets.get(i).copy();
            // The copy's entry is replaced in place, which keeps the provider's position in the
            // set.
            providerSettingSet.settings.set(indices[i], provider);
            this.updateProviderSettingSet(providerSettingSet.name, providerSettingSet);
        }
    }

    /**
     * Disposes the bean under the old name, builds the new one and waits for it, then rebuilds the
     * components and outer providers that refer to it. A rename, where the new name differs from
     * oldName, also rewrites their references.
     */
    private void applyProviderSetting(String oldName, ProviderSetting newSetting) {
        if (logger.isDebugEnabled()) {
            logger.debug(MessageFormat.format("update provider:{0},{1}", oldName, newSetting.toString()), new Exception());
        }
        disposeObject(this.providers.remove(oldName));
        AsyncBuildProviderTask buildTask = this.buildProviderTask(newSetting);
        buildTask.waitBuild();
        boolean forceBuild = !newSetting.name.equals(oldName);
        updateComponentsOfProvider(oldName, newSetting, forceBuild);
        updateInnerProviderReferences(oldName, newSetting, forceBuild);
    }

    /**
     * Finds providers whose innerProviders include oldName and rebuilds each through
     * applyProviderSetting, which recurses outward through all providers that nest them. On a
     * rename the reference is replaced first and config updated.
     */
    private void updateInnerProviderReferences(final String oldName, final ProviderSetting newSetting,
            final boolean forceBuild) {
        List<ProviderSetting> providerSettings = this.config.listProviderSettings(new MemoryConfig.ElementFilter<ProviderSetting>() {
            @Override
            public boolean accept(ProviderSetting item) {
                return ArrayUtils.contains(item.innerProviders, oldName);
            }
        });
        if (providerSettings.isEmpty()) {
            return;
        }
        IterableUtil.Visitor<ProviderSetting> replaceOrRebuild = forceBuild ? new IterableUtil.Visitor<ProviderSetting>() {
            @Override
            public boolean visit(ProviderSetting item) {
                // replaceName edits the array in place, so the setting's innerProviders is changed
                // directly.
                item.innerProviders = replaceName(item.innerProviders, oldName, newSetting.name);
                applyProviderSetting(item.name, item);
                config.updateProviderSetting(item.name, item);
                return false;
            }
        } : new IterableUtil.Visitor<ProviderSetting>() {
            @Override
            public boolean visit(ProviderSetting item) {
                applyProviderSetting(item.name, item);
                return false;
            }
        };
        IterableUtil.iterate(providerSettings, replaceOrRebuild);
    }

    /**
     * Replaces only the first match, in place, and returns the same array; without a match it is
     * returned unchanged.
     */
    private String[] replaceName(String[] names, String oldName, String newName) {
        int index = ArrayUtils.indexOf(names, oldName);
        if (index != -1) {
            names[index] = newName;
        }
        return names;
    }

    /**
     * On a rename each component's providers string is rewritten and stored through
     * applyComponentUpdate; otherwise each component is rebuilt with the setting it already has.
     */
    private void updateComponentsOfProvider(final String oldName, final ProviderSetting newSetting,
            final boolean forceBuild) {
        List<ComponentSetting> components = this.config.listComponentSettings(new ComponentFilterByProviderName(oldName));
        if (components.isEmpty()) {
            return;
        }
        IterableUtil.Visitor<ComponentSetting> replaceOrRebuild = forceBuild ? new IterableUtil.Visitor<ComponentSetting>() {
            @Override
            public boolean visit(ComponentSetting item) {
                String[] names = StringUtils.split(item.providers, separator);
                DefaultServiceBeansManager.this.replaceName(names, oldName, newSetting.name);
                item.providers = StringUtils.join(names, separator);
                DefaultServiceBeansManager.this.applyComponentUpdate(item.name, item, true);
                return false;
            }
        } : new IterableUtil.Visitor<ComponentSetting>() {
            @Override
            public boolean visit(ComponentSetting item) {
                DefaultServiceBeansManager.this.applyComponentSetting(item.name, item, true);
                return false;
            }
        };
        IterableUtil.iterate(components, replaceOrRebuild);
    }

    /**
     * Returns true only when the object is Disposable and was disposed; null and other objects
     * give false.
     */
    private static boolean disposeObject(Object object) {
        if (object instanceof Disposable) {
            ((Disposable) object).dispose();
            return true;
        }
        return false;
    }

    /**
     * Indexes only members that already have an entry in providers, so providers added later are
     * missing from the index until the set is updated.
     */
    @Override
    public void addProviderSettingSet(ProviderSettingSet providerSettingSet) {
        config.addProviderSettingSet(providerSettingSet);
        indexProviderSet(providerSettingSet);
    }

    /**
     * Stored and indexed first, so components() in the set context finds the members when the
     * instances are built.
     */
    @Override
    public void addComponentSettingSet(ComponentSettingSet componentSet) {
        this.config.addComponentSettingSet(componentSet);
        this.indexComponentSet(componentSet);

        String[] newInterfaceNames = componentSet.interfaceNames == null ? new String[0] : StringUtils.split(
                componentSet.interfaceNames, separator);
        if (newInterfaceNames.length != 0) {
            buildInstance(new BuildInstanceByComponentSetContext(componentSet), newInterfaceNames);
        }

        refreshDisabledInstanceNames();
    }

    /**
     * A set with null settings is still indexed, with an empty list.
     */
    private void indexComponentSet(ComponentSettingSet componentSet) {
        List<String> componentNames = new LinkedList<String>();
        if (componentSet.settings != null) {
            for (ComponentSetting component : componentSet.settings) {
                if (components.get(component.name) != null) {
                    componentNames.add(component.name);
                }
            }
        }
        this.componentSets.put(componentSet.name, componentNames);
    }

    @Override
    public void removeProviderSettingSet(String... names) {
        // The filter removes the set names from each matching component's providers field as it
        // accepts it, so the rebuilds below already run without the removed sets. Example:
        // "a,set1,b" without set1 becomes a and b, in HashSet order.
        List<ComponentSetting> components = this.config
                .listComponentSettings(new RemoveRelatedProviderComponentFilter(names));
        for (ComponentSetting componentSetting : components) {
            applyComponentSetting(componentSetting.name, componentSetting, true);
        }

        for (String name : names) {
            this.providerSets.remove(name);
            this.config.removeProviderSettingSet(name);
        }
    }

    /**
     * Re-indexes the set, then rebuilds and stores every component that names it. The config copy
     * is replaced only when a set is already stored under this name.
     */
    @Override
    public void updateProviderSettingSet(String name, ProviderSettingSet providerSet) {
        this.providerSets.remove(name);
        this.indexProviderSet(providerSet);

        List<ComponentSetting> components = this.config.listComponentSettings(new ComponentFilterByProviderName(name));
        for (ComponentSetting componentSetting : components) {
            applyComponentUpdate(componentSetting.name, componentSetting, true);
        }

        if (config.getProviderSettingSet(name) != null) {
            this.config.updateProviderSetingSet(name, providerSet);
        }

    }

    /**
     * A set with null settings gets no index entry at all.
     */
    private void indexProviderSet(ProviderSettingSet providerSet) {
        if (providerSet.settings != null) {
            List<String> providerNames = new LinkedList<String>();
            for (ProviderSetting provider : providerSet.settings) {
                if (providers.get(provider.name) != null) {
                    providerNames.add(provider.name);
                }
            }
            this.providerSets.put(providerSet.name, providerNames);
        }
    }

    @Override
    public void removeInterfaceSetting(String... names) {
        if (ArrayUtils.isEmpty(names)) {
            return;
        }
        for (String interfaceName : names) {
            // For each name the setting, its instances and its descriptor are removed, so nothing
            // can build another instance from it.
            this.config.removeInterfaceSetting(interfaceName);
            removeServletsByInterface(interfaceName);
            this.serviceInterfaces.remove(interfaceName);
        }

        // the filter strips the removed interface names from the matching component settings
        this.config.listComponentSettings(new RemoveRelatedInterfaceComponentFilter(names));
    }

    /**
     * Null or empty input does nothing; otherwise instances go first, then the settings, then the
     * disabled list is rebuilt from config.
     */
    @Override
    public void removeComponentSetting(String... names) {
        if (ArrayUtils.isEmpty(names)) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(MessageFormat.format("remove component:{0}", StringUtils.join(names, separator)), new Exception());
        }
        removeInstancesOfComponents(names);
        for (String componentName : names) {
            this.config.removeComponentSetting(componentName);
        }
        refreshDisabledInstanceNames();
    }

    /**
     * Removes every instance whose name begins with a listed component or set name followed by a
     * slash; a component named map matches map/rest but not mapx/rest.
     */
    private void removeInstancesOfComponents(final String[] names) {
        final String[] prefixNames = new String[names.length];
        for (int i = 0; i < prefixNames.length; i++) {
            prefixNames[i] = chineseSpelling.getSpelling(names[i]) + '/';
        }
        IterableUtil.Visitor<ServiceInstance> removeInstanceVisitor = new IterableUtil.Visitor<ServiceInstance>() {
            @Override
            public boolean visit(ServiceInstance item) {
                String instanceName = item.getName();
                for (String prefixName : prefixNames) {
                    if (instanceName.startsWith(prefixName)) {
                        ServiceInstance oldInstance = servicesContainer.removeService(instanceName);
                        if (oldInstance != null) {
                            oldInstance.dispose();
                        }
                    }
                }
                return false;
            }
        };
        IterableUtil.iterate(servicesContainer.getAllInstances(), removeInstanceVisitor);
    }

    /**
     * Component sets share instance naming with components, so the same prefix removal clears
     * their instances.
     */
    @Override
    public void removeComponentSettingSet(String... names) {
        removeInstancesOfComponents(names);
        for (String name : names) {
            this.config.removeComponentSettingSet(name);
        }
        refreshDisabledInstanceNames();
    }

    /**
     * Removes and disposes every instance whose name ends with a slash and the converted interface
     * name; interface rest matches map/rest but not map/xrest.
     */
    private void removeServletsByInterface(final String interfaceName) {
        final String preffix = '/' + chineseSpelling.getSpelling(interfaceName);
        final Map<String, Object> servlets = servicesContainer.getServlets();
        IterableUtil.iterate(servlets.entrySet(), new IterableUtil.ModifVisitor<Entry<String, Object>>() {
            @Override
            public boolean visit(Iterator<Entry<String, Object>> iterator, Entry<String, Object> item) {
                String servletName = item.getKey();
                if (!servletName.endsWith(preffix)) {
                    return false;
                }
                iterator.remove();
                ServiceInstance instance = servicesContainer.removeService(servletName);
                if (instance != null) {
                    instance.dispose();
                }
                return false;
            }
        });
    }

    @Override
    public void updateInterfaceSetting(final String oldName, InterfaceSetting interfaceSetting) {
        logger.debug("update interface {} to {}", oldName, interfaceSetting.toString());
        // Every component using the old name is rebuilt. After a rename the filter also renames
        // the interface in place in those components.
        boolean nameChanged = !interfaceSetting.name.equals(oldName);
        List<ComponentSetting> needRebuildComponents = null;
        if (!nameChanged) {
            needRebuildComponents = this.config
                    .listComponentSettings(new ComponentFilterByRelatedInterfaces(oldName));
        } else {
            needRebuildComponents = this.config.listComponentSettings(new UpdateInterfacesComponentFilter(oldName,
                    interfaceSetting.name));
        }

        // Old instances are removed by their old suffix before config and the descriptor change,
        // so none outlive the old interface.
        final String preffix = '/' + chineseSpelling.getSpelling(oldName);
        IterableUtil.iterate(servicesContainer.getServlets().entrySet(), new IterableUtil.ModifVisitor<Entry<String, Object>>() {
            @Override
            public boolean visit(Iterator<Entry<String, Object>> iterator, Entry<String, Object> item) {
                String servletName = item.getKey();
                if (!servletName.endsWith(preffix)) {
                    return false;
                }
                iterator.remove();
                ServiceInstance instance = servicesContainer.removeService(servletName);
                if (instance != null) {
                    instance.dispose();
                }
                return false;
            }
        });
        this.config.updateInterfaceSetting(oldName, interfaceSetting);
        serviceInterfaces.remove(oldName);
        // The new descriptor is loaded under the new name before the rebuild, since buildInstance
        // looks it up by that name.
        loadInterface(interfaceSetting);
        for (ComponentSetting componentSetting : needRebuildComponents) {
            buildInstance(new BuildInstanceByComponentContext(componentSetting), interfaceSetting.name);
        }
    }

    /**
     * The argument becomes the new property map: it is copied into config and handed to the bean
     * builder. The settings that depend on a changed key are then rebuilt, providers before
     * components.
     */
    @Override
    public void updateGlobalProperties(Map<String, String> oldProperties) {
        Map<String, String> properties = this.config.getProperties();
        Map<String, String> updatedProperties = ConfigUpdateUtil.getUpdatedProperties(properties, oldProperties);
        // With no changed entries nothing is stored and nothing rebuilt.
        if (updatedProperties.isEmpty()) {
            return;
        }
        this.config.setProperties(new HashMap<String, String>(oldProperties));
        this.beanBuilder.setProperties(oldProperties);

        List<String> rebuildProviderNames = new LinkedList<String>();
        List<String> rebuildComponentNames = new LinkedList<String>();
        // Each call fills the names list that comes with it, used only in the log message.
        List<ProviderSetting> toRebuild = this.filterAffectedSettings(this.config.listProviderSettings(),
                updatedProperties.keySet(), rebuildProviderNames);
        List<ComponentSetting> toRebuildComponents = this.filterAffectedSettings(this.config.listComponentSettings(),
                updatedProperties.keySet(), rebuildComponentNames);

        final List<String> updatedKeys = new LinkedList<String>();
        final List<String> updatedValues = new LinkedList<String>();
        IterableUtil.iterate(updatedProperties.entrySet(), new IterableUtil.Visitor<Entry<String, String>>() {
            @Override
            public boolean visit(Entry<String, String> item) {
                updatedKeys.add(item.getKey());
                updatedValues.add(item.getValue());
                return false;
            }
        });
        // Picks one of four log messages, depending on whether providers, components, both or
        // neither need a rebuild.
        if (toRebuildComponents.isEmpty() && toRebuild.isEmpty()) {
            logger.info(resourceManager.getMessage(Resource.ServiceBeansManager_updatingGlobalProperties_NoBeanToBeRebuilt,
                    StringUtils.join(updatedKeys, separator), StringUtils.join(updatedValues, separator)));
        } else if (toRebuildComponents.isEmpty()) {
            logger.info(resourceManager.getMessage(
                    Resource.ServiceBeansManager_updatingGlobalProperties_OnlyProviderToBeRebuilt,
                    StringUtils.join(updatedKeys, separator), StringUtils.join(updatedValues, separator),
                    StringUtils.join(rebuildProviderNames, separator)));
        } else if (toRebuild.isEmpty()) {
            logger.info(resourceManager.getMessage(
                    Resource.ServiceBeansManager_updatingGlobalProperties_OnlyComponentToBeRebuilt,
                    StringUtils.join(updatedKeys, separator), StringUtils.join(updatedValues, separator),
                    StringUtils.join(rebuildComponentNames, separator)));
        } else {
            logger.info(resourceManager.getMessage(
                    Resource.ServiceBeansManager_updatingGlobalProperties_ProviderAndComponentToBeRebuilt,
                    StringUtils.join(updatedKeys, separator), StringUtils.join(updatedValues, separator),
                    StringUtils.join(rebuildProviderNames, separator), StringUtils.join(rebuildComponentNames, separator)));
        }
        // Providers are rebuilt first so component rebuilds below find the new provider beans.
        for (ProviderSetting provider : toRebuild) {
            applyProviderSetting(provider.name, provider);
        }
        for (ComponentSetting component : toRebuildComponents) {
            applyComponentSetting(component.name, component, true);
        }
    }

    /**
     * Picks settings whose config has a replaceable field bound to a changed property and
     * currently null, meaning it takes its value from that property. A setting is added at most
     * once, on its first such field; settings with null config are skipped.
     */
    private <T extends AbstractServiceSetting> List<T> filterAffectedSettings(List<T> settings,
            Set<String> updatedProperties, List<String> rebuildSettingNames) {
        List<T> toRebuild = new LinkedList<T>();
        for (T t : settings) {
            if (t == null || t.config == null) {
                continue;
            }
            Class<?> clazz = t.config.getClass();
            skip_rebuild: for (ReplaceableSetting field : new ConfigClass(clazz).getReplaceableFields()) {
                if (!updatedProperties.contains(field.getPropertyName())) {
                    continue;
                }
                Object value = field.getValue(t.config);
                // A field with its own value is not affected by the global property.
                if (value != null) {
                    continue;
                }
                toRebuild.add(t);
                rebuildSettingNames.add(t.name);
                break skip_rebuild;
            }
        }
        return toRebuild;
    }

    @Override
    public Map<String, String> getGlobalProperties() {
        return Collections.unmodifiableMap(this.config.getProperties());
    }

    /**
     * shutdownNow interrupts running build tasks, which then take their interrupted path;
     * listeners are detached from both delegates.
     */
    @Override
    public void dispose() {
        this.buildProviderExecutor.shutdownNow();
        this.buildComponentExecutor.shutdownNow();
        this.buildInstanceExecutor.shutdownNow();

        SimpleEventHelper.removeAllListener(managerListener);
        SimpleEventHelper.removeAllListener(configurationListener);
    }

    /**
     * Package-private access to the config; replacing it does not touch beans already built from
     * the old one.
     */
    void setConfig(MemoryConfig config) {
        this.config = config;
    }

    @Override
    public void setWaitBuildTimeOut(long ms) {
        this.waitBuildTimeout = ms;
    }

    MemoryConfig memoryConfig() {
        return this.config;
    }

    /**
     * Accepts components that list any of the given provider set names and, as a side effect,
     * removes those names from the accepted component's providers field.
     */
    private static class RemoveRelatedProviderComponentFilter implements MemoryConfig.ElementFilter<ComponentSetting> {
        private Set<String> providerNames;

        public RemoveRelatedProviderComponentFilter(String[] names) {
            this.providerNames = new HashSet<String>(Arrays.asList(names));
        }

        @Override
        public boolean accept(ComponentSetting item) {
            if (item == null || item.providers == null) {
                return false;
            }
            Set<String> itemProviderNames = new HashSet<String>(Arrays.asList(StringUtils.split(item.providers, separator)));
            boolean removeAll = itemProviderNames.removeAll(this.providerNames);
            if (removeAll) {
                item.providers = StringUtils.join(itemProviderNames, separator);
            }
            return removeAll;
        }

    }

    /**
     * Matches whole comma-separated tokens, so a provider named a does not match "ab".
     */
    private static class ComponentFilterByProviderName implements MemoryConfig.ElementFilter<ComponentSetting> {
        private String providerName;

        public ComponentFilterByProviderName(String providerName) {
            this.providerName = providerName;
        }

        @Override
        public boolean accept(ComponentSetting item) {
            if (item == null || item.providers == null) {
                return false;
            }
            return ArrayUtils.contains(StringUtils.split(item.providers, separator), providerName);
        }

    }

    /**
     * Accepts components that list any removed interface and strips those names from their
     * interfaceNames as a side effect; the join comes from a HashSet, so the order may change.
     */
    private static class RemoveRelatedInterfaceComponentFilter implements MemoryConfig.ElementFilter<ComponentSetting> {
        private List<String> interfaceNames;

        public RemoveRelatedInterfaceComponentFilter(String[] names) {
            this.interfaceNames = Arrays.asList(names);
        }

        @Override
        public boolean accept(ComponentSetting item) {
            if (item == null || item.interfaceNames == null) {
                return false;
            }
            Set<String> itemInterfaceNames = new HashSet<String>(Arrays.asList(StringUtils.split(item.interfaceNames,
                    separator)));
            boolean removeAll = itemInterfaceNames.removeAll(this.interfaceNames);
            if (removeAll) {
                item.interfaceNames = StringUtils.join(itemInterfaceNames, separator);
            }
            return removeAll;
        }

    }

    /**
     * Read-only match on a whole interface name in interfaceNames.
     */
    private static class ComponentFilterByRelatedInterfaces implements MemoryConfig.ElementFilter<ComponentSetting> {
        private String interfaceName;

        public ComponentFilterByRelatedInterfaces(String interfaceName) {
            this.interfaceName = interfaceName;
        }

        @Override
        public boolean accept(ComponentSetting item) {
            if (item == null || item.interfaceNames == null) {
                return false;
            }
            Set<String> interfaceNames = new HashSet<String>(Arrays.asList(StringUtils.split(item.interfaceNames,
                    separator)));
            return interfaceNames.contains(this.interfaceName);
        }
    }

    /**
     * Accepts components listing oldName and renames it to newName in interfaceNames while
     * filtering; the join comes from a HashSet, so order may change.
     */
    private static class UpdateInterfacesComponentFilter implements MemoryConfig.ElementFilter<ComponentSetting> {
        private String oldName;
        private String newName;

        public UpdateInterfacesComponentFilter(String oldName, String newName) {
            this.oldName = oldName;
            this.newName = newName;
        }

        @Override
        public boolean accept(ComponentSetting item) {
            if (item == null || item.interfaceNames == null) {
                return false;
            }
            Set<String> interfaceNames = new HashSet<String>(Arrays.asList(StringUtils.split(item.interfaceNames,
                    separator)));
            boolean remove = interfaceNames.remove(oldName);
            if (remove) {
                interfaceNames.add(newName);
                item.interfaceNames = StringUtils.join(interfaceNames, separator);
            }
            return remove;
        }

    }

    /**
     * Stateful: each accepted set appends one index, so a fresh instance is needed per listing and
     * the indices follow the order accept is called in.
     */
    private static class ProviderSetFilterByProviderName implements MemoryConfig.ElementFilter<ProviderSettingSet> {
        private String providerName;
        private List<Integer> indices = new LinkedList<Integer>();

        public ProviderSetFilterByProviderName(String providerName) {
            this.providerName = providerName;
        }

        /**
         * Converts the recorded indices to an int array, one per accepted set.
         */
        public int[] getIndices() {
            Integer[] array = indices.toArray(new Integer[indices.size()]);
            return ArrayUtils.toPrimitive(array);
        }

        @Override
        public boolean accept(ProviderSettingSet item) {
            // Only the first position of the provider in a set is recorded; null entries are
            // skipped.
            if (item.settings == null) {
                return false;
            }
            for (int i = 0; i < item.settings.size(); i++) {
                ProviderSetting setting = item.settings.get(i);
                if (setting == null || !setting.name.equals(providerName)) {
                    continue;
                }
                indices.add(i);
                return true;
            }
            return false;
        }

    }

    /**
     * Exact, case-sensitive match on the provider name.
     */
    private static class ProviderFilterByName implements MemoryConfig.ElementFilter<ProviderSetting> {
        private Set<String> providerNames;

        public ProviderFilterByName(String[] names) {
            this.providerNames = new HashSet<String>(Arrays.asList(names));
        }

        @Override
        public boolean accept(ProviderSetting item) {
            return this.providerNames.contains(item.name);
        }

    }

    /**
     * Runs one build on an executor and keeps the Future, so dispose can cancel it and other tasks
     * can block on its result.
     */
    private abstract class BuildBeanTask<T> implements Disposable, Callable<T> {
        public volatile Future<T> future;

        @Override
        public void dispose() {
            // Cancelling with interruption lets a build blocked on an inner future end early.
            if (future != null) {
                future.cancel(true);
            }
        }

        /**
         * A null result, or any exception other than an interrupt, calls clearWhenFailed to drop
         * the placeholder. An interrupt, caught or only flagged on the thread, skips that cleanup,
         * and a caught InterruptedException is rethrown with the flag restored. Example: doBuild
         * returns null, so clearWhenFailed runs and the caller gets null.
         */
        @Override
        public T call() throws Exception {
            boolean isSucess = false;
            boolean interrupted = false;
            try {
                T result = doBuild();
                isSucess = result != null;
                return result;
            } catch (InterruptedException e) {
                isSucess = false;
                interrupted = true;
                handleInterrupted();
                throw e;
            } finally {
                isSucess = isSucess || interrupted || Thread.currentThread().isInterrupted();
                if (!isSucess) {
                    clearWhenFailed();
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        protected abstract void handleInterrupted();

        protected abstract void clearWhenFailed();

        protected abstract T doBuild() throws Exception, ExecutionException;

        /**
         * This waits at most waitBuildTimeout milliseconds (default 2000, from the system property
         * com.torrerio.server.waitBuildBeanTimeout). Timeout, interruption and build failure are
         * all swallowed, so callers continue while the build may still be running.
         */
        public void waitBuild() {
            if (future == null) {
                return;
            }
            try {
                future.get(waitBuildTimeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
            } catch (ExecutionException ex) {

            } catch (TimeoutException e) {
            }
        }
    }

    /**
     * Builds one provider after its inner providers; the lock orders dispose against the final
     * build step, so a disposed task never starts one.
     */
    private class AsyncBuildProviderTask extends BuildBeanTask<Object> {
        public volatile ProviderSetting providerSetting;
        public volatile List<Object> inners;
        private Object lock = new Object();
        private volatile Object provider;
        private volatile boolean disposed = false;

        @Override
        protected Object doBuild() throws InterruptedException, ExecutionException {
            boolean httpServiceInitialized = false;
            try {
                Thread current = Thread.currentThread();
                logger.debug("building provider {}.thread id:{}, name:{}.", providerSetting.name, current.getId(),
                        current.getName());
                List<Object> innerProviders = new LinkedList<Object>();
                // Inner tasks are waited on without a timeout; a failed inner build ends this
                // build with the same ExecutionException.
                for (Object innerProvider : inners) {
                    if (innerProvider instanceof AsyncBuildProviderTask) {
                        AsyncBuildProviderTask asyncBuildProviderTask = (AsyncBuildProviderTask) innerProvider;
                        try {
                            logger.debug("building provider {}.waiting inner provider {}.", providerSetting.name,
                                    asyncBuildProviderTask.providerSetting.name);
                            innerProviders.add(asyncBuildProviderTask.future.get());
                            logger.debug("building provider {}.inner provider {} built.", providerSetting.name,
                                    asyncBuildProviderTask.providerSetting.name);
                        } catch (ExecutionException e) {
                            logger.debug(MessageFormat.format("build provider {} failed.build inner provider {} failed",
                                    providerSetting.name, asyncBuildProviderTask.providerSetting.name), e);
                            throw e;
                        }
                    } else {
                        innerProviders.add(innerProvider);
                    }
                }
                // Under the lock, dispose() cannot run between the disposed check and the build,
                // so a disposed task never produces a bean.
                synchronized (lock) {
                    if (Thread.currentThread().isInterrupted()) {
                        logger.debug("building provider {}.thread id:{}, name:{}.Interrupted.", providerSetting.name,
                                current.getId(), current.getName());
                        throw new InterruptedException();
                    }
                    if (disposed) {
                        logger.debug("building provider {}.thread id:{}, name:{}.disposed.", providerSetting.name,
                                current.getId(), current.getName());
                        return null;
                    }
                    logger.debug("building provider {}.thread id:{}, name:{}.before ServiceBeanBuilder.buildProvider.",
                            providerSetting.name, current.getId(), current.getName());
                    ServiceBeanBuilder.ProviderContextEntry entry = beanBuilder.buildProvider(providerSetting,
                            innerProviders);
                    if (entry == null || entry.provider == null) {
                        logger.debug("building provider {}.thread id:{}, name:{}.ServiceBeanBuilder.buildProvider returns null.",
                                providerSetting.name, current.getId(), current.getName());
                        return null;
                    }
                    // Kept in a field so a later dispose() can release the bean.
                    provider = entry.provider;
                    // An interrupt that arrived during buildProvider makes the new bean get
                    // disposed instead of being published in providers.
                    if (Thread.currentThread().isInterrupted() && !disposed) {
                        logger.debug("building provider {}.thread id:{}, name:{}.Interrupted or disposed.",
                                providerSetting.name, current.getId(), current.getName());
                        disposeObject(provider);
                    } else {
                        logger.debug("building provider {}.thread id:{}, name:{}.put result into hash map.",
                                providerSetting.name, current.getId(), current.getName());
                        // Replaces this task's placeholder with the real bean, then lets the
                        // container release providers no longer in use.
                        providers.put(providerSetting.name, provider);
                        disposeUnusedProviders(providers.values());
                    }
                    httpServiceInitialized = true;
                    return entry.provider;
                }
            } finally {
                // The listener hears exactly once per build: created with the bean, or failed on
                // any other exit.
                if (httpServiceInitialized) {
                    managerListener.providerCreated(providerSetting, provider);
                } else {
                    managerListener.createProviderFailed(providerSetting);
                }
            }
        }

        /**
         * Marks the task disposed under the lock so a build that has not yet reached it returns
         * null, then disposes any bean already built, outside the lock.
         */
        @Override
        public void dispose() {
            synchronized (lock) {
                if (future != null) {
                    future.cancel(true);
                }
                disposed = true;
            }
            if (provider != null) {
                disposeObject(provider);
            }
        }

        @Override
        protected void handleInterrupted() {
            logger.debug("interrupted when build provider {}", providerSetting.name);
        }

        /**
         * Removes the placeholder; if the entry was not this task, another build replaced it, and
         * only a debug line is written.
         */
        @Override
        protected void clearWhenFailed() {
            if (providers.remove(providerSetting.name) != this) {
                logger.debug("unexpect result when build provider {}", providerSetting.name);
            }
        }
    }

    /**
     * Builds one component after waiting, without a timeout, for each provider task it was given.
     */
    private class AsyncBuildComponentTask extends BuildBeanTask<Object> {
        public volatile ComponentSetting componentSetting;
        public volatile List<Object> inners;

        @Override
        public Object doBuild() throws Exception {
            Object result = null;
            try {
                Thread current = Thread.currentThread();
                logger.debug("building component {}.thread id:{}, name:{}.", componentSetting.name, current.getId(),
                        current.getName());
                List<Object> innerProviders = new LinkedList<Object>();
                for (Object innerProvider : inners) {
                    if (innerProvider instanceof AsyncBuildProviderTask) {
                        AsyncBuildProviderTask asyncBuildProviderTask = (AsyncBuildProviderTask) innerProvider;
                        logger.debug("building component {}.waiting provider {}", componentSetting.name,
                                asyncBuildProviderTask.providerSetting.name);
                        innerProviders.add(asyncBuildProviderTask.future.get());
                        logger.debug("building component {}.provider {} built", componentSetting.name,
                                asyncBuildProviderTask.providerSetting.name);
                    } else {
                        innerProviders.add(innerProvider);
                    }
                }
                logger.debug("building component {}.all provider collected", componentSetting.name);
                // A null component becomes BuildBeanNullException, so waiters on the future get an
                // ExecutionException instead of a null bean.
                if ((result = beanBuilder.buildComponent(componentSetting, innerProviders, null)) == null) {
                    logger.debug("building component {}.ServiceBeanBuilder.buildComponent returns null",
                            componentSetting.name);
                    throw new BuildBeanNullException();
                }
                logger.debug("building component {}.ServiceBeanBuilder.put result into hash map.", componentSetting.name);
                // Replaces the placeholder with the built component.
                components.put(componentSetting.name, result);
                return result;
            } finally {
                if (result != null) {
                    managerListener.componentCreated(componentSetting, result);
                } else {
                    managerListener.createComponentFailed(componentSetting);
                }
            }
        }

        @Override
        protected void handleInterrupted() {
            logger.debug("interrupted when build component {}", componentSetting.name);
        }

        @Override
        protected void clearWhenFailed() {
            if (components.remove(componentSetting.name) != this) {
                logger.debug("unexpect result when build provider {}", componentSetting.name);
            }
        }
    }

    /**
     * Finishes a service instance already registered by buildInstance, filling in its components
     * and descriptor and initialising it through the container.
     */
    private class AsyncInitInstanceTask extends BuildBeanTask<ServiceInstance> {
        private String instanceName;
        private List<Object> componentList;
        private List<Object> commonComponentList;
        private ServiceInterface serviceInterface;
        private DefaultServiceInstance instance;

        public AsyncInitInstanceTask(DefaultServiceInstance serviceInstance, List<Object> componentList,
                List<Object> commonComponentList, ServiceInterface serviceInterface) {
            this.instance = serviceInstance;
            this.instanceName = this.instance.getName();
            this.componentList = componentList;
            this.commonComponentList = commonComponentList;
            this.serviceInterface = serviceInterface;
        }

        @Override
        protected void handleInterrupted() {
            logger.debug("interrupted when build instance {}", instanceName);
        }

        /**
         * Left empty; the instance stays in the container even when initialisation fails.
         */
        @Override
        protected void clearWhenFailed() {

        }

        @Override
        protected ServiceInstance doBuild() throws Exception {
            Thread current = Thread.currentThread();
            logger.debug("initializing instance {}.thread id:{}, name:{}.", instanceName, current.getId(),
                    current.getName());
            List<Object> builtComponentList = new LinkedList<Object>();
            // Component tasks are waited on without a timeout; a failed component ends this task
            // with its ExecutionException.
            for (Object componentBean : componentList) {
                if (componentBean instanceof AsyncBuildComponentTask) {
                    AsyncBuildComponentTask bcTask = (AsyncBuildComponentTask) componentBean;
                    logger.debug("building instance {}:waiting building component {}", instanceName,
                            bcTask.componentSetting.name);
                    builtComponentList.add(bcTask.future.get());
                } else {
                    builtComponentList.add(componentBean);
                }
            }

            logger.debug("initializing instance {}, all components collected.", instanceName);
            instance.setCommonComponents(commonComponentList);
            instance.setComponents(builtComponentList);
            instance.setServiceInterface(this.serviceInterface);

            logger.debug("initializing instance {}, before invoke ServicesContainer.initService().", instanceName);
            servicesContainer.initService(instance);
            logger.debug("initializing instance {}, before invoke ServicesContainer.initService().", instanceName);

            return instance;
        }

    }

    /**
     * Marks a builder that returned null, so the failure surfaces as an exception.
     */
    private static class BuildBeanNullException extends Exception {

        private static final long serialVersionUID = -3805812956049011519L;

    }

    /**
     * Supplies buildInstance with the instance name prefix, the disabled interfaces and the
     * components of either a single component or a component set.
     */
    private abstract static class BuildInstanceContext {
        private String settingText;
        private Set<String> disabledNames;
        private String firstPartOfName;

        /**
         * Example: "a,b" gives the set {a, b}; null or an empty string gives an empty set.
         */
        public BuildInstanceContext(String name, String settingText, String disabledInterfaceName) {
            this.settingText = settingText;
            String[] disabledInterfaceNames = disabledInterfaceName == null ? null : StringUtils.split(
                    disabledInterfaceName, separator);
            if (ArrayUtils.isEmpty(disabledInterfaceNames)) {
                disabledNames = Collections.emptySet();
            } else {
                disabledNames = new HashSet<String>(Arrays.asList(disabledInterfaceNames));
            }
            this.firstPartOfName = name;
        }

        public final String firstPartOfInstanceName() {
            return this.firstPartOfName;
        }

        public final Set<String> disabledInterfaceNames() {
            return this.disabledNames;
        }

        abstract List<Object> commonComponents(InterfaceSetting interfaceSetting);

        abstract List<Object> components();

        abstract DefaultServiceInstance createInstance(String name, String interfaceName);

        public final String settingString() {
            return this.settingText;
        }
    }

    private class BuildInstanceByComponentContext extends BuildInstanceContext {
        private ComponentSetting componentSetting;

        public BuildInstanceByComponentContext(ComponentSetting componentSetting) {
            super(componentSetting.name, componentSetting.toString(), componentSetting.disabledInterfaceNames);
            this.componentSetting = componentSetting;
        }

        @Override
        public List<Object> commonComponents(InterfaceSetting interfaceSetting) {
            return DefaultServiceBeansManager.this.commonComponentsOfComponent(componentSetting, interfaceSetting);
        }

        /**
         * A single-entry list holding the bean or its running task, or an empty list when the
         * component has no entry, which makes buildInstance mark the instance failed.
         */
        @Override
        public List<Object> components() {
            Object component = DefaultServiceBeansManager.this.components.get(componentSetting.name);
            if (component == null) {
                return Collections.emptyList();
            }
            return new LinkedList<Object>(Arrays.asList(component));
        }

        @Override
        DefaultServiceInstance createInstance(String name, String interfaceName) {
            // Single components pass true as the last argument, and component sets pass false.
            DefaultServiceInstance defaultServiceInstance = new DefaultServiceInstance(name, componentSetting.name,
                    interfaceName, true);
            defaultServiceInstance.setComponentType(componentSetting.type);
            return defaultServiceInstance;
        }
    }

    private class BuildInstanceByComponentSetContext extends BuildInstanceContext {
        private ComponentSettingSet componentSettingSet;

        public BuildInstanceByComponentSetContext(ComponentSettingSet componentSettingSet) {
            super(componentSettingSet.name, componentSettingSet.toString(), componentSettingSet.disabledInterfaceNames);
            this.componentSettingSet = componentSettingSet;
        }

        @Override
        public List<Object> commonComponents(InterfaceSetting interfaceSetting) {
            return DefaultServiceBeansManager.this.commonComponentsOfSet(componentSettingSet, interfaceSetting);
        }

        /**
         * Looks up members through the componentSets index, so the set must have been indexed
         * first; members without an entry in components are skipped.
         */
        @Override
        public List<Object> components() {
            List<String> componentNames = DefaultServiceBeansManager.this.componentSets.get(componentSettingSet.name);
            List<Object> componentList = new LinkedList<Object>();
            for (String name : componentNames) {
                Object component = components.get(name);
                if (component != null) {
                    componentList.add(component);
                }
            }
            return componentList;
        }

        @Override
        DefaultServiceInstance createInstance(String name, String interfaceName) {
            DefaultServiceInstance defaultServiceInstance = new DefaultServiceInstance(name,
                    componentSettingSet.name, interfaceName, false);
            // Set instances carry this fixed type string instead of a component type.
            defaultServiceInstance.setComponentType("componentSetType");
            return defaultServiceInstance;
        }
    }

    /**
     * Collects component/interface names for every item whose disabled list is not empty; the
     * visitor always returns false, so every item is visited.
     */
    private abstract static class GetDisabledInstanceNamesVisitor<T> implements IterableUtil.Visitor<T> {
        public List<String> disabledInstanceNames = new LinkedList<String>();

        @Override
        public boolean visit(T item) {
            String disabledInterfaceNames = this.getNames(item);
            if (StringUtils.isEmpty(disabledInterfaceNames)) {
                return false;
            }
            String[] names = StringUtils.split(disabledInterfaceNames, separator);
            String comName = this.getComName(item);
            for (String name : names) {
                this.disabledInstanceNames.add(comName + "/" + name);
            }
            return false;
        }

        protected abstract String getComName(T item);

        protected abstract String getNames(T item);

    }

    /**
     * Copies entries into a new map, skipping null values and values of the given task type, so
     * only finished beans remain.
     */
    private static class BuildingBeanFilter implements IterableUtil.Visitor<Entry<String, Object>> {
        private Map<String, Object> source;
        private Class<?> beanType;
        private Map<String, Object> result = new HashMap<>();

        public BuildingBeanFilter(Map<String, Object> beans, Class<?> beanType) {
            this.source = beans;
            this.beanType = beanType;
        }

        @Override
        public boolean visit(Entry<String, Object> item) {
            String beanName = item.getKey();
            Object value = item.getValue();
            if (value == null) {
                return false;
            }
            Class<?> valueClass = value.getClass();
            if (beanType.isAssignableFrom(valueClass)) {
                return false;
            }
            this.result.put(beanName, value);
            return false;
        }

        public Map<String, Object> filter() {
            // Runs this filter over every entry of the source map and returns the collected
            // result.
            return IterableUtil.each(this.source.entrySet(), this).result;
        }
    }

    /**
     * Replaces the delegate created at construction; dispose detaches listeners from whatever
     * delegate is set then.
     */
    @Override
    public void setServerConfigurationListeners(ServerConfigurationListener configurationListener) {
        this.configurationListener = configurationListener;
    }

    /**
     * Listeners are registered on the managerListener delegate, which the build tasks call on
     * every provider and component result.
     */
    @Override
    public void addListener(ServiceBeansManagerListener listener) {
        SimpleEventHelper.addListener(managerListener, listener);
    }

    @Override
    public void removeListener(ServiceBeansManagerListener listener) {
        SimpleEventHelper.removeListener(managerListener, listener);
    }
}
