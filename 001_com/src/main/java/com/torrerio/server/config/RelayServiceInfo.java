/*
 * Names a relayed service and its interface and component types, and holds the remote service
 * behind it.
 */
package com.torrerio.server.config;

public class RelayServiceInfo{
    public String serviceName;
    public String interfaceType;
    public String componentType;
    public RemoteService remoteService;
}
