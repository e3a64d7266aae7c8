/*
 * Declares a servlet request handler that also carries service meta info, pairing per-request
 * handling with a teardown call.
 */
package com.torrerio.machinelearning.services.components;

import com.torrerio.server.api.ServiceMetaInfoContainer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface MachineLearningService extends ServiceMetaInfoContainer {

    /**
     * Servlet and I/O failures propagate to the caller.
     */
    boolean service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException;

    void dispose();
}
