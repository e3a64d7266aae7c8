/*
 * Carries the REST provider settings as a plain value object, with public fields assigned by the
 * caller and read back through the getter methods. Equality and hashing cover all seven fields.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.RestProviderCacheConfig;
import com.torrerio.services.components.spi.RestProviderSetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class RestSpatialAnalystProviderSetting implements RestProviderSetting, Serializable {

    private static final long serialVersionUID = -8085522531811466687L;

    public String restServiceRootURL;
    public String httpReferer;
    public String userName;
    public String password;
    public String token;
    /**
     * Caching is on by default, and every other field starts null.
     */
    public boolean useCache= true;
    public RestProviderCacheConfig restProviderCacheConfig;

    @Override
    public boolean equals(Object obj) {
        // The instanceof test below would also reject null.
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof RestSpatialAnalystProviderSetting)) {
            return false;
        }
        RestSpatialAnalystProviderSetting other = (RestSpatialAnalystProviderSetting) obj;
        // Compares each field with null-aware equality, so two settings whose fields are null in
        // the same places are equal, and useCache is compared as a primitive.
        return new EqualsBuilder().append(restServiceRootURL, other.restServiceRootURL)
                .append(userName, other.userName).append(password, other.password)
                .append(token, other.token).append(httpReferer, other.httpReferer)
                .append(useCache, other.useCache).append(restProviderCacheConfig, other.restProviderCacheConfig)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same seven fields that equals compares, so equal settings hash alike; the
        // builder needs both seeds odd.
        return new HashCodeBuilder(1295, 1297).append(restServiceRootURL).append(password)
                .append(userName).append(token).append(useCache)
                .append(httpReferer).append(restProviderCacheConfig).toHashCode();
    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public String getHTTPReferer() {
        return this.httpReferer;
    }

	@Override
	public String getRestServiceRootURL() {
		return this.restServiceRootURL;
	}

	@Override
	public boolean getUseCache() {
		return this.useCache;
	}

	@Override
	public RestProviderCacheConfig getCacheConfig() {		
		return this.restProviderCacheConfig;
	}

}
