/*
 * Extends the map-provider base setting with REST connection fields for a remote map service and
 * exposes them through the RestProviderSetting getters. equals and hashCode cover only the seven
 * fields declared here; unlike the data-provider setting, nothing inherited from
 * MapProviderSetting takes part.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.RestProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * REST 地图提供者的基础设置类。
 */
public class RestMapProviderSetting extends MapProviderSetting implements
        RestProviderSetting {

    private static final long serialVersionUID = 1L;

    /**
     * REST 地图服务的根 URL。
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
     * 使用Token
     */
    public String token;

    /**
     * 使用HTTP Referer连接WebGis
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
        // Null is rejected before the identity and type checks.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Any subclass passes this check; fields it adds are ignored by the comparison below.
        if (!(obj instanceof RestMapProviderSetting)) {
            return false;
        }

        RestMapProviderSetting setting = (RestMapProviderSetting) obj;

        // Compares only fields declared in this class, so two settings that differ only in
        // inherited MapProviderSetting fields are equal.
        return new EqualsBuilder().append(this.restServiceRootURL, setting.restServiceRootURL).append(this.userName, setting.userName)
                .append(this.password, setting.password).append(this.token, setting.token).append(this.useCache, setting.useCache)
					.append(this.restProviderCacheConfig, setting.restProviderCacheConfig).append(this.httpReferer, setting.httpReferer).isEquals();
    }

    @Override
    public int hashCode() {

        // Uses odd seeds 1395 and 1397, as HashCodeBuilder requires, and the same fields as
        // equals, so equal settings hash alike.
        return new HashCodeBuilder(1395, 1397).append(this.restServiceRootURL).append(this.password).append(this.userName)
                .append(this.token).append(this.useCache).append(this.restProviderCacheConfig).append(this.httpReferer).toHashCode();
    }

}
