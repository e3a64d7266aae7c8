/*
 * Declares a servlet that registers data flow services under URL patterns, looks up or removes
 * them by pattern, and opens a WebSocket listener for a connection described by a service info.
 */
package com.torrerio.services.dataflow.interfaces;

import com.torrerio.server.commontypes.DataFlowServiceInfo;

import javax.servlet.Servlet;

import org.eclipse.jetty.websocket.api.WebSocketListener;

public interface DataFlowInterface extends Servlet {
    WebSocketListener registerConnection(DataFlowServiceInfo serviceInfo);

    boolean registerService(String urlPattern, DataFlowService service);

    DataFlowService getService(String urlPattern);

    boolean removeService(String urlPattern, DataFlowService service);

    void setInterfaceName(String name);
}
