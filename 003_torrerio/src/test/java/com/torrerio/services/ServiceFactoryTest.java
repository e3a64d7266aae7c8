package com.torrerio.services;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.torrerio.services.commontypes.ServiceType;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import org.junit.Test;

public class ServiceFactoryTest {

    /**
     * A found service stays cached while it answers; once it leaves its registry, the checker timer
     * drops it within two runs (5 s each), so the factory no longer hands out the dead stub.
     */
    @Test
    public void theCheckerTimerDropsAServiceThatLeftItsRegistry() throws Exception {
        System.setProperty("java.rmi.server.hostname", "127.0.0.1");
        Registry registry = null;
        int port = 9700;
        for (; registry == null; port++) {
            try {
                registry = LocateRegistry.createRegistry(port);
            } catch (ExportException portInUse) {
                if (port > 9800) {
                    throw portInUse;
                }
            }
        }
        port--;
        Remote service = (Remote) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IDataService.class }, (proxy, method, args) -> "getType".equals(method.getName())
                        ? ServiceType.DATASERVICE : "getServiceID".equals(method.getName()) ? "Data" : null);
        registry.rebind("//" + port + "/Data", UnicastRemoteObject.exportObject(service, 0));

        IService found = ServiceFactory.getRemoteService("127.0.0.1", port, "Data", ServiceType.DATASERVICE);
        assertNotNull(found);
        assertSame(found, ServiceFactory.getRemoteService("127.0.0.1", port, "Data", ServiceType.DATASERVICE));

        registry.unbind("//" + port + "/Data");
        IService after = found;
        for (long end = System.currentTimeMillis() + 15000; after != null && System.currentTimeMillis() < end;) {
            Thread.sleep(500);
            after = ServiceFactory.getRemoteService("127.0.0.1", port, "Data", ServiceType.DATASERVICE);
        }
        assertNull(after);
    }

    /** A cluster port whose controller cannot be reached gives no service instead of throwing. */
    @Test
    public void aClusterPortWithoutControllerGivesNoMapService() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertNull(ServiceFactory.getRemoteMapService("127.0.0.1", Math.max(port, 10001), "Map", "World"));
    }
}
