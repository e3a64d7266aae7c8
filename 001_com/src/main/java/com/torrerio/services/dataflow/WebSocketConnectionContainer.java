/*
 * Contract for a registry of WebSocket listeners of type T, with register, unregister and access
 * to the current set.
 */
package com.torrerio.services.dataflow;

import java.util.Set;

import org.eclipse.jetty.websocket.api.WebSocketListener;

public interface WebSocketConnectionContainer<T extends WebSocketListener> {

    boolean registerConnection(T websoceket);

    boolean unregisterConnection(T webSoceket);

    Set<T> getWebSocketConnections();
}
