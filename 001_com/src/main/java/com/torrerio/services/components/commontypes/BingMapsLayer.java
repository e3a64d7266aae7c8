/*
 * Custom-type layer that adds a service url and uses it, together with the common layer fields, in
 * hashing, equality, copying and copy construction.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BingMapsLayer extends Layer {

    private static final long serialVersionUID = 7051580527210234681L;

    /**
     * Bing Maps 服务地址
     */
    public String           url;

    public BingMapsLayer() {
        this.type = LayerType.CUSTOM;
    }

    /**
     * The base constructor copies the shared fields; only a source of this class also supplies
     * url, and its other fields are assigned again here.
     */
    public BingMapsLayer(Layer layer) {
        super(layer);
        if (layer instanceof BingMapsLayer) {
            BingMapsLayer bingLayer = (BingMapsLayer) layer;
            this.url = bingLayer.url;
            this.name = bingLayer.name;
            this.caption = bingLayer.caption;
            this.type = bingLayer.type;
            this.bounds = bingLayer.bounds;
            this.visible = bingLayer.visible;
        }
    }

    /**
     * Hashes the same six fields that doEquals compares, so equal layers hash alike.
     */
    @Override
    protected int doHashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(url);
        builder.append(name);
        builder.append(caption);
        builder.append(type);
        builder.append(bounds);
        builder.append(visible);
        return builder.toHashCode();
    }

    /**
     * A layer of another class never matches, even if its shared fields agree.
     */
    protected boolean doEquals(Layer obj) {
        if (!(obj instanceof BingMapsLayer)) {
            return false;
        }

        BingMapsLayer other = (BingMapsLayer) obj;

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.url, other.url);
        builder.append(this.name, other.name);
        builder.append(this.caption, other.caption);
        builder.append(this.type, other.type);
        builder.append(this.bounds, other.bounds);
        builder.append(this.visible, other.visible);
        return builder.isEquals();
    }

    /**
     * bounds is shared by reference between the copy and the original.
     */
    @Override
    public Layer copy() {
        BingMapsLayer tmp = new BingMapsLayer();
        tmp.url = this.url;
        tmp.name = this.name;
        tmp.caption = this.caption;
        tmp.type = this.type;
        tmp.bounds = this.bounds;
        tmp.visible = this.visible;

        return tmp;
    }
}
