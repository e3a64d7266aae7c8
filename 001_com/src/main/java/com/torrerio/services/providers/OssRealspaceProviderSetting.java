/*
 * Holds the connection settings for an OSS realspace provider: a config path, a cache key, a
 * multi-instance flag, the website, the bucket name and an access key pair. Each setting except
 * cacheKey and the flag has a @DataPath getter and setter. Every getter except isMultiInstance
 * carries a @Property name equal to its field name. clone() goes through the copy constructor, and
 * equals and hashCode compare all seven fields, so a clone equals its source.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.components.spi.Property;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class OssRealspaceProviderSetting implements MultiInstanceSupported,
        com.torrerio.services.util.Cloneable<OssRealspaceProviderSetting>, Serializable {

    private static final long       serialVersionUID = 1L;
    private String                  configPath;
    private String                  cacheKey;
    /**
     * False unless setMultiInstance(true) is called; it is copied by the copy constructor and
     * compared by equals and hashCode like the string fields.
     */
    private boolean                 isMultiInstance  = false;

    private String                  ossWebsite  ;
    private String                  bucketName  ;
    private String                  accessKeyId  ;
    private String                  accessKeySecret  ;


    /**
     * Leaves every string null and the flag false; values are filled in through the setters.
     */
    public OssRealspaceProviderSetting() {

    }

    /**
     * Copies each field from the source, which must not be null. The null checks only leave the
     * matching field at its null default, so the result always equals the source. Strings are
     * immutable, so the two objects share nothing that either one can change through these fields.
     */
    public OssRealspaceProviderSetting(OssRealspaceProviderSetting ossRealspaceProviderSetting) {
        this.configPath = ossRealspaceProviderSetting.configPath;
        this.isMultiInstance = ossRealspaceProviderSetting.isMultiInstance;
        if (ossRealspaceProviderSetting.cacheKey != null) {
            this.cacheKey = ossRealspaceProviderSetting.cacheKey;
        }
        if (ossRealspaceProviderSetting.ossWebsite != null) {
            this.ossWebsite = ossRealspaceProviderSetting.ossWebsite;
        }
        if (ossRealspaceProviderSetting.bucketName != null) {
            this.bucketName = ossRealspaceProviderSetting.bucketName;
        }
        if (ossRealspaceProviderSetting.accessKeyId != null) {
            this.accessKeyId = ossRealspaceProviderSetting.accessKeyId;
        }
        if (ossRealspaceProviderSetting.accessKeySecret != null) {
            this.accessKeySecret = ossRealspaceProviderSetting.accessKeySecret;
        }

    }


    @DataPath
    @Property(propertyName = "configPath")
    public String getConfigPath() {
        return configPath;
    }

    @DataPath
    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    @DataPath
    @Property(propertyName = "ossWebsite")
    public String getOssWebsite() {
        return ossWebsite;
    }

    @DataPath
    public void setOssWebsite(String ossWebsite) {
        this.ossWebsite = ossWebsite;
    }

    @DataPath
    @Property(propertyName = "bucketName")
    public String getBucketName() {
        return bucketName;
    }

    @DataPath
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    @DataPath
    @Property(propertyName = "accessKeyId")
    public String getAccessKeyId() {
        return accessKeyId;
    }

    @DataPath
    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    @DataPath
    @Property(propertyName = "accessKeySecret")
    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    @DataPath
    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    @Property(propertyName = "cacheKey")
    public String getCacheKey() {
        return cacheKey;
    }


    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals an instance of this
        // class, which keeps equals symmetric.
        if (obj.getClass() != getClass()) {
            return false;
        }
        OssRealspaceProviderSetting rhs = (OssRealspaceProviderSetting) obj;
        // All seven fields must match, and two null strings count as equal under EqualsBuilder.
        return new EqualsBuilder()
                .append(this.getConfigPath(), rhs.getConfigPath())
                .append(this.getCacheKey(), rhs.getCacheKey())
                .append(this.isMultiInstance, rhs.isMultiInstance)
                .append(this.getOssWebsite(), rhs.getOssWebsite())
                .append(this.getBucketName(), rhs.getBucketName())
                .append(this.getAccessKeyId(), rhs.getAccessKeyId())
                .append(this.getAccessKeySecret(), rhs.getAccessKeySecret())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both numbers to be odd and non-zero, which 3011 and 3033 are;
        // an even value would make the constructor throw IllegalArgumentException.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3011,
                3033);
        // Uses the same seven fields as equals, in a different order, so settings that are equal
        // still produce equal hash codes.
        hashCodeBuilder.append(this.getConfigPath()).append(this.isMultiInstance)
                .append(this.getCacheKey()).append(this.getOssWebsite()).append(this.getBucketName())
                .append(this.getAccessKeyId()).append(this.getAccessKeySecret());
        return hashCodeBuilder.toHashCode();
    }


    public boolean isMultiInstance() {
        return this.isMultiInstance;
    }

    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }

    /**
     * Builds a new object through the copy constructor instead of Object.clone, so no
     * CloneNotSupportedException can arise.
     */
    @Override
    public OssRealspaceProviderSetting clone() {
        return new OssRealspaceProviderSetting(this);
    }
}
