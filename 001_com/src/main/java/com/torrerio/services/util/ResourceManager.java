package com.torrerio.services.util;

import ch.qos.cal10n.BaseName;

/**
 * Message bundle of the server packages; the same messages as
 * {@link com.torrerio.services.components.commontypes.util.ResourceManager}, under the name the
 * server's classes import.
 */
public class ResourceManager extends com.torrerio.services.components.commontypes.util.ResourceManager {

    private static ResourceManager instance = new ResourceManager("com.torrerio.services.AllCommontypes");

    public static ResourceManager getCommontypesResource() {
        return instance;
    }

    public ResourceManager(String bundleName) {
        super(bundleName);
    }

    public ResourceManager(Class<? extends Enum> clazz) {
        this(clazz.getAnnotation(BaseName.class).value());
    }
}
