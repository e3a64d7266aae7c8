package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.RestProviderSetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RestTrafficTransferAnalystProviderSetting implements RestProviderSetting, Serializable {

    /**
     * This must stay fixed, because changing it breaks the deserialization of instances that were
     * serialized earlier.
     */
    private static final long serialVersionUID = -737457090849074996L;

    /**
     * RESTFul 服务的根 URL，必填项。
     */
    public String restServiceRootURL;

    /**
     * 发送 HTTP 请求时所使用的 HTTP Referer。
     */
    public String httpReferer;

    /**
     * 登录 RESTFul 服务时使用的用户名。
     */
    public String userName;

    /**
     * 登录 RESTFul 服务时使用的密码。
     */
    public String password;

    /**
     * 访问 RESTful 服务所需要的令牌。
     */
    public String token;

    /**
     * Caching is on unless it is switched off explicitly.
     */
    public boolean useCache = true;

    public RestProviderCacheConfig restProviderCacheConfig;

    /**
     * Every configurable field, including the credentials and cache config, takes part in
     * equality. Two settings that point at the same URL with different tokens are therefore
     * different.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (!(o instanceof RestTrafficTransferAnalystProviderSetting)) {
            return false;
        } else {
            RestTrafficTransferAnalystProviderSetting another = (RestTrafficTransferAnalystProviderSetting) o;
            return new EqualsBuilder().append(this.restServiceRootURL, another.restServiceRootURL)
                    .append(this.userName, another.userName)
                    .append(this.password, another.password)
                    .append(this.token, another.token)
                    .append(this.httpReferer, another.httpReferer)
                    .append(this.useCache, another.useCache)
                    .append(this.restProviderCacheConfig, another.restProviderCacheConfig)
                    .isEquals();
        }
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Only the fields compared in equals take part, so equal settings that are separate
        // instances get the same hash code and can be used as hash keys.
        return new HashCodeBuilder(1295, 1297)
                .append(this.restServiceRootURL)
                .append(this.password)
                .append(this.userName)
                .append(this.token)
                .append(this.useCache)
                .append(this.httpReferer)
                .append(this.restProviderCacheConfig)
                .toHashCode();
    }

    /**
     * 获取访问RESTful服务所需要令牌。
     *
     * @return RESTful服务要求的信息认证令牌字符串。
     */
    public String getToken() {
        return this.token;
    }

    /**
     * 获取发送 HTTP 请求时所使用的 HTTP Referer。
     *
     * @return 发送 HTTP 请求时所使用的 HTTP Referer字符串。
     */
    public String getHTTPReferer() {
        return this.httpReferer;
    }

    /**
     * 获取 RESTFul 服务的根 URL。
     *
     * @return RESTFul 服务的根 URL。
     */
    public String getRestServiceRootURL() {
        return this.restServiceRootURL;
    }

    public boolean getUseCache() {
        return useCache;
    }

    public RestProviderCacheConfig getCacheConfig() {
        return restProviderCacheConfig;
    }

}
