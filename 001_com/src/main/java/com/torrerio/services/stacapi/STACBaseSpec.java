package com.torrerio.services.stacapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Base of the STAC spec objects: holds the spec version and the link list that each serialized
 * object carries.
 */
public class STACBaseSpec implements Serializable {
    /*
        Spatio-Temporal Asset Catalog (STAC) specification version of this Item.
        links[]
        Link	Description
        self		Absolute link to the Item.
        parent		Absolute link to the STAC Collection as json.
        child		Use for nested Items/Collections.
        root		Absolute link to the root as json.
        item		Use for linking between Items.
        */
    private static final long serialVersionUID = -7966519844989013144L;
    private String stac_version;//required
    private List<STACLinkSpec> links;//required

    public STACBaseSpec() {

    }

    /**
     * Always reports "1.0.0", whatever setStac_version stored; equals and hashCode still use the
     * stored field.
     */
    public String getStac_version() {
        return "1.0.0";
    }

    public void setStac_version(String stac_version) {
        this.stac_version = stac_version;
    }

    /**
     * A null list comes back as an immutable empty list, so adding to the result fails until
     * setLinks or addLink has created one.
     */
    public List<STACLinkSpec> getLinks() {
        return null == links ? Collections.emptyList() : links;
    }

    public void setLinks(List<STACLinkSpec> links) {
        this.links = links;
    }

    /**
     * Creates the list on first use, so links can be added to an object that was never given a
     * list.
     */
    public void addLink(STACLinkSpec link) {
        if (null == this.links) {
            this.links = new ArrayList<>();
        }
        this.links.add(link);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        STACBaseSpec that = (STACBaseSpec) o;
        return Objects.equals(stac_version, that.stac_version) &&
                Objects.equals(links, that.links);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stac_version, links);
    }
}
