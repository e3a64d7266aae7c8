/*
 * Extends the data-provider base setting with REST connection fields: root URL, credentials,
 * token, referer and cache options. These are exposed through the RestProviderSetting getters.
 * equals and hashCode first fold in the base class result and then the seven fields declared here.
 * Two settings are therefore equal only if both the inherited part and these fields match.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.DataProviderSetting;
import com.torrerio.services.components.spi.RestProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * RESTful 数据提供者的基础设置类。
 */
public class RestDataProviderSetting extends DataProviderSetting implements RestProviderSetting {

	private static final long serialVersionUID = 1L;

	/**
	 * REST 服务的根 URL。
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

	 * 使用token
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
		// No separate null check is needed, because instanceof below is false for null.
		if (obj == this) {
            return true;
        }

        if (!(obj instanceof RestDataProviderSetting)) {
            return false;
        }

		RestDataProviderSetting setting = (RestDataProviderSetting)obj;
		// appendSuper makes inherited DataProviderSetting equality a condition of the result; the
		// cache config is compared with its own equals.
		return new EqualsBuilder().appendSuper(super.equals(setting))
                .append(this.restServiceRootURL, setting.restServiceRootURL).append(this.userName, setting.userName).append(this.password, setting.password)
                .append(this.token, setting.token).append(this.useCache, setting.useCache).append(this.restProviderCacheConfig, setting.restProviderCacheConfig)
				.append(this.httpReferer, setting.httpReferer).isEquals();
	}

	@Override
	public int hashCode() {
        // HashCodeBuilder requires odd seeds, and 1295 and 1297 are. The inherited hash comes
        // first, then the same fields equals compares, so equal settings hash alike.
        return new HashCodeBuilder(1295, 1297)
                .appendSuper(super.hashCode()).append(this.restServiceRootURL).append(this.password).append(this.userName)
                .append(this.token).append(this.useCache).append(this.restProviderCacheConfig).append(this.httpReferer).toHashCode();
	}

}
