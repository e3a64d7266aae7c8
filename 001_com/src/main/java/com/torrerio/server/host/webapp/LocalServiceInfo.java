/*
 * Marker subclass of the cluster ServiceInfo that adds only a constant, IS_LOCAL, set to true.
 */
package com.torrerio.server.host.webapp;

public class LocalServiceInfo extends com.torrerio.services.cluster.ServiceInfo {

    private static final long serialVersionUID = -9021544563097095140L;

    public static final boolean IS_LOCAL = true;
}
