/*
 * Compares an old and a new service configuration, held as two fields, and works out which
 * components, component sets, providers, provider sets, interfaces and component/interface
 * instances were added, removed or changed. The checks build on each other: provider changes feed
 * provider-set changes, both feed component changes, and those feed component-set changes.
 * getServiceBeansUpdateInfo combines the results into NO/YES/Depend ModifyInfo arrays, deletion
 * lists and affected instance names, and needSynchronize reports whether any of that is non-empty.
 * Nothing is cached, so each public query recomputes its whole chain from the two configs. A
 * separate static helper compares two string property maps.
 */
package com.torrerio.server.common;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.commontypes.ServiceBeansUpdateInfo;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.NullSupportStringComparator;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 更新服务设置类
 */
public class ConfigUpdateUtil {
    /**
     * Configuration before the update. Its settings are read here, except that
     * isSameIgnoringInterfaces briefly alters settings taken from it and then restores them.
     */
    private Config oldConfig;
    /**
     * Configuration after the update. The instance names, interface mappings and interface lists
     * used to build results are taken from this config.
     */
    private Config newConfig;
    /**
     * Static message source for the class-not-found warnings in isInterfaceAssignable, looked up
     * by Resource enum constant names.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");

    /**
     * Message conveyor fixed to the JVM default locale at class load, so warning texts use that
     * locale.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);

    /**
     * Localised logger used only for the two class-loading warnings in isInterfaceAssignable.
     */
    private static LocLogger logger = locLoggerFactory.getLocLogger(ConfigUpdateUtil.class);

    /**
     * 构造函数
     *
     * @param oldConfig 服务设置旧文件
     * @param newConfig 服务设置新文件
     */
    public ConfigUpdateUtil(Config oldConfig, Config newConfig) {
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
    }

    /**
     * 获得新改变的组件名称集合
     * @param isOld 新旧服务设置文件
     * @return 变动的组件名称集合
     */
    public List<String> getChangeComponentNames(boolean isOld) {
        // With isOld true, names come from newConfig and are kept when oldConfig has no component
        // of that name, which gives the added components. With false, names come from oldConfig
        // and are kept when newConfig lacks them, which gives the removed ones. Example: old {a,b}
        // and new {b,c} give [c] for true and [a] for false. The order follows the list that is
        // iterated.
        List<String> result = new ArrayList<String>();
        List<ComponentSetting> componentSettings = null;
        if (isOld) {
            componentSettings = newConfig.listComponentSettings();
        } else {
            componentSettings = oldConfig.listComponentSettings();
        }
        for (ComponentSetting setting : componentSettings) {
            String componentName = setting.name;
            ComponentSetting temp = null;
            if (isOld) {
                temp = oldConfig.getComponentSetting(componentName);
            } else {
                temp = newConfig.getComponentSetting(componentName);
            }
            if (temp == null) {
                result.add(componentName);
            }
        }
        return result;
    }

    /**
     * 获得新改变的组件设置集合名称集合
     * @param isOld 新旧服务设置文件
     * @return 变动的组件设置集合名称集合
     */
    public List<String> getChangeComponentSetNames(boolean isOld) {
        // Same direction rule as getChangeComponentNames, applied to component setting sets: true
        // lists sets that appear only in newConfig, false lists sets that appear only in
        // oldConfig.
        List<String> result = new ArrayList<String>();
        List<ComponentSettingSet> componentSettingSets = null;
        if (isOld) {
            componentSettingSets = newConfig.listComponentSettingSets();
        } else {
            componentSettingSets = oldConfig.listComponentSettingSets();
        }
        for (ComponentSettingSet set : componentSettingSets) {
            String componentSetName = set.name;
            ComponentSettingSet temp = null;
            if (isOld) {
                temp = oldConfig.getComponentSettingSet(componentSetName);
            } else {
                temp = newConfig.getComponentSettingSet(componentSetName);
            }
            if (temp == null) {
                result.add(componentSetName);
            }
        }
        return result;
    }

    /**
     * 获得新改变的Provider集合名称集合
     * @param isOld 新旧服务设置文件
     * @return 变动的Provider集合名称集合
     */
    public List<String> getChangeProviderNames(boolean isOld) {
        // true lists providers only in newConfig (added), false lists providers only in oldConfig
        // (removed). getUpdatedProviderSetNames uses both directions, and
        // getServiceBeansUpdateInfo uses false for deleteProviders.
        List<String> result = new ArrayList<String>();
        List<ProviderSetting> providerSettings = null;
        if (isOld) {
            providerSettings = newConfig.listProviderSettings();
        } else {
            providerSettings = oldConfig.listProviderSettings();
        }
        for (ProviderSetting setting : providerSettings) {
            String providerName = setting.name;
            ProviderSetting temp = null;
            if (isOld) {
                temp = oldConfig.getProviderSetting(providerName);
            } else {
                temp = newConfig.getProviderSetting(providerName);
            }
            if (temp == null) {
                result.add(providerName);
            }
        }
        return result;
    }

    /**
     * 获得新改变的Provider设置集合名称集合
     * @param isOld 新旧服务设置文件
     * @return 变动的Provider设置集合名称集合
     */
    public List<String> getChangeProviderSetNames(boolean isOld) {
        // true lists provider sets only in newConfig, false lists those only in oldConfig.
        // Presence is judged by name alone, so a set changed under the same name is in neither
        // list.
        List<String> result = new ArrayList<String>();
        List<ProviderSettingSet> providerSettingSets = null;
        if (isOld) {
            providerSettingSets = newConfig.listProviderSettingSets();
        } else {
            providerSettingSets = oldConfig.listProviderSettingSets();
        }
        for (ProviderSettingSet set : providerSettingSets) {
            String providerSetName = set.name;
            ProviderSettingSet temp = null;
            if (isOld) {
                temp = oldConfig.getProviderSettingSet(providerSetName);
            } else {
                temp = newConfig.getProviderSettingSet(providerSetName);
            }
            if (temp == null) {
                result.add(providerSetName);
            }
        }
        return result;
    }

