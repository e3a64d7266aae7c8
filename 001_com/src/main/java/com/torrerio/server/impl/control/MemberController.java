/*
 * Drives configuration deployment to one cluster member, identified by serverId and reached
 * through a ConfigureProxy. Each deploy or synchronize request builds a SynchronizeConfigTask and
 * runs it on a single-thread executor, and under a lock it cancels the task it replaces. The task
 * compares the member's current config with the target, has DeployTaskExecutor deploy instances
 * and remove beans no longer needed, waits for those futures, and records per-instance state in
 * deployInfoMap. getDeployInfo folds that map into one cluster-wide result. setConfigureProxy and
 * setServerImpl must run before setDeployTaskExecutorExecutor, which hands both values to the
 * executor.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.api.Server;
import com.torrerio.server.common.ConfigUpdateUtil;
import com.torrerio.server.commontypes.ClusterDeployTaskInfo;
import com.torrerio.server.commontypes.DeployResult;
import com.torrerio.server.commontypes.DeployRunState;
import com.torrerio.server.commontypes.InstanceDeployInfo;
import com.torrerio.server.commontypes.ServiceBeansUpdateInfo;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.ehcache.util.NamedThreadFactory;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 集群节点管理类，以异步的方式向集群节点部署配置。
 */
public class MemberController implements Disposable {
    private static ResourceManager resourceManager = ResourceManager
            .getCommontypesResource();
    private static LocLogger logger = LogUtil.getLocLogger(
            MemberController.class, resourceManager);
    /**
     * Makes "cancel the previous task, create and submit the next one" a single step, so two
     * concurrent requests cannot both leave a live task behind.
     */
    private final Object lock = new Object();

    private Server server;
    private ConfigureProxy configureProxy;
    private DeployTaskExecutor deployTaskExecutor;
    private ClusterDeployTaskInfo clusterDeployInfo = null;
    /**
     * Per-instance deploy state keyed by instance name. It is filled by markInstanceDeploying,
     * markInstanceUnsupported and the public update method, and it is pruned at the end of each
     * synchronisation.
     */
    private ConcurrentHashMap<String, InstanceDeployInfo> deployInfoMap = new ConcurrentHashMap<String, InstanceDeployInfo>();
    private String serverId;
    /**
     * One worker thread runs tasks strictly in submission order. This is why the member-clearing
     * task that deployAllInstance queues finishes before the synchronisation it queues next.
     */
    private ExecutorService executor = Executors
            .newSingleThreadExecutor(new NamedThreadFactory("MemberController"));
    private SynchronizeConfigTask synchronizeTask;
    private ConfigUpdateUtilFactory configUpdateUtilFactory = new ConfigUpdateUtilFactory() {
        @Override
        public ConfigUpdateUtil newConfigUpdateUtil(Config oldConfig,
                                                    Config newConfig) {
            return new ConfigUpdateUtil(oldConfig, newConfig);
        }
    };
    /**
     * getDeployInfo reports names in this set as RUNNING whatever their stored state. The
     * copy-on-write set allows adds and removes while that method is reading it.
     */
    private Set<String> deployingInstanceNames = new CopyOnWriteArraySet<String>();

    public MemberController(String serverId) {
        this.serverId = serverId;
        this.clusterDeployInfo = new ClusterDeployTaskInfo();
        this.clusterDeployInfo.serverID = this.serverId;
    }

    public void setServerImpl(Server serverImpl) {
        this.server = serverImpl;
    }

    public ConfigureProxy getConfigureProxy() {
        return configureProxy;
    }

    public void setConfigureProxy(ConfigureProxy proxy) {
        this.configureProxy = proxy;
    }

    /**
     * Copies the proxy and server values current at call time into the executor, so a later
     * setConfigureProxy or setServerImpl does not reach it.
     */
    public void setDeployTaskExecutorExecutor(DeployTaskExecutor taskExecutor) {
        this.deployTaskExecutor = taskExecutor;
        this.deployTaskExecutor.setMemberController(this);
        this.deployTaskExecutor.setConfigureProxy(configureProxy);
        this.deployTaskExecutor.setServerImpl(server);
    }

