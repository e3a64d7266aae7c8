/*
 * Shared base for the transfer-analysis resources: holds the message bundle used for localized
 * error texts and looks up the registered TrafficTransferAnalyst components.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

public class TrafficTransferAnalystResourceBase extends AnalystResourceBase {
    protected static final ResourceManager message = new ResourceManager("resource.TrafficTransferAnalystRestResource");

    public TrafficTransferAnalystResourceBase(@Context HttpServletRequest pRequest, @Context
    ServletConfig servletConfig) {
        super(pRequest, servletConfig);
    }
    protected List<TrafficTransferAnalyst> getComponents() {
        List<TrafficTransferAnalyst> analysts = this.getInterfaceContext().getComponents(TrafficTransferAnalyst.class);
        // A null from the interface context becomes an empty list, so callers can loop without a
        // null check, and with no analysts the listing is empty.
        if (null == analysts) {
            analysts = new ArrayList<TrafficTransferAnalyst>();
        }
        return analysts;
    }
}
