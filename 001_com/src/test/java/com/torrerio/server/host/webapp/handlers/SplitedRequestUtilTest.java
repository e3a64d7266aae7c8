package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.torrerio.services.rest.TempObjRepository;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A JSONP client's request sent in sections under one jsonpUserID, joined by SplitedRequestUtil
 * (as ServiceDispatcherHandler calls it) in the temporary object repository.
 */
public class SplitedRequestUtilTest {

    private static final HttpServletResponse RESPONSE = (HttpServletResponse) Proxy.newProxyInstance(
            SplitedRequestUtilTest.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class },
            (proxy, method, args) -> null);

    @BeforeClass
    public static void createRepository() {
        TempObjRepository.createDefault();
    }

    @AfterClass
    public static void destroyRepository() {
        TempObjRepository.destroy();
    }

    private static HttpServletRequest request(String queryString) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(SplitedRequestUtilTest.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getQueryString":
                        return queryString;
                    case "setAttribute":
                        attributes.put((String) args[0], args[1]);
                        return null;
                    case "getAttribute":
                        return attributes.get(args[0]);
                    default:
                        return null;
                    }
                });
    }

    @Test
    public void aResentSectionWaitsForTheMissingOne() {
        String query = "jsonpUserID=client1&sectionCount=2&sectionIndex=";
        HttpServletRequest second = request(query + "1&params=world");
        assertSame(second, SplitedRequestUtil.handleSplitedRequest(second, RESPONSE));
        HttpServletRequest resent = request(query + "1&params=world");
        assertSame(resent, SplitedRequestUtil.handleSplitedRequest(resent, RESPONSE));
        HttpServletRequest first = request(query + "0&params=hello");
        assertEquals("helloworld", SplitedRequestUtil.handleSplitedRequest(first, RESPONSE).getParameter("params"));
    }
}
