package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.impl.ProviderSettingParser;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.DataConfig;
import com.torrerio.services.components.commontypes.DomainInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.RangeDomainInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.impl.DataImpl;
import com.torrerio.services.util.XMLTool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * A data service on the PostGIS data provider over a table of this machine's PostGIS (.ci/run
 * starts PostgreSQL and makes the database), built by the server's ServiceBeanBuilder. The
 * connection comes from the system properties postgis.host, postgis.port, postgis.database,
 * postgis.user and postgis.password (loopback and "gistest" by default); without a server the
 * test is skipped.
 */
public class PostgisDataServiceTest {
    private static final String HOST = System.getProperty("postgis.host", "127.0.0.1");
    private static final int PORT = Integer.getInteger("postgis.port", 5432);
    private static final String DATABASE = System.getProperty("postgis.database", "gistest");
    private static final String USER = System.getProperty("postgis.user", "gistest");
    private static final String PASSWORD = System.getProperty("postgis.password", "gistest");

    private static void createTable() throws SQLException {
        String url = "jdbc:postgresql://" + HOST + ":" + PORT + "/" + DATABASE;
        Connection connection;
        try {
            connection = DriverManager.getConnection(url, USER, PASSWORD);
        } catch (SQLException e) {
            // Without a reachable database the test fails here, naming the URL it tried.
            throw new AssertionError("no PostGIS database at " + url + " (.ci/run starts one)", e);
        }
        try (Statement statement = connection.createStatement()) {
            // Both tests call this, so each starts from the same three rows and a new id sequence.
            statement.execute("DROP TABLE IF EXISTS roads");
            // The database assigns fid; geometry(Point, 4326) needs the PostGIS extension in the
            // database.
            statement.execute("CREATE TABLE roads (fid SERIAL PRIMARY KEY, name VARCHAR(40), lanes INTEGER, geom geometry(Point, 4326))");
            statement.execute("INSERT INTO roads (name, lanes, geom) VALUES"
                    + " ('Elm', 2, ST_SetSRID(ST_MakePoint(10, 10), 4326)),"
                    + " ('Oak', 4, ST_SetSRID(ST_MakePoint(20, 20), 4326)),"
                    + " ('Pine', 6, ST_SetSRID(ST_MakePoint(30, 30), 4326))");
            // Added after the inserts, so grade is null on every row and is the table's last
            // column.
            statement.execute("ALTER TABLE roads ADD COLUMN grade DOUBLE PRECISION");
        } finally {
            connection.close();
        }
    }

