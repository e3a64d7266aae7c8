/*
 * Holds the settings for a local three-dimensional data provider: workspace path, output path,
 * cache key, flags and an extra setting. The extra setting is kept in two forms, a JSON-parsed
 * object and a string, and the string is always rebuilt from the object's toString. The copy
 * constructor backs clone, and equals and hashCode cover every field plus the superclass state.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataPath;
import com.torrerio.services.components.spi.MultiInstanceSupported;
import com.torrerio.services.components.spi.Property;
import com.torrerio.services.components.spi.RealspaceProviderSetting;
import com.torrerio.services.rest.util.JsonConverter;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 本地三维数据配置项。
 */
public class UGCRealspaceProviderSetting extends RealspaceProviderSetting implements MultiInstanceSupported, com.torrerio.services.util.Cloneable<UGCRealspaceProviderSetting>, Serializable {
    private static final long serialVersionUID = 1L;

    private String workspacePath;
    private boolean xmlParse;
    private String output;
    private String cacheKey;
    private String extraSetting;
    private UGCRealspaceExtraSetting objectExtraSetting;
    private boolean publishAllDatasets;
    private boolean isMultiInstance = false;

    /**
     * Starts with an empty extra-setting object and derives the string from it, so neither form is
     * null.
     */
    public UGCRealspaceProviderSetting() {
        this.objectExtraSetting = new UGCRealspaceExtraSetting();
        this.extraSetting = objectExtraSetting.toString();
    }

    /**
     * Deep-copies the extra-setting object through its own copy constructor. This constructor does
     * not chain to the no-argument one, so when the source has no extra-setting object, both extra
     * fields stay null here.
     */
    public UGCRealspaceProviderSetting(UGCRealspaceProviderSetting ugcRealspaceProviderSetting) {
        super(ugcRealspaceProviderSetting);
        workspacePath = ugcRealspaceProviderSetting.workspacePath;
        xmlParse = ugcRealspaceProviderSetting.xmlParse;
        output = ugcRealspaceProviderSetting.output;
        publishAllDatasets = ugcRealspaceProviderSetting.publishAllDatasets;
        isMultiInstance = ugcRealspaceProviderSetting.isMultiInstance;
        if (ugcRealspaceProviderSetting.cacheKey != null)
            cacheKey = ugcRealspaceProviderSetting.cacheKey;
        if (ugcRealspaceProviderSetting.objectExtraSetting != null) {
            objectExtraSetting = new UGCRealspaceExtraSetting(ugcRealspaceProviderSetting.objectExtraSetting);
            extraSetting = ugcRealspaceProviderSetting.extraSetting;
        }
    }

    @DataPath
    @Property(propertyName = "workspacePath")
    public String getWorkspacePath() {
        return workspacePath;
    }

    @DataPath
    public void setWorkspacePath(String workspacePath) {
        this.workspacePath = workspacePath;
    }

    public boolean isXmlParse() {
        return xmlParse;
    }

    public void setXmlParse(boolean xmlParse) {
        this.xmlParse = xmlParse;
    }

    public boolean isPublishAllDatasets() {
        return publishAllDatasets;
    }

    public void setPublishAllDatasets(boolean publishAllDatasets) {
        this.publishAllDatasets = publishAllDatasets;
    }

    /**
     * The property name "outputPath" differs from the field and accessor name "output".
     */
    @Property(propertyName = "outputPath")
    public String getOutput() {
        return output;
    }

    @Property(propertyName = "extraSetting")
    public String getExtraSetting() {
        return this.extraSetting;
    }

    /**
     * Parses the JSON text into the object form, then stores the object's toString rather than the
     * given text. For this reason getExtraSetting returns the object's own rendering, not the
     * caller's original string.
     */
    public void setExtraSetting(String setting) {
        this.objectExtraSetting = new JsonConverter().to(setting, UGCRealspaceExtraSetting.class);
        this.extraSetting = objectExtraSetting.toString();
    }

    /**
     * Returns the live object, so changing it does not refresh the extraSetting string.
     */
    public UGCRealspaceExtraSetting getObjectExtraSetting() {
        return objectExtraSetting;
    }

    @Property(propertyName = "cacheKey")
    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals an
        // instance of this class.
        if (obj.getClass() != getClass()) {
            return false;
        }
        UGCRealspaceProviderSetting ugcRealspaceProviderSetting = (UGCRealspaceProviderSetting) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // Compares both the string and object forms of the extra setting, so two settings with
        // matching strings but differing objects are not equal.
        equalsBuilder.appendSuper(super.equals(ugcRealspaceProviderSetting))
                .append(getWorkspacePath(), ugcRealspaceProviderSetting.getWorkspacePath())
                .append(isXmlParse(), ugcRealspaceProviderSetting.isXmlParse())
                .append(getOutput(), ugcRealspaceProviderSetting.getOutput())
                .append(getCacheKey(), ugcRealspaceProviderSetting.getCacheKey())
                .append(isPublishAllDatasets(), ugcRealspaceProviderSetting.isPublishAllDatasets())
                .append(isMultiInstance, ugcRealspaceProviderSetting.isMultiInstance)
                .append(getExtraSetting(), ugcRealspaceProviderSetting.getExtraSetting())
                .append(getObjectExtraSetting(), ugcRealspaceProviderSetting.getObjectExtraSetting());

        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal settings produce equal hash codes.
        HashCodeBuilder builder = new HashCodeBuilder(3011, 3033);
        builder.append(super.hashCode())
                .append(xmlParse)
                .append(getOutput())
                .append(getWorkspacePath())
                .append(publishAllDatasets)
                .append(isMultiInstance)
                .append(cacheKey)
                .append(extraSetting)
                .append(objectExtraSetting);
        return builder.toHashCode();
    }

    public boolean isMultiInstance() {
        return this.isMultiInstance;
    }

    public void setMultiInstance(boolean isMultiInstance) {
        this.isMultiInstance = isMultiInstance;
    }

    /**
     * Delegates to the copy constructor, so the clone gets its own extra-setting object while
     * sharing the immutable strings.
     */
    @Override
    public UGCRealspaceProviderSetting clone() {
        return new UGCRealspaceProviderSetting(this);
    }
}
