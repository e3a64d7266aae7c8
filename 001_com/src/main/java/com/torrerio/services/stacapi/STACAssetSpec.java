package com.torrerio.services.stacapi;

import java.io.Serializable;

/**
 * An asset of an item: the image file (role "data") or its thumbnail, with href, title,
 * description, media type and roles.
 */
public class STACAssetSpec implements Serializable {
    /**
     * Fixed so serialized assets stay readable while the fields keep their shape. Change it when a
     * field change breaks that.
     */
    private static final long serialVersionUID = 2316046402546418707L;
    private String href;//required
    private String title;
    private String description;
    private String type;
    private String[] roles;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String[] getRoles() {
        return roles;
    }

    /**
     * The array is stored and returned as given, not copied. Later changes by the caller show in
     * the asset.
     */
    public void setRoles(String[] roles) {
        this.roles = roles;
    }
}
