package com.torrerio.services.cluster;

import static org.junit.Assert.assertSame;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.Arrays;

import org.junit.Test;

/**
 * Weighted round robin over the cluster's services of one type.
 */
public class WeightedRoundBalancerTest {

    @Test(timeout = 5000)
    public void weightsBelowOneStillPickAService() {
        ServiceInfo service = new ServiceInfo();
        service.type = "Map";
        service.weight = 0.3;
        service.load = 1;

        assertSame(service, new WeightedRoundBalancer().getMinLoadService(Arrays.asList(service), "Map", null));
    }
}