    public void deployAllInstance(Config config,
                                  Collection<? extends String> instanceNames) {
        // Queued ahead of the synchronisation, so every existing setting is removed from the
        // member before the full configuration is deployed.
        this.executor.submit(new InitControllableMemberTask(getConfigureProxy()));
        synchronizeConfig(config, new LinkedList<String>(instanceNames));
    }

    public void updateWorkspace(String workspace) {
        this.deployTaskExecutor.updateWorkspace(this.server.getConfig(), workspace);
    }

    public void deployInstance(Config config, String... instanceNames) {
        synchronized (lock) {
            //当正在向集群中部署配置时，外部主动要求部署指定的功能实例
            //cancel 前一次的部署任务。
            SynchronizeConfigTask task = this.synchronizeTask;
            if (task != null) {
                // cancel(true) interrupts the running task; it stops at its next checkInterrupted
                // call or blocking get.
                task.future.cancel(true);
            }
            // The requested set becomes every available service name, while setInstanceNames
            // limits which instances are deployed. The final cleanup therefore keeps deploy info
            // for any available service rather than only for the named ones.
            this.synchronizeTask = new SynchronizeConfigTask(this,
                    this.deployTaskExecutor, config, server.listAvailableServiceNames());
            this.synchronizeTask.setInstanceNames(instanceNames);
            this.synchronizeTask.future = this.executor
                    .submit(this.synchronizeTask);
        }
    }

    public ClusterDeployTaskInfo getDeployInfo() {
        // Copies the current map values into the template before it is copied below.
        this.clusterDeployInfo.instanceDeployInfos = new LinkedList<InstanceDeployInfo>(this.deployInfoMap.values());

        ClusterDeployTaskInfo clusterTaskInfo = new ClusterDeployTaskInfo(this.clusterDeployInfo);
        // Starts from SUCCESSFUL/FINISHED and downgrades. With instances {FINISHED/SUCCESSFUL,
        // RUNNING/FAILED} the result is FAILED and RUNNING.
        clusterTaskInfo.result = DeployResult.SUCCESSFUL;
        clusterTaskInfo.runState = DeployRunState.FINISHED;
        for (InstanceDeployInfo instanceInfo : clusterTaskInfo.instanceDeployInfos) {
            if (DeployResult.FAILED.equals(instanceInfo.result)) {
                clusterTaskInfo.result = DeployResult.FAILED;
            }
            if (DeployRunState.RUNNING.equals(instanceInfo.runState)) {
                clusterTaskInfo.runState = DeployRunState.RUNNING;
            }
            // This runs after the cluster runState check for the same instance, so it changes what
            // the instance reports but never the cluster-wide runState.
            if (this.deployingInstanceNames.contains(instanceInfo.instanceName)) {
                instanceInfo.runState = DeployRunState.RUNNING;
            }
        }
        return clusterTaskInfo;
    }

    public void updateInstanceDeployInfo(InstanceDeployInfo instanceDeployInfo) {
        logger.debug("update deploy state of instance : {}", instanceDeployInfo.toString());
        // Replaces any earlier entry for the same name outright; fields are not merged.
        this.deployInfoMap.put(instanceDeployInfo.instanceName, instanceDeployInfo);
    }

    @Override
    public void dispose() {
        // shutdownNow interrupts a running synchronisation, which then cancels the futures it has
        // started.
        this.executor.shutdownNow();
        this.deployTaskExecutor.dispose();
    }

    public void setControlToken(String controlToken) {
        this.configureProxy.setControlToken(controlToken);
    }

