package com.torrerio.iportal.web.utils.datapublishment;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The read window and the reported range of a download worked out from its Range header.
 */
public class ContentRangeHelperTest {

    /** A request whose only header is the given Range. */
    private static HttpServletRequest ranged(String range) {
        return (HttpServletRequest) Proxy.newProxyInstance(ContentRangeHelperTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> "getHeader".equals(method.getName()) && "Range".equals(args[0]) ? range : null);
    }

    /** The last 100 bytes of a 3 GB item are read from 100 bytes before its end. */
    @Test
    public void suffixRangeOfALargeItemStartsNearItsEnd() {
        ContentRangeHelper range = new ContentRangeHelper(ranged("bytes=-100"), 3000000000L);
        assertEquals(2999999900L, range.requireStart());
        assertEquals(2999999999L, range.outputEnd());
    }

    /** A closed range reaching past the end of a small item stops at its last byte. */
    @Test
    public void closedRangePastTheEndStopsAtTheLastByte() {
        ContentRangeHelper range = new ContentRangeHelper(ranged("bytes=4-1023"), 10L);
        assertEquals(6L, range.requireLength());
        assertEquals(9L, range.outputEnd());
    }
}
