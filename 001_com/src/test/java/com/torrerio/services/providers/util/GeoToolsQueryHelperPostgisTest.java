package com.torrerio.services.providers.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.geotools.data.postgis.PostGISDialect;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.jdbc.JDBCDataStore;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.identity.FeatureId;

/**
 * A table of this machine's PostGIS (.ci/run starts PostgreSQL and makes the database) read and
 * edited the way PostgisDataProvider does it: the store from JDBCDataStoreFactory.connPostgis with
 * the PostGIS dialect, queried and edited through GeoToolsQueryHelper. The connection comes from
 * the system properties postgis.host, postgis.port, postgis.database, postgis.user and
 * postgis.password (loopback and "gistest" by default).
 */
public class GeoToolsQueryHelperPostgisTest {
    private static final String HOST = System.getProperty("postgis.host", "127.0.0.1");
    private static final int PORT = Integer.getInteger("postgis.port", 5432);
    private static final String DATABASE = System.getProperty("postgis.database", "gistest");
    private static final String USER = System.getProperty("postgis.user", "gistest");
    private static final String PASSWORD = System.getProperty("postgis.password", "gistest");
    private static final String TABLE = "helper_roads";

    private GeoToolsQueryHelper helper;

    @Before
    public void createTable() throws SQLException {
        String url = "jdbc:postgresql://" + HOST + ":" + PORT + "/" + DATABASE;
        Connection connection;
        try {
            connection = DriverManager.getConnection(url, USER, PASSWORD);
        } catch (SQLException e) {
            Assume.assumeNoException("no PostGIS database at " + url + " (.ci/run starts one)", e);
            return;
        }
        try (Statement statement = connection.createStatement()) {
            statement.execute("DROP TABLE IF EXISTS " + TABLE);
            statement.execute("CREATE TABLE " + TABLE
                    + " (fid SERIAL PRIMARY KEY, name VARCHAR(40), lanes INTEGER, geom geometry(Point, 4326))");
            statement.execute("INSERT INTO " + TABLE + " (name, lanes, geom) VALUES"
                    + " ('Elm', 2, ST_SetSRID(ST_MakePoint(10, 10), 4326)),"
                    + " ('Oak', 4, ST_SetSRID(ST_MakePoint(20, 20), 4326)),"
                    + " ('Pine', 6, ST_SetSRID(ST_MakePoint(30, 30), 4326))");
        } finally {
            connection.close();
        }
        JDBCDataStore store = JDBCDataStoreFactory.connPostgis("postgis", HOST, PORT, DATABASE, USER, PASSWORD);
        store.setSQLDialect(new PostGISDialect(store));
        helper = new GeoToolsQueryHelper(store);
    }

    private static List<String> names(GetFeatureResult result) {
        List<String> names = new ArrayList<>();
        for (Feature feature : result.features) {
            names.add(feature.fieldValues[Arrays.asList(feature.fieldNames).indexOf("name")]);
        }
        Collections.sort(names);
        return names;
    }

    private GetFeatureResult queryByAttribute(String attributeFilter) throws Exception {
        QueryParameter parameter = new QueryParameter();
        parameter.name = TABLE + "@postgis";
        parameter.attributeFilter = attributeFilter;
        return helper.getFeature(parameter, -1, null);
    }

    @Test
    public void featuresAreFoundByAttributeAndByBounds() throws Exception {
        GetFeatureResult byAttribute = queryByAttribute("lanes > 3");
        assertEquals(Arrays.asList("Oak", "Pine"), names(byAttribute));
        assertEquals(2, byAttribute.totalCount);
        assertEquals(20, byAttribute.features.get(0).geometry.points[0].x, 1e-9);

        GetFeatureResult byBounds = helper.getFeatureByBounds(TABLE, new Rectangle2D(5, 5, 25, 25), null,
                "lanes > 3", null, null);
        assertEquals(Collections.singletonList("Oak"), names(byBounds));
    }

    @Test
    public void featuresAreAddedUpdatedAndDeleted() throws Exception {
        SimpleFeatureType type = (SimpleFeatureType) helper.getDataStore().getFeatureSource(TABLE).getSchema();
        SimpleFeatureBuilder builder = new SimpleFeatureBuilder(type);
        builder.set("name", "Ash");
        builder.set("lanes", 8);
        builder.set("geom", new GeometryFactory().createPoint(new Coordinate(40, 40)));
        List<FeatureId> added = helper.addFeatures(TABLE, Collections.singletonList((SimpleFeature) builder.buildFeature(null)));
        assertEquals(1, added.size());
        assertEquals(Collections.singletonList("Ash"), names(queryByAttribute("lanes = 8")));

        Feature oak = queryByAttribute("name = 'Oak'").features.get(0);
        Feature change = new Feature();
        change.setID(oak.getID());
        change.fieldNames = new String[] { "lanes" };
        change.fieldValues = new String[] { "1" };
        helper.updateFeatures(TABLE, Collections.singletonList(change));
        assertEquals(Arrays.asList("Elm", "Oak"), names(queryByAttribute("lanes < 3")));

        helper.removeFeatures(TABLE, new int[] { oak.getID() });
        assertEquals(Arrays.asList("Ash", "Elm", "Pine"), names(queryByAttribute(null)));
        assertTrue(queryByAttribute("name = 'Oak'").features.isEmpty());
    }
}
