/*
 * Keeps InstanceInfo objects in four in-memory indexes: by id, by name, by component then
 * interface, and by interface then component. Each path that adds an instance ends in register,
 * which updates these indexes together. addFromFile reads instances from an XML file through
 * InstanceInfoReader. addInstancesFromSettings then adds default component/interface pairs whose
 * names are not yet indexed, so calling it after addFromFile keeps the file's entries. The maps
 * are plain HashMaps with no locking.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.util.IterableUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 管理 InstanceInfo，并按 ID、名称、组件和接口维护索引。
 */
@Deprecated
public class InstanceInfoManager {

    /**
     * Holds only instances with a non-null id; a later instance with the same id replaces the
     * earlier one.
     */
    private Map<String, InstanceInfo> instanceById = new HashMap<String, InstanceInfo>();
    /**
     * The name index is the one getAllInstanceInfo reads and the one addInstancesFromSettings
     * checks for duplicates.
     */
    private Map<String, InstanceInfo> instanceByName = new HashMap<String, InstanceInfo>();
    /**
     * Maps a component name, or a component set name, to a map from interface name to instance.
     */
    private Map<String, Map<String, InstanceInfo>> instancesByComponent = new HashMap<String, Map<String, InstanceInfo>>();
    /**
     * Maps an interface name to a map from component or component set name to instance.
     */
    private Map<String, Map<String, InstanceInfo>> instancesByInterface = new HashMap<String, Map<String, InstanceInfo>>();

    public InstanceInfoManager() {
    }

    /**
     * 拷贝构造，copy 来的是对应对象的浅拷贝。
     *
     * @param other 要拷贝的 InstanceInfoManager
     */
    public InstanceInfoManager(InstanceInfoManager other) {
        instanceById.putAll(other.instanceById);
        instanceByName.putAll(other.instanceByName);
        IterableUtil.iterate(other.instancesByComponent.entrySet(), new IterableUtil.Visitor<Map.Entry<String, Map<String, InstanceInfo>>>() {
            @Override
            public boolean visit(Map.Entry<String, Map<String, InstanceInfo>> entry) {
                Map<String, InstanceInfo> map = new HashMap<String, InstanceInfo>(entry.getValue());
                instancesByComponent.put(entry.getKey(), map);
                return false;
            }
        });
        IterableUtil.iterate(other.instancesByInterface.entrySet(), new IterableUtil.Visitor<Map.Entry<String, Map<String, InstanceInfo>>>() {
            @Override
            public boolean visit(Map.Entry<String, Map<String, InstanceInfo>> entry) {
                Map<String, InstanceInfo> map = new HashMap<String, InstanceInfo>(entry.getValue());
                instancesByInterface.put(entry.getKey(), map);
                return false;
            }
        });
    }

    public void clear() {
        instanceById.clear();
        instanceByName.clear();
        instancesByComponent.clear();
        instancesByInterface.clear();
    }

    /**
     * Registers instances in list order, so when keys collide the later instance wins in each
     * index.
     */
    public void addAll(List<InstanceInfo> instances) {
        IterableUtil.iterate(instances, new IterableUtil.Visitor<InstanceInfo>() {
            @Override
            public boolean visit(InstanceInfo instance) {
                register(instance);
                return false;
            }
        });
    }

    /**
     * The component key is componentName, or componentSetName when componentName is blank. With
     * componentName "world" and interfaceName "rest", the instance lands at
     * instancesByComponent["world"]["rest"] and instancesByInterface["rest"]["world"]. With a
     * blank key, the instance is indexed only by id and name, although an empty map for its
     * interface is still created.
     */
    private void register(InstanceInfo instance) {
        if (instance.id != null) {
            instanceById.put(instance.id, instance);
        }
        instanceByName.put(instance.name, instance);

        String component = StringUtils.isNotBlank(instance.componentName) ? instance.componentName : instance.componentSetName;
        if (StringUtils.isNotBlank(component)) {
            Map<String, InstanceInfo> instanceMap = instancesByComponent.get(component);
            if (instanceMap == null) {
                instanceMap = new HashMap<String, InstanceInfo>();
                instancesByComponent.put(component, instanceMap);
            }
            instanceMap.put(instance.interfaceName, instance);
        }
        Map<String, InstanceInfo> instances = instancesByInterface.get(instance.interfaceName);
        if (instances == null) {
            instances = new HashMap<String, InstanceInfo>();
            instancesByInterface.put(instance.interfaceName, instances);
        }
        if (StringUtils.isNotBlank(component)) {
            instances.put(component, instance);
        }
    }

    public Map<String, InstanceInfo> getByIDs(String... ids) {
        return null;
    }

    public Map<String, InstanceInfo> getByNames(String... names) {
        return null;
    }

