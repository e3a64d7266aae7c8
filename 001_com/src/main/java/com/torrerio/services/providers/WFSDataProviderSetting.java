package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * WFS 数据提供者的配置：WFS 服务地址、访问该服务的用户名和密码，以及要素 ID 映射的实现类名称。
 */
public class WFSDataProviderSetting extends DataProviderSetting {

    private static final long serialVersionUID = 1L;

    private String serviceRootURL;

    private String userName;

    /**
     * The password takes part in equals and hashCode, so changing it makes the setting unequal.
     */
    private String password;

    /**
     * Only the name is stored. Nothing in this class loads or checks the class.
     */
    private String idMappingClassName;

    public String getServiceRootURL() {
        return serviceRootURL;
    }

    public void setServiceRootURL(String serviceRootURL) {
        this.serviceRootURL = serviceRootURL;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdMappingClassName() {
        return idMappingClassName;
    }

    public void setIdMappingClassName(String idMappingClassName) {
        this.idMappingClassName = idMappingClassName;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WFSDataProviderSetting)) {
            return false;
        }
        WFSDataProviderSetting target = (WFSDataProviderSetting) obj;
        // Inherited DataProviderSetting fields are compared first through super.equals.
        return new EqualsBuilder().appendSuper(super.equals(target)).append(serviceRootURL, target.serviceRootURL)
                .append(userName, target.userName).append(password, target.password)
                .append(idMappingClassName, target.idMappingClassName).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires odd seeds. The fields match those in equals.
        return new HashCodeBuilder(1337, 1339).appendSuper(super.hashCode()).append(serviceRootURL).append(userName)
                .append(password).append(idMappingClassName).toHashCode();
    }
}
