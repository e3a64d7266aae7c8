package com.torrerio.services.util;

/**
 * Messages shared by the argument checks, from the common types bundle.
 */
public class CommonResource {

    private static final String NULL_ARGUMENT_KEY = "CommonUtil.checkArgument.null";

    private CommonResource() {
    }

    /**
     * The message that the named argument is null.
     */
    public static String nullArg(String argumentName) {
        // The argument name is passed as the message parameter for the null-argument key.
        return ResourceManager.getCommontypesResource().getMessage(NULL_ARGUMENT_KEY, argumentName);
    }
}
