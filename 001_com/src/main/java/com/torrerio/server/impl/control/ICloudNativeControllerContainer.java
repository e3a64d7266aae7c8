package com.torrerio.server.impl.control;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Hands the management handler the controller of a cloud-native deployment, when the deployment
 * registers one (java.util.ServiceLoader, META-INF/services); otherwise there is none.
 */
public interface ICloudNativeControllerContainer {

    ICloudNativeController getICloudNativeController();

    static ICloudNativeControllerContainer getICloudNativeControllerContainer() {
        Iterator<ICloudNativeControllerContainer> containers = ServiceLoader.load(ICloudNativeControllerContainer.class)
                .iterator();
        // Each call loads again; only the first registered provider is used, and null means none
        // is registered.
        return containers.hasNext() ? containers.next() : null;
    }
}
