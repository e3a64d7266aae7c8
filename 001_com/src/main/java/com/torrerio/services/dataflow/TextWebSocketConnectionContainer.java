/*
 * Tracks open Jetty WebSocket listeners in a concurrent set, so they can be registered, removed
 * and iterated from different threads. Register and unregister return whether the set changed.
 */
package com.torrerio.services.dataflow;

import com.google.common.collect.Sets;

import java.util.Set;

import org.eclipse.jetty.websocket.api.WebSocketListener;

public class TextWebSocketConnectionContainer implements WebSocketConnectionContainer<WebSocketListener> {
    Set<WebSocketListener> connections = Sets.newConcurrentHashSet();

    @Override
    public boolean registerConnection(WebSocketListener websoceket) {
        return connections.add(websoceket);
    }

    @Override
    public boolean unregisterConnection(WebSocketListener webSoceket) {
        return connections.remove(webSoceket);
    }

    @Override
    public Set<WebSocketListener> getWebSocketConnections() {
        // Returns the live set, not a copy.
        return connections;
    }

}
