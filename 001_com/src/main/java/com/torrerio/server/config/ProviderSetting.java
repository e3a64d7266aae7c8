/*
 * Configures one provider. It inherits name, type and config, and adds an array of inner provider
 * names and an enabled flag that defaults to true. The copy constructor behind copy() clones the
 * array but shares the config object. equals and hashCode are both final and cover all five
 * fields.
 */
package com.torrerio.server.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.ArrayUtils;

/**
 * Provider 配置项
 */
public class ProviderSetting extends AbstractServiceSetting implements Serializable{

    private static final long serialVersionUID = 505291072095180192L;
    public String[] innerProviders;
    public boolean enabled = true;

    public ProviderSetting() {
    }

    public ProviderSetting(String name) {
        super(name);
    }

    public ProviderSetting(String name, String type) {
        super(name, type, null);
    }

    public ProviderSetting(String name, String type, Object config) {
        super(name, type, config);
    }

    /**
     * A null providerSetting throws NullPointerException at the first field read. ArrayUtils.clone
     * returns null for a null array, so a missing innerProviders stays missing. config is assigned
     * by reference, so a mutable config object stays shared between the copy and its source.
     */
    public ProviderSetting(ProviderSetting providerSetting) {
        this.name = providerSetting.name;
        this.type = providerSetting.type;
        this.enabled = providerSetting.enabled;
        this.innerProviders = ArrayUtils.clone(providerSetting.innerProviders);
        this.config = providerSetting.config;
    }

    public final ProviderSetting copy() {
        return new ProviderSetting(this);
    }

    @Override
    public final boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof ProviderSetting)) {
            return false;
        }
        ProviderSetting that = (ProviderSetting) obj;
        // EqualsBuilder compares arrays element by element. Two settings whose innerProviders hold
        // the same names in the same order are therefore equal even when the arrays are different
        // objects.
        return new EqualsBuilder()
                .append(this.name, that.name)
                .append(this.type, that.type)
                .append(this.innerProviders, that.innerProviders)
                .append(this.enabled, that.enabled)
                .append(this.config, that.config)
                .isEquals();
    }

    @Override
    public final int hashCode() {
        // The fields are appended in a different order than in equals, but every field equals
        // compares is included.
        return new HashCodeBuilder(101, 103)
                .append(this.config)
                .append(this.enabled)
                .append(this.innerProviders)
                .append(this.name)
                .append(this.type)
                .toHashCode();
    }

}
