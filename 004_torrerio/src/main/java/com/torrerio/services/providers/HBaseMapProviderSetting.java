/*
 * Extends the GeoTools map settings with HBase connection details: a catalog, a zookeeper string,
 * a map name, threads per core, an authentication flag and a Kerberos setting. The full
 * constructor first copies the GeoTools options from an existing setting through the parent copy
 * constructor, then sets the HBase fields. Equality requires both these fields and the parent's
 * options to match, and the hash code starts from the parent's hash.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.HBaseKerberosSetting;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class HBaseMapProviderSetting extends GeoToolsMapProviderSetting implements Serializable {

    private static final long     serialVersionUID = 2436815974935999500L;

    private String                catalog;
    private String                zookeepers;
    private String                mapName;
    /**
     * Stored as given, with no range check on the count.
     */
    private int                   threadsPerCore;
    private boolean authentication           = false;
    private HBaseKerberosSetting hbaseKerberosSetting;

    public HBaseKerberosSetting getHbaseKerberosSetting() {
        return hbaseKerberosSetting;
    }

    public void setHbaseKerberosSetting(HBaseKerberosSetting hbaseKerberosSetting) {
        this.hbaseKerberosSetting = hbaseKerberosSetting;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getZookeepers() {
        return zookeepers;
    }

    public void setZookeepers(String zookeepers) {
        this.zookeepers = zookeepers;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public int getThreadsPerCore() {
        return threadsPerCore;
    }

    public void setThreadsPerCore(int threadsPerCore) {
        this.threadsPerCore = threadsPerCore;
    }

    public HBaseMapProviderSetting() {
    }

    public boolean isAuthentication() {
        return authentication;
    }

    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
    }

    /**
     * The Kerberos setting is stored by reference; copy must not be null, since the parent copy
     * constructor reads its fields right away.
     */
    public HBaseMapProviderSetting(GeoToolsMapProviderSetting copy, String catalog, String zookeepers, String mapName, int threadsPerCore, boolean authentication,HBaseKerberosSetting hbaseKerberosSetting) {
        super(copy);

        this.catalog = catalog;
        this.zookeepers = zookeepers;
        this.mapName = mapName;
        this.threadsPerCore = threadsPerCore;
        this.authentication = authentication;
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
        if(! (obj instanceof HBaseMapProviderSetting)) {
            return false;
        }
        HBaseMapProviderSetting instance = (HBaseMapProviderSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(catalog, instance.catalog);
        builder.append(zookeepers, instance.zookeepers);
        builder.append(mapName, instance.mapName);
        builder.append(threadsPerCore, instance.threadsPerCore);
        builder.append(authentication, instance.authentication);
        builder.append(hbaseKerberosSetting, instance.hbaseKerberosSetting);

        // Own fields are compared first; super.equals then checks that obj is a
        // GeoToolsMapProviderSetting with the same style, cache, scales, merge and datasource
        // options.
        return builder.isEquals() && super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Seeds the builder with the parent's hash, so two settings that differ only in GeoTools
        // options usually hash differently; every value used here is also compared in equals.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(super.hashCode());
        builder.append(catalog);
        builder.append(catalog);
        builder.append(zookeepers);
        builder.append(zookeepers);
        builder.append(mapName);
        builder.append(mapName);
        builder.append(threadsPerCore);
        builder.append(authentication);
        builder.append(hbaseKerberosSetting);
        return builder.hashCode();
    }

}
