/*
 * Keeps a concurrent set of live WebSocket listeners; register and unregister report whether the
 * set changed, and the getter returns the live set itself rather than a snapshot.
 */
package com.torrerio.services.dataflow;

import com.google.common.collect.Sets;

import java.util.Set;

import org.eclipse.jetty.websocket.api.WebSocketListener;

public class BinaryWebSocketConnectionContainer implements WebSocketConnectionContainer<WebSocketListener> {
    /**
     * Built as a concurrent set, so connection callbacks on different threads can add and remove
     * entries while another thread iterates over it.
     */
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
        return connections;
    }
}
