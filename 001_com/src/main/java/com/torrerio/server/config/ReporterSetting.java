/*
 * Settings for cloud registration: address, local address, enabled flag, tile-worker flag, token
 * and an iserverId. The copy constructor rejects null and copies all six fields. equals is split
 * into a superclass check and a field check. Because the superclass is Object, the superclass
 * check always passes, so equality comes down to identity or the six fields. hashCode uses the
 * same six fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * ReporterSetting 表示云注册服务的配置项。
 */
public class ReporterSetting {

    public String address;
    /**
     * 该 iserver 本地实际被访问的 ip。
     */
    public String localAddress;

    /**
     * 是否启用云注册。
     */
    public boolean enabled;
    /**
     * 是否注册为瓦片缓存节点。
     */
    public boolean isTileWorker = false;
    public String token;
    public String iserverId;

    public ReporterSetting() {
    }

    public ReporterSetting(ReporterSetting other) {
        if (other == null) {
            // Fails before any field is read, so a half-filled copy is never produced.
            throw new IllegalArgumentException();
        }
        this.address = other.address;
        this.localAddress = other.localAddress;
        this.enabled = other.enabled;
        this.token = other.token;
        this.iserverId = other.iserverId;
        this.isTileWorker = other.isTileWorker;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || equalsSuper(o) && equalsFields(o);
    }

    private boolean equalsSuper(Object o) {
        // ReporterSetting's superclass is Object, so the first operand is true and super.equals is
        // never reached.
        return ReporterSetting.class.getSuperclass().equals(Object.class) || super.equals(o);
    }

    private boolean equalsFields(Object o) {
        Object _reporterSetting = null;
        // Also false for null. Subclasses such as ReporterInfo pass this instanceof test and are
        // compared on these six fields alone.
        if (!(o instanceof ReporterSetting)) {
            return false;
        }
        ReporterSetting that = (ReporterSetting) o;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.address, that.address);
        equalsBuilder.append(this.localAddress, that.localAddress);
        equalsBuilder.append(this.enabled, that.enabled);
        equalsBuilder.append(this.token, that.token);
        equalsBuilder.append(this.iserverId, that.iserverId);
        equalsBuilder.append(this.isTileWorker, that.isTileWorker);
        return equalsBuilder.isEquals();

    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires, and the fields match those compared in
        // equalsFields.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1304091431, 1304091433);
        hashCodeBuilder.append(this.address);
        hashCodeBuilder.append(this.localAddress);
        hashCodeBuilder.append(this.enabled);
        hashCodeBuilder.append(this.token);
        hashCodeBuilder.append(this.iserverId);
        hashCodeBuilder.append(this.isTileWorker);
        return hashCodeBuilder.toHashCode();
    }
}
