package com.torrerio.services.components.commontypes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A group of clustered services, as the cluster monitor merges them.
 */
public class ClusteredServiceGroupTest {

    @Test
    public void aCopyKeepsTheMergedItemsAsTheyAre() {
        ClusteredServiceGroup group = new ClusteredServiceGroup();
        group.mergeBase = new ClusteredServiceItem(new ServiceInfo());
        ClusteredServiceItem item = new ClusteredServiceItem(new ServiceInfo());
        item.serverId = "server1";
        item.name = "map_world";
        group.mergedItems.add(item);

        ClusteredServiceItem copied = new ClusteredServiceGroup(group).mergedItems.get(0);

        assertEquals("server1", copied.serverId);
        assertEquals("map_world", copied.name);
    }
}
