/*
 * Builds loaders that push a Config's settings into a ServiceBeansManager, either in one bulk call
 * or item by item. createInstance picks the loader variant and hands it the manager given to the
 * factory. Each loader's loadConfig first updates global properties, then reorders providers by an
 * initPriority derived from component and provider-set settings, then by dependency, and finally
 * hands all five setting lists to the variant's load method. The one-by-one variant logs and skips
 * each provider that fails with InvalidConfigException instead of stopping.
 */
package com.torrerio.server.impl;

import com.google.common.collect.Maps;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;

public class ServicesConfigLoaderFactory {

    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
    private static final LocLogger logger = LogUtil.getLocLogger(DefaultServiceBeansManager.class, resourceManager);
    /**
     * Manager handed to every loader this factory creates; it is set once in the constructor.
     */
    ServiceBeansManager serviceBeansManager;

    public ServicesConfigLoaderFactory(ServiceBeansManager serviceBeansManager) {
        this.serviceBeansManager = serviceBeansManager;
    }

    /**
     * true gives the per-item loader that tolerates bad providers; false gives the bulk loader.
     * The manager must be set here because loadConfig dereferences it immediately.
     */
    public ServicesConfigLoader createInstance(boolean loadOneByOne) {
        ServicesConfigLoader result = null;
        if (loadOneByOne) {
            result = new LoadOneByOneLoader();
        } else {
            result = new LoadAtSameTimeLoader();
        }
        result.setServiceBeansManager(this.serviceBeansManager);
        return result;
    }

    private class LoadAtSameTimeLoader extends AbstractServicesConfigLoader {
        @Override
        protected void load(List<ProviderSetting> providerSettings, List<ProviderSettingSet> providerSettingSets,
                            List<InterfaceSetting> interfaceSettings, List<ComponentSetting> componentSettings,
                            List<ComponentSettingSet> componentSettingSets) {
            // All lists go to the manager in one call, so how failures are handled depends
            // entirely on addAllServiceSetting.
            manager.addAllServiceSetting(providerSettings, providerSettingSets, interfaceSettings, componentSettings, componentSettingSets);
        }
    }

    private class LoadOneByOneLoader extends AbstractServicesConfigLoader {
        @Override
        protected void load(List<ProviderSetting> providerSettings, List<ProviderSettingSet> providerSettingSets,
                            List<InterfaceSetting> interfaceSettings, List<ComponentSetting> componentSettings,
                            List<ComponentSettingSet> componentSettingSets) {
            // Providers arrive already in priority and dependency order from loadConfig, so they
            // are added in that order.
            for (ProviderSetting providerSetting : providerSettings) {
                // 单个Provider加载失败时，打印warn日志，不向上抛出异常
                try {
                    manager.addProviderSetting(providerSetting);
                } catch (InvalidConfigException e) {
                    // The null check only guards the log argument; a null entry still reaches
                    // addProviderSetting first.
                    logger.warn(Resource.ProviderCreateFailed, providerSetting == null ? null : providerSetting.name, e.getMessage());
                }
            }
            // Unlike the provider loop, nothing is caught from here on, so an exception in any
            // later add stops the remaining loading.
            for (ProviderSettingSet providerSettingSet : providerSettingSets) {
                manager.addProviderSettingSet(providerSettingSet);
            }
            for (InterfaceSetting interfaceSetting : interfaceSettings) {
                manager.addInterfaceSetting(interfaceSetting);
            }
            for (ComponentSetting componentSetting : componentSettings) {
                manager.addComponentSetting(componentSetting);
            }
            for (ComponentSettingSet componentSettingSet : componentSettingSets) {
                manager.addComponentSettingSet(componentSettingSet);
            }
        }
    }

    /**
     * Holds the shared loading sequence; subclasses only decide how the prepared lists reach the
     * manager.
     */
    private abstract class AbstractServicesConfigLoader implements ServicesConfigLoader {
        protected ServiceBeansManager manager;

        @Override
        public void setServiceBeansManager(ServiceBeansManager serviceBeansManager) {
            this.manager = serviceBeansManager;
        }

        @Override
        public void loadConfig(Config config) {
            // Global properties are applied before any setting is added, so they are in place for
            // every add call that follows.
            manager.updateGlobalProperties(config.getProperties());
            // Providers are copied into a new list, so sorting reorders only that copy; the other
            // lists are sorted in place as returned by config.
            LinkedList<ProviderSetting> providerSettings = new LinkedList<>(config.listProviderSettings());
            List<ProviderSettingSet> providerSettingSets = config.listProviderSettingSets();
            List<InterfaceSetting> interfaceSettings = config.listInterfaceSettings();
            List<ComponentSetting> componentSettings = config.listComponentSettings();
            List<ComponentSettingSet> componentSettingSets = config.listComponentSettingSets();
            sortProviderSettings(providerSettings, providerSettingSets, componentSettings);
            load(providerSettings, providerSettingSets, interfaceSettings, componentSettings, componentSettingSets);
        }

