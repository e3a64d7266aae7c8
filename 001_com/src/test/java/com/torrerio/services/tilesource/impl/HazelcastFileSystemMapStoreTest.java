package com.torrerio.services.tilesource.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.hazelcast.config.Config;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.MapConfig;
import com.hazelcast.config.MapStoreConfig;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.torrerio.services.util.Tool;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Hazelcast tile store's maps with the file-system map store, named by its factory in the
 * member's map configuration as a deployment's hazelcast.xml names it: a tile put into the map of a
 * one-member cluster on loopback is there again in a new cluster, and gone once removed.
 */
public class HazelcastFileSystemMapStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String home = Tool.getIserverHome();

    @After
    public void restoreHome() {
        Tool.setIserverHome(home);
    }

    private static HazelcastInstance member() {
        Config config = new Config();
        // The member is kept from contacting outside services during the test.
        config.setProperty("hazelcast.phone.home.enabled", "false");
        // The member binds only to loopback. With multicast and TCP/IP join off, each member forms
        // its own one-member cluster and joins no other node on the network.
        config.getNetworkConfig().getInterfaces().setEnabled(true).addInterface("127.0.0.1");
        JoinConfig join = config.getNetworkConfig().getJoin();
        join.getMulticastConfig().setEnabled(false);
        join.getTcpIpConfig().setEnabled(false);
        // A write delay of 0 writes each put straight through to the store. This way the tile is
        // on disk before the first member shuts down.
        MapStoreConfig store = new MapStoreConfig().setEnabled(true).setWriteDelaySeconds(0)
                .setFactoryClassName(HazelcastFileSystemMapStoreFactory.class.getName());
        // The wildcard covers iserver_tile_blobs_world, the map the test uses.
        config.addMapConfig(new MapConfig("iserver_tile_*").setMapStoreConfig(store));
        return Hazelcast.newHazelcastInstance(config);
    }

    @Test
    public void tilesOutliveTheirCluster() throws Exception {
        // The home is set to the temporary folder before any member starts. The three members
        // share it, and so share what the store keeps.
        Tool.setIserverHome(folder.getRoot().getAbsolutePath());
        String key = "iserver_tile_blob_world_0/1/2";
        HazelcastInstance first = member();
        try {
            first.getMap("iserver_tile_blobs_world").put(key, new byte[] { 1, 2, 3 });
        } finally {
            first.shutdown();
        }
        HazelcastInstance second = member();
        try {
            assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) second.getMap("iserver_tile_blobs_world").get(key));
            second.getMap("iserver_tile_blobs_world").remove(key);
        } finally {
            second.shutdown();
        }
        // A third cluster checks that the remove reached the store, not only the memory of the
        // second member.
        HazelcastInstance third = member();
        try {
            assertNull(third.getMap("iserver_tile_blobs_world").get(key));
        } finally {
            third.shutdown();
        }
    }
}