    /**
     * 获得新改变的服务设置名称集合
     * @param isOld 新旧服务设置文件
     * @return 变动的服务设置名称集合
     */
    public List<String> getChangeInterfaceSettingNames(boolean isOld) {
        // Presence is judged by name only. An interface whose setting changed under the same name
        // appears in neither direction; getUpdatedInterfaceNames reports those.
        List<String> result = new ArrayList<String>();
        List<InterfaceSetting> interfaceSettings = null;
        if (isOld) {
            interfaceSettings = newConfig.listInterfaceSettings();
        } else {
            interfaceSettings = oldConfig.listInterfaceSettings();
        }
        for (InterfaceSetting setting : interfaceSettings) {
            String interfaceName = setting.name;
            InterfaceSetting temp = null;
            if (isOld) {
                temp = oldConfig.getInterfaceSetting(interfaceName);
            } else {
                temp = newConfig.getInterfaceSetting(interfaceName);
            }
            if (temp == null) {
                result.add(interfaceName);
            }
        }
        return result;
    }

    /**
     * 获得删除的实例
     * @param isOld 新旧设置文件
     * @return 删除的实例名集合
     */
    List<String> getChangeInstanceNames(boolean isOld) {
        // Both instance lists are built first with listInstances, which loads component and
        // interface classes for every pair. With true the result is instance names in the new
        // config but not the old; with false it is old names gone from the new config. Example:
        // old {c1/i1, c1/i2} and new {c1/i1} give [c1/i2] for false.
        List<String> result = new ArrayList<String>();
        List<InstanceInfo> newInstances = listInstances(newConfig);
        List<InstanceInfo> oldInstances = listInstances(oldConfig);
        List<InstanceInfo> instances = null;
        if (isOld) {
            instances = newInstances;
        } else {
            instances = oldInstances;
        }
        for (InstanceInfo instance : instances) {
            String instanceName = instance.name;
            // The else branch adds only when isOld is false, so an instance present in both lists
            // is never added in either direction.
            if (isOld && !containsInstance(oldInstances, instanceName)) {
                result.add(instanceName);
            } else {
                if (!isOld && !containsInstance(newInstances, instanceName)) {
                    result.add(instanceName);
                }
            }
        }
        return result;
    }

    /**
     * An instance is a pair named "component/interface" or "set/interface". A pair counts only
     * when the classes fit according to InterfaceAssembleValidator and the component's or set's
     * interfaceNames contains the interface according to Tool.abstractContains. Entries with a
     * null name are skipped. Example: component c1 whose type fits interface i1, with
     * interfaceNames "i1", yields "c1/i1" with componentName c1.
     */
    static List<InstanceInfo> listInstances(Config config) {
        List<InstanceInfo> instances = new ArrayList<InstanceInfo>();
        List<ComponentSetting> componentSettings = config.listComponentSettings();
        List<ComponentSettingSet> componentSetSettings = config.listComponentSettingSets();
        List<InterfaceSetting> interfaceSettings = config.listInterfaceSettings();
        // 单一组件设置
        for (ComponentSetting setting : componentSettings) {
            if (setting == null || setting.name == null) {
                continue;
            }
            for (InterfaceSetting interfaceSetting : interfaceSettings) {
                // 组件类与服务接口类可以装配
                if (isInterfaceAssignable(config, setting, interfaceSetting)) {
                    if (setting.interfaceNames != null && Tool.abstractContains(setting.interfaceNames, interfaceSetting.name)) {
                        InstanceInfo instanceInfo = new InstanceInfo();
                        instanceInfo.name = setting.name + "/" + interfaceSetting.name;
                        instanceInfo.componentName = setting.name;
                        instanceInfo.interfaceName = interfaceSetting.name;
                        instances.add(instanceInfo);
                    }
                }
            }
        }
        // 组件设置集合
        for (ComponentSettingSet setting : componentSetSettings) {
            if (setting == null || setting.name == null) {
                continue;
            }
            for (InterfaceSetting interfaceSetting : interfaceSettings) {
                // The set is fetched again by name from the config rather than taken from the loop
                // variable. A set with no member settings yields no instances.
                ComponentSettingSet componentSetting = config.getComponentSettingSet(setting.name);
                // 组件设置集合是否为空或者组件设置集合中设置为空
                if (null == componentSetting || componentSetting.settings == null || componentSetting.settings.size() == 0) {
                    continue;
                }
                // A set qualifies for an interface when at least one member component's class fits
                // it. The scan stops at the first match.
                boolean arrive = false;
                for (ComponentSetting component : componentSetting.settings) {
                    // 判断接口是否可行
                    arrive = isInterfaceAssignable(config, component, interfaceSetting);
                    if (arrive) {
                        break;
                    }
                }
                if (!arrive) {
                    continue;
                }
                // 接口名不为空
                if (setting.interfaceNames != null && Tool.abstractContains(setting.interfaceNames, interfaceSetting.name)) {
                    InstanceInfo instanceInfo = new InstanceInfo();
                    instanceInfo.name = setting.name + "/" + interfaceSetting.name;
                    instanceInfo.componentSetName = setting.name;
                    instanceInfo.interfaceName = interfaceSetting.name;
                    instances.add(instanceInfo);
                }
            }
        }

        return instances;
    }

