/*
 * Keeps the worker's providers, components and servlet instances in line with a requested
 * InstancesSetting. update first compares the request with what is held now and tears down removed
 * or changed instances, interface settings, components and providers. It then builds, group by
 * group, whatever the request names that is missing. Built instances are registered with the
 * ServiceDistributor under their distribution path, reported to the ServiceStatusManager and
 * announced to status listeners. Failures are reported there too, and their names are kept in
 * failedInstanceNames so a later update can drop them. Factories, collections, the status manager
 * and the worker ID all come through setters.
 */
package com.torrerio.server.worker;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.torrerio.server.api.ComponentFactory;
import com.torrerio.server.api.InterfaceFactory;
import com.torrerio.server.api.ProviderFactory;
import com.torrerio.server.api.ServiceDistributor;
import com.torrerio.server.api.ServiceStatusManager;
import com.torrerio.server.api.ServletInterface;
import com.torrerio.server.api.WorkerInstanceSettingUpdater;
import com.torrerio.server.api.WorkerServicesCollection;
import com.torrerio.server.common.BeanNameUtils;
import com.torrerio.server.commontypes.InstanceName;
import com.torrerio.server.commontypes.InstanceNameCollection;
import com.torrerio.server.commontypes.InstancesSetting;
import com.torrerio.server.commontypes.InstancesSettingDifference;
import com.torrerio.server.commontypes.NamedCollection;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.Named;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.MethodInvokingHelper;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;

public class WorkerInstancesSettingUpdaterImpl implements WorkerInstanceSettingUpdater {

    /**
     * Events sent to this delegate go to the listeners attached through addStatusListener and
     * detached through removeStatusListener.
     */
    private WorkerServicesCollection servicesDelegate = SimpleEventHelper.createDelegate(WorkerServicesCollection.class);

    private WorkerId workerId;
    private InterfaceFactory interfaceFactory;
    private ServiceDistributor serviceDistributor;
    private ProviderFactory providerFactory;
    private ComponentFactory componentFactory;
    private BeanEntityCollection<ProviderSetting, Object> providerCollection;
    private BeanEntityCollection<ComponentSetting, Object> componentCollection;
    /**
     * Names of instances whose provider, component or interface could not be built. They hold no
     * ServiceEntity, but they are still reported as removed once a later request stops naming
     * them.
     */
    private Set<String> failedInstanceNames = Sets.newHashSet();
    /**
     * Interface settings in effect; together with the two bean collections they form the current
     * state that applyDifference compares against.
     */
    private NamedCollection<InterfaceSetting> interfaceSettings = new NamedCollection<InterfaceSetting>();
    private NamedCollection<ServiceEntity> serviceEntities = new NamedCollection<ServiceEntity>();
    private ServiceStatusManager statusManager;

    /**
     * Synchronized so that one update finishes tearing down and building before the next reads the
     * current state. Teardown must come first: updated components and providers are removed there,
     * so the build step, which skips names already present, creates them anew.
     */
    @Override
    public synchronized void update(InstancesSetting requestedSetting) {
        applyDifference(requestedSetting);

        // split divides the request into groups that are applied one by one; a provider failure
        // stops only the group it occurs in.
        InstancesSetting[] settingGroups = requestedSetting.split();
        for (InstancesSetting settingGroup : settingGroups) {
            applySettings(settingGroup);
        }
    }

    @Override
    public void setServiceStatusManager(ServiceStatusManager statusManager) {
        this.statusManager = statusManager;
    }

    public void setProviderCollection(BeanEntityCollection<ProviderSetting, Object> providerCollection) {
        this.providerCollection = providerCollection;
    }

    public void setComponentCollection(BeanEntityCollection<ComponentSetting, Object> componentCollection) {
        this.componentCollection = componentCollection;
    }

    /**
     * Rebuilds the current state from the settings stored with each held bean, so beans that were
     * disposed or never built do not appear in it.
     */
    private InstancesSetting currentSettings() {
        NamedCollection<ComponentSetting> components = new NamedCollection<ComponentSetting>().set(componentCollection.toList(new GetSettingFunction<ComponentSetting, Object>()));
        NamedCollection<ProviderSetting> providers = new NamedCollection<ProviderSetting>().set(providerCollection.toList(new GetSettingFunction<ProviderSetting, Object>()));
        return InstancesSetting.from(interfaceSettings, components, providers);
    }

