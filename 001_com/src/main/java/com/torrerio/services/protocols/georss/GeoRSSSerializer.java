package com.torrerio.services.protocols.georss;

import java.io.Writer;

/**
 * Writes the value of a GeoRSSObject as GeoRSS, registered for the value's class in
 * GeoRSSSerializerRegistry.
 */
public interface GeoRSSSerializer {
    /**
     * Declares no checked exception, so Writer IOExceptions must be rethrown unchecked.
     */
    void serialize(GeoRSSObject object, Writer writer);
}
