package com.torrerio.server.impl.monitor;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.MonitorReceiverConfig;

import java.util.Collections;

import org.junit.Test;

/**
 * The node monitor's alarm configs: each custom config lists the ids of the nodes it applies to.
 */
public class MonitorAlarmManagerTest {

    @Test
    public void removingANodeKeepsTheOtherIdsOfItsConfig() {
        AlarmConfig config = new AlarmConfig();
        config.id = "custom";
        config.applyNodeIds = "n10,n1,n2";
        MonitorAlarmManager manager = new MonitorAlarmManager(Collections.singletonList(config), null, null,
                new MonitorReceiverConfig());

        manager.onMonitorNodeRemoved("n1");

        assertEquals("n10,n2", manager.getAlarmConfigById("custom").applyNodeIds);
    }
}