    public void synchronizeConfig(Config config,
                                  Collection<String> requestedInstanceNames) {
        synchronized (lock) {
            SynchronizeConfigTask task = this.synchronizeTask;
            if (task != null) {
                // The future is set in the same locked block that stores the task, so under the
                // lock it is not null.
                task.future.cancel(true);
            }
            this.synchronizeTask = new SynchronizeConfigTask(this, deployTaskExecutor, config, requestedInstanceNames);
            this.synchronizeTask.future = this.executor.submit(this.synchronizeTask);
        }

    }

    public void removeInstanceDeployInfo(String instanceName) {
        logger.debug("remove deploy state of instance {}", instanceName);
        this.deployInfoMap.remove(instanceName);
    }

    public void updateInstanceDeployInfoToDeployingWorkspace(final List<String> instanceNames) {
        this.deployingInstanceNames.addAll(instanceNames);
    }

    public void removeInstanceDeployInfoFromDeployingWorkspace(final List<String> removedNames) {
        this.deployingInstanceNames.removeAll(removedNames);
    }

    /**
     * One synchronisation run. It computes which instances to deploy, marks their state, starts
     * deployments and bean removal through DeployTaskExecutor, waits for them, and finally prunes
     * deploy info that is neither requested nor unsupported.
     */
    static class SynchronizeConfigTask implements Runnable {
        private static ResourceManager resourceManager = ResourceManager.getCommontypesResource();
        private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
        private static LocLogger logger = loggerFactory.getLocLogger(SynchronizeConfigTask.class);

        private MemberController memberController;
        private DeployTaskExecutor deployTaskExecutor;
        private Config config;
        private ServiceBeansUpdateInfo updateInfo;
        private Collection<String> names;
        private HashSet<String> requestedInstanceNames;
        public Future<?> future;
        private String[] instanceNames;

        public SynchronizeConfigTask(MemberController memberController,
                                     DeployTaskExecutor deployTaskExecutor,
                                     Config config, Collection<String> requestedInstanceNames) {
            super();
            this.memberController = memberController;
            this.deployTaskExecutor = deployTaskExecutor;
            this.config = config;
            // A copy of the requested names is taken so later changes to the caller's collection
            // do not affect the run; null becomes an empty set.
            this.requestedInstanceNames = requestedInstanceNames == null ? new HashSet<String>()
                    : new HashSet<String>(requestedInstanceNames);
        }

        @Override
        public void run() {
            List<Future<?>> futures = new LinkedList<Future<?>>();
            try {
                // Reads the member's current config through the proxy, then overwrites its
                // provider workspace paths with the target's, so both configs carry the same paths
                // before they are compared.
                Config oldConfig = this.memberController.getProxy().getServerConfig();
                oldConfig = this.memberController.fillWorkspacePaths(oldConfig, config);
                this.updateInfo = this.memberController.getConfigUpdateUtilFactory()
                        .newConfigUpdateUtil(oldConfig, config).getServiceBeansUpdateInfo();
            } catch (IOException e) {
                // When the member cannot be read, it falls back to deploying exactly the requested
                // names, with no delete or modify information.
                this.updateInfo = new ServiceBeansUpdateInfo();
                this.updateInfo.instanceNames = requestedInstanceNames.toArray(new String[requestedInstanceNames.size()]);
            }
            try {
                // Instance names are chosen by precedence: names set through setInstanceNames
                // first, then the instances the comparison reports as changed, otherwise none.
                if (this.instanceNames != null) {
                    this.names = new HashSet<String>(Arrays.asList(this.instanceNames));
                } else if (this.updateInfo.instanceNames != null) {
                    this.names = new HashSet<String>(Arrays.asList(this.updateInfo.instanceNames));
                } else {
                    this.names = new HashSet<>();
                }
                // Instances still RUNNING from an earlier, possibly cancelled, run are added so
                // they are deployed again.
                addRunningInstances();
                synchronize(futures);
            } catch (InterruptedException e) {
                // Cancels every deployment this run started and restores the interrupt flag for
                // the executor thread.
                cancelFutures(futures);
                Thread.currentThread().interrupt();
            } finally {
                // Runs on every exit path, so the executor's task bookkeeping and the controller's
                // current-task reference are reset even after interruption.
                this.deployTaskExecutor.clearTasks();
                this.memberController.synchronizeTask = null;
            }
        }

