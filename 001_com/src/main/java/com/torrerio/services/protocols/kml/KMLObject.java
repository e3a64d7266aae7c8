package com.torrerio.services.protocols.kml;

/**
 * A resource's content on its way to the KML encoder: the value a serializer writes (its class
 * selects the serializer in XMLSerializerRegistry), the URI of the resource and the id its KML
 * style is looked up by.
 */
public class KMLObject {
    public Object value;

    public String uri;

    /**
     * Null unless assigned; used as the key for the style lookup.
     */
    public String id;
}
