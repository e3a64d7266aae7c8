/*
 * Declares a geoprocessing service that handles an HTTP servlet request and response, returning a
 * boolean, exposes service meta info, and can be disposed.
 */
package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.torrerio.server.api.ServiceMetaInfoContainer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface GeoprocessingService extends ServiceMetaInfoContainer {
    public boolean service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

    void dispose();

}
