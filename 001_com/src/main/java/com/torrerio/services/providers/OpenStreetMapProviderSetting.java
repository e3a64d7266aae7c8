/*
 * Holds the settings for OpenStreetMapProvider: an optional custom tile URL template, its map
 * name, and a cache flag that defaults to true. Equality and hashing use these three fields plus
 * the output path and site from the base class.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;

import org.apache.commons.lang.builder.EqualsBuilder;

public class OpenStreetMapProviderSetting extends MapProviderSetting {

    private static final long serialVersionUID = 1L;
    /**
     * When this is null or blank, the provider uses its four built-in templates and ignores
     * mapName.
     */
    private String mapUrl = null;

    private String mapName = null;

    private boolean cacheEnabled = true;

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapNames(String mapName) {
        this.mapName = mapName;
    }

    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof OpenStreetMapProviderSetting)) {
            return false;
        }
        OpenStreetMapProviderSetting rhs = (OpenStreetMapProviderSetting) obj;
        // equals compares mapName, mapUrl, cacheEnabled, the output path and site, the same
        // fields that hashCode uses.
        return new EqualsBuilder().append(getOutputPath(), rhs.getOutputPath())
                .append(getOutputSite(), rhs.getOutputSite())
                .append(this.mapName, rhs.mapName)
                .append(this.mapUrl, rhs.mapUrl)
                .append(this.cacheEnabled, rhs.cacheEnabled)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Sums the hashes of the fields, with null fields adding 0. cacheEnabled is hashed through
        // its string "true" or "false". Settings equal under equals therefore get equal hashes.
        int result = 0;
        if (getOutputPath() != null)
            result += getOutputPath().hashCode();
        if (getOutputSite() != null)
            result += getOutputSite().hashCode();
        if (this.mapName != null) {
            result += this.mapName.hashCode();
        }
        if (this.mapUrl != null) {
            result += this.mapUrl.hashCode();
        }
        result += String.valueOf(this.cacheEnabled).hashCode();
        return result;
    }
}
