package com.torrerio.services.stacapi;

import java.io.Serializable;
import java.util.Objects;

/**
 * A STAC link: target href, relation type (rel), media type and title.
 */
public class STACLinkSpec implements Serializable {
    private static final long serialVersionUID = 5514986322302327213L;

    /**
     * Relation types of the links the image service writes; getType() is the rel value.
     */
    public enum STACLinkType {
        SELF("self"),
        ROOT("root"),
        PARENT("parent"),
        CHILD("child"),
        ITEM("item"),
        COLLECTION("collection"),
        SEARCH("search"),
        DATA("data"),
        /**
         * Its rel is "service-desc", not "api". Always write getType(), never a value derived from
         * the constant's name.
         */
        API("service-desc");

        private final String type;

        STACLinkType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    private String href;//required
    /**
     * rel is a plain String, so values outside STACLinkType are also accepted.
     */
    private String rel;//required
    /**
     * This is the media type of the target. STACLinkType.getType() instead gives the rel value.
     */
    private String type;
    private String title;

    public STACLinkSpec() {

    }

    /**
     * Argument order is href, rel, type, title. rel and type are both strings and easy to swap.
     */
    public STACLinkSpec(String href, String rel, String type, String title) {
        this.href = href;
        this.rel = rel;
        this.type = type;
        this.title = title;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getRel() {
        return rel;
    }

    public void setRel(String rel) {
        this.rel = rel;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        STACLinkSpec that = (STACLinkSpec) o;
        // All four fields count, so links that differ only in title are unequal.
        return Objects.equals(href, that.href) && Objects.equals(rel, that.rel) && Objects.equals(type, that.type)
                && Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(href, rel, type, title);
    }
}
