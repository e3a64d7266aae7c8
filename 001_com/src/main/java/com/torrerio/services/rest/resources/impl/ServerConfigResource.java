/*
 * Returns the server's configuration, read through util and wrapped in a MemoryConfig, as the
 * content of a GET-only resource. The class also sets up a localized logger backed by the
 * management resource manager.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.impl.control.MemoryConfig;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

public class ServerConfigResource extends ManagerResourceBase {

    private static ResourceManager resourceManager = ManagementResourceUtil.getResourceManager();
    
    
    static LocLogger logger = LogUtil.getLocLogger(ServerConfigResource.class,
            ServerConfigResource.resourceManager );
    
    public ServerConfigResource(Context context, Request requst, Response response) {
        super(context, requst, response);
        this.setSupportedOperations(util.supportedOperations("GET"));
    }

    @Override
    public Object getResourceContent() {
        // A new MemoryConfig is created on every request from the current server configuration.
        return new MemoryConfig(util.getServerConfiguration());
    }

}
