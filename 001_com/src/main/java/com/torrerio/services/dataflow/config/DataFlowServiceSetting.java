/*
 * Configures one dataflow service: its name, the interface names it is bound to, its meta data, an
 * enabled flag and a subscription queue length. The no-argument constructor binds the service to
 * the default "dataflow" interface and gives it default meta data. The copy constructor
 * deep-copies another setting, and createDefault copies a setting and then fills in blank meta
 * data values. Equality covers every field, which DataFlowConfiger relies on when it adds settings
 * to its set.
 */
package com.torrerio.services.dataflow.config;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Set;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DataFlowServiceSetting implements Serializable{

    private static final long serialVersionUID = -4163561266325522874L;

    /**
     * Used as the cache key in DataFlowServiceFactory and as the lookup key in
     * DataFlowConfiger.removeService.
     */
    public String name;

    /**
     * Initialized here, so both constructors start from an empty, non-null set.
     */
    public Set<String> interfaceNames = Sets.newHashSet();

    public DataFlowServiceMetaData dataFlowServiceMetaData;

    public boolean enabled = true;
    
    /**
     * 订阅缓冲消息队列长度，默认值为-1
     */
    public int subscribeFeatureQueueLength = -1;

    public DataFlowServiceSetting() {
        // A new setting is bound to the default interface unless callers clear or replace this
        // set.
        this.interfaceNames.add(DataFlowInterfaceSetting.DefaultInterface);
        this.dataFlowServiceMetaData = DataFlowServiceMetaData.createDefault(null);
    }

    /**
     * 复制构造。
     * 
     * @param setting
     *            原配置实例。
     */
    public DataFlowServiceSetting(DataFlowServiceSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }
        this.name = setting.name;
        this.enabled = setting.enabled;
        this.subscribeFeatureQueueLength = setting.subscribeFeatureQueueLength;

        // The field initializer already gave this copy its own empty set, so it holds only the
        // source's names, with no default interface added. The names go into a new set and are not
        // shared with the source.
        this.interfaceNames.addAll(setting.interfaceNames);

        // A null meta data in the source stays null here; createDefault is what replaces it with a
        // default.
        if (setting.dataFlowServiceMetaData != null) {
            this.dataFlowServiceMetaData = new DataFlowServiceMetaData(setting.dataFlowServiceMetaData);
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.name).append(this.interfaceNames).append(this.dataFlowServiceMetaData)
                .append(this.enabled).append(this.subscribeFeatureQueueLength).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowServiceSetting)) {
            return false;
        }

        DataFlowServiceSetting other = (DataFlowServiceSetting) obj;
        return new EqualsBuilder().append(this.name, other.name).append(this.interfaceNames, other.interfaceNames)
                .append(this.dataFlowServiceMetaData, other.dataFlowServiceMetaData)
                .append(this.enabled, other.enabled)
                .append(this.subscribeFeatureQueueLength, other.subscribeFeatureQueueLength)
                .isEquals();
    }

    public static DataFlowServiceSetting createDefault(DataFlowServiceSetting setting) {
        DataFlowServiceSetting newSetting;
        if (setting == null) {
            newSetting = new DataFlowServiceSetting();
        } else {
            newSetting = new DataFlowServiceSetting(setting);
        }

        if (newSetting.interfaceNames == null) {
            newSetting.interfaceNames = Sets.newHashSet();
            newSetting.interfaceNames.add("dataflow");
        }

        // Runs on the copy's meta data, so a null meta data becomes a default instance and blank
        // capabilities or url are refilled, without altering the caller's setting.
        newSetting.dataFlowServiceMetaData = DataFlowServiceMetaData.createDefault(newSetting.dataFlowServiceMetaData);

        return newSetting;
    }
}
