/*
 * Models a STAC item collection, a feature collection that adds extension names, a context and a
 * list of items to the version and links kept by the base class. Lists are created lazily: the
 * getters hand back an empty list while nothing has been set, and addFeature builds the backing
 * list on first use.
 */
package com.torrerio.services.stacapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 具象化json转换后的STACItem对象表
 *
 * @value
 * ["stac_extensions"]
 * ["stac_version"]
 * ["type","FeatureCollection"]
 * ["features"]
 * ["context"]
 */
public class STACItemCollectionSpec extends STACBaseSpec {
    private static final long serialVersionUID = 1397816184175410896L;
    private List<String> stac_extensions;
    private String type;
    private STACContextSpec context;
    private List<STACItemSpec> features;

    public STACItemCollectionSpec() {

    }

    public List<String> getStac_extensions() {
        // The empty list returned here is immutable, so callers must supply a list through
        // setStac_extensions rather than add to the returned one.
        return null == stac_extensions ? Collections.emptyList() : stac_extensions;
    }

    public void setStac_extensions(List<String> stac_extensions) {
        this.stac_extensions = stac_extensions;
    }

    /**
     * Always answers FeatureCollection whatever setType stored; equals and hashCode still read the
     * stored field, so two objects with different stored types differ even though both report the
     * same type.
     */
    public String getType() {
        return "FeatureCollection";
    }

    public void setType(String type) {
        this.type = type;
    }

    public STACContextSpec getContext() {
        return context;
    }

    public void setContext(STACContextSpec context) {
        this.context = context;
    }

    public List<STACItemSpec> getFeatures() {
        // As with extensions, an unset list yields an immutable empty list, so items should be
        // added through addFeature.
        return null == features ? Collections.emptyList() : features;
    }

    public void addFeature(STACItemSpec item) {
        if (null == this.features) {
            this.features = new ArrayList<>();
        }
        this.features.add(item);
    }

    public void setFeatures(List<STACItemSpec> features) {
        this.features = features;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The version and links held by the base class must also match.
        if (!super.equals(o)) {
            return false;
        }
        STACItemCollectionSpec that = (STACItemCollectionSpec) o;
        return Objects.equals(stac_extensions, that.stac_extensions) &&
                Objects.equals(type, that.type) &&
                Objects.equals(context, that.context) &&
                Objects.equals(features, that.features);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), stac_extensions, type, context, features);
    }
}