    private static List<String> names(List<Feature> features) {
        List<String> names = new ArrayList<String>();
        for (Feature feature : features) {
            // Values are matched to names by position in fieldNames; the names are sorted, so the
            // row order of a query does not matter.
            names.add(feature.fieldValues[Arrays.asList(feature.fieldNames).indexOf("name")]);
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void postgisDataServiceQueriesAddsUpdatesAndDeletesFeaturesOfATable() throws Exception {
        createTable();
        PostgisDataProviderSetting postgisSetting = new PostgisDataProviderSetting();
        postgisSetting.setHost(HOST);
        postgisSetting.setPort(PORT);
        postgisSetting.setDatabase(DATABASE);
        postgisSetting.setUser(USER);
        postgisSetting.setPasswd(PASSWORD);
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "postgis";
        providerSetting.type = PostgisDataProvider.class.getName();
        providerSetting.config = postgisSetting;
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        Object provider = builder.buildProvider(providerSetting, new ArrayList<Object>(), true);
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.name = "data-postgis";
        componentSetting.type = DataImpl.class.getName();
        DataConfig dataConfig = new DataConfig();
        dataConfig.setEditable(true);
        componentSetting.config = dataConfig;
        DataImpl data = (DataImpl) builder.buildComponent(componentSetting, Collections.singletonList(provider), null);

        // Only Oak (4 lanes) and Pine (6) have more than 3.
        assertEquals(Arrays.asList("Oak", "Pine"), names(data.getFeature(DATABASE, new QueryParameter("roads", "lanes > 3"))));
        // The bounds from (5, 5) to (25, 25) hold the points at 10 and 20, not the one at 30.
        List<Feature> byBounds = data.getFeature(DATABASE, "roads", new Rectangle2D(5, 5, 25, 25), null);
        assertEquals(Arrays.asList("Elm", "Oak"), names(byBounds));
        assertEquals(GeometryType.POINT, byBounds.get(0).geometry.type);
        List<DomainInfo> domains = data.getDomainInfos(DATABASE, "roads");
        // grade is the last column, so its domain comes last; a double column's range starts at
        // -Double.MAX_VALUE.
        RangeDomainInfo grade = (RangeDomainInfo) domains.get(domains.size() - 1);
        assertEquals("grade", grade.fieldName);
        assertEquals(String.valueOf(-Double.MAX_VALUE), grade.rangeInfos[0].min);

        Feature added = new Feature();
        added.fieldNames = new String[] {"name", "lanes"};
        added.fieldValues = new String[] {"Ash", "8"};
        added.geometry = Geometry.fromPoint2Ds(new Point2D[] {new Point2D(40, 40)}, GeometryType.POINT);
        EditResult addResult = data.addFeatures(DATABASE, "roads", Collections.singletonList(added));
        assertTrue(addResult.succeed);
        // The id the database assigned to the new row; the later update and delete use it.
        int id = addResult.ids[0];
        List<Feature> found = data.getFeature(DATABASE, "roads", new int[] {id}, null);
        assertEquals(Collections.singletonList("Ash"), names(found));
        assertEquals(40, found.get(0).geometry.points[0].x, 1e-9);

        Feature changed = new Feature();
        changed.fieldNames = new String[] {"lanes"};
        changed.fieldValues = new String[] {"1"};
        // Only lanes is named, so the row's name and geometry stay as added.
        changed.setID(id);
        assertTrue(data.updateFeatures(DATABASE, "roads", Collections.singletonList(changed)).succeed);
        // Ash now has 1 lane and Elm 2, both under 3.
        assertEquals(Arrays.asList("Ash", "Elm"), names(data.getFeature(DATABASE, new QueryParameter("roads", "lanes < 3"))));

        EditResult deleteResult = data.deleteFeatures(DATABASE, "roads", new int[] {id});
        assertArrayEquals(new int[] {id}, deleteResult.ids);
        // lanes > 0 matches every row, which shows only the added row is gone.
        assertEquals(Arrays.asList("Elm", "Oak", "Pine"), names(data.getFeature(DATABASE, new QueryParameter("roads", "lanes > 0"))));
    }

    /** The setting as the services config gives it (README's example: no dbType), read by the server's parser. */
    @Test
    public void providerReadFromTheConfigKeepsTheDefaultsOfItsSetting() throws Exception {
        createTable();
        // The config gives only the connection; every other field of the setting keeps its
        // default.
        String xml = "<provider class=\"" + PostgisDataProvider.class.getName() + "\" enabled=\"true\" name=\"postgis\">"
                + "<config class=\"" + PostgisDataProviderSetting.class.getName() + "\"><host>" + HOST + "</host><port>" + PORT
                + "</port><database>" + DATABASE + "</database><user>" + USER + "</user><passwd>" + PASSWORD + "</passwd></config></provider>";
        ProviderSetting providerSetting = new ProviderSettingParser().parse(XMLTool.newDocument(xml).getDocumentElement());
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        Object provider = builder.buildProvider(providerSetting, new ArrayList<Object>(), true);
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.name = "data-postgis";
        componentSetting.type = DataImpl.class.getName();
        // A non-editable data config is enough here, as this test only queries.
        componentSetting.config = new DataConfig();
        DataImpl data = (DataImpl) builder.buildComponent(componentSetting, Collections.singletonList(provider), null);
        assertEquals(Arrays.asList("Oak", "Pine"), names(data.getFeature(DATABASE, new QueryParameter("roads", "lanes > 3"))));
    }
}
