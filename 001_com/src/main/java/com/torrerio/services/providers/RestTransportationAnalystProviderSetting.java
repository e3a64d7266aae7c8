/*
 * Holds the connection and caching settings for a REST transportation-analyst provider as public
 * mutable fields, and serves them through the RestProviderSetting getters. Equality and hashing
 * both cover all seven fields. Two settings with the same root URL, credentials, token, referer,
 * cache flag and cache config are therefore interchangeable as map keys. The class is Serializable
 * with a fixed serialVersionUID, so renaming or retyping fields breaks reading earlier serialized
 * forms.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.RestProviderSetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RestTransportationAnalystProviderSetting implements RestProviderSetting, Serializable {
    private static final long serialVersionUID = 5278965941243540180L;
    public String restServiceRootURL;

    /**
     * 通过用户名及密码方式发布的服务，请在 userName 参数及 password 参数配置服务对应的用户名及密码。 <br />
     * 通过令牌方式发布的服务，请在 token 参数配置服务的令牌字符串。
     */
    public String userName;
    public String password;
    public String token;
    /**
     * HTTPReferer，引用站点的信息
     */
    public String httpReferer;

    /**
     * 是否使用缓存，默认值为 true，不使用缓存请将此参数设置为 false。
     */
    public boolean useCache = true;

    /**
     * 具体的配置项目请查看 {@link com.torrerio.services.components.commontypes.RestProviderCacheConfig}
     */
    public RestProviderCacheConfig restProviderCacheConfig;


    /**
     * A null argument returns false before the identity check, and the instanceof test lets
     * subclass instances compare equal on these fields.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof RestTransportationAnalystProviderSetting))
            return false;
        RestTransportationAnalystProviderSetting other = (RestTransportationAnalystProviderSetting) o;
        // Each pair is compared with equals, and two nulls count as equal, so an unset cache
        // config matches only another unset one.
        return new EqualsBuilder()
                    .append(restServiceRootURL, other.restServiceRootURL)
                    .append(userName, other.userName)
                    .append(password, other.password)
                    .append(token, other.token)
                    .append(httpReferer, other.httpReferer)
                    .append(useCache, other.useCache)
                    .append(restProviderCacheConfig,other.restProviderCacheConfig)
                    .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs both seeds to be odd, which 1495 and 1497 are. The same seven
        // fields as equals are appended, in a different order, so equal settings still hash alike.
        return new HashCodeBuilder(1495, 1497)
                .append(restServiceRootURL)
                .append(password)
                .append(userName)
                .append(token)
                .append(useCache)
                .append(httpReferer)
                .append(restProviderCacheConfig)
                .toHashCode();
    }

    @Override
    public String getToken() {
        return token;
    }

    @Override
    public String getRestServiceRootURL() {
        return restServiceRootURL;
    }

    @Override
    public String getHTTPReferer() {
        return httpReferer;
    }

    @Override
    public boolean getUseCache() {
        // Reads true unless a caller set the field to false.
        return useCache;
    }

    @Override
    public RestProviderCacheConfig getCacheConfig() {
        return restProviderCacheConfig;
    }
}
