/*
 * Holds the connection and tile options for an ArcGIS REST map service: the root URL, user name
 * and password, a token with its HTTP referer, the URL for requesting a token, a tile cache
 * switch, the tile pixel width and a switch for replacing the transparent colour. Every private
 * field has a plain getter and setter, while tilePixWidth (256 unless changed) and replaceTRNS are
 * public fields read and written directly. equals and hashCode cover the same eleven values,
 * including the inherited output path and output site, so two settings holding the same values
 * compare equal and hash alike.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * ArcGIS REST 地图服务提供者的配置
 * 
 */
public class ArcGISRestMapProviderSetting extends MapProviderSetting {

    private static final long serialVersionUID = 1L;

    /**
     * ArcGIS REST的根URL
     */
    private String             restServiceRootURL;

    /**
     * ArcGIS REST的用户名
     */
    private String             userName;
    /**
     * ArcGIS REST的密码
     */
    private String             password;

    /**
     * ArcGIS REST的token
     */
    private String             token;
    /**
     * ArcGIS REST的httpReferer
     */
    private String             httpReferer;

    /**
     * ArcGIS REST服务获得验证令牌URL
     */
    private String             getTokenUrl;

    /**
     * 是否启用切片缓存
     */
    private boolean            cacheEnabled;

    /**
     * 切片的像素宽度
     */
    public int                 tilePixWidth = 256;

    /**
     * 是否替换透明色
     */
    public boolean             replaceTRNS;

    /**
     * @return the restServiceRootURL
     */
    public String getRestServiceRootURL() {
        return restServiceRootURL;
    }

    /**
     * @param restServiceRootURL the restServiceRootURL to set
     */
    public void setRestServiceRootURL(String restServiceRootURL) {
        this.restServiceRootURL = restServiceRootURL;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @return the serialversionuid
     */
    public static long getSerialversionuid() {
        // Static accessor that returns the constant serialVersionUID of 1 and reads no instance
        // state.
        return serialVersionUID;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the getTokenUrl
     */
    public String getGetTokenUrl() {
        return getTokenUrl;
    }

    /**
     * @param getTokenUrl the getTokenUrl to set
     */
    public void setGetTokenUrl(String getTokenUrl) {
        this.getTokenUrl = getTokenUrl;
    }

    /**
     * @return the cacheEnabled
     */
    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * @param cacheEnabled the cacheEnabled to set
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHttpReferer() {
        return httpReferer;
    }

    public void setHttpReferer(String httpReferer) {
        this.httpReferer = httpReferer;
    }

    /**
     * Null and identity checks run first. The instanceof test also accepts subclasses, so a
     * subclass instance can equal this one when all eleven compared values match.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ArcGISRestMapProviderSetting)) {
            return false;
        }

        ArcGISRestMapProviderSetting setting = (ArcGISRestMapProviderSetting) obj;
        // EqualsBuilder compares object pairs with null-safe equals and the int and boolean pairs
        // with ==. Once one pair differs, later appends are skipped, and the result is true only
        // if every pair matched.
        return new EqualsBuilder()
                .append(this.restServiceRootURL, setting.restServiceRootURL)
                .append(this.getOutputPath(), setting.getOutputPath())
                .append(this.getOutputSite(), setting.getOutputSite())
                .append(this.userName, setting.userName)
                .append(this.password, setting.password)
                .append(this.getTokenUrl, setting.getTokenUrl)
                .append(this.cacheEnabled, setting.cacheEnabled)
                .append(this.token, setting.token)
                .append(this.httpReferer, setting.httpReferer)
                .append(this.tilePixWidth, setting.tilePixWidth)
                .append(this.replaceTRNS, setting.replaceTRNS).isEquals();
    }

    /**
     * Sums the hash codes of the non-null values that equals compares, so any two equal settings
     * get the same hash. Null values add nothing, and int overflow in the sum simply wraps around.
     * Because addition ignores order, swapping two string values, such as user name and password,
     * gives the same hash, while equals still tells them apart.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        if (getOutputPath() != null) {
            hash += getOutputPath().hashCode();
        }
        if (restServiceRootURL != null) {
            hash += restServiceRootURL.hashCode();
        }
        if (getOutputSite() != null) {
            hash += getOutputSite().hashCode();
        }
        if (userName != null) {
            hash += userName.hashCode();
        }
        if (password != null) {
            hash += password.hashCode();
        }
        if (getTokenUrl != null) {
            hash += getTokenUrl.hashCode();
        }
        if (token != null) {
            hash += token.hashCode();
        }
        if (httpReferer != null) {
            hash += httpReferer.hashCode();
        }

        // The primitives are hashed through their string forms. For example, a tilePixWidth of 256
        // adds "256".hashCode(), which is 50·961 + 53·31 + 54 = 49747.
        hash += String.valueOf(this.cacheEnabled).hashCode();
        hash += String.valueOf(this.replaceTRNS).hashCode();
        hash += String.valueOf(this.tilePixWidth).hashCode();

        return hash;
    }

}
