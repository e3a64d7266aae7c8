/*
 * Holds map provider options: a style path, a cache switch, display scales, an attribute-filter
 * merge switch and a list of filtered datasources. The scales array and the datasource list are
 * copied on the way in and out, so a caller cannot reach the stored array or list through the
 * setters and getters, though the list elements themselves are shared. Equality and hashing cover
 * all five options, and scales are compared element by element.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.torrerio.services.components.spi.MapProviderSetting;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GeoToolsMapProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 5008804508087526445L;

    private String stylePath;

    private boolean cacheDisabled = false;

    private double[] scales;

    private boolean notMergeAttributeFilters;

    private List<FilteredDatasourceInfo> filterDatasource;

    public GeoToolsMapProviderSetting() {
    }

    /**
     * Copies the style path and both flags, plus, when the source has a datasource list, a new
     * list with the same elements.
     */
    public GeoToolsMapProviderSetting(GeoToolsMapProviderSetting providerSetting) {
        this.stylePath = providerSetting.stylePath;
        this.cacheDisabled = providerSetting.cacheDisabled;
        this.notMergeAttributeFilters = providerSetting.notMergeAttributeFilters;
        if (providerSetting.getFilterDatasource() != null) {
            this.filterDatasource = copyList(providerSetting.getFilterDatasource());
        }
    }

    public GeoToolsMapProviderSetting(String stylePath, boolean cacheDisabled) {
        this.stylePath = stylePath;
        this.cacheDisabled = cacheDisabled;
    }

    public GeoToolsMapProviderSetting(String stylePath, boolean cacheDisabled, List<FilteredDatasourceInfo> filterDatasource) {
        this(stylePath, cacheDisabled);
        if (filterDatasource != null) {
            this.filterDatasource = copyList(filterDatasource);
        }
    }

    public String getStylePath() {
        return stylePath;
    }

    public void setStylePath(String stylePath) {
        this.stylePath = stylePath;
    }

    public boolean isCacheDisabled() {
        return cacheDisabled;
    }

    public void setCacheDisabled(boolean cacheDisabled) {
        this.cacheDisabled = cacheDisabled;
    }

    /**
     * Returns a clone, so writing into the returned array leaves the stored scales unchanged; null
     * stays null.
     */
    public double[] getScales() {
        return scales == null ? null : scales.clone();
    }

    public void setScales(double[] scales) {
        this.scales = scales == null ? null : scales.clone();
    }

    public boolean isNotMergeAttributeFilters() {
        return notMergeAttributeFilters;
    }

    public void setNotMergeAttributeFilters(boolean notMergeAttributeFilters) {
        this.notMergeAttributeFilters = notMergeAttributeFilters;
    }

    /**
     * Stores a new list with the same elements, or null for a null argument; later changes to the
     * caller's list do not reach this setting.
     */
    public void setFilterDatasource(List<FilteredDatasourceInfo> filterDatasource) {
        this.filterDatasource = copyList(filterDatasource);
    }

    public List<FilteredDatasourceInfo> getFilterDatasource() {
        return copyList(filterDatasource);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) { return true; }
        if (!(obj instanceof GeoToolsMapProviderSetting)) return false;
        GeoToolsMapProviderSetting other = (GeoToolsMapProviderSetting) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(stylePath, other.stylePath);
        builder.append(cacheDisabled, other.cacheDisabled);
        // EqualsBuilder compares double arrays element by element, so two settings with separately
        // built but identical scale arrays are equal.
        builder.append(scales, other.scales);
        builder.append(notMergeAttributeFilters, other.notMergeAttributeFilters);
        builder.append(filterDatasource, other.filterDatasource);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(stylePath).append(cacheDisabled).append(scales).append(notMergeAttributeFilters)
                .append(filterDatasource).hashCode();
    }

    /**
     * Shallow copy: returns null for null, otherwise a new ArrayList holding the same element
     * references in the same order, so an empty input gives a new empty list.
     */
    protected static <T> List<T> copyList(List<T> lists) {
        if (lists == null) {
            return null;
        }
        List<T> copyResult = Lists.newArrayList();
        copyResult.addAll(lists);
        return copyResult;
    }
}