    private void applyDifference(InstancesSetting setting) {
        InstancesSettingDifference difference = currentSettings().diff(setting);

        // Failed names the request no longer lists; for example, failed {a, b} with requested {b,
        // c} gives {a}, and the failed set shrinks to {b}.
        String[] destroyedInstanceNames = ArrayUtils.removeElements(failedInstanceNames.toArray(new String[failedInstanceNames.size()]), setting.instanceNames.toStringArray());
        failedInstanceNames.removeAll(Sets.newHashSet(destroyedInstanceNames));

        // Removed instances, updated instances and dropped failed names are torn down in one call,
        // all reported under the request's sequence.
        removeInstances(
                ArrayUtils.addAll(
                        ArrayUtils.addAll(difference.removedInstanceNames, difference.updatedInstanceNames), destroyedInstanceNames
                        ),
                setting.sequence
        );
        // Dropping updated interface settings lets applySettings add their new version, since it
        // only adds names not yet held.
        interfaceSettings.remove(difference.updatedInterfaceNames);
        interfaceSettings.remove(difference.removedInterfaceNames);
        disposeRemoved(componentCollection, difference.removedComponentNames);
        disposeRemoved(componentCollection, difference.updatedComponentNames);
        // Also disposes any held component the request does not name at all, even if the
        // difference did not list it; the last provider line does the same for providers.
        disposeRemoved(componentCollection, ArrayUtils.removeElements(componentCollection.names(), setting.componentSettings.names()));
        disposeRemoved(providerCollection, difference.removedProviderNames);
        disposeRemoved(providerCollection, difference.updatedProviderNames);
        disposeRemoved(providerCollection, ArrayUtils.removeElements(providerCollection.names(), setting.providerSettings.names()));
    }

    /**
     * For each name that still has a ServiceEntity, unregisters its path, disposes its servlet
     * interface with exceptions ignored, and tells listeners. Names without an entity, such as
     * failed ones, are skipped in the loop.
     */
    private void removeInstances(String[] instanceNames, Sequence sequence) {
        if (ArrayUtils.isEmpty(instanceNames))
            return;
        try {
            ServiceEntity serviceEntity;
            for (String instanceName : instanceNames) {
                serviceEntity = serviceEntities.remove(instanceName);
                if (serviceEntity != null) {
                    serviceDistributor.remove(serviceEntity.distributionPath);
                    MethodInvokingHelper.ignoreException(serviceEntity.servletInterface, Disposable.class).dispose();
                    servicesDelegate.removeService(workerId, instanceName, sequence);
                }
            }
        } finally {
            // In finally so the status manager hears of every name, found or not, even if the loop
            // throws.
            statusManager.removed(InstanceNameCollection.from(instanceNames), workerId, sequence);
        }
    }

    /**
     * Providers are built before components because components take provider beans as constructor
     * arguments, and components are built before their interfaces.
     */
    private void applySettings(InstancesSetting setting) {
        for (InterfaceSetting interfaceSetting : setting.interfaceSettings.toList()) {
            if (!interfaceSettings.containsByName(interfaceSetting))
                interfaceSettings.add(interfaceSetting);
        }

        List<ProviderSetting> providerSettings = Lists.newLinkedList(setting.providerSettings.toList());
        preprocessProviders(providerSettings);
        // Inner providers are looked up in providerCollection, so they are only found if they were
        // added by an earlier update or earlier in this list.
        for (ProviderSetting providerSetting : providerSettings) {
            if (providerCollection.contains(providerSetting.name))
                continue;
            Object provider;
            try {
                provider = providerFactory.create(providerSetting, extractBeans(providerCollection.get(providerSetting.innerProviders)));
            } catch (Exception e) {
                // A provider failure marks every instance of the group as failed and returns, so
                // none of the group's components or interfaces is built.
                failedInstanceNames.addAll(setting.instanceNames.toStringList());
                statusManager.setException(setting.instanceNames, workerId, e, setting.sequence);
                return;
            }
            providerCollection.add(new BeanEntity(providerSetting, provider, setting.sequence));
        }

        for (ComponentSetting componentSetting : setting.componentSettings.toList()) {
            // Components already held are kept as they are, and their interfaces are not rebuilt
            // here.
            if (componentCollection.contains(componentSetting.name))
                continue;
            Object component;
            try {
                component = componentFactory.create(componentSetting, extractBeans(providerCollection.get(BeanNameUtils.split(componentSetting.providers))));
            } catch (Exception e) {
                // A failed component marks one instance per interface name it lists, then the loop
                // moves on to the next component.
                InstanceNameCollection instanceNameCollection = new InstanceNameCollection();
                for (String interfaceName : BeanNameUtils.split(componentSetting.interfaceNames)) {
                    instanceNameCollection.add(componentSetting.name, interfaceName);
                }
                failedInstanceNames.addAll(instanceNameCollection.toStringList());
                statusManager.setException(instanceNameCollection, workerId, e, setting.sequence);
                continue;
            }
            componentCollection.add(new BeanEntity(componentSetting, component, setting.sequence));
            for (String interfaceName : BeanNameUtils.split(componentSetting.interfaceNames)) {
                InstanceName instanceName = new InstanceName(componentSetting.name, interfaceName);
                ServletInterface servletInterface;
                try {
                    // The interface setting comes from this group, and interfaceFactory receives
                    // the group's full provider list.
                    InterfaceSetting interfaceSetting = setting.interfaceSettings.get(interfaceName);
                    servletInterface = interfaceFactory.create(component, interfaceSetting, componentSetting, providerSettings);
                } catch (Exception e) {
                    // Only this component-interface pair is marked failed; the component stays in
                    // the collection and its other interfaces are still tried.
                    failedInstanceNames.add(instanceName.name);
                    statusManager.setException(instanceName, workerId, e, setting.sequence);
                    continue;
                }
                ServiceEntity serviceEntity = new ServiceEntity(servletInterface, componentSetting.name, interfaceName);
                // The order is distribute, report to the status manager, record the entity, then
                // notify listeners; the entity recorded here is what removeInstances later
                // unregisters by its path.
                serviceDistributor.add(serviceEntity.distributionPath, servletInterface);
                statusManager.setDistributed(instanceName, workerId, serviceEntity.distributionPath, setting.sequence);
                serviceEntities.add(serviceEntity);
                servicesDelegate.addService(workerId, serviceEntity.name, setting.sequence);
            }
        }
    }

