/*
 * Layer that points at a WFS source through five text fields: url, version, service, request and
 * typeName. Copying, equality and hashing first defer to Layer and then handle these five fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WFSLayer extends Layer {
    private static final long serialVersionUID = -5208365514317794200L;

    public String url;

    public String version;

    public String service;

    public String request;

    public String typeName;

    public WFSLayer() {
        // empty
    }

    /**
     * Every field of other is read directly, so a null argument fails with NullPointerException at
     * the latest on the first field read.
     */
    public WFSLayer(WFSLayer other) {
        super(other);
        this.request = other.request;
        this.service = other.service;
        this.typeName = other.typeName;
        this.url = other.url;
        this.version = other.version;
    }

    @Override
    public Layer copy() {
        // Overriding copy keeps the runtime type, so code holding only a Layer still gets a
        // WFSLayer back.
        return new WFSLayer(this);
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(273, 275).append(super.hashCode()).append(this.url).append(this.version).append(this.service)
                .append(this.request).append(this.typeName).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof WFSLayer)) {
            return false;
        }

        WFSLayer layer = (WFSLayer) obj;

        // The five WFS fields must match and so must the state Layer compares, with nulls matching
        // only nulls.
        return new EqualsBuilder().appendSuper(super.equals(obj)) //
                .append(this.url, layer.url).append(this.version, layer.version).append(this.service, layer.service)
                .append(this.request, layer.request).append(this.typeName, layer.typeName)
                .isEquals();
    }
}