    /**
     * The component's type comes from the config entry with the same name as the passed setting,
     * not from the passed object. For set members, the member name must therefore resolve to a
     * component setting in the config. If either class fails to load, a warning is logged and
     * false is returned instead of an exception being thrown.
     */
    private static boolean isInterfaceAssignable(Config config, ComponentSetting setting, InterfaceSetting interfaceSetting) {
        String componentClassName = config.getComponentSetting(setting.name).type;
        String interfaceClassName = interfaceSetting.type;
        Class componentClass;
        try {
            // Classes are resolved through the calling thread's context class loader, so the
            // result depends on which loader that thread carries.
            componentClass = Thread.currentThread().getContextClassLoader().loadClass(componentClassName);
        } catch (ClassNotFoundException e) {
            logger.warn(resourceManager.getMessage(Resource.ComponentClassNotFound.name(), componentClassName));
            return false;
        }
        Class interfaceClass;
        try {
            interfaceClass = Thread.currentThread().getContextClassLoader().loadClass(interfaceClassName);
        } catch (ClassNotFoundException e) {
            logger.warn(resourceManager.getMessage(Resource.InterfaceClassNotFound.name(), interfaceClassName));
            return false;
        }
        InterfaceAssembleValidator validator = new InterfaceAssembleValidator();
        return validator.matchesInterface(componentClass, interfaceClass);
    }

    /**
     * 获得更新的ProviderSetting
     *
     * @return 发生变化的ProviderSetting的名字集合
     */
    public List<String> getUpdateProviderNames() {
        // A provider is updated when a setting with its name exists in both configs and the two
        // are not equal by equals. Added and removed providers are excluded, and null entries in
        // the old list are skipped. The result follows the old list's order.
        List<String> updateProviderSettings = new ArrayList<String>();
        //得到新老配置的providerSetting
        List<ProviderSetting> oldProviderSettings = oldConfig.listProviderSettings();
        List<ProviderSetting> newProviderSettings = newConfig.listProviderSettings();
        //遍历老的providerSetting
        for (ProviderSetting oldSetting : oldProviderSettings) {
            if (oldSetting == null) {
                continue;
            }
            ProviderSetting newSetting = findProviderSetting(oldSetting.name, newProviderSettings);
            if (newSetting == null) {
                continue;
            }
            if (!newSetting.equals(oldSetting)) {
                updateProviderSettings.add(oldSetting.name);
            }
        }
        return updateProviderSettings;
    }

    /**
     * A provider set present in both configs counts as updated when it differs itself, or when it
     * is equal but one of its member providers was added, removed or changed. Example: set s holds
     * p1, s is unchanged, and p1's setting changed, so s is listed.
     */
    public List<String> getUpdatedProviderSetNames() {
        List<String> updateProviderSettingSets = new ArrayList<String>();
        List<ProviderSettingSet> oldProviderSettingSets = oldConfig.listProviderSettingSets();
        List<ProviderSettingSet> newProviderSettingSets = newConfig.listProviderSettingSets();

        // These three lists are recomputed on every call and are used only by name lookups in the
        // member scan below.
        List<String> addProviderSettings = getChangeProviderNames(true);
        List<String> deleteProviderSettings = getChangeProviderNames(false);
        List<String> updateProviderSettings = getUpdateProviderNames();


        for (ProviderSettingSet oldSet : oldProviderSettingSets) {
            ProviderSettingSet newSet = findProviderSettingSet(oldSet.name, newProviderSettingSets);
            if (newSet == null) {
                continue;
            }
            if (!newSet.equals(oldSet)) {
                updateProviderSettingSets.add(oldSet.name);
            } else {
                // An equal set with no member list cannot be affected by provider changes, so it
                // is not reported.
                if (oldSet.settings == null) {
                    continue;
                }
                for (ProviderSetting setting : oldSet.settings) {
                    if (setting != null && setting.name != null && (deleteProviderSettings.contains(setting.name) || addProviderSettings.contains(setting.name)
                            || updateProviderSettings.contains(setting.name))) {

                        updateProviderSettingSets.add(oldSet.name);
                        // break ends the member scan after the first hit, so each set is added
                        // once.
                        break;
                    }
                }
            }
        }
        return updateProviderSettingSets;
    }


