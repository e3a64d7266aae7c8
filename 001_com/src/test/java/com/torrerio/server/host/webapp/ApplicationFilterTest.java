package com.torrerio.server.host.webapp;

import static org.junit.Assert.assertSame;

import com.torrerio.server.impl.DefaultServiceInstance;

import org.junit.Test;

/**
 * Services handed to the application filter before a server is in the servlet context.
 */
public class ApplicationFilterTest {

    /** A service added before there is a server waits in the filter, and can be taken back. */
    @Test
    public void serviceAddedBeforeTheServerWaits() {
        ApplicationFilter filter = new ApplicationFilter();
        DefaultServiceInstance service = new DefaultServiceInstance("map-world", "map", "rest", true);
        filter.addServiceInstance(service);
        assertSame(service, filter.removeServiceInstance("map-world"));
    }
}
