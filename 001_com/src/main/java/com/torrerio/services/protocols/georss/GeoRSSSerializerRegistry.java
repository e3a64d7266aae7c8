/*
 * Keeps one map, shared across the process, from a class to the GeoRSSSerializer for it; the
 * instance is created eagerly when the class loads.
 */
package com.torrerio.services.protocols.georss;

import java.util.HashMap;
import java.util.Map;

public final class GeoRSSSerializerRegistry {
    private Map<Class, GeoRSSSerializer> serializers = new HashMap<Class, GeoRSSSerializer>();

    private static GeoRSSSerializerRegistry instance = new GeoRSSSerializerRegistry();

    private GeoRSSSerializerRegistry() {
    }

    public static GeoRSSSerializerRegistry getInstance() {
        return instance;
    }

    /**
     * Registering a class a second time replaces its serializer. The key is the exact Class, so a
     * subclass needs its own entry.
     */
    public void registry(Class<?> clazz, GeoRSSSerializer serializer) {
        serializers.put(clazz, serializer);
    }

    /**
     * Returns null when nothing is registered for exactly this class.
     */
    public GeoRSSSerializer getGeoRSSSerializer(Class<?> clazz) {
        return serializers.get(clazz);
    }

}
