package com.torrerio.services.protocols.georss;

import com.torrerio.services.components.commontypes.Feature;

import java.util.List;

/**
 * A resource's content on its way to a GeoRSS serializer: the value (its class selects the
 * serializer in GeoRSSSerializerRegistry), the link of the resource and, for a feature list, the
 * features listed.
 */
public class GeoRSSObject {
    /**
     * The runtime class of this value, not a declared type, picks the serializer.
     */
    public Object value;

    public String linkUrl;

    /**
     * Null unless assigned.
     */
    public List<Feature> features;
}
