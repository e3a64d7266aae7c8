package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.ogc.filter.DWithin;
import com.torrerio.services.ogc.filter.Distance;
import com.torrerio.services.ogc.filter.Filter;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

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

    /** A feature collection the client read, and one the server's WFS builds, can be written out and read back. */
    @Test
    public void featureCollectionsWithMembersSerialize() throws Exception {
        WFSQueryParameter query = new WFSQueryParameter();
        query.typeName = "luqiao_mysql:point";
        FeatureCollection features = new WFSClient(service, null, null).getFeature(query);
        assertTrue(features.size() > 0);
        FeatureCollection copy = (FeatureCollection) serializedCopy(features);
        assertEquals(features.size(), copy.size());
        assertEquals(features.get(0).id, copy.get(0).id);

        com.torrerio.services.protocols.wfs.FeatureCollection served = new com.torrerio.services.protocols.wfs.FeatureCollection();
        com.torrerio.services.protocols.wfs.FeatureMember member = new com.torrerio.services.protocols.wfs.FeatureMember();
        member.id = "point.1";
        member.propertyList.add(new com.torrerio.services.protocols.wfs.Property());
        served.add(member);
        assertEquals("point.1", ((com.torrerio.services.protocols.wfs.FeatureCollection) serializedCopy(served)).get(0).id);
    }

    private static Object serializedCopy(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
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

    /** A FILTER value for several type names holds each filter in its own parentheses. */
    @Test
    public void encodesSeveralFiltersEachInItsOwnParentheses() throws Exception {
        String xml = ExpressionEncoder.newInstance().encode(Arrays.<Filter>asList(
                new PropertyIsEqualTo(new PropertyName("CODE"), new Literal("101")),
                new PropertyIsEqualTo(new PropertyName("CODE"), new Literal("102"))));
        assertTrue(xml, xml.matches("(?s)\\(<Filter.*>101<.*</Filter>\\)\\(<Filter.*>102<.*</Filter>\\)"));
    }

    /**
     * The WFS data provider, built by the server's ServiceBeanBuilder over the same interface: the
     * service's datasource and its feature types as datasets, features found by an SQL attribute
     * filter (made an OGC filter by the provider) and by bounds.
     */
    @Test
    public void theWfsDataProviderFindsFeaturesByAttributeAndBounds() throws Exception {
        WFSDataProviderSetting setting = new WFSDataProviderSetting();
        setting.setServiceRootURL(service);
        ProviderSetting providerSetting = new ProviderSetting("wfs-luqiao", WFSDataProvider.class.getName());
        providerSetting.config = setting;
        WFSDataProvider provider = (WFSDataProvider) new ServiceBeanBuilder(new HashMap<String, String>())
                .buildProvider(providerSetting, new ArrayList<Object>(), true);

        String datasource = provider.getDatasourceInfos().get(0).name;
        List<String> datasets = new ArrayList<String>();
        for (DatasetInfo info : provider.getDatasetInfos(datasource)) {
            datasets.add(info.name);
        }
        assertTrue(datasets.toString(), datasets.size() == 3);
        String point = null;
        for (String dataset : datasets) {
            if (dataset.endsWith("point")) {
                point = dataset;
            }
        }
        List<Feature> byCode = provider.getFeature(datasource, new QueryParameter(point, "(CODE > 101) AND (CODE < 103)"));
        assertEquals(1, byCode.size());
        assertEquals(121.392, byCode.get(0).geometry.points[0].x, 1e-6);
        List<Feature> byBounds = provider.getFeature(datasource, point, new Rectangle2D(121.391, 28.570, 121.393, 28.572), null, null);
        assertEquals(1, byBounds.size());
        assertEquals(28.571, byBounds.get(0).geometry.points[0].y, 1e-6);
    }

    /** A GetFeature answer whose coordinate tuples are apart by a newline and spaces, as pretty-printed GML has them. */
    @Test
    public void parsesCoordinateTuplesApartByAnyWhitespace() throws Exception {
        FeatureType line = new WFSClient(service, null, null).describeFeatureType("luqiao_mysql:line")[0];
        String gml = RestServletTest.get(service + "?SERVICE=WFS&VERSION=1.0.0&REQUEST=GetFeature&TYPENAME=luqiao_mysql:line&MAXFEATURES=1", "*/*");
        Matcher coordinates = Pattern.compile("<gml:coordinates[^>]*>([^<]*)<").matcher(gml);
        assertTrue(gml, coordinates.find(gml.indexOf("featureMember")) && coordinates.group(1).trim().contains(" "));
        String spread = gml.substring(0, coordinates.start(1)) + coordinates.group(1).trim().replace(" ", "\n      ")
                + gml.substring(coordinates.end(1));
        Geometry expected = parseFirstGeometry(gml, line);
        Geometry parsed = parseFirstGeometry(spread, line);
        assertEquals(expected.points.length, parsed.points.length);
        assertEquals(expected.points[1].x, parsed.points[1].x, 0);
        assertEquals(expected.points[1].y, parsed.points[1].y, 0);
    }

    private static Geometry parseFirstGeometry(String gml, FeatureType type) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        FeatureCollection features = new FeatureParser10000().parse(factory.newDocumentBuilder().parse(
                new ByteArrayInputStream(gml.getBytes(StandardCharsets.UTF_8))), Collections.singletonMap("luqiao_mysql:line", type));
        return (Geometry) features.get(0).propertyList.get(0).value;
    }
}
