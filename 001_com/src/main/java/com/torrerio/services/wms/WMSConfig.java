/*
 * Holds a WMS service's settings as public fields: service description, version, supported spatial
 * reference systems, cache and SLD options, and the background color flag. The copy constructor
 * makes independent copies of the nested description, the SLD config and the srs/crs arrays. It
 * shares the String values. equals and hashCode use the same eight fields, so copies compare equal
 * to their originals. Both are final, so subclasses cannot break that agreement.
 */
package com.torrerio.services.wms;

import com.torrerio.services.ogc.ServiceDescription;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * <p>Title: 提供wms服务的配置信息以及运行时的一些参数.</p>
 */
public class WMSConfig implements Serializable {

    /**
     * Shared by all instances and used only to build the message for a null copy-constructor
     * argument.
     */
    private static ResourceManager resource = ResourceManager.getCommontypesResource();

    private static final long serialVersionUID = 1L;

    /**
     * 地图名称，比如mapping
     */
    @Deprecated
    public String mapName;

    /**
     * WMS 服务描述。
     */
    public ServiceDescription serviceDescription;

    /**
     * 该服务所支持的wms服务版本
     */
    public String version;

    /**
     * 该服务所支持的坐标系信息
     */
    public String[] srs;

    /**
     * 该服务所支持的坐标系信息
     */
    public String[] crs;

    /**
     * WMS 服务是否启用地图缓存。
     */
    public boolean cacheEnabled;

    /**
     * SLD 配置。
     */
    public SLDConfig sld;

    /**
     * 指示是否使用标准的背景色。
     */
    public boolean useStandardBGColor = true;

    /**
     * Leaves every field null or false except useStandardBGColor, which starts as true.
     */
    public WMSConfig() {
    }

    /**
     * A null argument throws IllegalArgumentException. Null nested objects and arrays stay null in
     * the copy. The array copies are shallow, so both configs point at the same String elements.
     */
    public WMSConfig(WMSConfig config) {

        if (config == null) {
            throw new IllegalArgumentException(
                    resource.getMessage("constructor.argument.null", WMSConfig.class.getName())
            );
        }

        this.mapName = config.mapName;
        if (config.serviceDescription != null) {
            this.serviceDescription = new ServiceDescription(config.serviceDescription);
        }
        this.version = config.version;
        if (config.srs != null) {
            this.srs = Arrays.copyOf(config.srs, config.srs.length);
        }
        if (config.crs != null) {
            this.crs = Arrays.copyOf(config.crs, config.crs.length);
        }
        if (config.sld != null) {
            this.sld = new SLDConfig(config.sld);
        }

        this.cacheEnabled = config.cacheEnabled;
        this.useStandardBGColor = config.useStandardBGColor;
    }

    @Override
    public final int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. Arrays are hashed element by element,
        // matching the element-wise array comparison in equals.
        return new HashCodeBuilder(101, 103).
                append(this.mapName).
                append(this.serviceDescription).
                append(this.version).
                append(this.srs).
                append(this.crs).
                append(this.sld).
                append(this.cacheEnabled).
                append(this.useStandardBGColor).
                toHashCode();
    }


    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // instanceof rather than a class check lets a subclass instance equal a plain WMSConfig.
        if (!(obj instanceof WMSConfig)) {
            return false;
        }
        WMSConfig other = (WMSConfig) obj;

        // srs and crs are compared by content, so two configs with distinct but equal arrays are
        // equal.
        return new EqualsBuilder().
                append(this.mapName, other.mapName).
                append(this.serviceDescription, other.serviceDescription).
                append(this.version, other.version).
                append(this.srs, other.srs).
                append(this.crs, other.crs).
                append(this.sld, other.sld).
                append(this.cacheEnabled, other.cacheEnabled).
                append(this.useStandardBGColor, other.useStandardBGColor).
                isEquals();
    }
}