        public void setInstanceNames(String... instanceNames) {
            this.instanceNames = instanceNames;
        }

        /**
         * Reads the controller's shared map directly, so instances marked RUNNING by
         * markDeletedInstances or earlier runs are included.
         */
        private void addRunningInstances() {
            if (this.memberController.deployInfoMap != null) {
                IterableUtil.iterate(this.memberController.deployInfoMap.entrySet(),
                        new IterableUtil.Visitor<Map.Entry<String, InstanceDeployInfo>>() {
                            @Override
                            public boolean visit(Map.Entry<String, InstanceDeployInfo> e) {
                                if (DeployRunState.RUNNING.equals(e.getValue().runState)) {
                                    names.add(e.getKey());
                                }
                                return false;
                            }
                        }
                );
            }
        }

        private void synchronize(List<Future<?>> futures)
                throws InterruptedException {
            //找出配置中部署的单实例功能不支持的功能实例
            List<String> unsupportedNames = this.memberController.collectUnsupportedInstances(this.config);
            // Deleted instances show as RUNNING until the cleanup at the end removes those that
            // are not requested.
            markDeletedInstances();
            List<DeployInstanceTask> deployTasks = new LinkedList<DeployInstanceTask>();

            if (logger.isDebugEnabled()) {
                StringBuilder builder = new StringBuilder("begin to synchronize config of instances:");
                for (String instance : names) {
                    builder.append(instance).append(',');
                }
                logger.debug(builder.toString());
            }

            // Runs before any instance task is created, so the executor already knows which
            // interfaces, providers and components are unchanged.
            processModifiedItems(futures);

            for (String instance : names) {
                checkInterrupted();
                // Returns null for an instance that may not be deployed on its own; that instance
                // is marked UNSUPPORTED and no future is added.
                DeployInstanceTask task = memberController.createDeployInstanceTask(config, instance);
                if (task != null) {
                    deployTasks.add(task);
                    futures.add(task.future);
                }
            }
            checkInterrupted();
            // Bean removal is awaited before the instance deployments. Each get blocks, and an
            // interrupt there throws InterruptedException up to run.
            Future<?> removeUselessBeansFuture = this.deployTaskExecutor.removeUselessBeans(updateInfo.deleteComponents,
                    updateInfo.deleteInterfaces, updateInfo.deleteProviderSets, updateInfo.deleteProviders);
            futures.add(removeUselessBeansFuture);
            try {
                removeUselessBeansFuture.get();
            } catch (ExecutionException e) {
                // A failed removal or deployment is only logged; the loop carries on and the run
                // still finishes normally.
                SynchronizeConfigTask.logger.debug("remove useless beans failed.", e.getCause());
            }

            for (DeployInstanceTask task : deployTasks) {
                try {
                    task.future.get();
                } catch (ExecutionException e) {
                    SynchronizeConfigTask.logger.debug(
                            MessageFormat.format("instance {0} failed.", task.getInstanceName()), e.getCause());
                }
            }

            //移除既不在要部署的功能实例列表中，也不在不支持的功能实例列表中的功能实例的部署信息
            for (InstanceDeployInfo instanceInfo : this.memberController.getDeployInfo().instanceDeployInfos) {
                // Example: with requested {a/x}, unsupported {s/y} and deploy info for a/x, s/y
                // and b/z, only b/z is removed.
                if (!this.requestedInstanceNames.contains(instanceInfo.instanceName)
                        && !unsupportedNames.contains(instanceInfo.instanceName)) {
                    this.memberController.removeInstanceDeployInfo(instanceInfo.instanceName);
                }
            }
        }

