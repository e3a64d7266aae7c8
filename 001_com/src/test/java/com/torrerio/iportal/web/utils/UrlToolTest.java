package com.torrerio.iportal.web.utils;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The query parameters the portal's resources read from a request.
 */
public class UrlToolTest {

    /** Encoded ampersand, equals and percent signs stay inside their value. */
    @Test
    public void encodedSeparatorsStayInTheirValue() {
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(UrlToolTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> "getQueryString".equals(method.getName())
                        ? "keywords=R%26D%3D100%25&orderBy=NAME" : null);
        Map<String, String> parameters = UrlTool.buildUrlParameter(request);
        assertEquals("R&D=100%", parameters.get("keywords"));
        assertEquals("NAME", parameters.get("orderBy"));
        assertEquals(2, parameters.size());
    }
}
