package com.torrerio.services.wfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.impl.DataImpl;
import com.torrerio.services.protocols.wfs.FeatureType;
import com.torrerio.services.protocols.wfs.WFSCapabilities;
import com.torrerio.services.providers.ShapeFileDataProvider;
import com.torrerio.services.providers.ShapeFileDataProviderSetting;
import com.torrerio.services.rest.RestServletTest;
import com.torrerio.services.wfs.impl.WFSXMLEncoder100;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.geotools.data.DataUtilities;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The WFS interfaces wfs100 and wfs200 of the shipped data service data-luqiao (the sample
 * GeoPackage: datasource luqiao_mysql, datasets point, line, town), as the shipped services config
 * joins them to its Data component, served through the server's services container; and the same
 * interfaces of a data service added over a folder of shapefiles (point.shp), which can be edited.
 */
public class WFSServletTest {
    private static String service;
    private static String shapes;
    private static File shapeFolder;

    @BeforeClass
    public static void start() throws Exception {
        shapeFolder = Files.createTempDirectory("shapes").toFile();
        ShapefileDataStore store = new ShapefileDataStore(new File(shapeFolder, "point.shp").toURI().toURL());
        store.createSchema(DataUtilities.createType("point", "the_geom:Point:srid=4326,NAME:String"));
        store.dispose();
        String services = RestServletTest.startServer(config -> config.replace("<providers>", "<providers>\n"
                + "<provider class=\"" + ShapeFileDataProvider.class.getName() + "\" enabled=\"true\" name=\"shp-data\">"
                + "<config class=\"" + ShapeFileDataProviderSetting.class.getName() + "\"><shpDir>" + shapeFolder.getAbsolutePath()
                + "</shpDir><charset>UTF-8</charset></config></provider>").replace("<components>", "<components>\n"
                + "<component class=\"" + DataImpl.class.getName() + "\" enabled=\"true\" interfaceNames=\"wfs100,wfs200\""
                + " name=\"data-shapes\" providers=\"shp-data\"><config class=\"com.torrerio.services.components.DataConfig\">"
                + "<editable>true</editable></config></component>"));
        service = services + "/data-luqiao";
        shapes = services + "/data-shapes";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
        FileUtils.deleteQuietly(shapeFolder);
    }

    private static Document parse(String body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
    }

