package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * WMTS 图层的 RESTful 资源地址（ResourceURL）：资源格式、资源类型（如 tile）与地址模板。
 */
public class LayerResourceURL implements Serializable {

    private static final long serialVersionUID = 1L;

    public String format;

    public String resourceType;

    public String template;

    public LayerResourceURL() {
    }

    public LayerResourceURL(String format, String resourceType, String template) {
        this.format = format;
        this.resourceType = resourceType;
        this.template = template;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LayerResourceURL)) {
            return false;
        }
        LayerResourceURL target = (LayerResourceURL) obj;
        // EqualsBuilder treats two null fields as equal, so two default-constructed objects are
        // equal.
        return new EqualsBuilder().append(format, target.format).append(resourceType, target.resourceType)
                .append(template, target.template).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects share one hash code.
        return new HashCodeBuilder(1265, 1267).append(format).append(resourceType).append(template).toHashCode();
    }
}
