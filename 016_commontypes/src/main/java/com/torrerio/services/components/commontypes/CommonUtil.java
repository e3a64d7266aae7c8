/*
 * A non-instantiable helper whose single static method rejects null arguments with a localized
 * IllegalArgumentException.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

public class CommonUtil {
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    private CommonUtil() {

    }

    public static void checkArgument(Object argument, String argumentName) {
        // A non-null argument passes silently. A null one throws, with the message looked up from
        // RESOURCE under "CommonUtil.checkArgument.null" and filled in with argumentName.
        if (argument == null) {
            String message = RESOURCE.getMessage("CommonUtil.checkArgument.null", argumentName);
            throw new IllegalArgumentException(message);
        }
    }
}
