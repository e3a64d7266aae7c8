/*
 * Holds the connection settings for the REST address-match provider as public fields and exposes
 * them through the RestProviderSetting getters. equals and hashCode cover the same seven fields,
 * so two settings with equal values compare equal and hash alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.RestProviderSetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RestAddressMatchProviderSetting implements RestProviderSetting, Serializable {
    private static final long serialVersionUID = -1802138095165205514L;

    /**
     * 地址服务地址。
     */
    public String restServiceRootURL;
    /**
     * Returned by getHTTPReferer and, like the other fields, part of equals and hashCode.
     */
    public String httpReferer;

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
     * 是否使用缓存。
     */
    public boolean useCache = true;
    /**
     * 缓存设置
     */
    public RestProviderCacheConfig restProviderCacheConfig;

    @Override
    public boolean equals(Object obj) {
        // Null is rejected first; the instanceof test below would also reject it.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // instanceof accepts subclasses, so a subclass instance with equal field values compares
        // equal.
        if (!(obj instanceof RestAddressMatchProviderSetting)) {
            return false;
        }

        RestAddressMatchProviderSetting setting = (RestAddressMatchProviderSetting) obj;

        // Strings and the cache config are compared with their own equals, and a null matches only
        // a null.
        return new EqualsBuilder().append(restServiceRootURL, setting.restServiceRootURL)
                .append(userName, setting.userName).append(password, setting.password).append(token, setting.token)
                .append(httpReferer, setting.httpReferer).append(useCache, setting.useCache)
                .append(restProviderCacheConfig, setting.restProviderCacheConfig).isEquals();
    }

    @Override
    public int hashCode() {

        // The field order differs from equals but is fixed, so equal objects still produce equal
        // hashes.
        return new HashCodeBuilder(1295, 1297).append(restServiceRootURL).append(password).append(userName)
                .append(token).append(useCache).append(httpReferer).append(restProviderCacheConfig).toHashCode();
    }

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
        // Defaults to true unless the field is changed.
        return useCache;
    }

    @Override
    public RestProviderCacheConfig getCacheConfig() {
        return restProviderCacheConfig;
    }

}
