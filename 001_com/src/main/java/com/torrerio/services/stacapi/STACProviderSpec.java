package com.torrerio.services.stacapi;

import java.io.Serializable;

/**
 * A provider of a STAC collection: name, description, roles and url.
 */
public class STACProviderSpec implements Serializable {
    /**
     * There is no equals or hashCode, so providers compare by identity. STACCollectionSpec.equals
     * therefore matches provider lists only when they hold the same instances.
     */
    private static final long serialVersionUID = 3059716934785102468L;
    private String name;//required
    private String description;
    private String[] roles;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String[] getRoles() {
        return roles;
    }

    /**
     * The array is kept as given, not copied.
     */
    public void setRoles(String[] roles) {
        this.roles = roles;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
