/*
 * Carries the timeouts and both the Restlet and servlet forms of one request from the dispatcher
 * to a ClusterRequestSender.
 */
package com.torrerio.server.host.webapp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.restlet.Request;

class ClusterRequestSenderParam{
    int readTimeout;
    int connectTimeout;
    HttpServletRequest servletRequest;
    HttpServletResponse servletResponse;
    Request restletRequest;
}
