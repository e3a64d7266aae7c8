package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TiandituMapProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    private String servicesUrl = null;

    private boolean cacheEnabled = true;

    private String key;

    /**
     * 设置是否启用缓存
     * <p>是否启用缓存。</p>
     *
     * @param cacheEnable 是否启用缓存。
     *
     */
    @Deprecated
    public void setCacheEnable(boolean cacheEnable) {
        // This writes the same field as setCacheEnabled.
        this.cacheEnabled = cacheEnable;
    }

    /**
     * 获取天地图对应的URL地址。
     *
     * @return 天地图对应的URL地址。
     *
     */
    public String getServicesUrl() {
        return servicesUrl;
    }

    /**
     * 设置天地图对应的URL地址。
     *
     * @param servicesUrl 用户请求时指定访问的天地图的URL地址，
     *                    指定的URL地址至少需为包括如下两种形式中的其中一种：
     *                    <p>
     *                    http://t{0-7}.tianditu.gov.cn/{地图编码}/wmts
     *                    或者：
     *                    http://t{0-7}.tianditu.cn/{地图编码}/wmts。
     *                    其中地图编码可为：vec_c、cva_c、img_c、ter_c 等。
     */
    public void setServicesUrl(String servicesUrl) {
        this.servicesUrl = servicesUrl;
    }

    /**
     * 获取访问天地图API密匙
     *
     * @return 天地图开发密匙
     *
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置访问天地图API密匙。
     *
     * @param key 天地图开发密匙。
     *
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TiandituMapProviderSetting)) {
            return false;
        }
        TiandituMapProviderSetting fd = (TiandituMapProviderSetting) obj;
        // Equality compares servicesUrl, cacheEnabled, key, the output path and site, the same
        // parts that hashCode mixes in.
        return new EqualsBuilder().append(this.servicesUrl, fd.servicesUrl)
                .append(this.cacheEnabled, fd.cacheEnabled)
                .append(this.key, fd.key)
                .append(this.getOutputPath(), fd.getOutputPath())
                .append(this.getOutputSite(), fd.getOutputSite())
                .isEquals();
    }

    /**
     * 获取是否启用缓存
     *
     * @return 是否启用缓存
     *
     */
    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * 设置是否启用缓存
     *
     * @param cacheEnabled 是否启用缓存
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    @Override
    public int hashCode() {
        // The hash includes the output path and site, which equals compares too.
        int result = 0;
        if (this.getOutputPath() != null) {
            result += this.getOutputPath().hashCode();
        }
        if (this.getOutputSite() != null) {
            result += this.getOutputSite().hashCode();
        }

        if (servicesUrl != null){
            result +=servicesUrl.hashCode();
        }
        if (key != null){
            result +=key.hashCode();
        }

        // The flag is hashed through its string form, so true and false give different but fixed
        // contributions.
        result +=String.valueOf(cacheEnabled).hashCode();
        return result;
    }
}
