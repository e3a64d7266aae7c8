package com.torrerio.services.cluster;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.Member;
import com.torrerio.services.components.commontypes.ServiceInfo;

import org.junit.Test;

/**
 * The cluster monitor as members report to it.
 */
public class MonitorImplTest {

    @Test
    public void aServiceWithoutItsOwnRankTakesTheMembersRank() {
        ServiceInfo service = new ServiceInfo();
        service.name = "map-world";
        service.protocol = "Rest";
        service.type = "Map";
        service.address = "http://member.example:8090/iserver/services/map-world/rest";
        Member member = new Member();
        member.id = "member1";
        member.uriRoot = "http://member.example:8090/iserver";
        member.rank = 3;
        member.services = new ServiceInfo[] {service};
        MonitorImpl monitor = new MonitorImpl();

        monitor.update(member);

        assertEquals(3, monitor.getServiceInfos().get(0).rank);
    }
}
