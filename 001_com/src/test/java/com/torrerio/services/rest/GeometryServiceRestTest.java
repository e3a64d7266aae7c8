package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.impl.GeometryComponentImpl;
import com.torrerio.services.providers.GeoToolsGeometryProvider;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The geometry service (GeometryServiceResourceRoot, /v1/geometry) of a geometry component on the
 * GeoTools geometry provider, which needs no engine, published by the server on the shipped
 * "restjsr" interface.
 */
public class GeometryServiceRestTest {
    private static String geometry;

    @BeforeClass
    public static void start() throws Exception {
        String services = RestServletTest.startServer(edited -> edited.replace("<components>", "<components>\n        <component name=\"geometry\" class=\""
                + GeometryComponentImpl.class.getName() + "\" interfaceNames=\"restjsr\" enabled=\"true\" providers=\"geometry-geotools\"/>")
                .replace("<providers>", "<providers>\n        <provider name=\"geometry-geotools\" class=\"" + GeoToolsGeometryProvider.class.getName()
                        + "\" enabled=\"true\"/>"));
        geometry = services + "/geometry/restjsr/v1/geometry";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    @Test
    public void theServiceListsItsOperations() throws Exception {
        JSONArray children = new JSONArray(RestServletTest.get(geometry + ".json", "application/json"));
        assertEquals(5, children.length());
        assertEquals(geometry + "/distance", children.getJSONObject(1).getString("path"));
        assertTrue(RestServletTest.get(geometry + ".html", "text/html").contains("<a href=\"" + geometry + "/distance.html\">distance</a>"));
    }

    /** Two degrees along the WGS 84 equator, in kilometres. */
    @Test
    public void aDistanceIsMeasuredAlongTheEarth() throws Exception {
        String query = "?point2Ds=" + URLEncoder.encode("[{\"x\":0,\"y\":0},{\"x\":1,\"y\":0},{\"x\":2,\"y\":0}]", "UTF-8")
                + "&prjCoordSys=" + URLEncoder.encode("{\"epsgCode\":4326}", "UTF-8") + "&unit=KILOMETER";
        JSONObject measured = new JSONObject(RestServletTest.get(geometry + "/distance.json" + query, "application/json"));
        assertEquals(222.639, measured.getDouble("distance"), 0.01);
        assertEquals("KILOMETER", measured.getString("unit"));
    }
}
