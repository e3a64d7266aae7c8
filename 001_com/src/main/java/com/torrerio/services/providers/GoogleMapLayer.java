/*
 * Custom-type layer that carries a Google map language code, with copying, hashing and equality
 * extended to cover it.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LayerType;
import com.torrerio.services.components.commontypes.Rectangle2D;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class GoogleMapLayer extends Layer {

    private static final long serialVersionUID = 1L;

    public String googleMapLanguage;

    public GoogleMapLayer() {
        this.type = LayerType.CUSTOM;
    }

    @Override
    public Layer copy() {
        GoogleMapLayer layer = new GoogleMapLayer();
        layer.name = this.name;
        layer.type = this.type;
        layer.bounds = new Rectangle2D(this.bounds);
        layer.caption = this.caption;
        layer.visible = this.visible;
        layer.description = this.description;
        layer.queryable = this.queryable;
        layer.subLayers = this.subLayers;
        layer.googleMapLanguage = this.googleMapLanguage;
        return layer;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(47, 49);
        builder.append(name)
                .append(googleMapLanguage)
                .append(caption)
                .append(description)
                .append(visible)
                .append(queryable)
                .append(subLayers)
                .append(bounds);

        if (type != null) {
            builder.append(type.name());
        }
        builder.appendSuper(doHashCode());
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (super.equals(obj)) {
            if (!(obj instanceof GoogleMapLayer)) {
                return false;
            }
            GoogleMapLayer layer = (GoogleMapLayer) obj;
            return new EqualsBuilder().append(this.googleMapLanguage, layer.googleMapLanguage).isEquals();
        } else {
            return false;
        }
    }
}
