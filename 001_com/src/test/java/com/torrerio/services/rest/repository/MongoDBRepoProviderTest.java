package com.torrerio.services.rest.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The temporary object repository on MongoDB, against an in-memory MongoDB server on loopback.
 */
public class MongoDBRepoProviderTest {

    private MongoServer server;
    private InetSocketAddress address;

    @Before
    public void startServer() {
        server = new MongoServer(new MemoryBackend());
        address = server.bind();
    }

    @After
    public void stopServer() {
        server.shutdownNow();
    }

    private MongoDBRepoSetting setting() {
        return new MongoDBRepoSetting().host(address.getHostString()).port(address.getPort());
    }

    /**
     * As when the repository setting is changed: the new provider is started on the same server
     * before the old one is destroyed.
     */
    @Test
    public void aSecondProviderOnTheSameServerWorksAfterTheFirstIsDestroyed() {
        MongoDBRepoProvider first = new MongoDBRepoProvider();
        assertTrue(first.init(setting()));
        MongoDBRepoProvider second = new MongoDBRepoProvider();
        assertTrue(second.init(setting()));
        first.destroy();
        try {
            assertTrue(second.save("results", "a", "value", 1));
            assertEquals("value", second.get("results", "a"));
        } finally {
            second.destroy();
        }
    }

    @Test
    public void aSavedValueReplacesOneAlreadyRead() {
        MongoDBRepoProvider provider = new MongoDBRepoProvider();
        assertTrue(provider.init(setting()));
        try {
            provider.save("results", "a", "old", 1);
            assertEquals("old", provider.get("results", "a"));
            provider.save("results", "a", "new", 1);
            assertEquals("new", provider.get("results", "a"));
        } finally {
            provider.destroy();
        }
    }
}