    /**
     * Builds name-keyed maps from the three settings lists, where a later setting with the same
     * name replaces an earlier one. InstanceInfoReader uses these maps to drop instances that
     * refer to unknown names, and the instances it returns are then registered.
     */
    public void addFromFile(File file, List<ComponentSetting> componentSettings, List<ComponentSettingSet> componentSettingSets, List<InterfaceSetting> interfaceSettings) {
        final Map<String, InterfaceSetting> interfaceSettingMap = new HashMap<String, InterfaceSetting>();
        IterableUtil.iterate(interfaceSettings, new IterableUtil.Visitor<InterfaceSetting>() {
            @Override
            public boolean visit(InterfaceSetting setting) {
                interfaceSettingMap.put(setting.name, setting);
                return false;
            }
        });

        final Map<String, ComponentSetting> componentSettingMap = new HashMap<String, ComponentSetting>();
        IterableUtil.iterate(componentSettings, new IterableUtil.Visitor<ComponentSetting>() {
            @Override
            public boolean visit(ComponentSetting setting) {
                componentSettingMap.put(setting.name, setting);
                return false;
            }
        });

        final Map<String, ComponentSettingSet> componentSettingSetMap = new HashMap<String, ComponentSettingSet>();
        IterableUtil.iterate(componentSettingSets, new IterableUtil.Visitor<ComponentSettingSet>() {
            @Override
            public boolean visit(ComponentSettingSet setting) {
                componentSettingSetMap.put(setting.name, setting);
                return false;
            }
        });

        List<InstanceInfo> instances = InstanceInfoReader.read(file, interfaceSettingMap, componentSettingMap, componentSettingSetMap);
        addAll(instances);
    }

    /**
     * Returns a new list, so callers may change it without touching the index; the order follows
     * HashMap iteration.
     */
    public List<InstanceInfo> getAllInstanceInfo() {
        return new LinkedList<InstanceInfo>(instanceByName.values());
    }

    /**
     * 根据组件配置注册组件默认配置的服务接口，如果调用 {@link #addFromFile(java.io.File, java.util.List, java.util.List, java.util.List)}
     * 已经添加的服务接口不会重复添加。
     */
    void addInstancesFromSettings(List<ComponentSetting> componentSettings, List<ComponentSettingSet> componentSettingSets, List<InterfaceSetting> interfaceSettings) {
        IterableUtil.iterate(componentSettings, new IterableUtil.Visitor<ComponentSetting>() {
            @Override
            public boolean visit(ComponentSetting setting) {
                // The comma-separated names are not trimmed. Component "world" with interfaceNames
                // "rest,wms" yields the candidates "world/rest" and "world/wms", and each is added
                // only if the name index lacks it.
                String[] interfaceNames = StringUtils.split(setting.interfaceNames, ',');
                for (String interfaceName : interfaceNames) {
                    String instanceName = setting.name + "/" + interfaceName;
                    if (!instanceByName.containsKey(instanceName)) {
                        addInstanceByComponent(setting, interfaceName);
                    }
                }
                return false;
            }
        });

        // Component sets run after components, so when a set and a component share a name, the
        // set's default with the same name is skipped.
        IterableUtil.iterate(componentSettingSets, new IterableUtil.Visitor<ComponentSettingSet>() {
            @Override
            public boolean visit(ComponentSettingSet setting) {
                String[] interfaceNames = StringUtils.split(setting.interfaceNames, ',');
                for (String interfaceName : interfaceNames) {
                    String instanceName = setting.name + "/" + interfaceName;
                    if (!instanceByName.containsKey(instanceName)) {
                        addInstanceByComponentSet(setting, interfaceName);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Builds a default instance for a component set. It is enabled unless interfaceName appears in
     * the comma-separated disabledInterfaceNames. It gets a fresh AuthorizeSetting and no id, so
     * it stays out of the id index.
     */
    protected void addInstanceByComponentSet(ComponentSettingSet setting, String interfaceName) {
        InstanceInfo instanceInfo = new InstanceInfo();
        instanceInfo.componentSetName = setting.name;
        instanceInfo.interfaceName = interfaceName;
        instanceInfo.enabled = true;
        if (setting.disabledInterfaceNames != null) {
            List<String> list = Arrays.asList(StringUtils.split(setting.disabledInterfaceNames, ','));
            if (list.contains(interfaceName)) {
                instanceInfo.enabled = false;
            }
        }
        instanceInfo.authorizeSetting = new AuthorizeSetting();
        instanceInfo.name = setting.name + "/" + interfaceName;
        this.register(instanceInfo);
    }

    /**
     * Same as the component-set variant, but it fills componentName, which register prefers as the
     * key, and copies the component type.
     */
    protected void addInstanceByComponent(ComponentSetting setting, String interfaceName) {
        InstanceInfo instanceInfo = new InstanceInfo();
        instanceInfo.componentName = setting.name;
        instanceInfo.interfaceName = interfaceName;
        instanceInfo.enabled = true;
        instanceInfo.componentType = setting.type;
        if (setting.disabledInterfaceNames != null) {
            List<String> list = Arrays.asList(StringUtils.split(setting.disabledInterfaceNames, ','));
            if (list.contains(interfaceName)) {
                instanceInfo.enabled = false;
            }
        }
        instanceInfo.authorizeSetting = new AuthorizeSetting();
        instanceInfo.name = setting.name + "/" + interfaceName;
        this.register(instanceInfo);
    }

}
