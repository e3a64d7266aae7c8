/*
 * Hands out a new ToOtherPortUrlDispatcher as the ServiceUrlDispatcher on each call.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.ServiceUrlDispatcher;

public class ServiceUrlDispatcherFactory {

    public static ServiceUrlDispatcher create() {
        return new ToOtherPortUrlDispatcher();
    }

}