    /**
     * Maps entities to their beans position by position, turning a null entity into a null
     * argument so positions stay aligned with the requested names.
     */
    private static Object[] extractBeans(Collection<? extends BeanEntity<?, Object>> beanEntities) {
        return Lists.newArrayList(Iterables.transform(beanEntities, new Function<BeanEntity<?, Object>, Object>() {
            @Override
            public Object apply(BeanEntity<?, Object> beanEntity) {
                if (beanEntity != null)
                    return beanEntity.bean;
                return null;
            }
        })).toArray();
    }

    /**
     * 目前不调整 provider 的顺序。
     */
    private void preprocessProviders(List<ProviderSetting> providers) {
    }

    /**
     * Entries are removed from the collection before disposal; each bean goes through
     * ClassUtils.tryCast to Disposable and MethodInvokingHelper.ignoreException before dispose is
     * called.
     */
    private void disposeRemoved(NamedCollection<? extends BeanEntity<?, Object>> collection, String[] names) {
        for (BeanEntity<?, Object> entity : collection.remove(names).toList()) {
            MethodInvokingHelper.ignoreException(ClassUtils.tryCast(entity.bean, Disposable.class), Disposable.class).dispose();
        }
    }

    public void setInterfaceFactory(InterfaceFactory interfaceFactory) {
        this.interfaceFactory = interfaceFactory;
    }

    public void setServiceDistributor(ServiceDistributor serviceDistributor) {
        this.serviceDistributor = serviceDistributor;
    }

    public void setProviderFactory(ProviderFactory providerFactory) {
        this.providerFactory = providerFactory;
    }

    public void setComponentFactory(ComponentFactory componentFactory) {
        this.componentFactory = componentFactory;
    }

    public void setWorkerID(String workerId) {
        this.workerId = new WorkerId(workerId);
    }

    /**
     * Recovers the stored setting from a bean entity; currentSettings uses it to rebuild the
     * current state.
     */
    private static class GetSettingFunction<F extends Named, T> implements Function<BeanEntity<F, T>, F> {
        @Override
        public F apply(BeanEntity<F, T> beanEntity) {
            return beanEntity.setting;
        }
    }

    /**
     * One distributed instance. name is the instance name built from the component and interface
     * names and keys serviceEntities; distributionPath is where the servlet interface is
     * registered.
     */
    private static class ServiceEntity extends Named {
        private static final long serialVersionUID = 2338792015836886616L;

        String distributionPath;
        ServletInterface servletInterface;

        public ServiceEntity(ServletInterface servletInterface, String componentName, String interfaceName) {
            this.name = BeanNameUtils.getInstanceName(componentName, interfaceName);
            this.distributionPath = BeanNameUtils.getDistributionPath(componentName, interfaceName);
            this.servletInterface = servletInterface;
        }
    }

    @Override
    public void addStatusListener(WorkerServicesCollection listener) {
        SimpleEventHelper.addListener(servicesDelegate, listener);
    }

    @Override
    public void removeStatusListener(WorkerServicesCollection listener) {
        SimpleEventHelper.removeListener(servicesDelegate, listener);
    }
}
