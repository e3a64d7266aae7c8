/*
 * Serializable settings for the ArcGIS REST data provider: the feature service root URL, an access
 * token and the HTTP referer sent with requests. equals and hashCode both cover all three fields,
 * so two settings holding the same values compare equal and hash alike.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ArcGISRestDataProviderSetting implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * ArcGIS REST接口服务根路径，如： http://gis.example/arcgis/rest/services/Hospital/FeatureServer
     */
    public String restServiceRootURL;

    /**
     * 授权访问令牌
     */
    public String token;

    /**
     * 客户HTTP报文头，请求报文头部中的referer的值 , <a
     * href="https://developers.arcgis.com/en/rest/">ArcGIS Rest Apis</a>中关于安全访问部分
     */
    public String httpReferer;

    @Override
    public int hashCode() {
        // Combines the same three fields, in the same order, that equals compares.
        return new HashCodeBuilder(111, 113).append(restServiceRootURL).append(token)
                .append(httpReferer).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Null and objects of other types compare unequal.
        if (!(obj instanceof ArcGISRestDataProviderSetting)) {
            return false;
        }
        ArcGISRestDataProviderSetting other = (ArcGISRestDataProviderSetting) obj;
        return (new EqualsBuilder().append(restServiceRootURL, other.restServiceRootURL)
                .append(token, other.token).append(httpReferer, other.httpReferer).isEquals());
    }
}
