/*
 * Pluggable forwarding step; an IOException makes the dispatcher try the next instance.
 */
package com.torrerio.server.host.webapp;

import java.io.IOException;
import java.util.Map;

public interface ClusterRequestSender {
    void sendRequest(ClusterRequestSenderParam senderParam,
                                   Map<String, Object> map) throws IOException ;
}
