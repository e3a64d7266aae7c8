/*
 * Exposes a reduced view of the Keycloak settings over GET. Only the enable flag, base URI and
 * realm are copied from the security manager's configuration into a BriefKeycloakConfig, so no
 * other setting reaches the response.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.security.BriefKeycloakConfig;
import com.torrerio.services.security.KeycloakConfig;
import com.torrerio.services.security.Manager;

import java.util.Arrays;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class BriefKeycloakConfigResource extends ResourceBaseAdapter {

    public BriefKeycloakConfigResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(Arrays.asList("GET"));
    }

    @Override
    public Object getResourceContent() {
        KeycloakConfig config = Manager.getInstance().getKeycloakConfig();
        BriefKeycloakConfig briefKeycloakConfig = new BriefKeycloakConfig();
        // With no configuration, the empty brief object is still returned, so callers get its
        // default values instead of an error.
        if (config != null) {
            briefKeycloakConfig.setEnable(config.isEnable());
            briefKeycloakConfig.setBaseUri(config.getBaseUri());
            briefKeycloakConfig.setRealm(config.getRealm());
        }
        return briefKeycloakConfig;
    }
}
