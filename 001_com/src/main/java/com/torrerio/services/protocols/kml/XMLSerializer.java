package com.torrerio.services.protocols.kml;

import java.io.Writer;

/**
 * Writes the value of a KMLObject as KML, registered for the value's class in
 * XMLSerializerRegistry.
 */
public interface XMLSerializer {
    /**
     * Declares no checked exception, so Writer IOExceptions must be rethrown unchecked.
     */
    void serialize(KMLObject object, Writer writer);
}
