package com.torrerio.services.stacapi;

import java.util.List;
import java.util.Objects;

/**
 * A STAC collection: one image collection of the service with its licence, keywords, providers and
 * spatial and temporal extent.
 */
public class STACCollectionSpec extends STACCatalogSpec {
    private static final long serialVersionUID = -3375040005656446637L;
    private String license;//required
    private List<String> keywords;
    private List<STACProviderSpec> providers;
    private STACExtentSpec extent;//required

    public STACCollectionSpec() {

    }

    @Override
    public String getType() {
        // Overrides the catalog's type. A collection keeps the inherited id, title, description
        // and conformsTo.
        return "Collection";
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public List<STACProviderSpec> getProviders() {
        return providers;
    }

    public void setProviders(List<STACProviderSpec> providers) {
        this.providers = providers;
    }

    public STACExtentSpec getExtent() {
        return extent;
    }

    public void setExtent(STACExtentSpec extent) {
        this.extent = extent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass() || !super.equals(o)) {
            // super.equals already does the class check and compares the catalog fields, so only
            // the collection's own fields follow.
            return false;
        }
        STACCollectionSpec that = (STACCollectionSpec) o;
        return Objects.equals(license, that.license) && Objects.equals(keywords, that.keywords)
                && Objects.equals(providers, that.providers) && Objects.equals(extent, that.extent);
    }

    @Override
    public int hashCode() {
        // super.hashCode covers the catalog fields. Add any new collection field both here and in
        // equals.
        return Objects.hash(super.hashCode(), license, keywords, providers, extent);
    }
}
