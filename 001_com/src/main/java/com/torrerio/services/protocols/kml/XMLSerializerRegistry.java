/*
 * Keeps one map, shared across the process, from a class to its XMLSerializer; the instance is
 * created eagerly when the class loads.
 */
package com.torrerio.services.protocols.kml;

import java.util.HashMap;
import java.util.Map;

public final class XMLSerializerRegistry {
    private Map<Class, XMLSerializer> serializers = new HashMap<Class, XMLSerializer>();

    private static XMLSerializerRegistry instance = new XMLSerializerRegistry();

    private XMLSerializerRegistry() {
    }

    public static XMLSerializerRegistry getInstance() {
        return instance;
    }

    /**
     * A second registration for the same class replaces the first.
     */
    public void registry(Class<?> clazz, XMLSerializer serializer) {
        serializers.put(clazz, serializer);
    }

    /**
     * Returns null when no serializer is registered for exactly this class.
     */
    public XMLSerializer getXMLSerializer(Class<?> clazz) {
        return serializers.get(clazz);
    }

}
