package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.ogc.filter.DWithin;
import com.torrerio.services.ogc.filter.Distance;
import com.torrerio.services.ogc.filter.GeometryExpression;
import com.torrerio.services.ogc.filter.Literal;
import com.torrerio.services.ogc.filter.PropertyIsEqualTo;
import com.torrerio.services.ogc.filter.PropertyName;
import com.torrerio.services.ogc.filter.encode.ExpressionEncoder;
import com.torrerio.services.protocols.wfs.WFSQueryParameter;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.v_1_0_0.FeatureCollection;
import com.torrerio.services.protocols.wfs.v_1_0_0.WFSCapabilities;
import com.torrerio.services.rest.RestServletTest;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The WFS client (WFSClient as WFSDataProvider builds it) against the wfs100 interface of the
 * shipped data service data-luqiao on the loopback server: capabilities, the feature types' schemas
 * and a GetFeature whose filter the client encodes.
 */
public class WFSClientTest {
    private static String service;

    @BeforeClass
    public static void start() throws Exception {
        service = RestServletTest.startServer(config -> config) + "/data-luqiao/wfs100";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    @Test
    public void readsTheCapabilitiesSchemasAndAFilteredFeature() throws Exception {
        WFSClient client = new WFSClient(service, null, null);
        WFSCapabilities capabilities = client.getCapabilities();
        StringBuilder names = new StringBuilder();
        for (FeatureType type : capabilities.featureTypeList) {
            names.append(type.name.getPrefix()).append(':').append(type.name.getLocalPart()).append(';');
        }
        assertTrue(names.toString(), names.indexOf("luqiao_mysql:point;") > -1);

        FeatureType point = client.describeFeatureType("luqiao_mysql:point")[0];
        assertTrue(point.propertyList.size() > 1);

        WFSQueryParameter query = new WFSQueryParameter();
        query.typeName = "luqiao_mysql:point";
        query.filters.add(new PropertyIsEqualTo(new PropertyName("CODE"), new Literal("102")));
        FeatureCollection features = client.getFeature(query);
        assertEquals(1, features.size());
        Geometry location = (Geometry) features.get(0).propertyList.get(0).value;
        assertEquals(121.392, location.points[0].x, 1e-6);
        assertEquals(28.571, location.points[0].y, 1e-6);
    }

    @Test
    public void encodesTheDistanceOfABufferQuery() throws Exception {
        Geometry point = new Geometry();
        point.type = GeometryType.POINT;
        point.points = new Point2D[] { new Point2D(121.39, 28.57) };
        point.parts = new int[] { 1 };
        // the filter QueryParameterConverter builds for a buffer query
        String xml = ExpressionEncoder.newInstance().encode(Collections.singletonList(new DWithin(
                new PropertyName("the_geom"), new GeometryExpression("EPSG:4326", point), new Distance(0.01, "EPSG:9102"))));
        assertTrue(xml, xml.matches("(?s).*<DWithin>.*</gml:MultiPoint>\\s*<Distance unit=\"EPSG:9102\">0.01</Distance>\\s*</DWithin>.*"));
    }
}