        /**
         * Marks each instance the comparison reports as deleted as RUNNING, so it shows as in
         * progress.
         */
        private void markDeletedInstances() {
            if (updateInfo.deleteInstances == null) {
                return;
            }
            for (String instance : updateInfo.deleteInstances) {
                InstanceDeployInfo info = new InstanceDeployInfo();
                info.instanceName = instance;
                info.runState = DeployRunState.RUNNING;
                memberController.updateInstanceDeployInfo(info);
            }
        }

        /**
         * For each modify list, NO tells the executor the item is unchanged. Depend on a provider
         * set or component starts a dependency deployment whose future is kept only so that it can
         * be cancelled, not awaited.
         */
        private void processModifiedItems(List<Future<?>> futures) {
            if (updateInfo.interfaceInfo != null) {
                for (ServiceBeansUpdateInfo.ModifyInfo modify : updateInfo.interfaceInfo) {
                    if (ServiceBeansUpdateInfo.ModifyType.NO.equals(modify.type)) {
                        this.deployTaskExecutor.setNotModifiedInterfaceTask(modify.name);
                    }
                }
            }

            if (updateInfo.providerInfo != null) {
                for (ServiceBeansUpdateInfo.ModifyInfo modify : updateInfo.providerInfo) {
                    if (ServiceBeansUpdateInfo.ModifyType.NO.equals(modify.type)) {
                        this.deployTaskExecutor.setNotModifiedProviderTask(modify.name);
                    }
                }
            }

            if (updateInfo.providerSetInfo != null) {
                for (ServiceBeansUpdateInfo.ModifyInfo modify : updateInfo.providerSetInfo) {
                    if (ServiceBeansUpdateInfo.ModifyType.NO.equals(modify.type)) {
                        // Unchanged provider sets are reported through the same provider call as
                        // single providers.
                        this.deployTaskExecutor.setNotModifiedProviderTask(modify.name);
                    } else if (ServiceBeansUpdateInfo.ModifyType.Depend.equals(modify.type)) {
                        futures.add(this.deployTaskExecutor.deployProviderSetDependence(this.config, modify.name).future);
                    }
                }
            }

            if (updateInfo.componentInfo != null) {
                for (ServiceBeansUpdateInfo.ModifyInfo modify : updateInfo.componentInfo) {
                    if (ServiceBeansUpdateInfo.ModifyType.NO.equals(modify.type)) {
                        this.deployTaskExecutor.setNotModifiedComponentTask(modify.name);
                    } else if (ServiceBeansUpdateInfo.ModifyType.Depend.equals(modify.type)) {
                        futures.add(this.deployTaskExecutor.deployComponentDependence(this.config, modify.name).future);
                    }
                }
            }

        }

        /**
         * isInterrupted leaves the flag set; run sets it again after cancelling in any case.
         */
        private void checkInterrupted() throws InterruptedException {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
        }

        private void cancelFutures(List<Future<?>> futures) {
            for (Future<?> future : futures) {
                future.cancel(true);
            }
        }
    }

    /**
     * Clears the member by listing and removing every component setting, provider setting set,
     * interface setting and provider setting, in that order. The first IOException stops the
     * remaining removals and is only logged.
     */
    static class InitControllableMemberTask implements Runnable {
        private static ResourceManager resourceManager = ResourceManager.getCommontypesResource();
        private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
        private static LocLogger logger = loggerFactory.getLocLogger(RemoveUselessBeansTask.class);

        private ConfigureProxy configureProxy;

        public InitControllableMemberTask(ConfigureProxy configureProxy) {
            this.configureProxy = configureProxy;
        }

        @Override
        public void run() {
            logger.debug("run task.remove beans from {}", this.configureProxy.getAddress());
            try {
                removeAllSettings();
                logger.debug("remove beans from {} completed", this.configureProxy.getAddress());
            } catch (IOException e) {
                logger.debug(MessageFormat.format("remove beans from {0} failed", this.configureProxy.getAddress()), e);
            }
        }

