/*
 * Mutable, serializable model of a WMS service's capabilities: supported exception, feature-info
 * and map formats, layers, requests, coordinate systems, version and service description, all as
 * public fields. The copy constructor builds an independent copy with fresh arrays and per-element
 * copies of layers and requests, while equals and hashCode compare and hash the same ten fields,
 * so objects equal field by field hash alike.
 */
package com.torrerio.services.components.spi.ogc;

import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.ogc.ServiceDescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * WMS 地图服务 Capabilities 类型模型.
 */
public class WMSCapabilities implements Serializable {
    /**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;
    /**
     * 异常类型
     */
    public String[] exceptionTypes;
    /**
     * 要素信息支持的格式
     */
    public String[] featureInfoFormats;
    /**
     * 地图支持的格式
     */
    public String[] mapFormats;
    /**
     * 地图的名称
     */
    public String mapTitle;
    /**
     * 图层
     */
    public List<WMSLayer> layers;

    /**
     * Not created by the no-argument constructor, so it stays null until set; reset leaves it
     * untouched.
     */
    public List<WMSRequest> requestList;

    /**
     * 投影坐标系
     */
    public String[] srss;
    /**
     * 地图的版本
     */
    public String version;

    /**
     * Created empty by the no-argument constructor; reset does not clear it.
     */
    public ServiceDescription serviceDescription;
    /**
     * 坐标系
     */
    public String[] crss;

    /**
     * Only layers and serviceDescription start non-null here; every array, the title, the version
     * and requestList start null.
     */
    public WMSCapabilities() {
        layers = new ArrayList<WMSLayer>();
        serviceDescription = new ServiceDescription();
    }

    /**
     * Clears the formats, title, layers and srss but keeps version, crss, requestList and
     * serviceDescription; layers is emptied in place, so it must not be null when this runs.
     */
    public void reset() {
        exceptionTypes = null;
        featureInfoFormats = null;
        mapFormats = null;
        mapTitle = null;
        layers.clear();
        srss = null;
    }

    /**
     * A null source throws IllegalArgumentException with no message. This constructor does not run
     * the no-argument one, so a field that is null in the source stays null here, layers and
     * serviceDescription included.
     */
    public WMSCapabilities(WMSCapabilities serviceCapabilities) {
        if (serviceCapabilities == null) {
            throw new IllegalArgumentException();
        }
        if (serviceCapabilities.exceptionTypes != null) {
            this.exceptionTypes = new String[serviceCapabilities.exceptionTypes.length];
            // A new array of the same length: changing the copy's slots leaves the source
            // untouched, while the String elements themselves are shared, as Strings are
            // immutable.
            System.arraycopy(serviceCapabilities.exceptionTypes, 0, this.exceptionTypes, 0, this.exceptionTypes.length);
        }
        if (serviceCapabilities.featureInfoFormats != null) {
            this.featureInfoFormats = new String[serviceCapabilities.featureInfoFormats.length];
            System.arraycopy(serviceCapabilities.featureInfoFormats, 0, this.featureInfoFormats, 0, this.featureInfoFormats.length);
        }
        if (serviceCapabilities.mapFormats != null) {
            this.mapFormats = new String[serviceCapabilities.mapFormats.length];
            System.arraycopy(serviceCapabilities.mapFormats, 0, this.mapFormats, 0, this.mapFormats.length);
        }
        this.mapTitle = serviceCapabilities.mapTitle;
        if (serviceCapabilities.layers != null) {
            this.layers = new ArrayList<WMSLayer>();
            for (int i = 0; i < serviceCapabilities.layers.size(); i++) {
                WMSLayer tmpArg = serviceCapabilities.layers.get(i);
                // Each layer is copied through WMSLayer's copy constructor; a null entry stays
                // null, so the copy keeps the same size and positions.
                this.layers.add(tmpArg == null ? null : new WMSLayer(tmpArg));
            }
        } else {
            serviceCapabilities.layers = null;
        }
        if (serviceCapabilities.requestList != null) {
            this.requestList = new ArrayList<WMSRequest>();
            for (int i = 0; i < serviceCapabilities.requestList.size(); i++) {
                WMSRequest tmpArg = serviceCapabilities.requestList.get(i);
                this.requestList.add(tmpArg == null ? null : new WMSRequest(tmpArg));
            }
        } else {
            serviceCapabilities.requestList = null;
        }
        if (serviceCapabilities.srss != null) {
            this.srss = new String[serviceCapabilities.srss.length];
            System.arraycopy(serviceCapabilities.srss, 0, this.srss, 0, this.srss.length);
        }
        this.version = serviceCapabilities.version;
        if (serviceCapabilities.serviceDescription != null) {
            this.serviceDescription = new ServiceDescription(serviceCapabilities.serviceDescription);
        }
        if (serviceCapabilities.crss != null) {
            this.crss = new String[serviceCapabilities.crss.length];
            System.arraycopy(serviceCapabilities.crss, 0, this.crss, 0, this.crss.length);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || this.preEqual(obj) && this.equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The direct superclass is Object, so this is always true and super.equals is never
        // reached.
        return WMSCapabilities.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    /**
     * EqualsBuilder compares arrays element by element and other fields by their own equals, so
     * two different arrays with the same contents count as equal.
     */
    private boolean equalTo(Object obj) {
        WMSCapabilities capabilities = null;
        if (obj instanceof WMSCapabilities) {
            capabilities = (WMSCapabilities) obj;
        } else {
            return false;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(this.exceptionTypes, capabilities.exceptionTypes);
        equalsBuilder.append(this.featureInfoFormats, capabilities.featureInfoFormats);
        equalsBuilder.append(this.mapFormats, capabilities.mapFormats);
        equalsBuilder.append(this.mapTitle, capabilities.mapTitle);
        equalsBuilder.append(this.layers, capabilities.layers);
        equalsBuilder.append(this.requestList, capabilities.requestList);
        equalsBuilder.append(this.srss, capabilities.srss);
        equalsBuilder.append(this.version, capabilities.version);
        equalsBuilder.append(this.serviceDescription, capabilities.serviceDescription);
        equalsBuilder.append(this.crss, capabilities.crss);
        return equalsBuilder.isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd, which 1193 and 1195 are; arrays are
        // hashed by content, matching how equalTo compares them.
        HashCodeBuilder builder = new HashCodeBuilder(1193, 1195);
        builder.append(this.exceptionTypes);
        builder.append(this.featureInfoFormats);
        builder.append(this.mapFormats);
        builder.append(this.mapTitle);
        builder.append(this.layers);
        builder.append(this.requestList);
        builder.append(this.srss);
        builder.append(this.version);
        builder.append(this.serviceDescription);
        builder.append(this.crss);
        return builder.toHashCode();
    }
}
