/*
 * Describes a service's feature layout, its capability list and its URL template, with a deep copy
 * constructor, equality, and a createDefault that fills in blank values.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;

public class DataFlowServiceMetaData implements Serializable{

    private static final long serialVersionUID = 1453632821535141921L;

    public DataFlowFeatureMetaData featureMetaData;

    /**
     * Comma-separated capability names; createDefault restores this same value when it is blank.
     */
    public String capabilities = "broadcast,subscribe";

    /**
     * A template string kept as written; createDefault restores it when it is blank.
     */
    public String url = "{ip}:{port}";

    public DataFlowServiceMetaData() {
    }

    /**
     * The feature meta data is deep-copied when present, while the two strings are copied as
     * references.
     */
    public DataFlowServiceMetaData(DataFlowServiceMetaData setting) {
        if (setting == null) {
            throw new IllegalArgumentException("Meta data cannot be null.");
        }

        if (setting.featureMetaData != null) {
            this.featureMetaData = new DataFlowFeatureMetaData(setting.featureMetaData);
        }
        this.capabilities = setting.capabilities;
        this.url = setting.url;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(this.featureMetaData).append(this.url).append(this.capabilities).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DataFlowServiceMetaData)) {
            return false;
        }

        DataFlowServiceMetaData other = (DataFlowServiceMetaData) obj;
        return new EqualsBuilder().append(this.featureMetaData, other.featureMetaData)
                .append(this.capabilities, other.capabilities).append(this.url, other.url).isEquals();
    }

    /**
     * Never changes its argument: it works on a copy, or on a new object when the argument is
     * null. Example: an input with capabilities "  " and url "host:1" yields a copy whose
     * capabilities are "broadcast,subscribe" and whose url stays "host:1". A null featureMetaData
     * is not filled in.
     */
    public static DataFlowServiceMetaData createDefault(DataFlowServiceMetaData setting) {
        DataFlowServiceMetaData newSetting;
        if (setting == null) {
            newSetting = new DataFlowServiceMetaData();
        } else {
            newSetting = new DataFlowServiceMetaData(setting);
        }

        if (StringUtils.isBlank(newSetting.capabilities)) {
            newSetting.capabilities = "broadcast,subscribe";
        }

        if (StringUtils.isBlank(newSetting.url)) {
            newSetting.url = "{ip}:{port}";
        }
        return newSetting;
    }
}