        private void removeAllSettings() throws IOException {
            removeComponentSettings(this.configureProxy.listComponentSettings());
            removeProviderSettingSets(this.configureProxy.listProviderSettingSets());
            removeInterfaceSettings(this.configureProxy.listInterfaceSettings());
            removeProviderSettings(this.configureProxy.listProviderSettings());

        }

        /**
         * Gathers every name and removes them in one proxy call, even when the list is empty.
         */
        private void removeProviderSettings(List<ProviderSetting> list) throws IOException {
            final List<String> names = new LinkedList<String>();
            IterableUtil.iterate(list, new IterableUtil.Visitor<ProviderSetting>() {
                @Override
                public boolean visit(ProviderSetting setting) {
                    names.add(setting.name);
                    return false;
                }
            });
            this.configureProxy.removeProviderSetting(names.toArray(new String[names.size()]));
        }

        private void removeInterfaceSettings(List<InterfaceSetting> list) throws IOException {
            final List<String> names = new LinkedList<String>();
            IterableUtil.iterate(list, new IterableUtil.Visitor<InterfaceSetting>() {
                @Override
                public boolean visit(InterfaceSetting setting) {
                    names.add(setting.name);
                    return false;
                }
            });
            this.configureProxy.removeInterfaceSetting(names.toArray(new String[names.size()]));
        }

        private void removeProviderSettingSets(List<ProviderSettingSet> list) throws IOException {
            final List<String> names = new LinkedList<String>();
            IterableUtil.iterate(list, new IterableUtil.Visitor<ProviderSettingSet>() {
                @Override
                public boolean visit(ProviderSettingSet setting) {
                    names.add(setting.name);
                    return false;
                }
            });
            this.configureProxy.removeProviderSettingSet(names.toArray(new String[names.size()]));
        }

        private void removeComponentSettings(List<ComponentSetting> list) throws IOException {
            final List<String> names = new LinkedList<String>();
            IterableUtil.iterate(list, new IterableUtil.Visitor<ComponentSetting>() {
                @Override
                public boolean visit(ComponentSetting setting) {
                    names.add(setting.name);
                    return false;
                }
            });
            this.configureProxy.removeComponentSetting(names.toArray(new String[names.size()]));
        }

    }

    /**
     * Either records the instance as UNSUPPORTED and returns null, or marks it RUNNING and hands
     * it to DeployTaskExecutor, whose task carries the future the caller waits on.
     */
    private DeployInstanceTask createDeployInstanceTask(Config config, String instanceName) {
        if (!shouldDeployInstance(config, instanceName)) {
            markInstanceUnsupported(instanceName);
            return null;
        }

        this.clusterDeployInfo.runState = DeployRunState.RUNNING;
        markInstanceDeploying(instanceName);
        logger.debug("create task to update instance {} to member {}", instanceName, this.serverId);
        return this.deployTaskExecutor.deployInstance(config, instanceName);
    }

    private void markInstanceUnsupported(String instanceName) {
        InstanceDeployInfo instanceDeployInfo = new InstanceDeployInfo();
        instanceDeployInfo.instanceName = instanceName;
        instanceDeployInfo.runState = DeployRunState.FINISHED;
        instanceDeployInfo.result = DeployResult.UNSUPPORTED;
        this.deployInfoMap.put(instanceName, instanceDeployInfo);
    }