    /**
     * A component set present in both configs is reported when it differs, or when any member
     * component was added, removed or updated. Updated components include those whose providers
     * changed, so a provider edit reaches component sets through getUpdatedComponentNames.
     */
    public List<String> getUpdatedComponentSetNames() {
        List<String> result = new ArrayList<String>();
        List<ComponentSettingSet> componentSettingSets = oldConfig.listComponentSettingSets();
        List<ComponentSettingSet> newComponentSettingSets = newConfig.listComponentSettingSets();
        // This call runs the provider and provider-set comparisons in turn, so the whole chain is
        // recomputed each time.
        List<String> updateComponents = getUpdatedComponentNames();
        List<String> addComponents = getChangeComponentNames(true);
        List<String> deleteComponents = getChangeComponentNames(false);
        for (ComponentSettingSet set : componentSettingSets) {
            ComponentSettingSet newSet = findComponentSettingSet(set.name, newComponentSettingSets);
            if (newSet == null) {
                continue;
            }
            // 有变动
            if (!newSet.equals(set)) {
                result.add(set.name);
            }

            // A set without a member list is judged only by the equals check above.
            if (set.settings == null) {
                continue;
            }

            for (ComponentSetting setting : set.settings) {
                if (setting != null && setting.name != null && (addComponents.contains(setting.name) || deleteComponents.contains(setting.name) || updateComponents.contains(setting.name))) {
                    result.add(set.name);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获得更新的组件
     *
     * @return 更新的组件名称列表
     */
    public List<String> getUpdatedComponentNames() {
        // A component present in both configs is reported when its own setting differs, or when it
        // refers to an updated provider or an updated provider set.
        List<String> result = new ArrayList<String>();
        List<ComponentSetting> componentSettings = oldConfig.listComponentSettings();
        List<ComponentSetting> newComponentSettings = newConfig.listComponentSettings();
        List<String> updateProviderSets = getUpdatedProviderSetNames();
        List<String> updateProviders = getUpdateProviderNames();
        for (ComponentSetting setting : componentSettings) {
            ComponentSetting newSetting = findComponentSetting(setting.name, newComponentSettings);
            if (newSetting == null) {
                continue;
            }
            if (!newSetting.equals(setting)) {
                result.add(setting.name);
                // continue stops a component that has already been added from being added again by
                // the provider check below.
                continue;
            }
            // 组件使用的provider有发生变化，属于更新
            if (newSetting.providers != null) {
                // providers is split on bare commas with no trimming, so names must match exactly;
                // for example, "p1,p2" checks "p1" and then "p2". Only updated providers and sets
                // count here, not added or removed ones.
                for (String providerName : newSetting.providers.split(",")) {
                    if(updateProviderSets.contains(providerName) || updateProviders.contains(providerName)) {
                        result.add(setting.name);
                        break;
                    }
                }
            }

        }
        return result;
    }

    /**
     * 获得更新的服务
     *
     * @return 更新的服务名称列表
     */
    public List<String> getUpdatedInterfaceNames() {
        // Interfaces present in both configs whose settings differ by equals. Additions and
        // removals are found by getChangeInterfaceSettingNames instead.
        List<String> result = new ArrayList<String>();
        List<InterfaceSetting> interfaceSettings = oldConfig.listInterfaceSettings();
        List<InterfaceSetting> newInterfaceSettings = newConfig.listInterfaceSettings();
        for (InterfaceSetting setting : interfaceSettings) {
            InterfaceSetting newSetting = findInterfaceSetting(setting.name, newInterfaceSettings);
            if (newSetting == null) {
                continue;
            }
            if (!newSetting.equals(setting)) {
                result.add(setting.name);
            }
        }
        return result;
    }

    /**
     * Builds enabled InstanceInfo entries in two passes. First, every updated component and
     * component set is paired with every interface in newConfig. Then every component and set in
     * newConfig is paired with every updated interface. No class or interfaceNames check is made,
     * so a pair may name an interface the component does not declare.
     */
    List<InstanceInfo> getUpdatedInstances() {
        List<InstanceInfo> result = new ArrayList<InstanceInfo>();
        List<String> updatedComponents = getUpdatedComponentNames();
        List<String> updatedComponentSets = getUpdatedComponentSetNames();
        List<String> updatedInterfaces = getUpdatedInterfaceNames();
        // 为了判断普通的是否已经被找到了
        List<String> instanceNames = new ArrayList<String>();
        for (InterfaceSetting interfaceSetting : newConfig.listInterfaceSettings()) {
            for (String componentName : updatedComponents) {
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = componentName + "/" + interfaceSetting.name;
                instanceInfo.componentName = componentName;
                instanceInfo.interfaceName = interfaceSetting.name;
                instanceInfo.enabled = true;
                instanceNames.add(instanceInfo.name);
                result.add(instanceInfo);
            }
            for (String componentSetName : updatedComponentSets) {
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = componentSetName + "/" + interfaceSetting.name;
                instanceInfo.componentSetName = componentSetName;
                instanceInfo.interfaceName = interfaceSetting.name;
                instanceInfo.enabled = true;
                instanceNames.add(instanceInfo.name);
                result.add(instanceInfo);
            }
        }

        // Example: updated component c1, updated interface i1, and components c1 and c2. The first
        // pass gives c1/i1; here c1/i1 is skipped and c2/i1 is added.
        for (ComponentSetting componentSetting : newConfig.listComponentSettings()) {
            for (String interfaceName : updatedInterfaces) {
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = componentSetting.name + "/" + interfaceName;
                if(instanceNames.contains(instanceInfo.name)) {
                    continue;
                }
                instanceInfo.componentName = componentSetting.name;
                instanceInfo.interfaceName = interfaceName;
                instanceInfo.enabled = true;
                result.add(instanceInfo);
            }
        }

        // Same pairing for component sets, with duplicates checked only against first-pass names.
        for(ComponentSettingSet componentSettingSet: newConfig.listComponentSettingSets()) {
            for (String interfaceName : updatedInterfaces) {
                InstanceInfo instanceInfo = new InstanceInfo();
                instanceInfo.name = componentSettingSet.name + "/" + interfaceName;
                if(instanceNames.contains(instanceInfo.name)) {
                    continue;
                }
                instanceInfo.componentSetName = componentSettingSet.name;
                instanceInfo.interfaceName = interfaceName;
                instanceInfo.enabled = true;
                result.add(instanceInfo);
            }
        }

        return result;
    }

    /**
     * Linear search on instance names. Entries with a null name never match, and a null name
     * argument matches nothing.
     */
    private boolean containsInstance(List<InstanceInfo> instances, String name) {
        for (InstanceInfo instance : instances) {
            if (instance.name != null && instance.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear lookup by exact name; a null or empty list gives null. Each element's name is the
     * receiver of equals, so elements must have non-null names.
     */
    private ComponentSettingSet findComponentSettingSet(String name, List<ComponentSettingSet> componentSettingSets) {
        if (componentSettingSets == null || componentSettingSets.size() == 0) {
            return null;
        }
        for (ComponentSettingSet set : componentSettingSets) {
            if (set.name.equals(name)) {
                return set;
            }
        }
        return null;
    }

    /**
     * Same exact-name linear lookup for component settings, with the same non-null element name
     * requirement.
     */
    private ComponentSetting findComponentSetting(String name, List<ComponentSetting> componentSettings) {
        if (componentSettings == null || componentSettings.size() == 0) {
            return null;
        }
        for (ComponentSetting setting : componentSettings) {
            if (setting.name.equals(name)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Same exact-name linear lookup for interface settings.
     */
    private InterfaceSetting findInterfaceSetting(String name, List<InterfaceSetting> interfaceSettings) {
        if (interfaceSettings == null || interfaceSettings.size() == 0) {
            return null;
        }
        for (InterfaceSetting setting : interfaceSettings) {
            if (setting.name.equals(name)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * Same exact-name linear lookup for provider setting sets.
     */
    private ProviderSettingSet findProviderSettingSet(String name, List<ProviderSettingSet> providerSettingSets) {
        if (providerSettingSets == null || providerSettingSets.size() == 0) {
            return null;
        }
        for (ProviderSettingSet set : providerSettingSets) {
            if (set.name.equals(name)) {
                return set;
            }
        }
        return null;
    }

    /**
     * Same exact-name linear lookup for provider settings.
     */
    private ProviderSetting findProviderSetting(String name, List<ProviderSetting> providerSettings) {
        if (providerSettings == null || providerSettings.size() == 0) {
            return null;
        }
        for (ProviderSetting setting : providerSettings) {
            if (setting.name.equals(name)) {
                return setting;
            }
        }
        return null;
    }

    /**
     * 新旧配置中同名的Provider集合是否都存在且相等
     */
    private boolean isProviderSetEqual(String name) {
        // Returns false whenever the set is missing from either config, so an added or removed set
        // never counts as equal. This lets getProviderSetModifyInfos tell apart a set flagged only
        // because of its members.
        boolean result = false;
        ProviderSettingSet newSetting = newConfig.getProviderSettingSet(name);
        ProviderSettingSet oldSetting = oldConfig.getProviderSettingSet(name);
        if (newSetting == null || oldSetting == null) {
            return result;
        }
        return newSetting.equals(oldSetting);

    }

    /**
     * 新旧配置中同名的组件设置是否都存在且相等
     */
    private boolean isComponentEqual(String componentName) {
        // Returns false when either config lacks the component. It is true only for a component
        // that is unchanged itself, which getComponentModifyInfos uses to mark Depend.
        boolean result = false;
        ComponentSetting newSetting = newConfig.getComponentSetting(componentName);
        ComponentSetting oldSetting = oldConfig.getComponentSetting(componentName);
        if (newSetting == null || oldSetting == null) {
            return result;
        }
        return newSetting.equals(oldSetting);
    }

    /**
     * Union of interface names from both configs, new entries first and then old. The contains
     * check keeps each name once, at its first occurrence, so removed interfaces are included too.
     */
    private List<String> getAllInterfaceNames() {
        List<String> result = new ArrayList<String>();
        List<InterfaceSetting> newInterfaceSettings = newConfig.listInterfaceSettings();
        List<InterfaceSetting> oldInterfaceSettings = oldConfig.listInterfaceSettings();
        newInterfaceSettings.addAll(oldInterfaceSettings);
        for (InterfaceSetting setting : newInterfaceSettings) {
            if (!result.contains(setting.name)) {
                result.add(setting.name);
            }
        }
        return result;
    }

    /**
     * Union of provider names, new first and then old, each kept once at its first occurrence.
     */
    private List<String> getAllProviderNames() {
        List<String> result = new ArrayList<String>();
        List<ProviderSetting> newProviderSettings = newConfig.listProviderSettings();
        List<ProviderSetting> oldProviderSettings = oldConfig.listProviderSettings();
        newProviderSettings.addAll(oldProviderSettings);
        for (ProviderSetting setting : newProviderSettings) {
            if (!result.contains(setting.name)) {
                result.add(setting.name);
            }
        }
        return result;
    }

    /**
     * Union of provider set names, new first and then old, each kept once at its first occurrence.
     */
    private List<String> getAllProviderSetNames() {
        List<String> result = new ArrayList<String>();
        List<ProviderSettingSet> newProviderSettings = newConfig.listProviderSettingSets();
        List<ProviderSettingSet> oldProviderSettings = oldConfig.listProviderSettingSets();
        newProviderSettings.addAll(oldProviderSettings);
        for (ProviderSettingSet setting : newProviderSettings) {
            if (!result.contains(setting.name)) {
                result.add(setting.name);
            }
        }
        return result;
    }

    /**
     * Union of component names, new first and then old, each kept once at its first occurrence.
     * Removed components are included and end up marked NO.
     */
    private List<String> getAllComponentNames() {
        List<String> result = new ArrayList<String>();
        List<ComponentSetting> newComponentSettings = newConfig.listComponentSettings();
        List<ComponentSetting> oldComponentSettings = oldConfig.listComponentSettings();
        newComponentSettings.addAll(oldComponentSettings);
        for (ComponentSetting setting : newComponentSettings) {
            if (!result.contains(setting.name)) {
                result.add(setting.name);
            }
        }
        return result;
    }


    /**
     * One ModifyInfo per interface name in either config. It is YES when the interface was updated
     * or added and NO otherwise, including removed interfaces, which are reported through
     * deleteInterfaces. Example: old {i1,i2}, new {i1',i3} with i1 changed gives i1 YES, i3 YES,
     * i2 NO.
     */
    private List<ServiceBeansUpdateInfo.ModifyInfo> getInterfaceModifyInfos() {
        List<ServiceBeansUpdateInfo.ModifyInfo> result = new ArrayList<ServiceBeansUpdateInfo.ModifyInfo>();
        List<String> interfaceNames = getUpdatedInterfaceNames();
        interfaceNames.addAll(getChangeInterfaceSettingNames(true));
        List<String> all = getAllInterfaceNames();
        for (String name : all) {
            ServiceBeansUpdateInfo.ModifyInfo info = new ServiceBeansUpdateInfo.ModifyInfo();
            info.name = name;
            info.type = ServiceBeansUpdateInfo.ModifyType.NO;
            if (interfaceNames.contains(name)) {
                info.type = ServiceBeansUpdateInfo.ModifyType.YES;
            }
            result.add(info);
        }
        return result;
    }

    /**
     * One ModifyInfo per provider name in either config: YES for updated or added providers, NO
     * for unchanged or removed ones.
     */
    private List<ServiceBeansUpdateInfo.ModifyInfo> getProviderModifyInfos() {
        List<ServiceBeansUpdateInfo.ModifyInfo> result = new ArrayList<ServiceBeansUpdateInfo.ModifyInfo>();
        List<String> providerNames = getUpdateProviderNames();
        providerNames.addAll(getChangeProviderNames(true));
        List<String> all = getAllProviderNames();
        for (String name : all) {
            ServiceBeansUpdateInfo.ModifyInfo info = new ServiceBeansUpdateInfo.ModifyInfo();
            info.name = name;
            info.type = ServiceBeansUpdateInfo.ModifyType.NO;
            if (providerNames.contains(name)) {
                info.type = ServiceBeansUpdateInfo.ModifyType.YES;
            }
            result.add(info);
        }
        return result;
    }

    /**
     * YES for changed or added provider sets, lowered to Depend when the set exists in both
     * configs and is equal. Depend means the set was flagged only because a member provider
     * changed.
     */
    private List<ServiceBeansUpdateInfo.ModifyInfo> getProviderSetModifyInfos() {
        List<ServiceBeansUpdateInfo.ModifyInfo> result = new ArrayList<ServiceBeansUpdateInfo.ModifyInfo>();
        List<String> providerSetNames = getUpdatedProviderSetNames();
        providerSetNames.addAll(getChangeProviderSetNames(true));
        List<String> all = getAllProviderSetNames();
        for (String name : all) {
            ServiceBeansUpdateInfo.ModifyInfo info = new ServiceBeansUpdateInfo.ModifyInfo();
            info.name = name;
            info.type = ServiceBeansUpdateInfo.ModifyType.NO;
            if (providerSetNames.contains(name)) {
                info.type = ServiceBeansUpdateInfo.ModifyType.YES;
                // Example: set s is equal in both configs but member p1 changed.
                // getUpdatedProviderSetNames lists s and isProviderSetEqual is true, so s becomes
                // Depend.
                if (isProviderSetEqual(name)) {
                    info.type = ServiceBeansUpdateInfo.ModifyType.Depend;
                }
            }
            result.add(info);
        }
        return result;
    }

    /**
     * YES when the component's own setting changed or it was added, Depend when it is equal in
     * both configs but was flagged through a changed provider or provider set, and NO otherwise.
     */
    private List<ServiceBeansUpdateInfo.ModifyInfo> getComponentModifyInfos() {
        List<ServiceBeansUpdateInfo.ModifyInfo> result = new ArrayList<ServiceBeansUpdateInfo.ModifyInfo>();
        List<String> componentNames = getUpdatedComponentNames();
        componentNames.addAll(getChangeComponentNames(true));
        List<String> all = getAllComponentNames();
        for (String name : all) {
            ServiceBeansUpdateInfo.ModifyInfo info = new ServiceBeansUpdateInfo.ModifyInfo();
            info.name = name;
            info.type = ServiceBeansUpdateInfo.ModifyType.NO;
            if (componentNames.contains(name)) {
                info.type = ServiceBeansUpdateInfo.ModifyType.YES;
                if (isComponentEqual(name)) {
                    info.type = ServiceBeansUpdateInfo.ModifyType.Depend;
                }
            }
            result.add(info);
        }
        return result;
    }

    /**
     * 获得更新设置需要的ServiceBeansUpdateInfo对象
     *
     * @return 服务更新设置信息
     */
    public ServiceBeansUpdateInfo getServiceBeansUpdateInfo() {
        // Gathers the four ModifyInfo lists, then merges the instance names affected by component
        // and interface changes into a HashSet. Duplicates are therefore dropped and the order is
        // unspecified. The deletion arrays come from the false direction of the change queries.
        // Each sub-call recomputes its own chain.
        ServiceBeansUpdateInfo result = new ServiceBeansUpdateInfo();
        List<ServiceBeansUpdateInfo.ModifyInfo> interfaceModifyInfos = getInterfaceModifyInfos();
        List<ServiceBeansUpdateInfo.ModifyInfo> componentModifyInfos = getComponentModifyInfos();
        List<ServiceBeansUpdateInfo.ModifyInfo> providerModifyInfos = getProviderModifyInfos();
        List<ServiceBeansUpdateInfo.ModifyInfo> providerSetModifyInfos = getProviderSetModifyInfos();
        Set<String> instanceNameSet = new HashSet<String>();
        // 组件变动影响到的服务实例
        Collection<String> r1 = getModifiedInstanceNames(componentModifyInfos);
        instanceNameSet.addAll(r1);
        // 服务变动影响到的服务实例
        Collection<? extends String> r2 = getAffectedInstanceNames(interfaceModifyInfos);
        instanceNameSet.addAll(r2);

        // 删除的实例
        List<String> changeComponentNames = getChangeInstanceNames(false);
        List<String> changeInterfaceNames = getChangeInterfaceSettingNames(false);
        List<String> changeComponents = getChangeComponentNames(false);
        List<String> changeProviders = getChangeProviderNames(false);
        List<String> changeProviderSets = getChangeProviderSetNames(false);
        result.deleteInstances = changeComponentNames.toArray(new String[changeComponentNames.size()]);
        result.deleteInterfaces = changeInterfaceNames.toArray(new String[changeInterfaceNames.size()]);
        result.deleteComponents = changeComponents.toArray(new String[changeComponents.size()]);
        result.deleteProviders = changeProviders.toArray(new String[changeProviders.size()]);
        result.deleteProviderSets = changeProviderSets.toArray(new String[changeProviderSets.size()]);
        result.instanceNames = instanceNameSet.toArray(new String[instanceNameSet.size()]);
        result.interfaceInfo = interfaceModifyInfos.toArray(new ServiceBeansUpdateInfo.ModifyInfo[interfaceModifyInfos.size()]);
        result.providerInfo = providerModifyInfos.toArray(new ServiceBeansUpdateInfo.ModifyInfo[providerModifyInfos.size()]);
        result.providerSetInfo = providerSetModifyInfos.toArray(new ServiceBeansUpdateInfo.ModifyInfo[providerSetModifyInfos.size()]);
        result.componentInfo = componentModifyInfos.toArray(new ServiceBeansUpdateInfo.ModifyInfo[componentModifyInfos.size()]);
        return result;
    }

    /**
     * 有变动的服务在新配置中所关联组件的实例
     */
    private Collection<? extends String> getAffectedInstanceNames(
                                                                  List<ServiceBeansUpdateInfo.ModifyInfo> interfaceModifyInfos) {
        // Maps each interface name to the components in newConfig that list it, then emits
        // "component/interface" for each YES interface. StringUtils.split drops empty tokens but
        // does not trim. Example: c1 "i1,i2" and c2 "i2" with i2 YES give c1/i2 and c2/i2. A null
        // list gives an empty result.
        List<String> instanceNames = new LinkedList<String>();
        if (interfaceModifyInfos == null) {
            return instanceNames;
        }
        List<ComponentSetting> componentsInfos = newConfig.listComponentSettings();
        Map<String, List<String>> interfaceToComponentsMapping = new HashMap<String, List<String>>();

        for (ComponentSetting componentInfo : componentsInfos) {
            if ((componentInfo.interfaceNames != null) && (componentInfo.name != null)) {
                for (String interfaceName : StringUtils.split(componentInfo.interfaceNames, ',')) {
                    List<String> componentNames = interfaceToComponentsMapping.get(interfaceName);
                    if (componentNames == null) {
                        componentNames = new LinkedList<String>();
                        interfaceToComponentsMapping.put(interfaceName, componentNames);
                    }
                    componentNames.add(componentInfo.name);
                }
            }
        }
        for (ServiceBeansUpdateInfo.ModifyInfo modifyInfo : interfaceModifyInfos) {
            // Interface infos are only ever NO or YES. An interface that no component in newConfig
            // lists yields nothing.
            if (modifyInfo.type.equals(ServiceBeansUpdateInfo.ModifyType.YES)) {
                List<String> affectedComponentNames = interfaceToComponentsMapping.get(modifyInfo.name);
                if (affectedComponentNames == null) {
                    continue;
                }
                for (String componentName : affectedComponentNames) {
                    instanceNames.add(componentName + '/' + modifyInfo.name);
                }
            }
        }
        return instanceNames;
    }

    /**
     * 有变动的组件影响到的服务实例
     */
    private Collection<String> getModifiedInstanceNames(List<ServiceBeansUpdateInfo.ModifyInfo> componentModifyInfos) {

        // Handles each component marked YES or Depend. Those names come from components present in
        // newConfig, updated or added, so the setting lookups below are expected to find them in
        // newConfig.
        Collection<String> instanceNameSet = new HashSet<String>();

        for (ServiceBeansUpdateInfo.ModifyInfo modifyInfo : componentModifyInfos) {
            if (modifyInfo.type.equals(ServiceBeansUpdateInfo.ModifyType.NO)) {
                continue;
            }
            String allInterfaceNames = newConfig.getComponentSetting(modifyInfo.name).interfaceNames;
            ComponentSetting newSetting = newConfig.getComponentSetting(modifyInfo.name);
            ComponentSetting oldSetting = oldConfig.getComponentSetting(modifyInfo.name);
            String[] interfaceNames;
            // 只改了服务列表时，只涉及增删的服务；否则涉及组件的全部服务
            if (!modifyInfo.type.equals(ServiceBeansUpdateInfo.ModifyType.Depend) && isSameIgnoringInterfaces(newSetting, oldSetting)) {
                interfaceNames = getChangedInterfaceNames(oldSetting, newSetting);
            } else {
                interfaceNames = allInterfaceNames == null ? new String[0] : StringUtils.split(allInterfaceNames, ',');
            }
            for (String name : interfaceNames) {
                instanceNameSet.add(modifyInfo.name + '/' + name);
            }
        }
        return instanceNameSet;
    }

    /**
     * Called with the old setting first and the new one second. Returns the union of the symmetric
     * differences of the enabled lists and the disabled lists. Example: old enabled "i1,i2" with
     * none disabled, new enabled "i1" with "i2" disabled, gives i2 once.
     */
    private String[] getChangedInterfaceNames(ComponentSetting setting, ComponentSetting anotherSetting) {

        Set<String> result = new HashSet<String>();

        Set<String> interfaceNamesOfOld = setting.interfaceNames == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(StringUtils.split(setting.interfaceNames, ',')));
        Set<String> disabledInterfaceNamesOfOld = setting.disabledInterfaceNames == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(StringUtils.split(setting.disabledInterfaceNames, ',')));

        Set<String> interfaceNamesOfNew = anotherSetting.interfaceNames == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(StringUtils.split(anotherSetting.interfaceNames, ',')));
        Set<String> disabledInterfaceNamesOfNew = anotherSetting.disabledInterfaceNames == null ? new HashSet<String>() : new HashSet<String>(Arrays.asList(StringUtils.split(anotherSetting.disabledInterfaceNames, ',')));

        result.addAll(symmetricDifference(interfaceNamesOfOld, interfaceNamesOfNew));
        result.addAll(symmetricDifference(disabledInterfaceNamesOfOld, disabledInterfaceNamesOfNew));

        return result.toArray(new String[result.size()]);
    }

    /**
     * Returns A minus B followed by B minus A. The two parts are disjoint, so there are no
     * duplicates, and the inputs are left unchanged because copies are subtracted.
     */
    private List<String> symmetricDifference(Set<String> fristElement, Set<String> secondElement) {
        List<String> result = new LinkedList<String>();
        {
            HashSet<String> subtract = new HashSet<String>(fristElement);
            subtract.removeAll(secondElement);
            result.addAll(subtract);
        }

        {
            HashSet<String> subtract = new HashSet<String>(secondElement);
            subtract.removeAll(fristElement);
            result.addAll(subtract);
        }

        return result;
    }

    /**
     * Compares two settings by equals with the interface and disabled-interface lists blanked. It
     * nulls those four fields on both objects, compares, and restores them in finally, so they
     * come back even if equals throws. The objects belong to the configs and are altered during
     * the call. A null second argument gives false; the first must be non-null.
     */
    private boolean isSameIgnoringInterfaces(ComponentSetting setting, ComponentSetting anotherSetting) {
        if (anotherSetting == null) {
            return false;
        }

        String oldInterfaceNames = setting.interfaceNames;
        String newInterfaceNames = anotherSetting.interfaceNames;
        String oldDisabledInterfaceNames = setting.disabledInterfaceNames;
        String newDisabledInterfaceNames = anotherSetting.disabledInterfaceNames;
        try {
            setting.interfaceNames = null;
            setting.disabledInterfaceNames = null;
            anotherSetting.interfaceNames = null;
            anotherSetting.disabledInterfaceNames = null;

            return setting.equals(anotherSetting);
        } finally {
            setting.interfaceNames = oldInterfaceNames;
            setting.disabledInterfaceNames = oldDisabledInterfaceNames;
            anotherSetting.interfaceNames = newInterfaceNames;
            anotherSetting.disabledInterfaceNames = newDisabledInterfaceNames;
        }
    }

    /**
     * 是否需要同步配置
     */
    public boolean needSynchronize() {
        // Builds the full update info, which recomputes everything. Returns true at the first
        // non-NO modify entry, including Depend, or the first non-empty deletion or instance
        // array. Returns false only when all entries are NO and every array is empty.
        ServiceBeansUpdateInfo serviceBeansUpdateInfo = getServiceBeansUpdateInfo();
        if (hasModification(serviceBeansUpdateInfo.componentInfo)) {
            return true;
        }
        if (hasModification(serviceBeansUpdateInfo.interfaceInfo)) {
            return true;
        }
        if (hasModification(serviceBeansUpdateInfo.providerInfo)) {
            return true;
        }
        if (hasModification(serviceBeansUpdateInfo.providerSetInfo)) {
            return true;
        }

        // 实例 服务设置 组件设置 Provider设置
        if (serviceBeansUpdateInfo.deleteComponents != null && serviceBeansUpdateInfo.deleteComponents.length != 0) {
            return true;
        }
        if (serviceBeansUpdateInfo.deleteInstances != null && serviceBeansUpdateInfo.deleteInstances.length != 0) {
            return true;
        }
        if (serviceBeansUpdateInfo.deleteInterfaces != null && serviceBeansUpdateInfo.deleteInterfaces.length != 0) {
            return true;
        }
        if (serviceBeansUpdateInfo.deleteProviders != null && serviceBeansUpdateInfo.deleteProviders.length != 0) {
            return true;
        }
        if (serviceBeansUpdateInfo.deleteProviderSets != null && serviceBeansUpdateInfo.deleteProviderSets.length != 0) {
            return true;
        }
        if (serviceBeansUpdateInfo.instanceNames != null && serviceBeansUpdateInfo.instanceNames.length != 0) {
            return true;
        }

        return false;
    }


    /**
     * Depend counts as a modification. A null array gives false.
     */
    private boolean hasModification(ServiceBeansUpdateInfo.ModifyInfo[] infos) {
        if (infos != null) {
            for (ServiceBeansUpdateInfo.ModifyInfo info : infos) {
                if (!ServiceBeansUpdateInfo.ModifyType.NO.equals(info.type)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static diff of two property maps. The first pass puts each key of lastMap whose newMap value
     * differs according to NullSupportStringComparator, keeping the lastMap value; a key missing
     * from newMap is compared as null. The second pass adds keys found only in newMap with their
     * new values. Example: last {a=1,b=2} and new {a=1,b=3,c=4} give {b=2,c=4}. Both maps must be
     * non-null.
     */
    public static Map<String, String> getUpdatedProperties(final Map<String, String> lastMap,
                                                           final Map<String, String> newMap) {
        final HashMap<String, String> updatedProperties = new HashMap<String, String>();
        IterableUtil.iterate(lastMap.entrySet(), new IterableUtil.Visitor<Map.Entry<String, String>>() {
            @Override
            public boolean visit(Map.Entry<String, String> parameter) {
                if (NullSupportStringComparator.doCompare(newMap.get(parameter.getKey()), parameter.getValue()) != 0) {
                    // parameter is an entry of lastMap, so a changed key is recorded with its
                    // previous value, not the new one.
                    updatedProperties.put(parameter.getKey(), parameter.getValue());
                }
                return false;
            }
        });

        IterableUtil.iterate(newMap.entrySet(), new IterableUtil.Visitor<Map.Entry<String, String>>() {
            @Override
            public boolean visit(Map.Entry<String, String> parameter) {
                // Keys present in both maps were already handled by the first pass, so only keys
                // new to newMap are added here.
                if (!lastMap.containsKey(parameter.getKey())) {
                    updatedProperties.put(parameter.getKey(), parameter.getValue());
                }
                return false;
            }
        });

        return updatedProperties;
    }
}
