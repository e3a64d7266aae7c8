/*
 * Base for Deploy implementations: builds a ConfigureProxy from a URI root with its last path
 * segment dropped, so both '/a/b/' and '/a/b' become '/a'.
 */
package com.torrerio.server.impl;

import com.torrerio.server.impl.control.ConfigureProxy;
import com.torrerio.services.cluster.api.Deploy;

public abstract class AbstractDeploy implements Deploy {

    private static final String pathSeparator = "/";

    protected ConfigureProxy getConfigureProxy(String uriRoot, String controlToken) {
        if (uriRoot.endsWith(pathSeparator)) {
            uriRoot = uriRoot.substring(0, uriRoot.length() - 1);
        }
        // A root with no '/' left makes lastIndexOf return -1, and substring then throws.
        uriRoot = uriRoot.substring(0, uriRoot.lastIndexOf(pathSeparator));
        return new ConfigureProxy(uriRoot, controlToken);
    }
}
