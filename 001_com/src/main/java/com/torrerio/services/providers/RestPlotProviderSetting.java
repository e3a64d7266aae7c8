/*
 * Holds the REST connection settings for the plot provider as public fields and exposes them
 * through the RestProviderSetting getters. equals and hashCode use the same seven fields, so
 * settings with equal values are equal and hash alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.RestProviderSetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * REST 标绘提供者的基础设置类。
 */
public class RestPlotProviderSetting implements RestProviderSetting, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * REST地图服务的根 URL。
     */
    public String restServiceRootURL;

    /**
     * 用户名。
     */
    public String userName;

    /**
     * 密码。
     */
    public String password;

    /**
     * 用户凭证
     */
    public String token;

    /**
     * 使用HTTP Referer加载WebGis
     */
    public String httpReferer;

    /**
     * 是否使用缓存。
     */
    public boolean useCache = true;

    /**
     * 缓存设置
     */
    public RestProviderCacheConfig restProviderCacheConfig;

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getHTTPReferer() {
        return httpReferer;
    }

    @Override
    public String getRestServiceRootURL() {
        return restServiceRootURL;
    }

    @Override
    public boolean getUseCache() {
        // True by default unless the field is changed.
        return useCache;
    }

    @Override
    public RestProviderCacheConfig getCacheConfig() {
        return restProviderCacheConfig;
    }

    @Override
    public boolean equals(Object obj) {
        // No separate null check is needed, because instanceof below is false for null.
        if (obj == this) {
            return true;
        }

        // instanceof accepts subclasses, so a subclass instance with the same seven values
        // compares equal.
        if (!(obj instanceof RestPlotProviderSetting)) {
            return false;
        }

        RestPlotProviderSetting setting = (RestPlotProviderSetting) obj;

        // A null matches only a null; the cache config is compared with its own equals.
        return new EqualsBuilder().append(this.restServiceRootURL, setting.restServiceRootURL)
                .append(this.userName, setting.userName).append(this.password, setting.password).append(this.token, setting.token)
                .append(this.useCache, setting.useCache).append(this.restProviderCacheConfig, setting.restProviderCacheConfig)
                .append(this.httpReferer, setting.httpReferer).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd seeds, and 1295 and 1297 are the same pair the address-match
        // and data settings use; the fields match those in equals.
        return new HashCodeBuilder(1295, 1297)
                .append(this.restServiceRootURL).append(this.password).append(this.userName)
                .append(this.token).append(this.useCache).append(this.restProviderCacheConfig).append(this.httpReferer).toHashCode();
    }

}
