package com.torrerio.services.wfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.rest.RestServletTest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The WFS interfaces wfs100 and wfs200 of the shipped data service data-luqiao (the sample
 * GeoPackage: datasource luqiao_mysql, datasets point, line, town), as the shipped services config
 * joins them to its Data component, served through the server's services container.
 */
public class WFSServletTest {
    private static String service;

    @BeforeClass
    public static void start() throws Exception {
        service = RestServletTest.startServer(config -> config) + "/data-luqiao";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    private static Document get(String query) throws Exception {
        String body = RestServletTest.get(service + query, "*/*");
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
    }

    private static String text(Document document, String namespace, String localName) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < document.getElementsByTagNameNS(namespace, localName).getLength(); i++) {
            text.append(document.getElementsByTagNameNS(namespace, localName).item(i).getTextContent()).append(';');
        }
        return text.toString();
    }

    @Test
    public void wfs100ListsDescribesAndServesTheDatasets() throws Exception {
        Document capabilities = get("/wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetCapabilities");
        String names = text(capabilities, "http://www.opengis.net/wfs", "Name");
        assertTrue(names, names.contains("luqiao_mysql:point;") && names.contains("luqiao_mysql:town;"));

        Document schema = get("/wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=DescribeFeatureType&TYPENAME=luqiao_mysql:town");
        Element town = (Element) schema.getElementsByTagNameNS("http://www.w3.org/2001/XMLSchema", "element").item(0);
        assertEquals("the_geom", town.getAttribute("name"));
        assertEquals("gml:MultiPolygonPropertyType", town.getAttribute("type"));
        String unknown = RestServletTest.get(service
                + "/wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=DescribeFeatureType&TYPENAME=luqiao_mysql:river", "*/*");
        assertTrue(unknown, unknown.contains("ServiceException") && unknown.contains("luqiao_mysql:river"));

        Document features = get("/wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=luqiao_mysql:point"
                + "&FILTER=<Filter><PropertyIsEqualTo><PropertyName>CODE</PropertyName><Literal>102</Literal></PropertyIsEqualTo></Filter>");
        assertEquals(1, features.getElementsByTagNameNS("http://www.opengis.net/gml", "featureMember").getLength());
        String coordinates = text(features, "http://www.opengis.net/gml", "coordinates");
        assertTrue(coordinates, coordinates.endsWith("121.392,28.571;"));
    }

    @Test
    public void wfs200ServesAFeatureByTheStoredQueryInTheDescribedNamespace() throws Exception {
        Document capabilities = get("/wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetCapabilities");
        String names = text(capabilities, "http://www.opengis.net/wfs/2.0", "Name");
        assertTrue(names, names.contains("luqiao_mysql:line;"));

        Document schema = get("/wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=DescribeFeatureType&TYPENAMES=luqiao_mysql:point");
        String namespace = schema.getDocumentElement().getAttribute("targetNamespace");

        Document feature = get("/wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature"
                + "&STOREDQUERY_ID=urn:ogc:def:query:OGC-WFS::GetFeatureById&ID=luqiao_mysql.point.2");
        String name = text(feature, namespace, "NAME");
        assertEquals("Tongyu bridge;", name);
        assertFalse(feature.getDocumentElement().getLocalName().equals("FeatureCollection"));
    }
}
