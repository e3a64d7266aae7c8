/*
 * Holds the remote tile service address and the cache flag read by the cloud tile provider, on top
 * of the output path and site kept in MapProviderSetting. The cache flag has two pairs of
 * accessors, setCacheEnable/getCacheEnable and setCacheEnabled/getCacheEnabled, and both pairs
 * read and write the same field. equals and hashCode both cover the address, the flag, the output
 * path and the output site.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 云服务地图提供者配置信息
 */
public class CloudMapProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    /**
     * Null makes the cloud provider fall back to its built-in service address.
     */
    private String servicesUrl = null;
    /**
     * True unless changed, matching the provider's default when no setting exists at all.
     */
    private boolean cacheEnabled = true;

    /**
     * <p>
     * 设置是否应用缓存
     * </p>
     * 
     * @param cacheEnabled
     *            true表示应用缓存。
     */
    public void setCacheEnable(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * <p>
     * 获取是否应用缓存
     * </p>
     * 
     * @return 是否应用缓存。
     */
    public boolean getCacheEnable() {
        return this.cacheEnabled;
    }

    /**
     * 获取云服务地址
     * 
     * @return servicesUrl
     */
    public String getServicesUrl() {
        return servicesUrl;
    }

    /**
     * 设置云服务地址
     * 
     * @param servicesUrl
     */
    public void setServicesUrl(String servicesUrl) {
        this.servicesUrl = servicesUrl;
    }

    /**
     * 判断是否相等方法
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CloudMapProviderSetting)) {
            return false;
        }
        CloudMapProviderSetting anothoerCloudProvider = (CloudMapProviderSetting) obj;
        // Equality compares servicesUrl, cacheEnabled, the output path and site, the same parts
        // that hashCode mixes in.
        return new EqualsBuilder().append(servicesUrl, anothoerCloudProvider.servicesUrl)
                .append(cacheEnabled, anothoerCloudProvider.cacheEnabled).append(cacheEnabled, anothoerCloudProvider.cacheEnabled)
                .append(getOutputPath(), anothoerCloudProvider.getOutputPath())
                .append(getOutputSite(), anothoerCloudProvider.getOutputSite()).isEquals();
    }

    /**
     * <p>
     * 获取是否应用缓存
     * </p>
     *
     * @return cacheEnabled true表示应用缓存。
     */
    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * <p>
     * 设置是否应用缓存
     * </p>
     *
     * @param cacheEnabled
     *            true表示应用缓存。
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * 获取哈希值
     *
     * @return 哈希值
     */
    @Override
    public int hashCode() {
        // Sums the hash codes of the non-null parts, so null parts add nothing and settings equal
        // under equals get the same code; the flag is hashed through its text, 'true' or 'false'.
        int code = 0;
        if (getOutputPath() != null) {
            code = code + getOutputPath().hashCode();
        }
        if (getOutputSite() != null) {
            code = code + getOutputSite().hashCode();
        }
        if (servicesUrl != null) {
            code = code + servicesUrl.hashCode();
        }
        code = code + String.valueOf(cacheEnabled).hashCode();
        return code;
    }

}
