/*
 * Declares a servlet for one data flow service. It takes its setting, broadcasts arrays of GeoJSON
 * features, and hands out WebSocket listeners for broadcasting and for subscribing. It also
 * carries its WebSocket port and an SSL flag.
 */
package com.torrerio.services.dataflow.interfaces;

import com.torrerio.server.commontypes.DataFlowServiceInfo;
import com.torrerio.services.dataflow.config.DataFlowServiceMetaData;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.ietf.geojson.Feature;

import javax.servlet.Servlet;

import org.eclipse.jetty.websocket.api.WebSocketListener;

public interface DataFlowService extends Servlet {
    @Override
    void destroy();

    WebSocketListener generateBroadcastConnection();

    WebSocketListener generateSubscribeConnection(DataFlowServiceInfo serviceInfo);

    void setServiceSetting(DataFlowServiceSetting serviceSetting);

    void broadcast(Feature[] features);

    DataFlowServiceMetaData getServiceMetaData();

    void setWSPort(int wsPort);

    int getWSPort();

    boolean isSSL();

    void setSSL(boolean ssl);
}
