package com.torrerio.server.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Copies of the portal's service proxy setting.
 */
public class IportalServiceProxyTest {

    /** Pool limits changed on a copy leave the source as it was, and the copy then differs. */
    @Test
    public void poolLimitsEditedOnACopyLeaveTheSource() {
        IportalServiceProxy source = new IportalServiceProxy();
        source.enable = true;
        source.port = 8195;
        source.httpConnPoolInfo = new HttpConnPoolInfo();
        source.httpConnPoolInfo.maxTotal = 100;
        source.httpConnPoolInfo.defaultMaxPerRoute = 20;

        IportalServiceProxy copy = new IportalServiceProxy(source);
        copy.httpConnPoolInfo.maxTotal = 200;

        assertEquals(100, source.httpConnPoolInfo.maxTotal);
        assertNotEquals(source, copy);
    }
}
