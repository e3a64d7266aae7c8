/*
 * Holds the connection settings a REST provider reads through its getters: service root URL, HTTP
 * Referer, token, user name, password, whether to cache, and the cache configuration. Fields are
 * public and are set directly after construction, and the getters return them unchanged. Equality
 * and hash code cover the same seven fields, so two settings with equal values act as one key in
 * hash-based collections.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.RestProviderSetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RestRealspaceProviderSetting implements RestProviderSetting,Serializable {
	private static final long serialVersionUID = 3574614980741705344L;
	/**
     * 默认密码：空字符串
     */
    private static final String DEFAULT_PSD = "";
    /**
     * 服务根地址。
     */
    public String restServiceRootURL;
    /**
     * HTTP请求中的 Referer。
     */
    public String httpReferer;
    /**
     * 用户令牌。
     */
    public String token;
    /**
     * 用户名称。
     */
    public String userName;
    /**
     * 密码。
     */
    public String password;
    
    /**
     * Returned by getCacheConfig and stays null unless the caller assigns it.
     */
    public RestProviderCacheConfig restProviderCacheConfig;
    
    public boolean useCache;
	/**
     * 构造函数
     */
    public RestRealspaceProviderSetting() {
        // Caching starts on and the credentials start as empty strings rather than null, while
        // token, Referer, root URL and cache config stay null.
        this.useCache=true;
        this.userName = "";
        this.password = DEFAULT_PSD;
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
		return this.useCache;
	}

    @Override
    public RestProviderCacheConfig getCacheConfig() {
        return this.restProviderCacheConfig;
    }

    @Override
    public int hashCode() {        
        // Both seeds are odd, as the builder requires, and the seven fields appended here match
        // those compared in equals, so equal objects get equal hashes.
        return new HashCodeBuilder(1495, 1497)
        .append(this.restServiceRootURL).append(this.password).append(this.userName)
        .append(this.token).append(this.useCache).append(restProviderCacheConfig)
        .append(this.httpReferer).toHashCode();
    }

	@Override
	public boolean equals(Object obj) {
	       if (obj == this) {
	            return true;
	        }
	        // This also answers false for null, since instanceof is false for null.
	        if (!(obj instanceof RestRealspaceProviderSetting)) {
	            return false;
	        }
	        EqualsBuilder eb = new EqualsBuilder();
	        RestRealspaceProviderSetting setting = (RestRealspaceProviderSetting)obj;
	        eb.append(restServiceRootURL, setting.restServiceRootURL)
	          .append(userName, setting.userName).append(password, setting.password)
	          .append(token, setting.token).append(httpReferer,setting.httpReferer)
	          .append(useCache, setting.useCache).append(restProviderCacheConfig, setting.restProviderCacheConfig)
	          .isEquals();	      
	        return eb.isEquals();
	}
}
