/*
 * Configures one dataflow interface by name, defaulting to "dataflow", with equality based on that
 * name alone.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DataFlowInterfaceSetting implements Serializable{
    private static final long serialVersionUID = 3813022562980133253L;
    /**
     * Also the interface name that a new DataFlowServiceSetting is bound to by default.
     */
    public static final String DefaultInterface = "dataflow";
    public String name;

    public DataFlowInterfaceSetting() {
        // 设置默认的接口名。
        this.name = DefaultInterface;
    }

    public DataFlowInterfaceSetting(DataFlowInterfaceSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Setting cannot be null.");
        }
        this.name = setting.name;
    }

    @Override
    public int hashCode() {
        // Name is the only field, so two settings with the same name are interchangeable in sets;
        // DataFlowConfiger.addInterface relies on this to reject a second interface with that
        // name.
        return new HashCodeBuilder().append(this.name).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DataFlowInterfaceSetting)) {
            return false;
        }
        DataFlowInterfaceSetting other = (DataFlowInterfaceSetting) obj;
        return new EqualsBuilder().append(this.name, other.name).isEquals();
    }

    /**
     * 创建使用默认接口名的配置
     */
    public static DataFlowInterfaceSetting createDefault() {
        DataFlowInterfaceSetting setting = new DataFlowInterfaceSetting();
        // Repeats what the no-argument constructor already set, so the result equals any setting
        // named "dataflow".
        setting.name = DataFlowInterfaceSetting.DefaultInterface;
        return setting;
    }
}
