/*
 * Holds one data provider's connection settings (type, name, opaque config, nested providers and
 * exported data items), with copying and value equality. The copy constructor delegates to the
 * four-argument constructor, which rebuilds the nested provider list by copying each entry
 * recursively, and then clones the data item array. equals and hashCode read the same fields
 * through Apache Commons builders, so equal objects hash alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 数据提供者连接对象。
 */
public class ProviderConnInfo implements Serializable {
    /**
     * Fixed serialization identifier; changing it stops previously serialized instances from
     * deserializing.
     */
    private static final long serialVersionUID = -6533059392769789242L;
    /**
     * 提供者类型。
     */
    public String            type;
    /**
     * 提供者配置。
     */
    public Object            config;
    /**
     * 提供者名称。
     */
    public String            name;

    /**
     * 内部 Provider ConnInfo。
     */
    public List<ProviderConnInfo> innerProviders;

    /**
     * 数据连接。
     */
    public ExportedDataPathItem[] dataItems;

    /**
     * 默认构造函数。
     */
    public ProviderConnInfo() {
    }

    /**
     * 构造提供者连接对象。
     * 
     * @param name 提供者名称。
     * @param config 提供者配置。
     * @param type 提供者类型。
     */
    public ProviderConnInfo(String name, Object config, String type) {
        // Delegates with a null inner list, so innerProviders stays null rather than becoming
        // empty.
        this(name, config, type, null);
    }

    /**
     * 构造提供者连接对象。
     * 
     * @param name 提供者名称
     * @param config 提供者配置。
     * @param type 提供者类型。
     * @param innerProviders 内部Provider连接对象。
     */
    public ProviderConnInfo(String name, Object config, String type, List<ProviderConnInfo> innerProviders) {
        // config is stored by reference, so a copy shares the same configuration object with its
        // source.
        this.name = name;
        this.type = type;
        this.config = config;

        // A null list leaves innerProviders null, while any non-null list, even an empty one, gets
        // a fresh ArrayList, so later changes to the caller's list do not reach this object.
        if (innerProviders != null) {
            this.innerProviders = new ArrayList<>();
            for (ProviderConnInfo providerConnInfo : innerProviders) {
                // Each entry goes through the copy constructor, which calls back into this
                // constructor for its own inner providers, so a nested tree is copied to its full
                // depth.
                this.innerProviders.add(new ProviderConnInfo(providerConnInfo));
            }
        }
    }

    /**
     * Reuses the four-argument constructor for name, config, type and inner providers, then sets
     * dataItems separately because that constructor leaves it unset.
     */
    public ProviderConnInfo(ProviderConnInfo providerInfo) {
        this(providerInfo.name, providerInfo.config, providerInfo.type, providerInfo.innerProviders);
        // ArrayUtils.clone returns null for a null array and otherwise a new array holding the
        // same ExportedDataPathItem references.
        this.dataItems = ArrayUtils.clone(providerInfo.dataItems);
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference returns true at once; otherwise both checks must pass.
        return obj == this || (preEqual(obj) && equalTo(obj));
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this expression is always true and super.equals is
        // never reached.
        return ProviderConnInfo.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    private boolean equalTo(Object objToEqual) {
        ProviderConnInfo other = null;
        if (objToEqual instanceof ProviderConnInfo) {
            other = (ProviderConnInfo) objToEqual;
        } else {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.name, other.name);
        builder.append(this.type, other.type);
        if (this.config != null) {
            builder.append(this.config, other.config);
        }
        if (this.innerProviders != null) {
            builder.append(this.innerProviders, other.innerProviders);
        }
        // Arrays are compared element by element, so two objects holding separately cloned but
        // equal dataItems arrays compare equal.
        builder.append(this.dataItems, other.dataItems);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // The two constants are the odd seed and multiplier HashCodeBuilder requires; arrays are
        // hashed by content, matching how equals compares them.
        HashCodeBuilder builder = new HashCodeBuilder(1312241653, 1312241655);
        builder.append(this.name);
        builder.append(this.type);
        if (this.config != null) {
            builder.append(this.config);
        }
        if (this.innerProviders != null) {
            builder.append(this.innerProviders);
        }
        builder.append(this.dataItems);
        return builder.toHashCode();
    }
}