    private boolean shouldDeployInstance(Config config, String instanceName) {
        //组件集合中的功能实例以及 GeoprocessorComponent 类型组件的功能实例不单独部署
        String[] names = StringUtils.split(instanceName, '/');
        // Instance names have the form "component/interface", and only the part before the first
        // slash is looked up, first as a component set and then as a single component.
        ComponentSettingSet componentSettingSet = config.getComponentSettingSet(names[0]);
        if (componentSettingSet != null) {
            return false;
        }
        ComponentSetting componentSetting = config.getComponentSetting(names[0]);
        if (componentSetting != null) {
            // Example: for "gp/rest", where component gp has this type in any letter case, the
            // instance is not deployed on its own.
            if ("com.torrerio.geoprocessor.services.providers.GeoprocessorComponent".equalsIgnoreCase(componentSetting.type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 初始化状态
     */
    private void markInstanceDeploying(String instanceName) {
        logger.debug("init deploy state of instance {}", instanceName);
        // Replaces any earlier entry, so a previous result or UNSUPPORTED mark is cleared while
        // the deployment runs.
        InstanceDeployInfo instanceDeployInfo = new InstanceDeployInfo();
        instanceDeployInfo.instanceName = instanceName;
        instanceDeployInfo.runState = DeployRunState.RUNNING;
        this.deployInfoMap.put(instanceName, instanceDeployInfo);
    }

    /**
     * Expands each component's comma-separated interface list into "name/interface" instances. A
     * component with "rest,soap" yields "gp/rest" and "gp/soap", and StringUtils.split skips empty
     * tokens.
     */
    private List<String> collectUnsupportedInstances(Config config) {
        List<String> unsupportedNames = new LinkedList<String>();
        for (ComponentSetting componentSetting : config.listComponentSettings()) {
            if ((componentSetting.name != null) && (componentSetting.interfaceNames != null)) {
                for (String interfaceName : StringUtils.split(componentSetting.interfaceNames, ',')) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(componentSetting.name).append('/').append(interfaceName);
                    String name = builder.toString();
                    if (!shouldDeployInstance(config, name)) {
                        unsupportedNames.add(name);
                        markInstanceUnsupported(name);
                    }
                }
            }
        }

        //组件集合中的功能实例均不支持单独部署
        for (ComponentSettingSet componentSettingSet : config.listComponentSettingSets()) {
            if ((componentSettingSet.name != null) && (componentSettingSet.interfaceNames != null)) {
                for (String interfaceName : StringUtils.split(componentSettingSet.interfaceNames, ',')) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(componentSettingSet.name).append('/').append(interfaceName);
                    String name = builder.toString();
                    unsupportedNames.add(name);
                    markInstanceUnsupported(name);
                }
            }
        }
        return unsupportedNames;
    }

    /**
     * Works on a MemoryConfig copy of config and gives each of its provider settings the workspace
     * path of the same-named provider in config1. A top-level setting with no counterpart is
     * skipped.
     */
    private Config fillWorkspacePaths(Config config, Config config1) {
        MemoryConfig fillConfig = new MemoryConfig(config);

        for (ProviderSetting newSetting : fillConfig.listProviderSettings()) {
            ProviderSetting oldSetting = config1.getProviderSetting(newSetting.name);
            if (oldSetting == null) {
                continue;
            }

            ProviderSettingSetter.setWorkspacePath(newSetting,
                    ProviderSettingSetter.getWorkspacePath(oldSetting));
        }

        for (ProviderSettingSet set : fillConfig.listProviderSettingSets()) {
            if (set.settings != null) {
                // Settings nested in a provider set take their path from the top-level provider
                // setting with the same name in config1.
                for (ProviderSetting newSetting : set.settings) {
                    ProviderSettingSetter.setWorkspacePath(newSetting,
                            ProviderSettingSetter.getWorkspacePath(config1.getProviderSetting(newSetting.name)));
                }
            }
        }

        return fillConfig;
    }

    interface ConfigUpdateUtilFactory {
        ConfigUpdateUtil newConfigUpdateUtil(Config oldConfig, Config newConfig);
    }

    ConfigureProxy getProxy() {
        return configureProxy;
    }

    ConfigUpdateUtilFactory getConfigUpdateUtilFactory() {
        return configUpdateUtilFactory;
    }

    public void setConfigUpdateUtilFactory(ConfigUpdateUtilFactory factory) {
        this.configUpdateUtilFactory = factory;
    }

    void setExecutor(ExecutorService executor) {
        // The old executor is shut down first, which interrupts any synchronisation still running
        // on it.
        this.executor.shutdownNow();
        this.executor = executor;
    }
}
