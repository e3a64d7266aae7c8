package com.torrerio.services.components.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * How a worker reads the master's answer to its deploy notice.
 */
public class RemoteTileMasterClientTest {

    @Test
    public void anErrorStatusFromTheMasterIsNoAcknowledgement() throws Exception {
        final int[] status = { 400 };
        HttpServer master = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        master.createContext("/master/job1/deployedworkers.json", exchange -> {
            exchange.sendResponseHeaders(status[0], -1);
            exchange.close();
        });
        master.start();
        try {
            RemoteTileMasterClient client = new RemoteTileMasterClient(
                    "http://127.0.0.1:" + master.getAddress().getPort() + "/master", "job1", "worker1");

            assertFalse(client.notifyJobDeployCompleted("job1", "worker1"));
            status[0] = 200;
            assertTrue(client.notifyJobDeployCompleted("job1", "worker1"));
        } finally {
            master.stop(0);
        }
    }
}
