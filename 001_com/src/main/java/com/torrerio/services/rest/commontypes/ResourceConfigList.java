package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源配置的有序列表。
 */
public class ResourceConfigList implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private List<ResourceConfig> configs = new ArrayList<ResourceConfig>();

    public ResourceConfigList() {
    }

    /**
     * Copies the list but not the configs: both lists hold the same ResourceConfig objects.
     */
    public ResourceConfigList(ResourceConfigList other) {
        add(other);
    }

    /**
     * Null entries are accepted; the finders skip them.
     */
    public void add(ResourceConfig config) {
        configs.add(config);
    }

    /** 追加另一列表的全部配置，null 列表不追加 */
    public void add(ResourceConfigList other) {
        if (other != null) {
            configs.addAll(other.configs);
        }
    }

    public ResourceConfig get(int index) {
        return configs.get(index);
    }

    public int size() {
        return configs.size();
    }

    /**
     * ResourceConfig does not override equals, so this removes the same instance only, not an
     * equal-looking one.
     */
    public boolean remove(ResourceConfig config) {
        return configs.remove(config);
    }

    /**
     * A new list, so changing it leaves this one alone; the configs in it are still shared.
     */
    public List<ResourceConfig> toList() {
        return new ArrayList<ResourceConfig>(configs);
    }

    /** 按配置标识查找，没有时返回 null */
    public ResourceConfig findResourceConfigByID(String configID) {
        if (configID == null) {
            return null;
        }
        for (ResourceConfig config : configs) {
            if (config != null && configID.equals(config.getConfigID())) {
                return config;
            }
        }
        return null;
    }

    /** 按资源实现类查找第一个配置，没有时返回 null */
    public ResourceConfig findResourceConfigByClass(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        // Compared with the binary name, so a nested class reads "Outer$Inner".
        String className = clazz.getName();
        for (ResourceConfig config : configs) {
            if (config != null && className.equals(config.getResourceImpl())) {
                return config;
            }
        }
        return null;
    }

    /** 以该类为实现的全部配置 */
    public List<ResourceConfig> findAllResourceConfigByClass(Class<?> clazz) {
        // Never null: a null class or no match gives an empty list.
        List<ResourceConfig> result = new ArrayList<ResourceConfig>();
        if (clazz == null) {
            return result;
        }
        String className = clazz.getName();
        for (ResourceConfig config : configs) {
            if (config != null && className.equals(config.getResourceImpl())) {
                result.add(config);
            }
        }
        return result;
    }
}
