/*
 * Holds the GeoTrellis provider configuration that GeoTrellisMapProvider reads through
 * ProviderContext.getConfig: connection info, style path, per-map settings and a cache switch,
 * with equality and hash code based on those four fields.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 地图服务配置类
 */
public class GeoTrellisMapProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    /**
     * False by default, so caching is on unless a configuration disables it; the provider stores
     * the inverse as its cacheEnabled flag.
     */
    private boolean cacheDisabled = false;

    /**
     * Must be present, with an engine type and a server, and with a database name for HBASE, or
     * provider initialization fails.
     */
    private DatasourceConnectionInfo connInfo;

    /**
     * Passed to GeotrellisMapStatusMaker.makeMapStatus when the map parameters are built.
     */
    private String stylePath;

    /**
     * The provider takes the union of their layer IDs, skipping null entries.
     */
    private GeotrellisMapSetting[] mapSettings;

    /**
     * 返回此发布至服务的地图是否禁用缓存，默认为false
     *
     * @return
     */
    public boolean isCacheDisabled() {
        return cacheDisabled;
    }

    /**
     * 获取服务使用的数据库连接信息
     *
     * @return {@link com.torrerio.services.components.commontypes.DatasourceConnectionInfo}
     */
    public DatasourceConnectionInfo getConnInfo() {
        return connInfo;
    }

    public void setConnInfo(DatasourceConnectionInfo connInfo) {
        this.connInfo = connInfo;
    }

    /**
     * 获取样式文件路径
     *
     * @return
     */
    public String getStylePath() {
        return stylePath;
    }

    public void setStylePath(String stylePath) {
        this.stylePath = stylePath;
    }

    public void setCacheDisabled(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }

    public GeotrellisMapSetting[] getMapSettings() {
        return mapSettings;
    }

    public void setMapSettings(GeotrellisMapSetting[] mapSettings) {
        this.mapSettings = mapSettings;
    }

    /**
     * EqualsBuilder compares the map settings arrays element by element; fields inherited from
     * MapProviderSetting are not compared.
     */
    @Override public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GeoTrellisMapProviderSetting)) {
            return false;
        }
        GeoTrellisMapProviderSetting rhs = (GeoTrellisMapProviderSetting) obj;
        return new EqualsBuilder().
                append(this.connInfo, rhs.connInfo).
                append(this.stylePath, rhs.stylePath).
                append(this.cacheDisabled, rhs.cacheDisabled).
                append(this.mapSettings, rhs.mapSettings).
                isEquals();
    }

    /**
     * Uses the same four fields as equals, so equal settings hash alike; HashCodeBuilder also
     * hashes the array element by element.
     */
    @Override public int hashCode() {
        return new HashCodeBuilder().
                append(this.stylePath).
                append(this.connInfo).
                append(this.cacheDisabled).
                append(this.mapSettings)
                .hashCode();
    }

}
