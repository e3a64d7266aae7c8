/*
 * Carries HBase data provider options: a catalog, a zookeeper string, a filtered datasource list,
 * an authentication flag with its Kerberos setting, and the inherited maxFeatures limit. The copy
 * constructor and the accessors share references rather than copying them, so a copy and its
 * source see the same list and Kerberos setting. Equality adds these fields to the superclass's
 * own equality check.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.HBaseKerberosSetting;
import com.torrerio.services.components.spi.DataProviderSetting;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * HBaseDataProviderSetting
 */
public class HBaseDataProviderSetting extends DataProviderSetting implements Serializable {

    private static final long              serialVersionUID = 2436815974935999500L;

    public String                          catalog;
    public String                          zookeepers;
    public List<FilteredDatasourceInfo>    datasourceInfos;
    public boolean authentication           = false;
    public HBaseKerberosSetting hbaseKerberosSetting;

    public HBaseDataProviderSetting() {
    }

    /**
     * Copies the datasource list only when it is non-empty, so an empty list on the source leaves
     * this copy's list null; when it is copied, the same list object is shared, not duplicated.
     */
    public HBaseDataProviderSetting(HBaseDataProviderSetting hbaseDataProviderSetting) {

        this.catalog = hbaseDataProviderSetting.catalog;
        this.zookeepers = hbaseDataProviderSetting.zookeepers;
        this.maxFeatures = hbaseDataProviderSetting.maxFeatures;

        List<FilteredDatasourceInfo> filterDatasourceInfos = hbaseDataProviderSetting.getFilterDatasourceInfos();
        if (filterDatasourceInfos != null && !filterDatasourceInfos.isEmpty()) {
            this.datasourceInfos = filterDatasourceInfos;
        }
        this.authentication = hbaseDataProviderSetting.authentication;
        this.hbaseKerberosSetting = hbaseDataProviderSetting.hbaseKerberosSetting;


    }

    public void setDatasourceInfos(List<FilteredDatasourceInfo> filterDatasourceInfo) {
        this.datasourceInfos = filterDatasourceInfo;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show in this setting.
     */
    public List<FilteredDatasourceInfo> getFilterDatasourceInfos() {
        return datasourceInfos;
    }

    public HBaseKerberosSetting getHbaseKerberosSetting() {
        return hbaseKerberosSetting;
    }

    public void setHbaseKerberosSetting(HBaseKerberosSetting hbaseKerberosSetting) {
        this.hbaseKerberosSetting = hbaseKerberosSetting;
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == null) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        if(! (obj instanceof HBaseDataProviderSetting)) {
            return false;
        }
        HBaseDataProviderSetting instance = (HBaseDataProviderSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // Folds in the superclass's equals result, so any fields the superclass compares must also
        // match.
        builder.appendSuper(super.equals(instance));
        builder.append(catalog, instance.catalog);
        builder.append(zookeepers, instance.zookeepers);
        builder.append(datasourceInfos, instance.datasourceInfos);
        builder.append(maxFeatures, instance.maxFeatures);
        builder.append(authentication, instance.authentication);
        builder.append(hbaseKerberosSetting, instance.hbaseKerberosSetting);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields that equals compares, which keeps equal settings at equal
        // hash codes.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(catalog);
        builder.append(zookeepers);
        builder.append(datasourceInfos);
        builder.append(authentication);
        builder.append(hbaseKerberosSetting);

        return builder.toHashCode();
    }
}
