/*
 * Status-overview resource for GET and HEAD. Its content is an empty map; the page relies on two
 * template variables instead. The constructor checks the platform MBean server for the GitFacade
 * MBean, and getCustomVariableMap reports the result as hawtioActive, with selectServerStatusRoot
 * always set to "true".
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.slf4j.cal10n.LocLogger;

public class ServerStatusOverviewResource extends ManagerResourceBase{
    private static LocLogger logger = LogUtil.getLocLogger(ServerStatusOverviewResource.class,
            ResourceManager.getCommontypesResource());
    /**
     * Set once in the constructor and only read afterwards, so it reflects the MBean registration
     * at the time the resource was created.
     */
    private boolean hawtioRegistered = false;

    public ServerStatusOverviewResource(Context context, Request requst, Response response) {
        super(context, requst, response);
        this.setSupportedOperations(util.supportedOperations("GET", "HEAD"));

        try {
            // A malformed object name only logs a warning and leaves the flag false.
            if(ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName("io.hawt.git:type=GitFacade"))) {
                hawtioRegistered = true;
            }
        } catch (MalformedObjectNameException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    @Override
    public final Object getResourceContent() {
        return new HashMap<>();
    }

    @Override
    public final Map<String, Object> getCustomVariableMap() {
        // The base map is extended here; both added values are strings, "true" or "false".
        Map<String, Object> map = super.getCustomVariableMapWithContent();
        map.put("selectServerStatusRoot", Boolean.TRUE.toString());
        map.put("hawtioActive", String.valueOf(this.hawtioRegistered));
        return map;
    }
}