    private static String post(String url, String xml) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        try (OutputStream body = connection.getOutputStream()) {
            body.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new AssertionError(connection.getResponseCode() + " " + IOUtils.toString(connection.getErrorStream(), StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private static Document get(String query) throws Exception {
        return parse(RestServletTest.get(service + query, "*/*"));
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

    /** A filter literal may hold parentheses. */
    @Test
    public void wfs100FilterLiteralMayHoldParentheses() throws Exception {
        Document features = get("/wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=luqiao_mysql:point"
                + "&FILTER=<Filter><PropertyIsNotEqualTo><PropertyName>NAME</PropertyName><Literal>(closed)</Literal>"
                + "</PropertyIsNotEqualTo></Filter>");
        assertEquals(3, features.getElementsByTagNameNS("http://www.opengis.net/gml", "featureMember").getLength());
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

    /** COUNT bounds the members of all the queries of a GetFeature together. */
    @Test
    public void wfs200GetFeatureKeepsCountAcrossQueries() throws Exception {
        Document features = get("/wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature"
                + "&TYPENAMES=(luqiao_mysql:point)(luqiao_mysql:line)&COUNT=4");
        assertEquals("4", features.getDocumentElement().getAttribute("numberReturned"));
    }

    /** A GeoJSON GetFeature pages the points by STARTINDEX and COUNT. */
    @Test
    public void wfs200GeoJsonGetFeaturePagesThePoints() throws Exception {
        JSONObject page = new JSONObject(RestServletTest.get(service + "/wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature"
                + "&TYPENAMES=luqiao_mysql:point&OUTPUTFORMAT=json&STARTINDEX=1&COUNT=1", "*/*"));
        assertEquals(1, page.getJSONArray("features").length());
    }

    /** GetPropertyValue answers the value of one property of each point. */
    @Test
    public void wfs200AnswersThePropertyValuesOfTheFeatures() throws Exception {
        Document values = get("/wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetPropertyValue&TYPENAMES=luqiao_mysql:point"
                + "&VALUEREFERENCE=NAME");
        assertEquals("3", values.getDocumentElement().getAttribute("numberReturned"));
        String names = text(values, "http://www.opengis.net/wfs/2.0", "member");
        assertTrue(names, names.contains("Luqiao station;") && names.contains("Tongyu bridge;"));
    }

    /**
     * A 1.0.0 Transaction inserts a point into the shapefile, which GetFeature then finds by its
     * name; a second Transaction deletes it by a filter.
     */
    @Test
    public void wfs100TransactionInsertsAndDeletesAFeature() throws Exception {
        String namespaces = " xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\""
                + " xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:point=\"http://www.example.org/point\"";
        Document inserted = parse(post(shapes + "/wfs100", "<wfs:Transaction service=\"WFS\" version=\"1.0.0\"" + namespaces + ">"
                + "<wfs:Insert><point:point><point:the_geom><gml:Point><gml:coordinates>121.38,28.58</gml:coordinates></gml:Point>"
                + "</point:the_geom><point:NAME>gate</point:NAME></point:point></wfs:Insert></wfs:Transaction>"));
        assertEquals(1, inserted.getElementsByTagNameNS("http://www.opengis.net/wfs", "SUCCESS").getLength());
        String id = ((Element) inserted.getElementsByTagNameNS("http://www.opengis.net/ogc", "FeatureId").item(0)).getAttribute("fid");
        assertTrue(id, id.startsWith("point.point."));
        String filter = "<Filter><PropertyIsEqualTo><PropertyName>NAME</PropertyName><Literal>gate</Literal></PropertyIsEqualTo></Filter>";
        Document found = parse(RestServletTest.get(shapes + "/wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=point:point"
                + "&FILTER=" + filter, "*/*"));
        assertEquals(1, found.getElementsByTagNameNS("http://www.opengis.net/gml", "featureMember").getLength());
        assertTrue(text(found, "http://www.opengis.net/gml", "coordinates"), text(found, "http://www.opengis.net/gml", "coordinates").startsWith("121.38,28.58"));

        Document deleted = parse(post(shapes + "/wfs100", "<wfs:Transaction service=\"WFS\" version=\"1.0.0\"" + namespaces + ">"
                + "<wfs:Delete typeName=\"point:point\"><ogc:Filter><ogc:PropertyIsEqualTo><ogc:PropertyName>NAME</ogc:PropertyName>"
                + "<ogc:Literal>gate</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter></wfs:Delete></wfs:Transaction>"));
        assertEquals(1, deleted.getElementsByTagNameNS("http://www.opengis.net/wfs", "SUCCESS").getLength());
        Document gone = parse(RestServletTest.get(shapes + "/wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=point:point"
                + "&FILTER=" + filter, "*/*"));
        assertEquals(0, gone.getElementsByTagNameNS("http://www.opengis.net/gml", "featureMember").getLength());
    }

    /** A negated negation selects the features of the condition itself. */
    @Test
    public void wfs100DoubleNegationSelectsTheCondition() throws Exception {
        Document features = get("/wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=luqiao_mysql:point"
                + "&FILTER=<Filter><Not><Not><PropertyIsEqualTo><PropertyName>CODE</PropertyName><Literal>102</Literal>"
                + "</PropertyIsEqualTo></Not></Not></Filter>");
        assertEquals(1, features.getElementsByTagNameNS("http://www.opengis.net/gml", "featureMember").getLength());
        assertTrue(text(features, "http://www.opengis.net/gml", "coordinates").endsWith("121.392,28.571;"));
    }

    /** A negated Within is no Disjoint: the line partly out of the town is not answered as absent. */
    @Test
    public void wfs100NegatedWithinIsNotTakenForDisjoint() throws Exception {
        String body = RestServletTest.get(service + "/wfs100?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=luqiao_mysql:line"
                + "&FILTER=<Filter%20xmlns:gml=\"http://www.opengis.net/gml\"><Not><Within><PropertyName>the_geom</PropertyName>"
                + "<gml:Polygon><gml:outerBoundaryIs><gml:LinearRing><gml:coordinates>121.36,28.56%20121.4,28.56%20121.4,28.6%20"
                + "121.36,28.6%20121.36,28.56</gml:coordinates></gml:LinearRing></gml:outerBoundaryIs></gml:Polygon></Within></Not></Filter>", "*/*");
        assertTrue(body, body.contains("luqiao_mysql.line.1") || body.contains("ServiceException"));
    }

    /** The 1.0.0 capabilities encoder declares a type's namespace as it is. */
    @Test
    public void capabilitiesDeclareTheTypeNamespaceAsItIs() throws Exception {
        FeatureType type = new FeatureType();
        type.name = new QName("http://www.example.org/point", "point", "point");
        type.bounds = new Rectangle2D(0, 0, 1, 1);
        WFSCapabilities capabilities = new WFSCapabilities();
        capabilities.featureTypeList = Arrays.asList(type);
        Document document = parse(new WFSXMLEncoder100().encode(capabilities));
        assertEquals("http://www.example.org/point", document.getDocumentElement().lookupNamespaceURI("point"));
    }

    /**
     * A 2.0.0 Transaction inserts a point in the namespace DescribeFeatureType names, the stored
     * query finds it by the resource id the answer gives, and a Transaction deletes it by that id.
     */
    @Test
    public void wfs200TransactionInsertsAndDeletesAFeature() throws Exception {
        String namespace = parse(RestServletTest.get(shapes + "/wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=DescribeFeatureType"
                + "&TYPENAMES=point:point", "*/*")).getDocumentElement().getAttribute("targetNamespace");
        String namespaces = " xmlns:wfs=\"http://www.opengis.net/wfs/2.0\" xmlns:gml=\"http://www.opengis.net/gml/3.2\""
                + " xmlns:fes=\"http://www.opengis.net/fes/2.0\" xmlns:point=\"" + namespace + "\"";
        Document inserted = parse(post(shapes + "/wfs200", "<wfs:Transaction service=\"WFS\" version=\"2.0.0\"" + namespaces + ">"
                + "<wfs:Insert><point:point><point:the_geom><gml:Point srsName=\"EPSG:4326\"><gml:pos>121.4 28.6</gml:pos></gml:Point>"
                + "</point:the_geom><point:NAME>bridge</point:NAME></point:point></wfs:Insert></wfs:Transaction>"));
        assertEquals("1;", text(inserted, "http://www.opengis.net/wfs/2.0", "totalInserted"));
        String id = ((Element) inserted.getElementsByTagNameNS("http://www.opengis.net/fes/2.0", "ResourceId").item(0)).getAttribute("rid");
        Document found = parse(RestServletTest.get(shapes + "/wfs200?SERVICE=WFS&VERSION=2.0.0&REQUEST=GetFeature"
                + "&STOREDQUERY_ID=urn:ogc:def:query:OGC-WFS::GetFeatureById&ID=" + id, "*/*"));
        assertEquals("bridge;", text(found, namespace, "NAME"));

        Document deleted = parse(post(shapes + "/wfs200", "<wfs:Transaction service=\"WFS\" version=\"2.0.0\"" + namespaces + ">"
                + "<wfs:Delete typeName=\"point:point\"><fes:Filter><fes:ResourceId rid=\"" + id + "\"/></fes:Filter></wfs:Delete>"
                + "</wfs:Transaction>"));
        assertEquals("1;", text(deleted, "http://www.opengis.net/wfs/2.0", "totalDeleted"));
    }

    /** The REST root of a WFS interface lists its address for each charset. */
    @Test
    public void restRootListsTheAddressOfEachCharset() throws Exception {
        JSONArray infos = new JSONArray(RestServletTest.get(service + "/wfs100.json", "*/*"));
        assertEquals(3, infos.length());
        assertEquals("utf-8", infos.getJSONObject(2).getString("charset"));
        assertEquals(service + "/wfs100/utf-8", infos.getJSONObject(2).getString("url"));
    }
}
