package com.torrerio.services.providers;

import java.io.Serializable;
import java.util.Objects;

/**
 * 影像集合的数据提供方（机构）：名称、角色（逗号分隔，如 "producer,licensor"）、描述与地址，
 * 发布为 STAC 集合的 providers。
 */
public class ImageCollectionProvider implements Serializable {
    private static final long serialVersionUID = -1838461404924386911L;
    private String name;
    /**
     * One comma-separated string, not a list. It is compared as a whole, so "licensor,producer"
     * differs from "producer,licensor".
     */
    private String roles;
    private String description;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so a subclass instance never equals one of this class.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ImageCollectionProvider that = (ImageCollectionProvider) o;
        return Objects.equals(name, that.name) && Objects.equals(roles, that.roles)
                && Objects.equals(description, that.description) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hash(name, roles, description, url);
    }
}