        /**
         * Builds a name-to-priority map, then sorts component settings, provider sets and
         * providers by it, highest priority first.
         */
        private void sortProviderSettings(List<ProviderSetting> providerSettings,
                                          List<ProviderSettingSet> providerSettingSets,
                                          List<ComponentSetting> componentSettings) {
            final Map<String, Integer> name2InitPriority = Maps.newHashMap();
            componentSettings.sort(new Comparator<ComponentSetting>() {
                @Override
                public int compare(ComponentSetting i1, ComponentSetting i2) {
                    // Descending by initPriority, so a component with 5 comes before one with 3.
                    // The sort also changes the order in which components are later loaded.
                    return i1.initPriority > i2.initPriority ? -1 : (i1.initPriority < i2.initPriority ? 1 : 0);
                }
            });
            // provider的加载顺序跟interface-provider顺序一致
            for (ComponentSetting componentSetting : componentSettings) {
                String[] providers = componentSetting.providers.split(",");
                for (String providerName : providers) {
                    if (!name2InitPriority.containsKey(providerName) || componentSetting.initPriority > name2InitPriority.get(providerName)) {
                        name2InitPriority.put(providerName, componentSetting.initPriority);
                    }
                }
            }
            // providerset的加载顺序跟interface-component-providerSet顺序一致
            providerSettingSets.sort(new Comparator<ProviderSettingSet>() {
                @Override
                public int compare(ProviderSettingSet ps1, ProviderSettingSet ps2) {
                    // Sets whose name is not in the map count as priority 0. List.sort is stable,
                    // so ties keep their config order.
                    int initPriority1 = name2InitPriority.containsKey(ps1.name) ? name2InitPriority.get(ps1.name) : 0,
                            initPriority2 = name2InitPriority.containsKey(ps2.name) ? name2InitPriority.get(ps2.name) : 0;
                    return initPriority1 > initPriority2 ? -1 : (initPriority1 < initPriority2 ? 1 : 0);
                }
            });
            // A set passes its priority down to its member providers. For example, a set s=4 sets
            // an unlisted member p3 to 4, while a member p1 already at 5 keeps 5.
            for (ProviderSettingSet providerSettingSet : providerSettingSets) {
                // 跳过没有优先级或没有provider的配置集
                if (name2InitPriority.containsKey(providerSettingSet.name) && null != providerSettingSet.settings && !providerSettingSet.settings.isEmpty()) {
                    for (ProviderSetting ps : (List<ProviderSetting>) (List) providerSettingSet.settings) {
                        String providerName = ps.name;
                        // Only raises priorities: a provider that already ranks at or above its
                        // set is left alone.
                        if (name2InitPriority.containsKey(providerName) && name2InitPriority.get(providerSettingSet.name) <= name2InitPriority.get(providerName)) {
                            continue;
                        } else {
                            //和providerset的初始化顺序一致
                            name2InitPriority.put(providerName, name2InitPriority.get(providerSettingSet.name));
                        }
                    }
                }
            }
            // 先按照providerset和interface-component-provider对先确定一次顺序，再按照依赖关系排序
            providerSettings.sort(new Comparator<ProviderSetting>() {
                @Override
                public int compare(ProviderSetting i1, ProviderSetting i2) {
                    int initPriority1 = name2InitPriority.containsKey(i1.name) ? name2InitPriority.get(i1.name) : 0,
                            initPriority2 = name2InitPriority.containsKey(i2.name) ? name2InitPriority.get(i2.name) : 0;
                    return initPriority1 > initPriority2 ? -1 : (initPriority1 < initPriority2 ? 1 : 0);
                }
            });
            // The dependency ordering runs last, on the list already sorted by priority.
            ServiceBeansConfigurator.sortProvidersByDependence(providerSettings);
        }

        /**
         * Receives the lists already sorted: providers by priority and dependency, components and
         * provider sets by priority.
         */
        protected abstract void load(List<ProviderSetting> providerSettings, List<ProviderSettingSet> providerSettingSets,
                                     List<InterfaceSetting> interfaceSettings, List<ComponentSetting>
                                             componentSettings, List<ComponentSettingSet> componentSettingSets);
    }
}
